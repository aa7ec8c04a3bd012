/*
 * An ImageView that keeps a checked flag and shows it as the platform's checked drawable state, so
 * a state-list image can change with it. The two- and three-argument constructors read the image
 * and the starting check state from XML attributes. setChecked and toggle change the flag and make
 * the view rebuild its drawable state, which onCreateDrawableState then fills in.
 */
package com.dalvanix.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.dalvanix.framework.R;

public class CompoundImageButton extends ImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked = false;
    private Drawable mDrawable;

    public CompoundImageButton(Context context) {
        super(context, null, 0);
    }

    public CompoundImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompoundImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Only the two- and three-argument constructors reach this method, so a view built with
        // just a Context keeps the default image and stays unchecked.
        final TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CompoundImageButton);

        mDrawable = mTypedArray.getDrawable(R.styleable.CompoundImageButton_button);
        if (mDrawable != null) {
            setImageDrawable(mDrawable);
        }

        // The view starts unchecked when the attribute is absent.
        setChecked(mTypedArray.getBoolean(R.styleable.CompoundImageButton_checked, false));

        // The TypedArray must not be used after it is recycled, so both attributes are read first.
        mTypedArray.recycle();
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // Without this the image would keep its old state until something else refreshed it,
        // because refreshing is what calls onCreateDrawableState again.
        refreshDrawableState();
    }


    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so the merge below has room for the checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            // The checked state is added only while the flag is set, so an unchecked button
            // carries just the states of the parent class.
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

}
