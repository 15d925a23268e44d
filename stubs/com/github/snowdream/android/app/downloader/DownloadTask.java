/*
 * Stand-in for the download task of snowdream's Android downloader library, which no registry
 * here serves: a plain record of one download with the fields that this app keeps on it.
 * The downloading itself is this app's DownloadService.
 */
package com.github.snowdream.android.app.downloader;

public class DownloadTask {

    /** The key of the game the task downloads (its crc_sign_id). */
    private String crc_link_type_val;
    private String name;
    private String url;
    private String path;
    private int status;
    private int ver;
    private int cfg_ver;
    private int source_ver;
    /** The size in MB that the server gives for the game. */
    private String showSize;
    private long size;
    private long currentSize;
    private float progress;
    private String speed;

    public String getCrc_link_type_val() {
        return crc_link_type_val;
    }

    public void setCrc_link_type_val(String crc_link_type_val) {
        this.crc_link_type_val = crc_link_type_val;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public int getCfg_ver() {
        return cfg_ver;
    }

    public void setCfg_ver(int cfg_ver) {
        this.cfg_ver = cfg_ver;
    }

    public int getSource_ver() {
        return source_ver;
    }

    public void setSource_ver(int source_ver) {
        this.source_ver = source_ver;
    }

    public String getShowSize() {
        return showSize;
    }

    public void setShowSize(String showSize) {
        this.showSize = showSize;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
