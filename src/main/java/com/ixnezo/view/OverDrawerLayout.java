/*
 * A DrawerLayout that reports every touch to an optional listener and lets multi-finger events
 * reach its own interception even after a child has asked it not to intercept.
 * requestDisallowInterceptTouchEvent records the child's latest request, and dispatchTouchEvent
 * lifts that request only while it dispatches a multi-pointer event.
 */
package com.ixnezo.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class OverDrawerLayout extends DrawerLayout {

	private boolean mIsDisallowIntercept = false;

    public interface OnTimingCLoseActivityListener{
        public void onTimingCLoseActivity();
    }

    /**
     * Optional; when it is null, touches are not reported.
     */
    OnTimingCLoseActivityListener onTimingCLoseActivityListener;

    public void setOnTimingCLoseActivityListener(OnTimingCLoseActivityListener onTimingCLoseActivityListener) {
        this.onTimingCLoseActivityListener = onTimingCLoseActivityListener;
    }

    public OverDrawerLayout(Context context) {
		super(context);
	}

	public OverDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // 记录子控件是否禁止父控件拦截，供dispatchTouchEvent多指触摸时使用
		mIsDisallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {//每次触摸通知定时关闭监听
        if(onTimingCLoseActivityListener != null){
            onTimingCLoseActivityListener.onTimingCLoseActivity();
        }
        // A new gesture starts with no recorded request, matching ViewGroup, which clears it on
        // ACTION_DOWN.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIsDisallowIntercept = false;
        }
        // 多指触摸且子控件禁止拦截时，临时放开拦截再分发
		if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
			// Going through the override also clears the field and informs ancestors; the call
			// after dispatch sets both back to true.
			requestDisallowInterceptTouchEvent(false);
			boolean handled = super.dispatchTouchEvent(ev);
			requestDisallowInterceptTouchEvent(true);
			return handled;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

}
