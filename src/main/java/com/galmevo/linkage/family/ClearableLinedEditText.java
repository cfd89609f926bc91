/*
 * Builds a single-line text field in code: a horizontal row holding the EditText, a length counter
 * and a clear button, with a thin gray line under it. A TextWatcher on the EditText refreshes the
 * clear button and counter after every change and then tells the listener. The settingText flag
 * lets the listener learn whether the change came through setText.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * An input field on an underline, with a clear button (shown while there is text) and an
 * optional "length/max" counter. The listener hears every change and whether the user typed it.
 */
public class ClearableLinedEditText extends LinearLayout {

	public interface OnTextChangeListener {
		/** @param fromInput true when typed, false when set by setText */
		public void onTextChange(String text, boolean fromInput);
	}

	/** Default limit of the text length (an SSID holds 32 characters). */
	private static final int DEFAULT_MAX_LENGTH = 32;

	private final EditText editText;
	private final TextView lenView;
	private final ImageView clearView;
	private final View underLine;
	private OnTextChangeListener listener;
	private boolean textLenVisible = true;
	private int maxLength = DEFAULT_MAX_LENGTH;
	/**
	 * True only while setText runs. The watcher fires inside editText.setText, so it reads this
	 * flag to report that change as not typed. The clear button calls editText.setText directly,
	 * so clearing is reported with fromInput true.
	 */
	private boolean settingText = false;

	public ClearableLinedEditText(Context context) {
		this(context, null);
	}

	public ClearableLinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 4dp in pixels, used as padding for the counter and the clear button and as the base of
		// the underline height. At density 3, pad is 12 and the line is 3px; at density 0.75, pad
		// is 3 and 3/4 gives 0, so Math.max keeps the line at 1px.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				context.getResources().getDisplayMetrics());

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);

		editText = new EditText(context);
		editText.setSingleLine(true);
		editText.setBackgroundDrawable(null);
		// Width 0 with weight 1 lets the EditText take whatever width the counter and the clear
		// button leave in the row.
		row.addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		lenView = new TextView(context);
		lenView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		lenView.setTextColor(context.getResources().getColor(R.color.gray));
		lenView.setPadding(pad, 0, pad, 0);
		row.addView(lenView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		clearView = new ImageView(context);
		clearView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		clearView.setContentDescription(context.getString(R.string.base_clear));
		clearView.setPadding(pad, pad, pad, pad);
		clearView.setVisibility(View.GONE);
		clearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		row.addView(clearView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		underLine = new View(context);
		underLine.setBackgroundColor(context.getResources().getColor(R.color.gray));
		addView(underLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, pad / 4)));

		// The length filter also applies to text passed to setText, so a longer string is cut to
		// maxLength characters.
		setLengthLimitEnable(true);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refresh();
				if (listener != null) {
					listener.onTextChange(s.toString(), !settingText);
				}
			}
		});
		// Fills the counter for the empty text at once, since the watcher only runs on a later
		// change.
		refresh();
	}

	private void refresh() {
		int len = editText.getText().length();
		// Uses this layout's enabled state, not the EditText's, so a disabled field hides the
		// button even when it holds text.
		clearView.setVisibility(len > 0 && isEnabled() ? View.VISIBLE : View.GONE);
		lenView.setText(getContext().getString(R.string.base_text_len, len, maxLength));
		lenView.setVisibility(textLenVisible ? View.VISIBLE : View.GONE);
	}

	public void setTextLenVisible(boolean visible) {
		textLenVisible = visible;
		refresh();
	}

	/** Whether the text is held to the maximum length. */
	public void setLengthLimitEnable(boolean enable) {
		// Replaces every filter on the EditText, including any set through getEditText().
		editText.setFilters(enable ? new InputFilter[] { new InputFilter.LengthFilter(maxLength) }
				: new InputFilter[0]);
	}

	public EditText getEditText() {
		return editText;
	}

	public View getUnderLineView() {
		return underLine;
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public void setText(String text) {
		// The flag must be set before editText.setText because the watcher runs synchronously
		// inside it. setSelection then moves the cursor to the end without changing the text, so
		// the watcher does not fire again.
		settingText = true;
		editText.setText(text);
		editText.setSelection(editText.getText().length());
		settingText = false;
	}

	public void setOnTextChangeListener(OnTextChangeListener listener) {
		this.listener = listener;
	}
}
