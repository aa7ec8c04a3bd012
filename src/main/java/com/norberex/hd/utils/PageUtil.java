/*
 * Works out which page number to request next for a paged list.
 */
package com.norberex.hd.utils;

import com.norberex.hd.api.BasicPagedListResult;

public class PageUtil {

    /**
     * 获取加载更多的页码
     */
    public static final int getPage(boolean refresh, BasicPagedListResult.ListWrapper mPageInfo) {
        // Pages are 1-based: a refresh, or no earlier page info, gives 1; otherwise the next page,
        // so pageNo 3 gives 4.
        int page = 1;
        if (!refresh) {
            if (mPageInfo != null) {
                page = mPageInfo.getPageNo() + 1;
            }
        }

        return page;
    }

}
