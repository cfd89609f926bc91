/*
 * Shows an About screen in one of two modes chosen at creation: a local layout with app name and
 * version, or a web page whose URL is built from the current device. In web mode getDevData fills
 * each placeholder of ABOUT_URL in turn, getAboutData loads it, and the WebView client posts to
 * the handler so that a good page hides the local container while a failed one restores it. The
 * flags is_local_about and is_galaxy_public, set in onCreate, decide which views initSubView looks
 * up and which views the show and dismiss helpers touch. Links followed inside the page stay in
 * the view and first clear cached files older than a day, and Back walks the web history first.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.JustifyTextView;

import java.io.File;

public class AppAboutActivity extends BaseActivity {
    private static final String CACHE_PATH = "/webcache";
    private static final int WEB_ERROR = 1;
    private static final int IJUNKONWN = 255;
    
    /**
     * Each two-letter token is a placeholder that one setter in getDevData replaces. Because
     * replaceAll works on the current string, a second call for the same token finds nothing left
     * to replace.
     */
    public String ABOUT_URL = "http://www.vendor.example/about/index.html?devsn=XX" +
    		"&vendorid=YY&apptype=ZZ&version=VV&clientype=android" +
    		"&language=AA&devtype=MM&devextendtype=NN";
    
    private WebView webview_about_main;

    private ImageView img_logo;
    private TextView txt_name_version;
    private TextView txt_local_version;
    private View vLocalContainer;
    private TextView tvIntroTitle;
    private Bundle Extras;
    /**
     * Handle of the user whose device is described; it stays 0 when the intent carries no extras.
     */
    private int handle = 0;
    private boolean is_error_page = false;
    private boolean is_galaxy_public = true;
    /**
     * True when no web page is loaded. initSubView and the show and dismiss helpers branch on it.
     */
    private boolean is_local_about;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Extras = getIntent().getExtras();
        if (Extras != null) 
        {
            handle = Extras.getInt("handle",0);
        }
        // The device is looked up before the layout is chosen because the branches below test its
        // vendor id.
        DevInfo dev = getDev();
        // 其他厂商使用本地关于界面, 需要时显示测试版本提示文字
        if (Config.getInstance(this).airplug_vendorid != null &&
                (!Config.getInstance(this).airplug_vendorid.equals("ixnezo")) &&
                ((!Config.getInstance(this).airplug_vendorid.equals("nologo")))) {
            // A configured vendor id other than the two reserved ones forces the local layout,
            // whatever use_local_about says.
            is_local_about = true;
            is_galaxy_public = false;
            setContentView(R.layout.page_about_us_local_info);
            if (ConfigUtils.is_huton_expo) {
                TextView tvTest = (TextView) findViewById(R.id.tv_app_test);
                tvTest.setVisibility(View.VISIBLE);
                tvTest.setText(getString(R.string.htl_about_test_tip));
            }
        } else {
            is_local_about = Config.getInstance(this).use_local_about;
            if(is_local_about)
            {
                is_local_about = true;
                is_galaxy_public = false;
                setContentView(R.layout.page_about_us_local_info);//我们自己的关于界面，显示logo和版本号
            }
            else if (dev != null && dev.vendor_id != null && !dev.vendor_id.equals("ixnezo"))
            {
                is_local_about = false;
                is_galaxy_public = false;
                setContentView(R.layout.page_aboutus);
            }
            else
            {
                is_local_about = true;
                is_galaxy_public = true;
                setContentView(R.layout.page_about_us_local_info);
            }
        }
        
        // txt_local_version is dereferenced here, so initSubView must already have assigned it
        // when the layout was set.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("V").append(ConfigUtils.getLocalVersion()).append(".").append(ConfigUtils.getVersionCode());
        txt_local_version.setText(sBuffer);
        setTitle(getString(R.string.sys_settings_about));
        // Web mode builds the full URL before loading it, since getAboutData reads ABOUT_URL as it
        // stands.
        if (!is_local_about) 
        {
            getDevData(dev);
            getAboutData();
        }
        else
        {
            // In local mode the name label carries the version and the separate version label is
            // hidden. For example, local version 2.1 with svn 1234 on an isWujia build reads the
            // app name, a newline, then V2.1(1234).
            if(txt_name_version != null)
            {
                StringBuffer versionStringBuf = new StringBuffer();
                versionStringBuf.append(ConfigUtils.getLocalVersion());
                CLibInfo cInfo = CLib.ClGetInfo();
                if(cInfo != null)
                {
                    if (Config.getInstance(this).isWujia())
                        versionStringBuf.append("(").append(cInfo.svn).append(")");
                }
                txt_name_version.setText(getString(R.string.app_name)+"\n" + "V"+versionStringBuf.toString());
                txt_name_version.setTextColor(main_color);
                txt_local_version.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initSubView() 
    {
        super.initSubView();

        img_logo = (ImageView)findViewById(R.id.img_about_logo);
        txt_local_version = (TextView)findViewById(R.id.txt_local_version);
        if(!is_local_about)
            webview_about_main = (WebView)findViewById(R.id.web_about);
        else
        {
            txt_name_version = (TextView)findViewById(R.id.tv_app_name);
            JustifyTextView just_txt = (JustifyTextView)findViewById(R.id.tv_intro_msg);
            TextView txt_contact = (TextView)findViewById(R.id.tv_connect_way);
            TextView txt_local_copyright = (TextView)findViewById(R.id.txt_local_copyright);
            if(is_galaxy_public)
            {
                just_txt.setVisibility(View.INVISIBLE);
                txt_contact.setVisibility(View.INVISIBLE);
                txt_local_copyright.setVisibility(View.INVISIBLE);
            }
        }
        
        vLocalContainer = findViewById(R.id.rel_local_container_);
		tvIntroTitle = (TextView)findViewById(R.id.tv_intro_title);
        
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
    
    /**
     * Takes the first device of the user found by handle. Phone users are looked up in the native
     * library, and others get UserManager's master device. Returns null when no user or device is
     * found, and every setter below handles that case.
     */
    private DevInfo getDev()
    {
        DevInfo dev = null;
        if(isPhoneUser)
        {
            UserInfo userInfo = CLib.UserLookup(handle);
            if (userInfo != null && userInfo.dev != null && userInfo.dev.length > 0)
            {
                dev = userInfo.dev[0];
            }
        }
        else
        {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        }
        return dev;
    }
    
    /**
     * The order of these calls does not matter, since each one replaces a different token.
     */
    private void getDevData(DevInfo dev)
    {
        setDevSn(dev);
        setDevVendorid(dev);
        setAppType();
        setVersion();
        setAboutPageLanguage();
        setDevType(dev);
        setDevExpType(dev);
    }
    
    private void setAppType()
    {
        ABOUT_URL = ABOUT_URL.replaceAll("ZZ", Config.getInstance(this).airplug_apptype);
    }
    
    private void setDevVendorid(DevInfo dev)
    {
        // The device's vendor id wins when present and non-empty; otherwise the configured vendor
        // id fills YY.
        if (dev != null)
        {
            if (dev.vendor_id != null && !dev.vendor_id.equals(""))
            {
                ABOUT_URL = ABOUT_URL.replaceAll("YY", dev.vendor_id);
            }
            else 
            {
                ABOUT_URL = ABOUT_URL.replaceAll("YY", Config.getInstance(this).airplug_vendorid);
            }
        }
        else 
        {
            ABOUT_URL = ABOUT_URL.replaceAll("YY", Config.getInstance(this).airplug_vendorid);
        }
    }
    
    private void setDevSn(DevInfo dev)
    {
        if (dev != null) 
        {
            ABOUT_URL = ABOUT_URL.replaceAll("XX", MyUtils.FormatSn(dev.sn));
        }
        else 
        {
            // Without a device the serial is left empty, giving devsn= with no value.
            ABOUT_URL = ABOUT_URL.replaceAll("XX", "");
        }
    }
    
    private void setDevType(DevInfo dev)
    {
        if (dev != null)
        {
            ABOUT_URL = ABOUT_URL.replaceAll("MM", "" + dev.sub_type);
        }
        else
        {
            // With no device, both type tokens fall back to IJUNKONWN.
            ABOUT_URL = ABOUT_URL.replaceAll("MM", "" + IJUNKONWN);
        }
    }
    
    private void setDevExpType(DevInfo dev)
    {
        if (dev != null)
        {
            ABOUT_URL = ABOUT_URL.replaceAll("NN", "" + dev.ext_type);
        }
        else
        {
            ABOUT_URL = ABOUT_URL.replaceAll("NN", "" + IJUNKONWN);
        }
    }
    
    protected void setAboutPageLanguage()
    {
        // Only the exact code en selects the English page; null or any other language gets
        // chinese.
        language = ConfigUtils.getLanguage();
        if (language != null && language.equals("en")) 
        {
            ABOUT_URL = ABOUT_URL.replaceAll("AA", "english");
        }
        else 
        {
            ABOUT_URL = ABOUT_URL.replaceAll("AA", "chinese");
        }
    }
    
    private void setVersion()
    {
        // 本app版本
        String str_version = ConfigUtils.getLocalVersion()+"."+ConfigUtils.getVersionCode();
        // For local version 2.1 and version code 35, VV becomes 2.1.35.
        if (str_version != null && str_version.length() > 0)
        {
            ABOUT_URL = ABOUT_URL.replaceAll("VV", ConfigUtils.getLocalVersion()+"."+ConfigUtils.getVersionCode());
        }
        else 
        {
            try 
            {
                String verName =getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                double versionCode = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
                double localVersion = Double.parseDouble(verName.split(" ")[0].trim());
                ABOUT_URL = ABOUT_URL.replaceAll("VV", versionCode + "." + localVersion);
            } 
            catch (PackageManager.NameNotFoundException e) 
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Runs through the handler after a page loads without error. It hides the local container and,
     * in web mode, shows the web view.
     */
    private void dismissDefualtViews()
    {
        vLocalContainer.setVisibility(View.GONE);
        if (!(is_local_about) && !(is_galaxy_public))
        {
            webview_about_main.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Restores the local container after a failed load and resets the version label. It is reached
     * only from the web client, where the web view has been assigned.
     */
    private void showDefualtViews()
    {
        if ((!(is_local_about)) || ((is_local_about) && (is_galaxy_public))) 
        {
            webview_about_main.setVisibility(View.GONE);
        }
        vLocalContainer.setVisibility(View.VISIBLE);
        
        String str_version = ConfigUtils.getLocalVersion()+"."+ConfigUtils.getVersionCode();
        txt_local_version.setText(str_version);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	private void getAboutData()
    {
        // JavaScript and the app cache under the files directory are enabled before the client is
        // set and the URL is loaded.
        WebSettings webSettings_cache = webview_about_main.getSettings();
       	webSettings_cache.setJavaScriptEnabled(true);
       	webSettings_cache.setAppCacheEnabled(true);
       	webSettings_cache.setAppCachePath(getFilesDir().getAbsolutePath()+CACHE_PATH);
           	webSettings_cache.setCacheMode(WebSettings.LOAD_DEFAULT);
       	
       	webview_about_main.setWebViewClient(new WebViewClient()
       	{
            // Returning true after loadUrl keeps navigation inside this WebView instead of handing
            // the link to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) 
            {
            	// 加载新的URL时则清除缓存
            	clearCacheFolder(new File(getFilesDir().getAbsolutePath()+CACHE_PATH), 1);
                view.loadUrl(url);
                return true;
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) 
            {
                super.onPageStarted(view, url, favicon);
                is_error_page = false;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) 
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.stopLoading();
                view.clearView();
                // onPageFinished still fires after an error. This flag makes it restore the local
                // view instead of dismissing it. The flag is cleared when the next page starts.
                is_error_page = true;
                Message msg = handler.obtainMessage();
                msg.what = WEB_ERROR;
                handler.sendMessage(msg);
            }
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Message 0 is handled by dismissDefualtViews on the handler's thread.
                if (!is_error_page) 
                {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
                else 
                {
                    showDefualtViews();
                }
                
            }

        });
       	
       	webview_about_main.loadUrl(ABOUT_URL);
    }
    
    /**
     * The handler is bound to the thread that creates the activity, so view changes requested by
     * web callbacks run there. Returning false lets Handler's own handleMessage run as well.
     */
    protected Handler handler = new Handler(new Handler.Callback() 
    {
        @Override
        public boolean handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
                case 0:
                    dismissDefualtViews();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    { 
        boolean res = false;
        // The null check covers local mode, where the web view is never assigned. Back pops web
        // history until none is left, then falls through to the default behaviour.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webview_about_main != null) && webview_about_main.canGoBack())
        { 
            webview_about_main.goBack(); 
            res = true;
        }
        else
        {
            res = super.onKeyDown(keyCode, event);
        }
        return res; 
    }
    
    /** 递归删除目录中最后修改时间小于 numDays 的文件, 返回删除的文件数 */
    private int clearCacheFolder(final File dir, final long numDays) 
    {
    	int deletedFiles = 0;
    	// A null or non-directory argument deletes nothing and returns 0.
    	if (dir!= null && dir.isDirectory()) 
    	{ 
    		// Any exception, such as listFiles returning null for an unreadable directory, ends
    		// the walk and keeps the count so far.
    		try 
    		{
    			for (File child:dir.listFiles()) 
    			{
    				// Subdirectories are emptied first, so an old directory can be deleted in the
    				// same pass.
    				if (child.isDirectory()) 
    				{
    					deletedFiles += clearCacheFolder(child, numDays);
    				}
    				// With numDays 1 the cutoff is now minus 86,400,000 ms, and anything last
    				// modified before it is removed.
    				if (child.lastModified() < System.currentTimeMillis() - numDays * DateUtils.DAY_IN_MILLIS) 
    				{ 
    					if (child.delete()) 
    					{
    						deletedFiles++; 
    					}
    				}
    			}
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
		return deletedFiles;
    }
}
