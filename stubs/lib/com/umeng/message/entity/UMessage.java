// Stand-in for the Umeng push message entity: a plain holder for the title, text and extra
// key/value pairs of one push message, which a test or the start program fills in and hands to
// PushAgent.deliver / PushAgent.click.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public Map<String, String> extra = new HashMap<>();
}
