/*
 * Defines the header or footer used for pull-to-refresh: the view to show, callbacks for pulling,
 * refreshing and reset, and text labels for each stage. The nested Adapter wraps a plain View and
 * implements only getView and setVisibility; every other callback does nothing and every label
 * getter returns null.
 */
package com.taobao.weex.ui.view.listview;

import android.content.Context;
import android.view.View;

/**
 * 刷新布局
 */
public interface IRefreshLayout {
    /**
     * 获取显示View
     */
    View getView();

    /**
     * 拉动中
     */
    void onPull(float absY);

    /**
     * 正在刷新
     */
    void refreshing();

    /**
     * 重置
     */
    void resetRefreshing();

    /**
     * 设置拉动标签
     */
    void setPullLabel(CharSequence pullLabel);

    /**
     * 设置正在刷新标签
     */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * 设置释放标签
     */
    void setReleaseLabel(CharSequence releaseLabel);

    /**
     * 设置刷新成功标签
     */
    void setSuccessLabel(CharSequence releaseLabel);

    /**
     * 获取刷新成功显示文本
     */
    String getRefreshingSuccessLabelText(Context context);

    /**
     * 获取拉动标签文本
     */
    String getPullLabelText(Context context);

    /**
     * 获取释放标签文本
     */
    String getReleaseLabelText(Context context);

    /**
     * 获取刷新标签文本
     */
    String getRefreshingLabelText(Context context);

    /**
     * set visible state
     */
    void setVisibility(int visibility);

    /**
     * ----------------------------------------- IRefreshLayout 适配 -----------------------------------------
     */
    public static class Adapter implements IRefreshLayout {
        /**
         * Set once in the constructor and returned unchanged by getView; it must not be null,
         * because setVisibility calls it directly.
         */
        View view;

        public Adapter(View view) {
            this.view = view;
        }

        @Override
        public View getView() {
            return this.view;
        }

        /**
         * Pull progress, refresh and reset calls and label setters have empty bodies, so callers
         * such as RefreshAdapterWrapper get no visible change from them.
         */
        @Override
        public void onPull(float absY) {

        }

        @Override
        public void refreshing() {

        }

        @Override
        public void resetRefreshing() {

        }

        /**
         * The only callback with an effect besides getView: it forwards straight to the wrapped
         * view.
         */
        @Override
        public void setVisibility(int visibility){
            this.view.setVisibility(visibility);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {

        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {

        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {

        }

        @Override
        public void setSuccessLabel(CharSequence releaseLabel) {

        }

        @Override
        public String getRefreshingSuccessLabelText(Context context) {
            // All label getters return null rather than text, so callers that read labels must
            // handle null.
            return null;
        }

        @Override
        public String getPullLabelText(Context context) {
            return null;
        }

        @Override
        public String getReleaseLabelText(Context context) {
            return null;
        }

        @Override
        public String getRefreshingLabelText(Context context) {
            return null;
        }
    }
}
