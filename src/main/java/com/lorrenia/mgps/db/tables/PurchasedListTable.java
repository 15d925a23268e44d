/*
 * Holds the id of one bought game, the record the purchase DAO stores and finds by game id.
 */
package com.lorrenia.mgps.db.tables;

/** A game the user has bought. */
public class PurchasedListTable {

    private int game_id;

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }
}
