/*
 * Describes one game as Gson reads it from the server: its ids, name, pictures, video, download
 * link and size. The class has only getters, so instances come from JSON or from the copy
 * constructor, which GameItem uses to turn a server game into a list row. Being Serializable lets
 * a game travel inside an Intent extra.
 */
package com.lorrenia.mgps.dto;

import java.io.Serializable;
import java.util.List;

/** A game as the server lists it. */
public class CollectionBeanSub implements Serializable {

    private int game_id;
    /**
     * This key ties a game to its download task and to a page's ad info; the screen matches both
     * by comparing it.
     */
    private String crc_sign_id;
    private String game_name;
    private List<String> pic_info;
    private String vedio_cover_pic;
    private String vedio_url;
    private String download_url;
    /** Size of the game's file in MB. */
    private String size;

    public CollectionBeanSub() {
    }

    /**
     * The copy is shallow: the pic_info list is shared with other rather than duplicated, so
     * changing one list changes both.
     */
    public CollectionBeanSub(CollectionBeanSub other) {
        game_id = other.game_id;
        crc_sign_id = other.crc_sign_id;
        game_name = other.game_name;
        pic_info = other.pic_info;
        vedio_cover_pic = other.vedio_cover_pic;
        vedio_url = other.vedio_url;
        download_url = other.download_url;
        size = other.size;
    }

    public int getGame_id() {
        return game_id;
    }

    public String getCrc_sign_id() {
        return crc_sign_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public List<String> getPic_info() {
        return pic_info;
    }

    public String getVedio_cover_pic() {
        return vedio_cover_pic;
    }

    public String getVedio_url() {
        return vedio_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getSize() {
        return size;
    }
}
