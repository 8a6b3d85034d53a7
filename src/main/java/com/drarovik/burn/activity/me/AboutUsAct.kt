/*
 * Shows the about screen from its layout, and its initEvery hook wires the back arrow to finish
 * the screen.
 */
package com.drarovik.burn.activity.me

import com.drarovik.burn.base.BaseActivity
import com.drarovik.tcburn.R
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsAct : BaseActivity() {
    override fun getContentView(): Int {
        return R.layout.activity_about_us
    }

    override fun initEvery() {
        super.initEvery()
        initBackClick()

    }

    private fun initBackClick() {
        iv_back_left.setOnClickListener { finish() }
    }
}
