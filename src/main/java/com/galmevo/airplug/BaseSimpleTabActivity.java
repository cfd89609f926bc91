/*
 * Base for screens whose pages are child activities in a TabHost, one tab per class from
 * getChildPages. onCreate reads the intent extras and lets the subclass load data. If that
 * succeeds, it builds one tab per page, each with an indicator from a TabwidgetHolder. The change
 * listener maps the tab id back to its index by matching description strings, restyles the holders
 * through the filter methods and then calls tabChanged. Subclasses supply pages, icons and
 * descriptions as arrays of equal length in the same order.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.FreeTintImageViewLib;

/**
 * 基于 TabHost 的简单选项卡页面基类
 */
public abstract class BaseSimpleTabActivity extends BaseTabActivity
{
    /**
     * 各个选项卡 
     */
    protected TabwidgetHolder[] holdes;
    /**
     * 各个选项卡 选中时的 字体颜色
     */
    protected int fontFocusColor;
    /**
     * 各个选项卡 非选中时的 字体颜色
     */
    protected int fontColor;
    /**
     * 各个选项卡 图标的内边距
     */
    protected int imgPadding;
    
    protected Bundle extra;
    protected int handle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// -1 is the ARGB int for opaque white.
    	fontFocusColor = -1;
        fontColor = getResources().getColor(R.color.trans_font_light);
        imgPadding = ScreenUtil.dp2px(this, 2);
        
    	// extra must be read before initPages, which copies it into each child intent. imgPadding
    	// must be set before the holders are built.
    	getExtraData();
    	setContentView(R.layout.viewpager);
    	setTitleVisibility(true);
    	// When the subclass reports no data, the activity closes without building tabs.
    	if(initOrRefreshData()){//这里首先要获取初始的数据
    		initPages();//获取页面需要的显示数据
    		initOrRefreshUi();//刷新页面
    	}else{
    		finish();
    	}
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	refreshTitle();
    }

    private void initPages(){
    	Class[] clazzs = getChildPages();
    	int[] icons = getChildPageIcons();
    	int[] desc = getChildPageDesc();
    	LayoutInflater inflater = LayoutInflater.from(this);
    	
    	// The arrays are aligned by index. At least one page is required, since desc[0] is read
    	// after the loop.
    	holdes = new TabwidgetHolder[clazzs.length];
    	tabHost.setup();
		for (int i = 0; i < clazzs.length; i++) {
			Intent intent = new Intent(this, clazzs[i]);
			intent.putExtras(extra);
			View ti = inflater.inflate(R.layout.tabwidget, null);
			
			TabwidgetHolder th = new TabwidgetHolder();
			th.initHolderView(ti);
			th.tabwidget_title.setText(getString(desc[i]));//选项卡标题
			th.img_line.setImageResource(icons[i]);//设置当前的button图片
			holdes[i] = th;//保存holder
			// The description string doubles as the tab id, so two pages with the same description
			// would both map to the first match in the listener.
			tabHost.addTab(tabHost.newTabSpec(getString(desc[i]))
					.setIndicator(ti).setContent(intent));
		}
        tabHost.setOnTabChangedListener(onTabChangeListener);//添加Tab切换的监听器
        tabHost.setCurrentTab(0);//默认选择第一个
        onTabChangeListener.onTabChanged(getString(desc[0]));//刷新第一个选项卡的选中状态
    }
    
    private void selectedTabItem(int position)
    {
        // Resets every tab to fontColor, then marks the chosen one with fontFocusColor.
        if (holdes == null) return;
        clearAllTabFilter();
        setTabFilter(fontFocusColor, position);
    }
    
    protected void setTabItemBackgroundColor(int color){
        if (holdes == null) return;
		for (TabwidgetHolder holde : holdes) {
			holde.content.setBackgroundColor(color);
        }
    }
    
	protected abstract Class[] getChildPages();
	protected abstract int[] getChildPageDesc();
	protected abstract int[] getChildPageIcons();
	protected abstract void refreshTitle();
	protected ColorStateList getColorStateList(){
		return null;
	}
	
	public class TabwidgetHolder 
	{
        /**
         * 当前的item的整个布局内容部分
         */
        View content;
        /**
         * 选择的页面的图标为ImageView控件
         */
        FreeTintImageViewLib img_line;
        /**
         * 底部选项卡的文字标签
         */
        TextView tabwidget_title;
        /**
         * 初始化item的HolderView数据
         * @param parent
         */
        public void initHolderView(final View parent)
        {
        	content = parent;
        	tabwidget_title = (TextView)parent.findViewById(R.id.TextView_tabwidget_title);
        	img_line = (FreeTintImageViewLib)parent.findViewById(R.id.ImageView_tabwidget_line);
        	// getColorStateList returns null unless a subclass overrides it.
        	img_line.setColorStateList(getColorStateList());
        	parent.findViewById(R.id.View_tab_line).setVisibility(View.GONE);
        	img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }
	}
	
	/**
	 * 页面切换的监听器
	 */
	private TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			int[] desc = getChildPageDesc();
			for (int i = 0; i < desc.length; i++) {
				if(tabId.equals(getString(desc[i]))){
					selectedTabItem(i);
					tabChanged(tabId,i);
					break;
				}
			}
		}
	};
	
    protected boolean initOrRefreshData(){return true;};
	protected void initOrRefreshUi(){}
	
	protected void tabChanged(String tab,int pos){};
	
	protected void clearAllTabFilter()
    {
       setAllTabFilter(fontColor);
    }
    
    protected void setAllTabFilter(int color)
    {
        if (holdes == null) return;
        for (TabwidgetHolder holde : holdes)
        {
        	holde.img_line.setSelected(false);
	        holde.tabwidget_title.setTextColor(color);
        }
    }
	
    protected void setTabFilter(int color, int position)
    {
        if (holdes == null) return;
        // Only the focus colour marks the icon selected; any other colour leaves it unselected.
        holdes[position].img_line.setSelected(color == fontFocusColor); 
        holdes[position].tabwidget_title.setTextColor(color);
    }
    
    protected void getExtraData() 
    {
    	extra = getIntent().getExtras();
    	if(extra == null){
    		extra = new Bundle();
    	}
        // handle defaults to 0 when absent. ShowTitle false is added to the bundle that every
        // child page receives.
        handle = extra.getInt("handle");
        extra.putBoolean("ShowTitle", false);
    }
}
