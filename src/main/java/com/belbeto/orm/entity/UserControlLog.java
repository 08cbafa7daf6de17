package com.belbeto.orm.entity;

/**
 * One user operation log record (connect, disconnect, lock, unlock ...); id is assigned by the
 * database on insert when it is null.
 */
public class UserControlLog {
    /**
     * Null until inserted. The DAO then sets it to the row id.
     */
    private Long id;
    private int type; //操作类型
    private String content; //操作内容
    /**
     * Day of the record as a yyyyMMdd number, e.g. 20170812, used to group the log by day.
     */
    private long date;
    private long time; //记录时间,毫秒
    /**
     * Arguments map one to one onto fields in declaration order; no value is checked or copied.
     */
    public UserControlLog(Long id, int type, String content, long date, long time) {
        this.id = id;
        this.type = type;
        this.content = content;
        this.date = date;
        this.time = time;
    }
    /**
     * No-arg form for callers that fill the fields through setters.
     */
    public UserControlLog() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public int getType() {
        return this.type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getContent() {
        return this.content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public long getDate() {
        return this.date;
    }
    public void setDate(long date) {
        this.date = date;
    }
    public long getTime() {
        return this.time;
    }
    public void setTime(long time) {
        this.time = time;
    }
}
