package com.galmevo.rf.hutlon.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.screen.ScreenUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 首页引导：在页面上盖一层半透明遮罩，露出一处目标并配上手指和提示文字。
 * <p>
 * Types: {@link #TYPE_ADD_DEV} points at the empty list (tap: search for devices),
 * {@link #TYPE_DEV_INFO} at the first row's info button. Each type is shown until the user taps
 * it once; that is remembered in the Config. Only one guide of a type shows at a time, across
 * helper instances.
 */
public class GuideAddDevHelper {

    public static final int TYPE_ADD_DEV = 0;
    public static final int TYPE_DEV_INFO = 2;

    private static final String GUIDE_SIGN = "com.guide.hutlon_guide_";
    private static final int MASK_COLOR = 0xB2000000;

    /** Types whose guide is showing or about to show. */
    private static final Set<Integer> showingTypes = new HashSet<Integer>();

    private final Activity activity;
    private final int type;
    private int horizontalGravity = Gravity.CENTER_HORIZONTAL;
    private int verticalGravity = Gravity.CENTER_VERTICAL;
    private Point position;
    private Rect highlight;
    private GuideView guideView;
    private LinearLayout hintView;

    public GuideAddDevHelper(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    private String signKey() {
        return GUIDE_SIGN + type;
    }

    /**
     * True once the user has tapped this type's guide.
     */
    public boolean getGuideShowStatu() {
        return Config.getInstance(activity).getGuidedSign(signKey());
    }

    public boolean isShowing() {
        return showingTypes.contains(type);
    }

    public void setShowingStatu(boolean showing) {
        if (showing) {
            showingTypes.add(type);
        } else {
            showingTypes.remove(type);
        }
    }

    /**
     * Where the hint sits relative to the target point: horizontal LEFT puts it right of the point,
     * RIGHT puts it left of the point, CENTER centres it; vertical TOP puts it below the point,
     * BOTTOM above it, CENTER centres it.
     */
    public void setGravity(int horizontal, int vertical) {
        horizontalGravity = horizontal & Gravity.HORIZONTAL_GRAVITY_MASK;
        verticalGravity = vertical & Gravity.VERTICAL_GRAVITY_MASK;
        if (horizontal == Gravity.CENTER) {
            horizontalGravity = Gravity.CENTER_HORIZONTAL;
        }
        if (vertical == Gravity.CENTER) {
            verticalGravity = Gravity.CENTER_VERTICAL;
        }
    }

    public void createAndInitGuideView() {
        Context ctx = activity;
        guideView = new GuideView(ctx);

        hintView = new LinearLayout(ctx);
        hintView.setOrientation(LinearLayout.VERTICAL);
        hintView.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView finger = new ImageView(ctx);
        finger.setImageResource(R.drawable.img_guide_finger);
        int size = ScreenUtil.dp2px(ctx, 48);
        hintView.addView(finger, new LinearLayout.LayoutParams(size, size));

        TextView tv = new TextView(ctx);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setText(type == TYPE_DEV_INFO ? R.string.guide_dev_info : R.string.guide_add_dev);
        hintView.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        guideView.addView(hintView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The target point in window coordinates, and the area left clear around it (null: a circle
     * around the point).
     */
    public void setPosition(Point point, Rect area) {
        this.position = point;
        this.highlight = area;
    }

    /**
     * Shows the guide over the page. A tap on the target closes the guide and runs onTarget; a tap
     * elsewhere only closes it. Both count as seen.
     */
    public void show(final Runnable onTarget) {
        if (guideView == null) {
            createAndInitGuideView();
        }
        if (position == null) {
            View decor = activity.getWindow().getDecorView();
            position = new Point(decor.getWidth() / 2, decor.getHeight() / 2);
        }
        if (highlight == null) {
            int r = ScreenUtil.dp2px(activity, 36);
            highlight = new Rect(position.x - r, position.y - r, position.x + r, position.y + r);
        }
        guideView.setOnTapListener(new GuideView.OnTapListener() {
            @Override
            public void onTap(int x, int y) {
                boolean hit = highlight.contains(x, y);
                Config.getInstance(activity).setGuidedSign(signKey(), true);
                dismiss();
                if (hit && onTarget != null) {
                    onTarget.run();
                }
            }
        });
        guideView.setHighlight(highlight);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (guideView.getParent() == null) {
            decor.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setShowingStatu(true);
        placeHint();
    }

    private void placeHint() {
        hintView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = hintView.getMeasuredWidth();
        int h = hintView.getMeasuredHeight();
        int gap = ScreenUtil.dp2px(activity, 8);
        int left;
        if (horizontalGravity == Gravity.LEFT) {
            left = highlight.right + gap;
        } else if (horizontalGravity == Gravity.RIGHT) {
            left = highlight.left - gap - w;
        } else {
            left = position.x - w / 2;
        }
        int top;
        if (verticalGravity == Gravity.TOP) {
            top = highlight.bottom + gap;
        } else if (verticalGravity == Gravity.BOTTOM) {
            top = highlight.top - gap - h;
        } else if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
            // Centred on the point both ways would cover the target: go below it.
            top = highlight.bottom + gap;
        } else {
            top = position.y - h / 2;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) hintView.getLayoutParams();
        lp.leftMargin = Math.max(0, left);
        lp.topMargin = Math.max(0, top);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        hintView.setLayoutParams(lp);
    }

    public void dismiss() {
        setShowingStatu(false);
        if (guideView != null && guideView.getParent() != null) {
            ((ViewGroup) guideView.getParent()).removeView(guideView);
        }
    }

    /**
     * The mask: dark everywhere but the highlight, taking every touch.
     */
    static class GuideView extends FrameLayout {

        interface OnTapListener {
            void onTap(int x, int y);
        }

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF area = new RectF();
        private OnTapListener tapListener;

        GuideView(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setColor(MASK_COLOR);
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        void setOnTapListener(OnTapListener l) {
            tapListener = l;
        }

        void setHighlight(Rect rect) {
            area.set(rect);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addOval(area, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && tapListener != null) {
                tapListener.onTap((int) ev.getX(), (int) ev.getY());
            }
            return true;
        }
    }
}
