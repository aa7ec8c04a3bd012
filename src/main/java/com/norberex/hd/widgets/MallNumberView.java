/*
 * A quantity stepper: decrease and increase buttons around an EditText that holds a number. Button
 * clicks keep the number at 1 or more and, once setMaxValue is called, no higher than the max.
 * After each change, checkButtonClickable disables and re-images any button that has reached its
 * limit, and the listener receives the new value. A long press starts a 100 ms repeat of the click
 * handler, which stops when touch up or cancel clears mTouchView or when the button disables
 * itself. The orientation attribute lays the parts out in a row or a column that is 35 dp thick.
 */
package com.norberex.hd.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norberex.hd.R;
import com.dalvanix.framework.common.Util;

public class MallNumberView extends FrameLayout {
    /**
     * The same values as LinearLayout.HORIZONTAL and VERTICAL, which is what the
     * android:orientation attribute yields.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private ImageButton mDecreaseImageButton;
    private EditText mEditText;
    private ImageButton mIncreaseImageButton;
    private int orientation = HORIZONTAL;

    /**
     * -1 means there is no upper limit; setMaxValue never stores anything below 1, so the limit
     * cannot be removed once it is set.
     */
    private int maxValue = -1; // 最大值
    private OnNumberChangedListener mOnNumberChangedListener;

    /**
     * Called only from the button click handler, including long-press repeats, and not from
     * setNumber, setMaxValue or typing.
     */
    public interface OnNumberChangedListener {
        void onNumberChanged(MallNumberView mallNumberView, int number);
    }


    public MallNumberView(Context context) {
        super(context);
        init(null);
    }

    public MallNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }


    public MallNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // attrs is null when the one-argument constructor is used, so the orientation falls back
        // to HORIZONTAL.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MallNumberView);
        orientation = typedArray.getInt(R.styleable.MallNumberView_android_orientation, HORIZONTAL);
        typedArray.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.layout_mall_number_view, this, true);
        mDecreaseImageButton = (ImageButton) findViewById(R.id.mDecreaseImageButton);
        mDecreaseImageButton.setOnClickListener(mOnClickListener);
        mDecreaseImageButton.setOnTouchListener(mOnTouchListener);
        mDecreaseImageButton.setOnLongClickListener(mOnLongClickListener);
        mEditText = (EditText) findViewById(R.id.mEditView);
        mIncreaseImageButton = (ImageButton) findViewById(R.id.mIncreaseImageButton);
        mIncreaseImageButton.setOnClickListener(mOnClickListener);
        mIncreaseImageButton.setOnTouchListener(mOnTouchListener);
        mIncreaseImageButton.setOnLongClickListener(mOnLongClickListener);
        // Shows the disabled-look decrease image from the start to match the empty field, which
        // counts as 1. The button itself stays enabled until checkButtonClickable first runs.
        mDecreaseImageButton.setImageResource(R.mipmap.btn_mall_decrease_pressed);
        initOrientation();
    }

    private void initOrientation() {
        LinearLayout mNumberViewContainer = (LinearLayout) findViewById(R.id.mNumberViewContainer);
        // Does nothing if the inflated layout has no container. Row mode fixes the height at 35 dp
        // and wraps the width; column mode swaps the two.
        if (mNumberViewContainer != null) {
            ViewGroup.LayoutParams layoutParams;
            if (orientation == HORIZONTAL) {
                mNumberViewContainer.setOrientation(LinearLayout.HORIZONTAL);
                layoutParams = mNumberViewContainer.getLayoutParams();
                layoutParams.height = Util.dip2px(getContext(), 35);
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mNumberViewContainer.setLayoutParams(layoutParams);
                layoutParams = mEditText.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = Util.dip2px(getContext(), 35);
                mEditText.setLayoutParams(layoutParams);
            } else {
                mNumberViewContainer.setOrientation(LinearLayout.VERTICAL);
                layoutParams = mNumberViewContainer.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = Util.dip2px(getContext(), 35);
                mNumberViewContainer.setLayoutParams(layoutParams);
                layoutParams = mEditText.getLayoutParams();
                layoutParams.width = Util.dip2px(getContext(), 35);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mEditText.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Can be called after inflation; it re-applies the container and EditText layout params for
     * the new orientation.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        initOrientation();
    }

    /**
     * Values above a set max are clamped, so with a max of 5, setNumber(8) shows 5. Values below 1
     * are written as given, and the listener is not called.
     */
    public void setNumber(int number) {
        if (maxValue != -1 && number > maxValue) {
            mEditText.setText(String.valueOf(maxValue));
        } else {
            mEditText.setText(String.valueOf(number));
        }
        checkButtonClickable();
    }

    /**
     * Raises a requested max below 1 to 1, then trims the current text if it exceeds the new max;
     * for example, text 7 with setMaxValue(4) becomes 4.
     */
    public void setMaxValue(int maxValue) {
        if (maxValue < 1) {
            maxValue = 1;
        }
        this.maxValue = maxValue;
        String valueString = mEditText.getText().toString();
        if (TextUtils.isEmpty(valueString)) {
            valueString = "1";
        }
        int value = Integer.parseInt(valueString);
        if (this.maxValue > 0 && value > maxValue) {
            mEditText.setText(String.valueOf(maxValue));
        }
        checkButtonClickable();
    }

    /**
     * Decrease is disabled only at exactly 1, and increase only at exactly the max; each disabled
     * button swaps to its pressed image. With a max of 3, a value of 3 disables increase, while 2
     * enables both.
     */
    private void checkButtonClickable() {
        String valueString = mEditText.getText().toString();
        if (TextUtils.isEmpty(valueString)) {
            valueString = "1";
        }
        // Non-numeric text makes parseInt throw here, as it does in setMaxValue and in the click
        // handler.
        int number = Integer.parseInt(valueString);
        mDecreaseImageButton.setEnabled(number != 1);
        if (mDecreaseImageButton.isEnabled()) {
            mDecreaseImageButton.setImageResource(R.mipmap.btn_mall_decrease_nor);
        } else {
            mDecreaseImageButton.setImageResource(R.mipmap.btn_mall_decrease_pressed);
        }
        // Re-enabled first, so with no max set the increase button is always on.
        mIncreaseImageButton.setEnabled(true);
        if (maxValue != -1) {
            mIncreaseImageButton.setEnabled(number != maxValue);
        }
        if (mIncreaseImageButton.isEnabled()) {
            mIncreaseImageButton.setImageResource(R.mipmap.btn_mall_increase_nor);
        } else {
            mIncreaseImageButton.setImageResource(R.mipmap.btn_mall_increase_pressed);
        }
    }

    /**
     * Shared by both buttons and by the long-press repeat; any view whose id is not the increase
     * button counts as decrease.
     */
    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            String valueString = mEditText.getText().toString();
            if (TextUtils.isEmpty(valueString)) {
                valueString = "1";
            }
            int value = Integer.parseInt(valueString);
            if (id == R.id.mIncreaseImageButton) {
                int i = value + 1;
                // With a max of 5, a value of 5 stays 5; with no max (-1) the value is not capped.
                if (maxValue > 0 && i > maxValue) {
                    i = maxValue;
                }
                value = i;
            } else {
                // The value never goes below 1, even if the text held 0 or less.
                if (value <= 1) {
                    value = 1;
                } else {
                    value = value - 1;
                }
            }
            // The listener gets the value even when clamping left it unchanged, for example when
            // pressing decrease at 1.
            mEditText.setText(String.valueOf(value));
            checkButtonClickable();
            if (mOnNumberChangedListener != null) {
                mOnNumberChangedListener.onNumberChanged(MallNumberView.this, value);
            }
        }
    };

    public void setOnNumberChangedListener(OnNumberChangedListener onNumberChangedListener) {
        mOnNumberChangedListener = onNumberChangedListener;
    }

    /**
     * Empty text counts as 1, as in the other methods; non-numeric text makes the parse throw,
     * which leaves 0.
     */
    public int getNumber() {
        String valueStr = mEditText.getText().toString();
        int number = 0;
        if (TextUtils.isEmpty(valueStr)) {
            number = 1;
        } else {
            try {
                number = Integer.parseInt(mEditText.getText().toString());
            } catch (Exception ignored) {
            }
        }
        return number;
    }

    /**
     * The button currently long-pressed; non-null only between a long press and the following
     * touch up or cancel.
     */
    private View mTouchView;//用来记录当前OnTouch的View

    /**
     * Returns false so that the button still handles the touch as a click or long press; up or
     * cancel stops the repeat.
     */
    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    mTouchView = null;
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Starts the repeat 100 ms after the long press. Returning false means the long press is not
     * consumed.
     */
    private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            mTouchView = v;
            v.postDelayed(mRunnable, 100);
            return false;
        }
    };

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // A button disabled at 1 or at the max gets no release, so the repeat ends there.
            if (mTouchView != null && mTouchView.isEnabled()) {
                //因为是模拟长按，所以要不断的触发Click事件
                mOnClickListener.onClick(mTouchView);
                // Reschedules itself every 100 ms, so holding for one second steps the value about
                // ten times.
                mTouchView.postDelayed(this, 100);
            }
        }
    };
}
