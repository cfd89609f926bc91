/*
 * Covers the current window with a dark layer that leaves one horizontal band clear, puts an
 * optional hint image and text below that band, and replays a demo action on a timer until a tap
 * ends it. The band and hint values must be set before display, because the hint views are laid
 * out once, when the mask is first built. The band itself is recomputed on every draw from the
 * current fields. Dismissal stops the timer and detaches and drops the mask, so the next display
 * rebuilds it.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;

/**
 * 新功能引导：遮住页面，只露出一条区域，并在其下方显示手势图和说明。
 * <p>
 * While shown, the demo action given to {@link #display(Runnable)} runs repeatedly (e.g. opening
 * and closing a row's slide buttons), so the user sees what the feature does. A tap anywhere
 * closes the guide.
 */
public class NewFeatureGuideUtils {

    /**
     * ARGB black at alpha 0xB2 (178 of 255), about 70% opaque.
     */
    private static final int MASK_COLOR = 0xB2000000;
    /**
     * Delays in milliseconds: the first demo runs 500 ms after display, then every 1600 ms (500,
     * 2100, 3700 ...).
     */
    private static final int DEMO_FIRST_DELAY = 500;
    private static final int DEMO_PERIOD = 1600;

    private final Activity activity;
    /**
     * Bound to the main looper, so demo runs and dismissal happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept apart from maskView, so setShown can mark the guide before any mask exists.
     */
    private boolean shown;
    private int areaTop;
    private int areaBottom;
    private int areaWidth;
    private int hintHeight;
    private int hintRid;
    private String hintText;
    private MaskView maskView;
    private Runnable demo;

    private final Runnable demoTask = new Runnable() {
        @Override
        public void run() {
            // A run that fires after dismissal, or with no demo set, returns without rescheduling,
            // which ends the loop.
            if (maskView == null || demo == null) {
                return;
            }
            demo.run();
            handler.postDelayed(this, DEMO_PERIOD);
        }
    };

    public NewFeatureGuideUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Marks the guide as being shown (set before display, cleared by dismissal); callers hold
     * back other prompts meanwhile.
     */
    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * The clear band runs from top to bottom (window px) over width px from the left; the hint
     * image (drawableRid, hintHeight px tall) and text sit under it.
     */
    public void setHightLightArea(int top, int bottom, int width, int hintHeight, int drawableRid, String text) {
        this.areaTop = top;
        this.areaBottom = bottom;
        this.areaWidth = width;
        this.hintHeight = hintHeight;
        this.hintRid = drawableRid;
        this.hintText = text;
    }

    /**
     * Shows the guide; demo runs soon after and then periodically until the guide is dismissed.
     */
    public void display(Runnable demo) {
        this.demo = demo;
        // An existing mask is reused, so its hint layout keeps the values it was built with.
        if (maskView == null) {
            maskView = new MaskView(activity);
            buildHint();
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A repeated display while attached does not add a second mask.
        if (maskView.getParent() == null) {
            decor.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        shown = true;
        // Clearing pending runs first keeps repeated display calls from starting two demo loops.
        handler.removeCallbacks(demoTask);
        handler.postDelayed(demoTask, DEMO_FIRST_DELAY);
    }

    public void dissmiss() {
        handler.removeCallbacks(demoTask);
        shown = false;
        if (maskView != null && maskView.getParent() != null) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
        // Dropping the reference stops demoTask and makes the next display build fresh hints.
        maskView = null;
    }

    private void buildHint() {
        Context ctx = activity;
        int gap = ScreenUtil.dp2px(ctx, 8);
        if (hintRid != 0) {
            ImageView img = new ImageView(ctx);
            img.setImageResource(hintRid);
            img.setScaleType(ImageView.ScaleType.FIT_END);
            int h = hintHeight > 0 ? hintHeight : ScreenUtil.dp2px(ctx, 48);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, h, Gravity.TOP | Gravity.RIGHT);
            // The image is right-aligned one gap below the band, e.g. areaBottom 400 and gap 16 px
            // give topMargin 416 and rightMargin 32.
            lp.topMargin = areaBottom + gap;
            lp.rightMargin = gap * 2;
            maskView.addView(img, lp);
        }
        if (hintText != null) {
            TextView tv = new TextView(ctx);
            tv.setText(hintText);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP);
            // The text sits below the image slot: 400 + 2 × 16 + 96 = 528 for a 96 px hint.
            lp.topMargin = areaBottom + gap * 2 + Math.max(hintHeight, 0);
            maskView.addView(tv, lp);
        }
    }

    private class MaskView extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        MaskView(Context context) {
            super(context);
            // FrameLayout skips onDraw by default; without this the mask would not be painted.
            setWillNotDraw(false);
            paint.setColor(MASK_COLOR);
            // With even-odd fill, the band rectangle inside the full-view rectangle counts twice
            // and stays unpainted.
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            // A width of zero or less makes the band span the full view width.
            int right = areaWidth > 0 ? areaWidth : getWidth();
            // An empty or inverted band leaves the whole window masked.
            if (areaBottom > areaTop) {
                path.addRect(new RectF(0, areaTop, right, areaBottom), Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Taking every event keeps touches from reaching the hint views or the page beneath.
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Acting only on the finger-up keeps the whole gesture inside the mask before it is
            // removed.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                dissmiss();
            }
            return true;
        }
    }
}
