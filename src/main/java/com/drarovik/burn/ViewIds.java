package com.drarovik.burn;

import com.drarovik.tcburn.R;

/**
 * 视图 id 的另一个名字：ViewIds.Id.x 即 R.id.x
 */
public class ViewIds {
    public static final class Id {
        public static final int
                tv_top_name = R.id.tv_top_name,
                refreshLayout = R.id.refreshLayout,
                banner = R.id.banner,
                iv_sanjiao = R.id.iv_sanjiao,
                ll_dd = R.id.ll_dd,
                rv_content = R.id.rv_content,
                tv_name = R.id.tv_name,
                tv_audio_tip = R.id.tv_audio_tip,
                tv_analysis = R.id.tv_analysis,
                iv_play = R.id.iv_play,
                iv_replay = R.id.iv_replay,
                sb_bar = R.id.sb_bar,
                tv_start_time = R.id.tv_start_time,
                ll_showAudio = R.id.ll_showAudio,
                tv_end_time = R.id.tv_end_time,
                et_respondence = R.id.et_respondence,
                rb_correct = R.id.rb_correct,
                rb_error = R.id.rb_error,
                tv_grade_score = R.id.tv_grade_score,
                tv_error_correction = R.id.tv_error_correction,
                btn_netfriendshare = R.id.btn_netfriendshare,
                btn_myshare = R.id.btn_myshare,
                ll_essay_question = R.id.ll_essay_question,
                ll_option = R.id.ll_option,
                tv_score = R.id.tv_score,
                fl_judge_parent = R.id.fl_judge_parent,
                ll_judge_correct_or_error = R.id.ll_judge_correct_or_error,
                ll_grade = R.id.ll_grade,
                ll_topic_analysis = R.id.ll_topic_analysis,
                tv_statistic_analysis = R.id.tv_statistic_analysis,
                ll_total_answer = R.id.ll_total_answer,
                tv_answer = R.id.tv_answer,
                tv_answer_you = R.id.tv_answer_you;
    }
}
