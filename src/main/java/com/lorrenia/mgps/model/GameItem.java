/*
 * Turns a server game into a list row by copying its fields, then adds the row's view type, ad
 * mark and download task. One game can produce several rows of different view types.
 */
package com.lorrenia.mgps.model;

import com.github.snowdream.android.app.downloader.DownloadTask;
import com.lorrenia.mgps.dto.CollectionBeanSub;

/**
 * A row of the result list: a game (view type 0), its pictures or video (1)
 * or the label above the ad game (2), with the game's download task if any.
 */
public class GameItem extends CollectionBeanSub {

    /**
     * Defaults to 0, a plain game row, until it is set.
     */
    private int viewType;
    private boolean ad;
    /**
     * Being transient keeps the task out of serialization, so a GameItem sent in an Intent extra
     * arrives without it.
     */
    private transient DownloadTask task;

    public GameItem(CollectionBeanSub game) {
        super(game);
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public DownloadTask getTask() {
        return task;
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }
}
