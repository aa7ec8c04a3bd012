/*
 * Holds a comment's text and creation time, both as strings, with no parsing or checks; unset
 * fields stay null.
 */
package com.norberex.hd.bean;

/**
 * A comment on a merchant.
 */
public class MerchantComment {

    private String content;
    private String createTime;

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
}
