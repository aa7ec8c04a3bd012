// Stand-in for the Weex image loading strategy type, passed through to the image adapter.
package com.taobao.weex.common;

public class WXImageStrategy {
}
