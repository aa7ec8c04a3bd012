/*
 * Carries one message between screens as a Parcelable. ParcelableBean's reflection writes its five
 * stored fields in order.
 */
package com.norberex.hd.bean;

/**
 * A message to the user; state 0 is unread.
 */
public class Message extends ParcelableBean {

    private String id;
    private String title;
    private String content;
    private String createTime;
    /**
     * An int, so an unset state reads as 0, the value the class comment gives for unread.
     */
    private int state;

    /**
     * Required by the Parcelable contract; it relies on the implicit no-argument constructor.
     */
    public static final Creator<Message> CREATOR = creator(Message.class);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
