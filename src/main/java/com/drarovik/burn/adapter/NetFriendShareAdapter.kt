/*
 * Binds rows of user-shared posts: an avatar cropped to a circle, the user name, the content, and
 * a like counter whose colour and icon follow is_praise. Tapping the counter posts to either the
 * praise or the cancel_praise endpoint, chosen from the current state. On success the same bean's
 * is_praise and praise_count are changed in memory and the row is rebound from it, so the bean is
 * the only state shared between the view and the request. On error a toast shows the exception
 * message and the bean stays as it was.
 */
package com.drarovik.burn.adapter

import jp.wasabeef.glide.transformations.CropCircleTransformation
import android.content.Context
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.drarovik.burn.app.App
import com.drarovik.burn.base.CommonAdapter
import com.drarovik.burn.bean.NetFriendShareBean
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.ApiCallback
import com.drarovik.burn.utils.ToastUtils
import com.drarovik.tcburn.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 网友分享
 * */
class NetFriendShareAdapter(mcontext: Context) : CommonAdapter<Any>(mcontext, R.layout.netfriendshare_item, ArrayList<Any>()) {
    override fun convert(holder: ViewHolder?, item: Any?, position: Int) {
        this.bindItem(holder!!, item as NetFriendShareBean, position);
    }

    protected fun bindItem(holder: ViewHolder, bean: NetFriendShareBean, position: Int) {
        // mrtx is shown both while the avatar loads and when loading fails;
        // CropCircleTransformation crops the loaded image into a circle.
        Glide.with(mContext).load(bean.head_img_url).placeholder(R.mipmap.mrtx).error(R.mipmap.mrtx).bitmapTransform(CropCircleTransformation(mContext)).into(holder.getView(R.id.iv_head) as ImageView)
        holder.setText(R.id.tv_user_name, bean.username)

        holder.setText(R.id.tv_content, bean.content)

        val tvLike = holder.getView(R.id.tv_like) as TextView
        tvLike.text = bean.praise_count.toString()
        // Only is_praise == 1 counts as liked; any other value gets the notRespond colour and the
        // mr_dz icon.
        tvLike.setTextColor(ContextCompat.getColor(mContext, if (bean.is_praise == 1) R.color.colorPrimary else R.color.notRespond))

        val drawable = mContext.resources.getDrawable(if (bean.is_praise == 1) R.mipmap.hover_dz else R.mipmap.mr_dz)
        // setCompoundDrawables does not size the drawable itself, so without these bounds the icon
        // would not appear; it is placed on the right side of the text.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tvLike.setCompoundDrawables(null, null, drawable, null)

        // Each bind sets a new listener, which replaces the one from the row's earlier binding.
        tvLike.setOnClickListener {
            var params = HttpParams()
            params.put("app_random_id", App.getAgencyId())
            params.put("note_id", bean.id)

            // The endpoint follows the state at tap time: a liked post (is_praise 1) calls
            // cancel_praise, otherwise praise.
            var url = ""
            if (bean.is_praise == 1){
                url = "https://api.quizbank.example/app/User/cancel_praise"
            }else{
                url = "https://api.quizbank.example/app/User/praise"
            }

            // Tagging with mContext groups the request under that context, so OkGo can cancel it
            // by that tag.
            OkGo.post<HttpResponse<Any>>(url)
                    .tag(mContext)
                    .params(params)
                    .execute(
                            object : ApiCallback<HttpResponse<Any>>(mContext) {
                                override fun onSuccess(response: Response<HttpResponse<Any>>) {
                                    // The direction is taken from the URL that was sent, not from
                                    // is_praise, which another tap may have changed; for example a
                                    // liked post with count 5 goes through cancel_praise and ends
                                    // with count 4 and is_praise 0.
                                    if (url== "https://api.quizbank.example/app/User/praise"){
                                        bean.is_praise = 1
                                        bean.praise_count= bean.praise_count+1
                                    }else{
                                        bean.is_praise = 0
                                        bean.praise_count= bean.praise_count-1
                                    }
                                    // Redraws this row from the updated bean so count, colour and
                                    // icon match the new state, unless the row now shows another item.
                                    if (holder.adapterPosition == position) bindItem(holder,bean,position)

                                }
                                // Only the toast is added after the base handling; the bean is not
                                // changed, so the row keeps its old count and icon.
                                override fun onError(response: Response<HttpResponse<Any>>?) {
                                    super.onError(response)
                                    ToastUtils.show(response?.exception?.message)
                                }
                            }
                    )
        }
    }
}
