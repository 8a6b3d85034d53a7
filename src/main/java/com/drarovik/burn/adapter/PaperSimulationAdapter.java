/*
 * Binds mock-exam papers to rows and downloads them for offline use. A row shows the score and
 * time, or how many users took the paper, plus a lock when the bank is not unlocked and the paper
 * is not free. It also shows a download icon whose state comes from downloadedPapers. Tapping the
 * icon asks for storage permission, after which downloadPaper fetches the paper's intro and
 * details together, queues its audio files with FileDownloader and saves the paper in
 * OfflinePaperCache. fileDownloadListener marks each finished audio file in CacheStore, and
 * completeListener is told of each saved paper.
 */
package com.drarovik.burn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.PermissionUtils;
import com.drarovik.burn.activity.practise.PaperDatailAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.app.CachePaths;
import com.drarovik.burn.base.CommonAdapter;
import com.drarovik.burn.bean.PaperBean;
import com.drarovik.burn.bean.TopicParentBean;
import com.drarovik.burn.dao.AudioEntity;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.convert.ResponseConverter;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.CacheStore;
import com.drarovik.burn.utils.FileUtils;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.utils.LoadingDialog;
import com.drarovik.burn.utils.OfflinePaperCache;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okrx2.adapter.ObservableBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 模拟试卷适配器
 */
public class PaperSimulationAdapter extends CommonAdapter {
    /**
     * Whether the question bank is bought; when it is false, only free papers can be practised.
     */
    private boolean unlocked;
    /**
     * When true, the download icon is shown on every row.
     */
    private boolean editMode;
    private int viewMode; // 为 1 时显示做过人数并隐藏时间

    /**
     * When set, the practice button hands the paper to this listener instead of opening
     * PaperDatailAct.
     */
    public void setItemClickListener(PaperClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private PaperClickListener itemClickListener;

    /**
     * Does not refresh the list, so rows already bound keep their lock state until the caller
     * calls notifyDataSetChanged.
     */
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public PaperSimulationAdapter(Context context, boolean unlocked) {
        // Starts with an empty list and viewMode 0, the score-and-time layout.
        super(context, R.layout.layout_simulation_item, new ArrayList());
        this.unlocked = unlocked;
        viewMode = 0;
    }

    public PaperSimulationAdapter(Context context, boolean unlocked, int viewMode) {
        super(context, R.layout.layout_simulation_item, new ArrayList());
        this.unlocked = unlocked;
        this.viewMode = viewMode;
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, Object item, int position) {
        bindPaperItem(holder, (PaperBean) item, position);
    }

    @SuppressLint("WrongConstant")
    protected void bindPaperItem(com.zhy.adapter.recyclerview.base.ViewHolder holder, PaperBean bean, int position) {
        holder.setText(R.id.tv_name, bean.name);
        if (viewMode == 1) {
            View v = holder.getView(R.id.tv_time);
            v.setVisibility(View.INVISIBLE);
            holder.setText(R.id.tv_score, "共" + bean.user_num + "人做过");
        } else {
            holder.setText(R.id.tv_score, "总分：" + bean.score + "分");
            holder.setText(R.id.tv_time, "时间： " + bean.time + "分钟");
        }
        // In both view modes the download icon follows editMode, and its image depends on whether
        // PaperBean's equals finds the paper in downloadedPapers.
        holder.setVisible(R.id.iv_download_status, editMode);
        holder.setOnClickListener(R.id.btn_practice, v -> {
            if (itemClickListener != null) {
                itemClickListener.onPaperClick(bean, position);
            } else {
                PaperDatailAct.Companion.start(mContext, bean, false);
            }
        });
        holder.setImageResource(R.id.iv_download_status, downloadedPapers.contains(bean) ? R.mipmap.xztb_hover : R.mipmap.xztb_mr);
        // Downloading writes to external storage, so the permission is requested on each tap, and
        // only a grant starts downloadPaper.
        holder.setOnClickListener(R.id.iv_download_status, v -> PermissionUtils.permission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {
                downloadPaper(bean, v);
            }

            @Override
            public void onDenied(List<String> deniedForever, List<String> denied) {
                // Both lists can be non-empty at once, which gives two toasts. A permanent refusal
                // also opens the app's settings page, because the system will not ask again.
                if (deniedForever.size() > 0) {
                    ToastUtils.show("您永久拒绝手机存储权限，请您手动开启该权限");
                    PermissionUtils.launchAppDetailsSettings();
                }
                if (denied.size() > 0) {
                    ToastUtils.show("拒绝该权限将无法使用该功能");
                }
            }
        }).rationale(p -> {
            // When a rationale is due, the request is simply repeated without showing one.
            p.again(true);
        }).request());
        // A locked row swaps the practice button for a lock icon that only shows a toast. The else
        // branch restores both views because holders are recycled.
        if (!this.unlocked && !bean.getIs_free()) {
            holder.setVisible(R.id.btn_practice, false);
            holder.setVisible(R.id.iv_locked, true);
            holder.setOnClickListener(R.id.iv_locked, v -> com.blankj.utilcode.util.ToastUtils.showShort("请先购买题库！"));
        } else {
            holder.setVisible(R.id.btn_practice, true);
            holder.setVisible(R.id.iv_locked, false);
        }
    }

    /**
     * Loaded once when the adapter is built, and later downloads are appended in onNext, so within
     * this code the list only grows.
     */
    private List<PaperBean> downloadedPapers = OfflinePaperCache.getInstance().loadPapers();

    //下载试卷
    private void downloadPaper(final PaperBean paper, final View view) {
        // The icon stays disabled until onComplete or onError, so repeated taps do nothing in the
        // meantime. zip waits for both requests, the intro and the question details, and runs the
        // combiner once with both responses. If either request fails, onError receives the failure
        // and nothing is saved.
        view.setEnabled(false);
        //获取paperdetail
        io.reactivex.Observable.zip(
                OkGo.<HttpResponse<PaperBean>>get("https://api.quizbank.example/Ftk_app/Discover/paperIntroduce")
                        .params("app_random_id", App.getAgencyId())
                        .params("id", paper.id)
                        .converter(new ResponseConverter<HttpResponse<PaperBean>>() {
                        }).adapt(new ObservableBody<>()),
                OkGo.<HttpResponse<TopicParentBean>>get("https://api.quizbank.example/Ftk_app/Discover/paperDetails")
                        .params("app_random_id", App.getAgencyId())
                        .params("id", paper.id)
                        .converter(new ResponseConverter<HttpResponse<TopicParentBean>>() {
                        }).adapt(new ObservableBody<>()),
                new io.reactivex.functions.BiFunction<HttpResponse<PaperBean>, HttpResponse<TopicParentBean>, Boolean>() {
                    @Override
                    public Boolean apply(HttpResponse<PaperBean> paperResponse, HttpResponse<TopicParentBean> topicParentResponse) throws Exception {
                        // The saved paper takes its id from the tapped row and its product id from
                        // whatever TopicClient holds at this moment. Its record id and topic list
                        // come from the details response.
                        PaperBean pBean = paperResponse.getData();
                        pBean.id = paper.id;
                        pBean.product_id = TopicClient.getInstance().getProductId();
                        pBean.record_id = topicParentResponse.getData().record.getRecord_id();
                        pBean.setTopics(topicParentResponse.getData().list);
                        //下载试卷里面的语音文件
                        File dir = new File(CachePaths.audioDir);
                        // mkdir creates only the last folder, so this depends on the parent of
                        // CachePaths.audioDir already existing.
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        com.liulishuo.filedownloader.FileDownloader.setup(mContext);
                        com.liulishuo.filedownloader.FileDownloadQueueSet queueSet = new com.liulishuo.filedownloader.FileDownloadQueueSet(fileDownloadListener);
                        List<com.liulishuo.filedownloader.BaseDownloadTask> tasks = new ArrayList<>();
                        for (TopicBean bean : topicParentResponse.getData().list) {
                            // Topics without an audio address are skipped. A URL with no
                            // CacheStore row is recorded with status 0 and queued, and a URL whose
                            // first row still has status 0 is queued again. Any other status
                            // counts as already downloaded.
                            if (!ListUtils.isEmpty(bean.audio_address)) {
                                String audioFileName = FileUtils.getFileName(bean.audio_address);
                                String audioFilePath = new File(dir, audioFileName).getAbsolutePath();
                                //数据库查询音频文件，查看下载状态，
                                List<AudioEntity> audios = CacheStore.queryByUrl(bean.audio_address);
                                if (audios.size() > 0 && audios.get(0).getStatus() ==
                                        0) { //文件之前下载过，状态未完成
                                    tasks.add(com.liulishuo.filedownloader.FileDownloader.getImpl()
                                            .create(bean.audio_address)
                                            .setPath(audioFilePath));
                                } else if (audios.size() == 0) { //音频文件从没有缓存下载过
                                    // The new row holds the URL, the local path, status 0 and the
                                    // topic id.
                                    CacheStore.insert(new AudioEntity
                                            (null, bean.audio_address,
                                                    audioFilePath,
                                                    0,
                                                    bean.getId()));
                                    tasks.add(com.liulishuo.filedownloader.FileDownloader.getImpl()
                                            .create(bean.audio_address)
                                            .setPath(audioFilePath));
                                }
                            }
                        }
                        // The audio downloads run together with one automatic retry each, and they
                        // are only started here. The paper is saved right after without waiting
                        // for them, so a saved paper may still have audio in progress.
                        if (tasks.size() > 0) {
                            queueSet.setAutoRetryTimes(1);
                            queueSet.downloadTogether(tasks);
                            queueSet.start();
                        }
                        // The Boolean returned by addPaper is what onNext receives as saved.
                        return OfflinePaperCache.getInstance().addPaper(pBean, false);
                    }
                }
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean saved) {
                        // Only a successful save updates the list and the tapped icon and notifies
                        // completeListener; false just shows the failure toast.
                        if (saved) {
                            downloadedPapers.add(paper);
                            ToastUtils.show("下载完成");
                            ((ImageView) view).setImageResource(R.mipmap.xztb_hover);
                            if (completeListener != null) completeListener.onPaperDownloaded();
                        } else {
                            ToastUtils.show("下载失败！");
                        }
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        LoadingDialog.getInstance().show(mContext, "正在下载");
                    }

                    // The loading dialog shown in onStart is closed either here or in onComplete. The
                    // button is enabled again on both paths, including when addPaper returned
                    // false.
                    @Override
                    public void onError(Throwable t) {
                        ToastUtils.show("下载失败！");
                        view.setEnabled(true);
                        LoadingDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onComplete() {
                        view.setEnabled(true);
                        LoadingDialog.getInstance().dismiss();
                    }
                });
    }

    final com.liulishuo.filedownloader.FileDownloadListener fileDownloadListener = new com.liulishuo.filedownloader.FileDownloadListener() {

        @Override
        protected void connected(com.liulishuo.filedownloader.BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getListener() != fileDownloadListener) {

                return;
            }
        }

        /**
         * 完成下载
         */
        @Override
        protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
            // The first CacheStore row for the finished URL is set to status 1, so later downloads
            // of papers that share this audio skip it.
            List<AudioEntity> audios = CacheStore.queryByUrl(task.getUrl());
            if (audios.size() > 0) {
                AudioEntity audio = audios.get(0);
                audio.setStatus(1);
                CacheStore.update(audio);
            }
        }

        @Override
        protected void blockComplete(com.liulishuo.filedownloader.BaseDownloadTask task) {

        }

        @Override
        protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void retry(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {

        }

        @Override
        protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {

        }
    };

    public boolean getEditMode() {
        return editMode;
    }

    /**
     * Rebinds every row so the download icons appear or disappear at once.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Receives the tapped paper and its adapter position.
     */
    public interface PaperClickListener {
        void onPaperClick(PaperBean paper, int position);
    }

    /**
     * Called after every successful paper download, if one is set.
     */
    protected CompleteListener completeListener;

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public interface CompleteListener {
        void onPaperDownloaded();
    }
}
