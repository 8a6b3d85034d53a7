/*
 * Keeps a per-user list of offline papers as one serialized object in CacheStore under the offline
 * cache directory. Each operation loads the whole list, changes it in memory and writes it back.
 * Membership and removal depend on PaperBean's equals.
 */
package com.drarovik.burn.utils;

import com.drarovik.burn.app.App;
import com.drarovik.burn.app.CachePaths;
import com.drarovik.burn.bean.PaperBean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OfflinePaperCache {

    private static volatile OfflinePaperCache instance;
    private static String cacheKey;

    public static OfflinePaperCache getInstance() {

        if (instance == null) {
            synchronized (OfflinePaperCache.class) {
                if (instance == null) {
                    instance = new OfflinePaperCache();
                    
                }
            }
        }
        // Recomputed on every call so the key follows the current user id. The load and save
        // methods read it, so call getInstance again after the user changes.
        cacheKey = App.getUid() + "offline";

        return instance;
    }

    public List<PaperBean> loadPapers() {
        // A missing entry yields a fresh empty list.
        List<PaperBean> papers = (ArrayList<PaperBean>) CacheStore.get(new File(CachePaths.offlineDir)).getAsObject(cacheKey);
        if (papers == null){
            papers = new ArrayList<>();
        }

        return papers;
    }

    /**
     * Returns false on any exception; removePapers ignores the result.
     */
    public boolean savePapers(List<PaperBean> papers) {
        try {
            CacheStore.get(new File(CachePaths.offlineDir)).put(cacheKey, (Serializable) papers);
        } catch(Exception e) {
            return false;
        }
        return true;
    }

    public boolean isSaved(PaperBean paper) {
        List<PaperBean> papers = loadPapers();
        return papers.contains(paper);
    }

    public void removePapers(List<PaperBean> papers) {
        List<PaperBean> curPapers = loadPapers();
        curPapers.removeAll(papers);
        savePapers(curPapers);
    }

    /**
     * With check false the paper is appended even if an equal one is already saved, so the list
     * can hold duplicates.
     */
    public boolean addPaper(PaperBean paper, boolean check) {
        if (check) {
            if (isSaved(paper)){ //  已保存
                return false;
            }
            List<PaperBean> papers = loadPapers();
            papers.add(paper);
            return savePapers(papers);
        }
        List<PaperBean> papers = loadPapers();
        papers.add(paper);

        return savePapers(papers);
    }
}
