package com.norberex.hd.api;

import java.util.List;

/**
 * The result envelope whose data is one page of a list:
 * {"code":0,"message":"...","data":{"pageNo":1,"lastPage":true,"data":[...]}}.
 */
public class BasicPagedListResult<T> extends ResultEnvelope {
    private ListWrapper<T> data;

    public ListWrapper<T> getData() {
        return data;
    }

    public void setData(ListWrapper<T> data) {
        this.data = data;
    }

    /**
     * One page: its number (from 1), whether it is the last one, and its items.
     */
    public static class ListWrapper<T> {
        private int pageNo;
        /**
         * When true, no page follows. Otherwise the next request is for pageNo + 1, e.g. 2 after
         * 1.
         */
        private boolean lastPage;
        /**
         * Holds only this page's items, not the whole list.
         */
        private List<T> data;

        public int getPageNo() {
            return pageNo;
        }

        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        public boolean isLastPage() {
            return lastPage;
        }

        public void setLastPage(boolean lastPage) {
            this.lastPage = lastPage;
        }

        public List<T> getData() {
            return data;
        }

        public void setData(List<T> data) {
            this.data = data;
        }
    }
}
