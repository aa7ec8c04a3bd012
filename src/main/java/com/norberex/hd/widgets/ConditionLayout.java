/*
 * A FrameLayout that switches between one content child and a status panel for loading,
 * network-error and empty states. init inflates the status views. After that, any child added with
 * an id other than the two status ids becomes contentView. setCondition shows the panel and hides
 * the content for BadNetwork and Empty, and shows the content for Successful and Init. doLoading
 * hides both and shows only the progress bar, which stays up until the next setCondition call or
 * setProgressBarGone.
 */
package com.norberex.hd.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norberex.hd.R;

public class ConditionLayout extends FrameLayout {
    public enum Condition {
        BadNetwork,
        Empty,
        Successful,
        Init
    }

    /**
     * The last condition passed to setCondition; it starts as Successful, but init sets it to Init
     * straight away.
     */
    private Condition status = Condition.Successful;

    /**
     * The view treated as page content: the most recent child added with an id that is not one of
     * the status ids.
     */
    private View contentView;

    View mStatusDescContainerView;
    ImageView mStatusImageView;
    TextView mDescTextView;
    ProgressBar mProgressBar;

    public ConditionLayout(Context context) {
        super(context);
        init();
    }

    public ConditionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConditionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The status views are looked up by id after inflation. addView keeps those ids, and id-less
     * views, out of contentView.
     */
    private void init(){
        inflate(getContext(), R.layout.layout_condition, this);
        mStatusDescContainerView = findViewById(R.id.mStatusDescContainerView);
        mStatusImageView = (ImageView) findViewById(R.id.mStatusImageView);
        mDescTextView = (TextView) findViewById(R.id.mDescTextView);
        mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        // Init falls into the last branch of setCondition, which hides the panel and the progress
        // bar before any content exists.
        setCondition(Condition.Init);
    }

    public void doLoading(){
        // Hides the status panel and the content so that only the spinner shows; a later
        // setCondition call hides the spinner again.
        mStatusDescContainerView.setVisibility(GONE);
        if(contentView != null){
            contentView.setVisibility(GONE);
        }
        mProgressBar.setVisibility(VISIBLE);
    }

    public void setProgressBarGone() {
        mProgressBar.setVisibility(GONE);
    }

    /**
     * Does the same as doLoading(), then posts runnable to this view's queue after delayMillis.
     */
    public void doLoading(Runnable runnable, long delayMillis){
        mStatusDescContainerView.setVisibility(GONE);
        if(contentView != null){
            contentView.setVisibility(GONE);
        }
        mProgressBar.setVisibility(VISIBLE);
        postDelayed(runnable, delayMillis);
    }

    public void disableRefreshView(){
        // INVISIBLE rather than GONE keeps the hint's space in the status layout.
        findViewById(R.id.mRefreshHintTextView).setVisibility(INVISIBLE);
    }

    /**
     * A null throwable leaves the current state unchanged. Otherwise its message is shown, or the
     * default network-error text if the message is empty.
     */
    public void setConditionByThrowable(Throwable throwable){
        if(throwable == null){
            return;
        }
        setCondition(Condition.BadNetwork, 0, throwable.getMessage());
    }

    public void setCondition(Condition condition){
        setCondition(condition, 0, null);
    }

    /**
     * Stores the condition first so that getCondition reflects it, and hides the progress bar on
     * every path, which ends any doLoading.
     */
    public void setCondition(Condition condition, int brokenImage, String message){
        status = condition;
        mProgressBar.setVisibility(GONE);
        if(condition == Condition.BadNetwork){
            mStatusDescContainerView.setVisibility(VISIBLE);
            if(contentView != null){
                contentView.setVisibility(GONE);
            }
            // A null bitmap clears the image, so the network-error state shows text only.
            mStatusImageView.setImageBitmap(null);
            if(TextUtils.isEmpty(message)) {
                mDescTextView.setText(R.string.hint_network_error);
            } else {
                mDescTextView.setText(message);
            }
        }else if(condition == Condition.Empty){
            // Empty mirrors BadNetwork but shows the empty picture and the empty hint, unless a
            // message is given.
            mStatusDescContainerView.setVisibility(VISIBLE);
            if(contentView != null){
                contentView.setVisibility(GONE);
            }
            mStatusImageView.setImageResource(R.mipmap.pic_empty);
            if(TextUtils.isEmpty(message)) {
                mDescTextView.setText(R.string.hint_empty);
            } else {
                mDescTextView.setText(message);
            }
        } else{
            // Successful and Init both land here: the panel and spinner hide and the content
            // shows.
            mStatusDescContainerView.setVisibility(GONE);
            mProgressBar.setVisibility(GONE);
            if(contentView != null){
                contentView.setVisibility(VISIBLE);
            }
        }
    }

    public Condition getCondition(){
        return status;
    }

    /**
     * Status ids and id-less views are added in the normal position. Any other view goes to index
     * 0, so the status views, drawn later in the FrameLayout, sit above it, and it becomes
     * contentView.
     */
    @Override
    public void addView(View child) {
        int id = child.getId();
        if( id == R.id.mStatusDescContainerView ||
                id == R.id.mProgressBar ||
                id == View.NO_ID){
            super.addView(child);
        }else{
            super.addView(child, 0);
            contentView = child;
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int id = child.getId();
        if( id == R.id.mStatusDescContainerView ||
                id == R.id.mProgressBar ||
                id == View.NO_ID){
            super.addView(child, index, params);
        }else{
            // The index argument is ignored for content views, which always go to index 0.
            super.addView(child, 0, params);
            contentView = child;
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        int id = child.getId();
        if( id == R.id.mStatusDescContainerView ||
                id == R.id.mProgressBar ||
                id == View.NO_ID){
            super.addView(child, params);
        }else{
            super.addView(child, 0, params);
            contentView = child;
        }
    }

    /**
     * This overload appends a content view in the normal position rather than at index 0, but it
     * still records the view as contentView.
     */
    @Override
    public void addView(View child, int width, int height) {
        int id = child.getId();
        if( id == R.id.mStatusDescContainerView ||
                id == R.id.mProgressBar ||
                id == View.NO_ID){
            super.addView(child, width, height);
        }else{
            super.addView(child, width, height);
            contentView = child;
        }
    }

    @Override
    public void addView(View child, int index) {
        int id = child.getId();
        if( id == R.id.mStatusDescContainerView ||
                id == R.id.mProgressBar ||
                id == View.NO_ID){
            super.addView(child, index);
        }else{
            super.addView(child, 0);
            contentView = child;
        }
    }
}
