package com.prirolix.whatsdelete.model;

/**
 * One stored message, or one chat row of the list. time is the epoch milliseconds as text; count
 * is the chat's number of messages.
 */
public class DataModel {
    private String userKey;
    private String name;
    private String time;
    private String msg;
    private int count;

    public DataModel(String userKey, String name, String time, String msg, int count) {
        this.userKey = userKey;
        this.name = name;
        this.time = time;
        this.msg = msg;
        this.count = count;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }

    public int getCount() {
        return count;
    }
}
