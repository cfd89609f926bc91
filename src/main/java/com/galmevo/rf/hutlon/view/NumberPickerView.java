package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直滚轮选择器：显示一组文字，中间一项为选中项，上下拖动切换。
 * Values are reported as indexes into the displayed values.
 */
public class NumberPickerView extends View {

    /** 同时显示的项数(奇数，中间为选中项) */
    private static final int SHOW_COUNT = 5;

    private String[] mDisplayedValues = new String[0];
    private int mValue = 0;
    private OnValueChangeListener mListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mSelectedTextSize;
    private float mNormalTextSize;
    private int mSelectedColor = Color.WHITE;
    private int mNormalColor = Color.GRAY;

    private float mDownY;
    private float mDragOffset = 0;
    private int mDownValue;

    public interface OnValueChangeListener {
        /**
         * @param picker the picker whose value changed
         * @param oldVal index selected before
         * @param newVal index selected now
         */
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSelectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
                getResources().getDisplayMetrics());
        mNormalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(mNormalColor);
        mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        setClickable(true);
    }

    /**
     * 替换显示的内容，选中项回到第一项(不回调监听)。
     */
    public void refreshByNewDisplayedValues(String[] values) {
        mDisplayedValues = values != null ? values : new String[0];
        mValue = 0;
        mDragOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    /** 当前选中项的下标 */
    public int getValue() {
        return mValue;
    }

    /** 选中某一项，选中项变化时回调监听 */
    public void setValue(int index) {
        if (mDisplayedValues.length == 0) {
            return;
        }
        int newValue = Math.max(0, Math.min(mDisplayedValues.length - 1, index));
        int oldValue = mValue;
        mValue = newValue;
        invalidate();
        if (oldValue != newValue && mListener != null) {
            mListener.onValueChange(this, oldValue, newValue);
        }
    }

    private float getItemHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (h <= 0) {
            return mSelectedTextSize * 2;
        }
        return h / (float) SHOW_COUNT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantH = (int) (mSelectedTextSize * 2 * SHOW_COUNT) + getPaddingTop() + getPaddingBottom();
        float maxW = 0;
        mPaint.setTextSize(mSelectedTextSize);
        for (String s : mDisplayedValues) {
            maxW = Math.max(maxW, mPaint.measureText(s));
        }
        int wantW = (int) (maxW + mSelectedTextSize * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDisplayedValues.length == 0) {
            return;
        }
        float itemH = getItemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int half = SHOW_COUNT / 2;
        for (int i = -half - 1; i <= half + 1; i++) {
            int index = mValue + i;
            if (index < 0 || index >= mDisplayedValues.length) {
                continue;
            }
            float y = centerY + i * itemH + mDragOffset;
            float dist = Math.min(1f, Math.abs(y - centerY) / itemH);
            mPaint.setTextSize(mSelectedTextSize - (mSelectedTextSize - mNormalTextSize) * dist);
            mPaint.setColor(dist < 0.5f ? mSelectedColor : mNormalColor);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            canvas.drawText(mDisplayedValues[index], centerX, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
        canvas.drawLine(getPaddingLeft(), centerY - itemH / 2, getWidth() - getPaddingRight(), centerY - itemH / 2, mLinePaint);
        canvas.drawLine(getPaddingLeft(), centerY + itemH / 2, getWidth() - getPaddingRight(), centerY + itemH / 2, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mDisplayedValues.length == 0) {
            return super.onTouchEvent(event);
        }
        float itemH = getItemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownValue = mValue;
                mDragOffset = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getY() - mDownY;
                // dragging down brings the items above into the middle
                int steps = (int) (dy / itemH);
                int target = Math.max(0, Math.min(mDisplayedValues.length - 1, mDownValue - steps));
                mValue = target;
                mDragOffset = dy - (mDownValue - target) * itemH;
                mDragOffset = Math.max(-itemH / 2, Math.min(itemH / 2, mDragOffset));
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float dy = event.getY() - mDownY;
                int target;
                if (Math.abs(dy) < itemH / 3 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // a tap above or below the middle moves one item that way
                    float centerY = getHeight() / 2f;
                    if (event.getY() < centerY - itemH / 2) {
                        target = mDownValue - 1;
                    } else if (event.getY() > centerY + itemH / 2) {
                        target = mDownValue + 1;
                    } else {
                        target = mDownValue;
                    }
                } else {
                    target = mDownValue - Math.round(dy / itemH);
                }
                target = Math.max(0, Math.min(mDisplayedValues.length - 1, target));
                mDragOffset = 0;
                mValue = mDownValue;
                setValue(target);
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
