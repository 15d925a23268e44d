/*
 * Mirrors the answer shape {flag, messages: {data}}. T is the data's type, which callers must hand
 * Gson as a full generic type because erasure hides it at runtime.
 */
package com.lorrenia.mgps.dto;

/** The envelope of every answer of the game server: flag 1 is success. */
public class ResultMainBean<T> {

    private int flag;
    private Messages<T> messages;

    public int getFlag() {
        return flag;
    }

    public Messages<T> getMessages() {
        return messages;
    }

    public static class Messages<T> {

        private T data;

        public T getData() {
            return data;
        }
    }
}
