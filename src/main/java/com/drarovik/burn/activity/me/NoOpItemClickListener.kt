/*
 * Item-click listener that ignores every tap, used where a list needs a listener but no action.
 */
package com.drarovik.burn.activity.me

import android.view.View
import android.widget.AdapterView

/**
 * 空的OnItemClickListener
 */
internal object NoOpItemClickListener : AdapterView.OnItemClickListener {
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {

    }
}
