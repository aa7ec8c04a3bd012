/*
 * A full-width, bottom-anchored dialog that collects a payment password and hands the typed text
 * to an OnSureClickListener. init sets up the layout, the window placement and three input paths:
 * the keyboard Done action, the sure button and the close button. Both confirm paths go through
 * onSureClick, which dismisses first and then calls the listener. show empties the field after
 * showing, so a reused instance opens with a blank entry. The title setters and
 * setOnSureClickListener return this so they can be chained after construction.
 */
package com.norberex.hd.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norberex.hd.R;

public class InputPayPasswordDialog extends Dialog {
	private TextView mTitleNameTextView;
	private EditText mPayPasswordEditText;
	/**
	 * Optional; when null, confirming still dismisses the dialog but delivers the text to no one.
	 */
	private OnSureClickListener mOnSureClickListener;

	public InputPayPasswordDialog(@NonNull Context context) {
		super(context);
		init();
	}

	public InputPayPasswordDialog(@NonNull Context context, OnSureClickListener onSureClickListener) {
		this(context);
		setOnSureClickListener(onSureClickListener);
	}

	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_input_pay_password);
		// With both flags off, neither back press nor an outside touch closes it, so it closes
		// only through the close button or a confirm path.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = getContext().getResources().getDisplayMetrics();
		// Full screen pixel width plus bottom gravity makes the window span the screen edge to
		// edge along the bottom.
		lp.width = d.widthPixels;
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
		dialogWindow.setWindowAnimations(R.style.DialogAnimationSlideBottom);

		View decorView = dialogWindow.getDecorView();
		// Clearing the decor view's padding and background removes the default window inset, so
		// the layout's own background reaches the edges.
		decorView.setPadding(0, 0, 0, 0);
		decorView.setBackgroundResource(R.color.transparent);

		mPayPasswordEditText = (EditText) findViewById(R.id.mPayPasswordEditText);
		mPayPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onSureClick();
				}
				// Returning true for every action id consumes it, so actions other than Done are
				// swallowed rather than passed to the default editor handling.
				return true;
			}
		});

		mTitleNameTextView = (TextView) findViewById(R.id.mTitleNameTextView);

		findViewById(R.id.mCloseButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		findViewById(R.id.mSureButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSureClick();
			}
		});
	}

	private void onSureClick() {
		// Dismissal runs before the listener, so a listener that calls show() again leaves the
		// dialog showing.
		dismiss();
		if (null != mOnSureClickListener) {
			mOnSureClickListener.OnSureClick(mPayPasswordEditText.getText().toString());
		}
	}

	@Override
	public void show() {
		super.show();
		if (null != mPayPasswordEditText) {
			mPayPasswordEditText.setText("");
		}
	}

	public InputPayPasswordDialog setTitleText(String title) {
		// mTitleNameTextView is bound in init, which every constructor runs, so these setters are
		// usable right after construction.
		mTitleNameTextView.setText(title);
		return this;
	}

	public InputPayPasswordDialog setTitleText(int stringResId) {
		mTitleNameTextView.setText(stringResId);
		return this;
	}

	public InputPayPasswordDialog setOnSureClickListener(OnSureClickListener onSureClickListener) {
		mOnSureClickListener = onSureClickListener;
		return this;
	}

	public interface OnSureClickListener {
		void OnSureClick(String password);
	}
}
