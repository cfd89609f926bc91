/*
 * Shows a swipeable strip of banner images in a list, with a dot indicator and timed automatic
 * paging. The constructors feed the images to a ViewPager through the inner adapter. initBannerImg
 * can swap in the images of Config's custom interface when the language changes. onResume and
 * onPause gate the paging timer, which scheduleAutoPage always cancels before posting again, so at
 * most one page turn is pending. Taps go to onBannerClick, which opens the image's link or, for a
 * single image without links, the add-device page. buildEmptyDispalyView sizes the empty-list
 * placeholder from the banner's height.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;

/**
 * 设备列表顶部的广告栏：若干图片（可带链接），多于一张时自动翻页。
 * <p>
 * Image i opens link i (if there is one) in the app's web page. A banner made from a single
 * drawable without links opens the add-device page when tapped. Also builds the placeholder that
 * the list shows when it has no device.
 */
public class BaseBannerView extends FrameLayout {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final int AUTO_PAGE_DELAY = 4000;

    /**
     * User handle passed to the add-device page; only a single-image banner without links uses it.
     */
    private final int handle;
    private final int bannerHeight;
    /**
     * Never null after setImages; urls may be null or shorter than imgIds.
     */
    private int[] imgIds;
    private String[] urls;
    /**
     * Language of the last initBannerImg call; null until then, so the first call with a custom
     * interface always loads images.
     */
    private String loadedLanguage;
    private boolean autoPage = true;
    /**
     * False until onResume, so nothing pages automatically before the host is resumed.
     */
    private boolean resumed;

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final BannerAdapter adapter = new BannerAdapter();
    private final Handler autoHandler = new Handler(Looper.getMainLooper());

    private final Runnable autoPageTask = new Runnable() {
        @Override
        public void run() {
            int count = adapter.getCount();
            if (count > 1) {
                // Wraps from the last page to the first: with 3 images, page 2 goes to (2+1)%3 =
                // 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            // Posts the next turn; scheduleAutoPage checks resumed, autoPage and the count again,
            // so the chain stops as soon as one fails.
            scheduleAutoPage();
        }
    };

    /**
     * A banner of one image; tapping it opens the add-device page for the user handle.
     */
    public BaseBannerView(Context context, int imgId, int handle) {
        this(context, new int[]{imgId}, null, handle);
    }

    /**
     * A banner of the given images; urls[i] (when present and not empty) is opened for image i.
     */
    public BaseBannerView(Context context, int[] imgIds, String[] urls, int handle) {
        super(context);
        this.handle = handle;
        bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.control_width_env);
        // AbsListView layout params because the banner sits in a list; its height comes from the
        // dimension resource.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, bannerHeight));

        pager = new ViewPager(context);
        addView(pager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ilp.bottomMargin = ScreenUtil.dp2px(context, 6);
        addView(indicator, ilp);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the dots in step with both swipes and automatic turns.
                updateIndicator(position);
            }
        });
        setImages(imgIds, urls);
    }

    private void setImages(int[] imgIds, String[] urls) {
        this.imgIds = imgIds == null ? new int[0] : imgIds;
        this.urls = urls;
        // Detaching and reattaching the adapter, together with POSITION_NONE, makes the pager
        // rebuild every page for the new images.
        pager.setAdapter(null);
        adapter.notifyDataSetChanged();
        pager.setAdapter(adapter);
        // The indicator is built after the adapter so that it counts the new images, and
        // scheduling comes last so the timer sees the same count.
        buildIndicator();
        scheduleAutoPage();
    }

    /**
     * Reloads the images for the language (the custom image set of the Config depends on it) and
     * turns automatic paging on ("true") or off.
     */
    public void initBannerImg(String language, String autoPageFlag) {
        // Any value other than "true" in any case, null included, turns automatic paging off.
        autoPage = "true".equalsIgnoreCase(autoPageFlag);
        Config config = Config.getInstance(getContext());
        // Images are reloaded only when the custom interface exists and the language differs from
        // the last one. Called twice with "en", the second call changes only autoPage.
        if (config.bannerImgCustomInterface != null
                && (loadedLanguage == null || !loadedLanguage.equals(language))) {
            Context app = getContext().getApplicationContext();
            setImages(config.bannerImgCustomInterface.getImgResIds(app),
                    config.bannerImgCustomInterface.getWebUrls(app));
        }
        // Recorded even when no images were loaded, so the next call compares against it.
        loadedLanguage = language;
        // Still needed when the images are unchanged, since autoPage may have flipped.
        scheduleAutoPage();
    }

    public void onResume() {
        resumed = true;
        scheduleAutoPage();
    }

    public void onPause() {
        resumed = false;
        autoHandler.removeCallbacks(autoPageTask);
    }

    private void scheduleAutoPage() {
        // Removing first means repeated calls never stack up page turns.
        autoHandler.removeCallbacks(autoPageTask);
        if (resumed && autoPage && adapter.getCount() > 1) {
            autoHandler.postDelayed(autoPageTask, AUTO_PAGE_DELAY);
        }
    }

    /**
     * The height the banner takes in the list: 0 while it is not in a list.
     */
    public int getBannerViewHeight() {
        // Not attached yet gives 0, so the placeholder takes the full container height.
        if (getParent() == null) {
            return 0;
        }
        int h = getHeight();
        // Before layout getHeight is 0, so the height the banner was given is used instead.
        return h > 0 ? h : bannerHeight;
    }

    /**
     * Builds the empty-list placeholder for parent: the text under an add icon, filling the list
     * space below the banner; tapping it calls listener.
     */
    public View buildEmptyDispalyView(ViewGroup parent, String text, View.OnClickListener listener) {
        Context ctx = parent.getContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        // For example, a container height of 1000 px with a 300 px banner leaves 700 px; anything
        // below 120 dp is raised to 120 dp.
        int height = SystemInfo.getInstance().containerHeight - getBannerViewHeight();
        int minHeight = ScreenUtil.dp2px(ctx, 120);
        if (height < minHeight) {
            height = minHeight;
        }
        root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

        ImageView icon = new ImageView(ctx);
        icon.setImageResource(R.drawable.list_add_btn);
        int iconSize = ScreenUtil.dp2px(ctx, 64);
        root.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(ctx.getResources().getColor(R.color.gray));
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tlp.topMargin = ScreenUtil.dp2px(ctx, 12);
        root.addView(tv, tlp);

        if (listener != null) {
            root.setClickable(true);
            root.setOnClickListener(listener);
        }
        return root;
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        int count = adapter.getCount();
        // With zero or one image no dots are shown, and the container stays empty.
        if (count <= 1) {
            return;
        }
        int size = ScreenUtil.dp2px(getContext(), 6);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // Half a dot of margin on each side leaves one dot's width between dots.
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            indicator.addView(dot, lp);
        }
        updateIndicator(pager.getCurrentItem());
    }

    private void updateIndicator(int current) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // The current page's dot is white and the rest use white_40.
            indicator.getChildAt(i).setBackgroundColor(getResources().getColor(
                    i == current ? R.color.white : R.color.white_40));
        }
    }

    private void onBannerClick(int position) {
        Context ctx = getContext();
        // Pages are started from an Activity, so taps do nothing under any other context.
        if (!(ctx instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) ctx;
        // A position past the end of urls, or a null urls, means no link.
        String url = (urls != null && position < urls.length) ? urls[position] : null;
        if (!TextUtils.isEmpty(url)) {
            // The web page is titled with the app's label, or an empty string when there is none.
            CharSequence label = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
            UIHelper.showWebViewPage(activity, url, label == null ? "" : label.toString());
        } else if (urls == null && imgIds.length == 1) {
            UIHelper.showSmartConfigPage(activity, handle);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgIds == null ? 0 : imgIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = new ImageView(container.getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageResource(imgIds[position]);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the page is built; setImages rebuilds every page, so
                    // it stays in range of the current images.
                    onBannerClick(position);
                }
            });
            container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged
            // instead of keeping stale images.
            return POSITION_NONE;
        }
    }
}
