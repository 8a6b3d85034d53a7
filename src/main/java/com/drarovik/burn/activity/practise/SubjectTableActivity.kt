/*
 * Shows practice content for one subject at a time, in one of three modes chosen by the "type"
 * extra (120, 121 or 122), with a right-hand drawer listing the other subjects. start records the
 * product on the shared TopicClient and launches the activity. initEvery then reads the mode in
 * initViews and requests subjects in loadData. Both network callbacks feed showSubjectList, which
 * fills the drawer adapter, restores the last chosen row from PrefsStore and calls showSubject;
 * that swaps the mode's fragment into fl_content. Picking a drawer row runs showSubject again and
 * saves the new row.
 */
package com.drarovik.burn.activity.practise

import android.content.Context
import android.content.Intent
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import com.drarovik.burn.adapter.SelectScreenAdapter
import com.drarovik.burn.app.App
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.bean.ExamContainSubjectBean
import com.drarovik.burn.bean.SubjectBean
import com.drarovik.burn.fragment.AllPapersFragment
import com.drarovik.burn.fragment.ChapterTableFragment
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.ApiCallback
import com.drarovik.burn.net.exception.ResponeException
import com.drarovik.burn.topic.TopicClient
import com.drarovik.burn.utils.ListUtils
import com.drarovik.burn.utils.PrefsStore
import com.drarovik.burn.utils.ToastUtils
import com.drarovik.burn.utils.ViewUtils
import com.drarovik.tcburn.R
import com.lzy.okgo.OkGo
import kotlinx.android.synthetic.main.activity_section_table_parent.*

class SubjectTableActivity : BaseActivity() {

    // Backs the drawer list and tracks the highlighted row; it is created in initViews, which runs
    // before any request is sent.
    private lateinit var mAdapter: SelectScreenAdapter
    // Stays null until a subject list has loaded and a row is chosen; the share button does
    // nothing while it is null.
    private var selectedSubject: SubjectBean? = null

    private var contentType: Int = 121 // 120：高频错题 121：章节练习 122：预测押题

    companion object {
        /**
         * The product id is set on TopicClient before launch because the subject request and the
         * saved-row key both read it from there. Any type other than 120, 121 or 122 leaves the
         * title unchanged and loads nothing.
         */
        @JvmStatic
        fun start(productId: String?, mContext: Context, type: Int) {
            TopicClient.getInstance().setProductId(productId).setmTopic(null)

            val intent = Intent(mContext, SubjectTableActivity::class.java)
            intent.putExtra("type", type)
            mContext.startActivity(intent)
        }
    }

    // initViews must run first: loadData branches on contentType, which initViews reads from the
    // intent.
    override fun initEvery() {
        super.initEvery()

        initViews()
        loadData()
    }

    private fun initViews() {
        // Falls back to 121 when the extra is missing.
        contentType = intent.getIntExtra("type", 121) // 120：高频错题 121：章节练习 122：预测押题

        when (contentType) {
            120 -> {
                tv_mid_name.text = "高频错题"
                // The share button is hidden only in mode 120.
                iv_share_right.visibility = View.GONE
            }
            121 -> {
                tv_mid_name.text = "章节练习"
            }
            122 -> {
                tv_mid_name.text = "押题栏目"
            }
        }

        // Locked closed stops the user from swiping the drawer open; btn_more_subject still opens
        // it in code.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        iv_top_left.setOnClickListener { finish() }

        iv_share_right.setOnClickListener {
            // Nothing to share until a subject is shown.
            val subject = selectedSubject ?: return@setOnClickListener
            // The link carries the current user id and the shown subject's id, and the dialog uses
            // the subject name shown on screen.
            var shareUrl = "http://share.example/wap_share_knowledge?user_id=${App.getUid()}&subject_id=${subject.id}"
            ViewUtils.showShareDialog(this, mContext, shareUrl, "这些题会考！快上车", tv_subject_name.text.toString(), "分享章节")
        }

        mAdapter = SelectScreenAdapter(this)
        lv_content.adapter = mAdapter
        lv_content.setOnItemClickListener { _, _, position, _ ->
            if (mAdapter.selectedPosition == position) { return@setOnItemClickListener }

            selectedSubject = mAdapter.getItemAt(position) as SubjectBean
            mAdapter.selectedPosition = position
            showSubject(selectedSubject!!)

            // The key is the mode followed by the product id; for mode 121 and product "p7" it is
            // "121p7". showSubjectList reads the same key to restore the row.
            PrefsStore.getInstance().putInt(contentType.toString() + TopicClient.getInstance().productId, position)

            if (drawer_layout.isDrawerOpen(Gravity.END)) {
                drawer_layout.closeDrawer(Gravity.END)
            }
        }

        btn_more_subject.setOnClickListener {
            // The drawer opens only when there is a subject to switch to, meaning at least two
            // rows; otherwise a toast is shown.
            if (mAdapter.dataCount > 1) {
                drawer_layout.openDrawer(Gravity.END)
            } else {
                ToastUtils.show("没有其他科目了")
            }
        }
    }

    // The subject id is stored on TopicClient before the mode's fragment is built. The fragment is
    // chosen by contentType, and an unknown type shows only the name.
    private fun showSubject(selected: SubjectBean) {
        tv_subject_name.text = selected.name
        TopicClient.getInstance().setSubjectId(selected.id)
        when (contentType) {
            120 -> {
                showEasyWrongFragment(selected)
            }
            121 -> {
                showSectionFragment(selected)
            }
            122 -> {
                showGuessFragment(selected)
            }
        }
    }

    private fun showGuessFragment(selected: SubjectBean) {
        val tag = "GUESSTOPICPROGRAMTAG"

        val allPapersFragment: AllPapersFragment = AllPapersFragment.newInstance()

        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // On first display nothing carries the tag, so the fragment is added. On later displays,
        // replace removes what is in fl_content and adds a fresh instance under the same tag.
        if (fragmentManager.findFragmentByTag(tag) != null) {
            transaction.replace(R.id.fl_content, allPapersFragment, tag)
        } else {
            transaction.add(R.id.fl_content, allPapersFragment, tag)
        }
        transaction.show(allPapersFragment)
        transaction.commit()
    }

    private fun showEasyWrongFragment(selected: SubjectBean) {
        val tag = "EASYWRONGFRAGMENTTAG"

        var easyWrongFragment = EasyWrongFragment.Factory.newInstance(selected)

        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        if (fragmentManager.findFragmentByTag(tag) != null) {
            transaction.replace(R.id.fl_content, easyWrongFragment, tag)
        } else {
            transaction.add(R.id.fl_content, easyWrongFragment, tag)
        }
        transaction.show(easyWrongFragment)
        transaction.commit()
    }

    // Modes 120 and 122 both use the exam's subject list; mode 121 uses the product's own subject
    // list.
    private fun loadData() {
        when (contentType) {
            120 -> fetchExamSubjects() // 高频错题
            121 -> fetchSubjectList() // 章节练习
            122 -> fetchExamSubjects() // 预测押题
        }
    }

    private fun fetchExamSubjects() {
        // Tagging the request with the activity lets OkGo cancel it by that tag.
        OkGo.get<HttpResponse<List<ExamContainSubjectBean>>>("https://api.example/Ftk_app/Assess/examSubjects")
                .params("app_random_id", App.getAgencyId())
                .tag(this)
                .execute(object : ApiCallback<HttpResponse<List<ExamContainSubjectBean>>>(this, true) {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<HttpResponse<List<ExamContainSubjectBean>>>?) {
                        var data = response?.body()?.data

                        showSubjectList(findSubjectsByExam(data), null)
                    }

                    override fun onError(response: com.lzy.okgo.model.Response<HttpResponse<List<ExamContainSubjectBean>>>?) {
                        super.onError(response)
                        var errorMessage = response?.exception?.message

                        showSubjectList(null, errorMessage)
                    }
                })
    }

    // Returns the subjects of the first entry whose id equals App.getExamId(). It returns null
    // when data is null or no entry matches, and showSubjectList treats that as an empty list.
    private fun findSubjectsByExam(data: List<ExamContainSubjectBean>?): List<SubjectBean>? {
        var subjectBeans: List<SubjectBean>? = null
        if (data != null) {
            for (bean in data) {
                if (App.getExamId() == bean.id) {
                    subjectBeans = bean.subjects
                    break
                }
            }
        }
        return subjectBeans
    }

    private fun fetchSubjectList() {

        OkGo.get<HttpResponse<List<SubjectBean>>>("https://api.example/Ftk_app/ModuleExercise/subjectList")
                .params("id", TopicClient.getInstance().productId)
                .params("app_random_id", App.getAgencyId())
                .tag(this)
                .execute(object : ApiCallback<HttpResponse<List<SubjectBean>>>(this, true) {
                    override fun onSuccess(response: com.lzy.okgo.model.Response<HttpResponse<List<SubjectBean>>>?) {
                        var data = response?.body()?.data

                        showSubjectList(data, null)
                    }

                    override fun onError(response: com.lzy.okgo.model.Response<HttpResponse<List<SubjectBean>>>?) {
                        super.onError(response)
                        var exception = response?.exception

                        // Only ResponeException errors update the list, with the server's message;
                        // other failures leave the list as it was.
                        if (exception is ResponeException) {
                            showSubjectList(null, exception.err_message)
                        }
                    }
                })
    }

    private fun showSubjectList(subjects: List<SubjectBean>?, errMsg: String?) {
        ToastUtils.show(errMsg)
        // With no subjects, the drawer is emptied and a placeholder name is shown; no fragment is
        // swapped in.
        if (ListUtils.isEmpty(subjects)) {
            var tempAdapter = lv_content.adapter as SelectScreenAdapter
            tempAdapter.clearData()

            tv_subject_name.text = "暂无数据"
        } else {
            var tempAdapter = lv_content.adapter as SelectScreenAdapter
            tempAdapter.replaceData(subjects)

            var position = PrefsStore.getInstance().getInt(contentType.toString() + TopicClient.getInstance().productId, 0)
            // A saved row can outlast a shorter list. For example, if row 5 was saved but only 3
            // subjects come back, the first subject is shown instead.
            if (position >= subjects!!.size) {
                position = 0
            }

            tempAdapter = lv_content.adapter as SelectScreenAdapter
            tempAdapter.selectedPosition = position
            // Set here so the share button works for the restored subject without a drawer tap.
            selectedSubject = subjects!![position]

            showSubject(subjects!![position])
        }
    }

    private fun showSectionFragment(selected: SubjectBean) {
        val tag = "SECTIONFRAGMENTTAG"

        var sectionFragment = ChapterTableFragment.newInstance(selected)

        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        if (fragmentManager.findFragmentByTag(tag) != null) {
            transaction.replace(R.id.fl_content, sectionFragment, tag)
        } else {
            transaction.add(R.id.fl_content, sectionFragment, tag)
        }
        transaction.show(sectionFragment)
        transaction.commit()
    }

    // Back closes the drawer first; only a second press leaves the activity.
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(Gravity.END)) {
            drawer_layout.closeDrawer(Gravity.END)
        } else {
            super.onBackPressed()
        }
    }

    // This layout supplies the drawer, the list, fl_content and the title views used through the
    // synthetic imports.
    override fun getContentView(): Int = R.layout.activity_section_table_parent
}
