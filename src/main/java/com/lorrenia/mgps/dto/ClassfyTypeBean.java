/*
 * Carries the category list found in the tag call's data. Gson fills the field, which is why it
 * has only a getter.
 */
package com.lorrenia.mgps.dto;

import java.util.List;

/** The server's answer to a tag request: the game categories. */
public class ClassfyTypeBean {

    private List<ClassifyGameTagBean> game_type;

    public List<ClassifyGameTagBean> getGame_type() {
        return game_type;
    }
}
