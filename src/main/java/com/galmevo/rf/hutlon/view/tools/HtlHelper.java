/*
 * Static helpers around lock users: they turn 16-bit create ids into display names, choose and
 * load user portraits, shrink and save portrait images, format history timestamps and
 * temporary-password texts, and convert server history records into RfCommHistoryItem objects. A
 * create id carries a user type in its top 4 bits and a number in its low 12 bits, and
 * getHisCreateId, getAlarmCreateId, getLockDesc and the validity checks all depend on that split.
 * Two static maps hold shared state. One holds decoded portrait bitmaps keyed by file path, which
 * clearBitmaps recycles. The other holds remote portrait URLs keyed by <sn>_<index>.png, which
 * setUserProtrait fills and setHistoryUserProtrait, getProtraitUrl and removeProtraitUrl read, so
 * a custom portrait shows in history only after setUserProtrait has stored its URL.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.awei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 华特隆相关的辅助工具类
 */
@SuppressWarnings("deprecation")
public final class HtlHelper {
    /**
     * Portrait indices below this value select a bundled drawable. At or above it they name a
     * custom image file numbered by the index minus this value, so index 52 maps to the file
     * suffix _2.
     */
    public static final int	MAX_USER_ICON			 = 50;
    public static final int	PIC_CHANGE_FAIL			 = 0xFFFF;

    // 判断用户数据是否需要更新
    public static boolean is_need_force_refresh_user  = false;
    public static final boolean is_support_service_history = true;

    // 头像位图缓存，以文件路径为键
    private static final Map<String, Bitmap> mCacheProtrait = new HashMap<String, Bitmap>();
    /**
     * One formatter shared by every getHutlonDate call; each call applies its own pattern before
     * formatting, so the empty pattern given here is never used.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());
    /**
     * Weekday names, filled lazily by getWeek from the first Context passed and kept afterwards,
     * Sunday first.
     */
    private static String[] Weeks = null;
    public static final int	EACH_PAGE_SIZE_USER	 = 6;
    /**
     * Values 1 to 5 line up with the user-type numbers that getLockDesc decodes from a create id
     * and with the category strings in getHistoryCatagory.
     */
    public static final int	TYPE_LOCK_ALL_HIS	 = 0;
    public static final int	TYPE_LOCK_FINGER	 = 1;
    public static final int	TYPE_LOCK_PASSWORD	 = 2;
    public static final int	TYPE_LOCK_CARD		 = 3;
    public static final int	TYPE_LOCK_TEMP_PWD	 = 4;
    public static final int	TYPE_LOCK_REMOTE_LOCK	= 5;
    public static final int TYPE_LOCK_ALL_WARN_HIS	= 0x0011;
    public static final int TYPE_LOCK_ALL_OPEN_HIS	= 0x0012;

    public static final String	PASSWORD_PREFIX		 = "10";
    /**
     * Thirteen bundled portraits; index 0 is the fallback used whenever an index is out of range
     * or a custom image cannot be shown.
     */
    public static int[]		icons				= { R.drawable.hutlon_user_icon_0, R.drawable.hutlon_user_icon1, R.drawable.hutlon_user_icon2,
            R.drawable.hutlon_user_icon3, R.drawable.hutlon_user_icon4, R.drawable.hutlon_user_icon5, R.drawable.hutlon_user_icon6,
            R.drawable.hutlon_user_icon7, R.drawable.hutlon_user_icon8, R.drawable.hutlon_user_icon9, R.drawable.hutlon_user_icon10,
            R.drawable.hutlon_user_icon11, R.drawable.hutlon_user_icon12, };

    public static final int			MAX_TIME_TEMP_PWD	= 6060;					//最大允许时间,如果不小于等于此时间，将设置为不限时
    public static final int			MAX_CNT_TEMP_PWD	= 246;						//最大允许次数，如果不小于等于此次数，将设置为不限次
    public static final int			NO_LIMIT_TIME		= 0xFFFF;
    public static final int			NO_LIMIT_CNT		= 0xFF;

    /** 根据序号将用户进行比较排序的比较器. */
    public static final Comparator <HtlUserManageStat> createIdCompator = new Comparator<HtlUserManageStat>() {

        @Override
        public int compare(HtlUserManageStat lhs, HtlUserManageStat rhs) {
            // Sorts ascending by create_id; the ids are shorts (getLockDesc takes them as short),
            // so the int difference cannot overflow.
            return lhs.create_id - rhs.create_id;
        }
    };

    
    /**
     * Indices 0 to 12 decode the matching bundled drawable, and other indices below 50 (negative
     * ones included) decode icons[0]. Indices of 50 or more load <external
     * storage>/<pkgName>/icon/<sn>_<index-50>.png scaled to about 300x300. The result is null when
     * storage is not mounted or the file cannot be decoded. Unlike getUserPortrait, this reads the
     * icon folder rather than icon_v2 and decodes a new Bitmap for every bundled icon.
     */
    public static Bitmap getUserIcon(Context context, String pkgName, long sn, byte userPid) {
        Bitmap bitmap = null;
        if (userPid < MAX_USER_ICON) {
            if (userPid >= 0 && userPid < icons.length)
                bitmap = BitmapFactory.decodeResource(context.getResources(), icons[userPid]);
            else
                bitmap = BitmapFactory.decodeResource(context.getResources(), icons[0]);
        } else if (isSDCardAviable()) {
            StringBuffer sPath = new StringBuffer(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
            sPath.append(File.separator).append(pkgName).append(File.separator);
            sPath.append("icon").append(File.separator);
            sPath.append(sn).append("_").append(userPid-MAX_USER_ICON).append(".png");
            // The full path is the cache key, so repeated calls for the same sn and index share
            // one Bitmap. A failed decode stores null, and because get then returns null, the file
            // is decoded again on the next call.
            bitmap = mCacheProtrait.get(sPath.toString());
            if (bitmap == null)  {
                bitmap = convertToBitmap(sPath.toString(), 300, 300);
                mCacheProtrait.put(sPath.toString(), bitmap);
            }
           
        }
        return bitmap;
    }

    /**
     * 回收并清空缓存的头像位图
     */
    public static void clearBitmaps() {
        // Recycled bitmaps cannot be drawn, so any view still showing a bitmap from this cache
        // must be given a new image before it draws again.
        Set<Map.Entry<String, Bitmap>> portraitSet = mCacheProtrait.entrySet();
        for (Map.Entry<String, Bitmap> portrait : portraitSet) {
            Bitmap bitmap = portrait.getValue();
            if (bitmap != null && bitmap.isRecycled() == false)
                bitmap.recycle();
        }
        // Emptying the map after recycling makes later lookups decode fresh bitmaps instead of
        // returning recycled ones.
        mCacheProtrait.clear();
    }

    // 序号小于50的为系统头像(返回资源ID)，其余为自定义头像(返回位图)
    public static Object getUserPortrait(Context context, long sn, byte userPid) {
        // Callers must test the result's type: bundled portraits come back as a boxed drawable
        // resource id, custom ones as a Bitmap from the icon_v2 folder, and the result is null
        // when storage is not mounted or the decode fails.
        Object portrait = null;
        if (userPid < MAX_USER_ICON) {
            if (userPid >= 0 && userPid < icons.length)
                portrait = (icons[userPid]);
            else
                portrait = (icons[0]);
        } else if (isSDCardAviable()) {
            StringBuffer sPath = new StringBuffer(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
            sPath.append(File.separator).append(CLibApplication.getInstance().getPackageName()).append(File.separator);
            sPath.append("icon_v2").append(File.separator);
            sPath.append(sn).append("_").append(userPid-MAX_USER_ICON).append(".png");
            portrait = mCacheProtrait.get(sPath.toString());
            if (portrait == null)  {
                portrait = convertToBitmap(sPath.toString(), 300, 300);
                mCacheProtrait.put(sPath.toString(), (Bitmap)portrait);
            }
        }
        return portrait;
    }

    /**
     * Falls back to the generated lock description when the user has no stored name; for create id
     * 0x1003 that is the finger label followed by 03.
     */
    public static String getUserShowName(Context c, HtlUserManageStat stat, int dt_type) {
        if (TextUtils.isEmpty(stat.name)) {
            return getLockDesc(c, stat.create_id, dt_type);
        }
        return stat.name;
    }

    /**
     * Returns the icon_v2 directory without a trailing separator, or null when storage is not
     * mounted; callers append the separator and the file name.
     */
    public static String getIconPath(String pkgName) {
        if (isSDCardAviable()) {
            StringBuffer sPath = new StringBuffer(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
            sPath.append(File.separator).append(pkgName).append(File.separator);
            sPath.append("icon_v2");
            return sPath.toString();
        }
        return null;
    }

    public static boolean isSDCardAviable() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                .getExternalStorageState());
    }

    public static final Bitmap convertToBitmap(String path, int w, int h) {
        Bitmap bitmap = null;
        
        try {
            // The first decode only reads the image size into opts; the second decode, further
            // down, loads the pixels with a sample size based on that size.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(path, opts);

            int width = opts.outWidth;
            int height = opts.outHeight;
            float scaleWidth = 0;
            float scaleHeight = 0;

            // Only images larger than the box get ratios. For smaller ones both ratios stay 0,
            // giving inSampleSize 0, which BitmapFactory treats as 1, so the image decodes at full
            // size.
            if (width > w || height > h) {
                scaleWidth = ((float) width) / w;
                scaleHeight = ((float) height) / h;
            }

            opts.inJustDecodeBounds = false;
            // The larger ratio is truncated. A 1200x600 file in a 300x300 box gives ratios 4 and
            // 2, so inSampleSize is 4 and the decode is 300x150. A 500x500 file gives 1.67, which
            // truncates to 1, so it decodes at full size.
            float scale = Math.max(scaleWidth, scaleHeight);
            opts.inSampleSize = (int) scale;
            
            WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path, opts));
            if (weak != null && weak.get() != null) { 
                Matrix matrix = new Matrix();
                // The EXIF rotation goes into the matrix so the returned bitmap is upright; with
                // degree 0 the matrix stays identity.
                int degree = getPicatureRotateDegreee(path);
                Log.Activity.i("The image's rotate is " + degree);
                if (degree > 0) {
                    matrix.postRotate(degree);
                }
                bitmap = Bitmap.createBitmap(weak.get(), 0, 0,
                        weak.get().getWidth(), weak.get().getHeight(), matrix, true);
                if (bitmap != null)
                    return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null here means the file could not be decoded or an exception was thrown and printed.
        return bitmap;
    }

    /**
     * Maps the EXIF orientation to the clockwise rotation that shows the image upright. Mirrored
     * orientations, a missing tag and an unreadable file all give 0.
     */
    public static int getPicatureRotateDegreee(String path) {
        int degree  = 0;  
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(  
                    ExifInterface.TAG_ORIENTATION,  
                    ExifInterface.ORIENTATION_NORMAL);  
              
            switch (orientation) {  
                case ExifInterface.ORIENTATION_ROTATE_90:  
                    degree = 90;  
                    break;  
                case ExifInterface.ORIENTATION_ROTATE_180:  
                    degree = 180;  
                    break;  
                case ExifInterface.ORIENTATION_ROTATE_270:  
                    degree = 270;  
                    break;  
            }  
              
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Writes the bitmap as a full-quality JPEG to path, then passes the file to compressJPGFile,
     * which rereads it and overwrites it with a downsampled copy of at most 180 KB. Returns false
     * for a null bitmap, unmounted storage, a write error or a failed compression.
     */
    public static boolean savePhotoToSDCardNew(Bitmap photoBitmap, String path) {
        if (photoBitmap == null)
            return false;
        if (isSDCardAviable()) {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(path);
                if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream))
                    fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            Log.Activity.i("write bitmap to file success. path = " + path);
            return compressJPGFile(path, 300, 300);
        }
        return false;
    }

    private static boolean compressJPGFile(String srcDstPath, int width, int height) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 只读边,不读内容 
        // With inJustDecodeBounds set, this call returns null and only fills outWidth and
        // outHeight; the real decode happens after inSampleSize is chosen.
        Bitmap bitmap = BitmapFactory.decodeFile(srcDstPath,newOpts);
        newOpts.inJustDecodeBounds = false; 
        int w = newOpts.outWidth; 
        int h = newOpts.outHeight; 
        int sampleSize = 1;
        if (w > width || h > height) {// 如果宽度大的话根据宽度固定大小缩放 
            // The larger side sets the ratio, which is then rounded up to a power of two. In a
            // 300x300 box, 1200x900 gives 4, 1000x700 gives 3 and then 4, and 400x400 gives 1,
            // which stays 1.
            sampleSize = w >= h ? w / width : h / height; 
            double log = Math.log(sampleSize) / Math.log(2); 
            double sf = Math.ceil(log); 
            sampleSize = (int) Math.pow(2, sf); 
        } 
        Log.Activity.i("calculate sample size = " + sampleSize); 
        newOpts.inSampleSize = sampleSize;// 设置缩放比例
        bitmap = BitmapFactory.decodeFile(srcDstPath,newOpts);

        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4*1024);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        Log.Activity.i("orignal size = " + baos.toByteArray().length);
        // Each pass re-encodes at the current quality and then lowers it by 10, trying qualities
        // from 100 down to 0. If the data still exceeds 180 KB once quality has dropped below
        // zero, the method returns false and the file keeps the full-quality JPEG.
        while ( baos.toByteArray().length > 180*1024) {
            baos.reset();
            if (quality < 0)
                return false;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality = quality - 10;
            Log.Activity.i("compress size = " + baos.toByteArray().length +
                    ",next quality = " + quality);
        } 
        FileOutputStream fos = null;
        try {
            File file = new File(srcDstPath);
            // The downsampled JPEG replaces the source file in place. A write failure here is
            // logged and the result is false.
            file.delete();
            fos = new FileOutputStream(file);
            baos.writeTo(fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null)
                    fos.close();
                baos.flush();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } 
        }
        return true;
      }
	/**
	 * Encodes the bitmap as PNG in memory and re-encodes it with quality lowered by 10 while the
	 * data exceeds 200000 bytes and quality is above 0, then writes the bytes to path. A null
	 * bitmap leaves an empty file, any exception deletes the file, and unmounted storage writes
	 * nothing.
	 */
	@Deprecated 
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path) {
        if (isSDCardAviable()) {
            File photoFile = new File(path);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int quality = 100;
                    photoBitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
                    while (baos.size() > 200000 && quality > 0) {
                        baos.reset();
                        quality = quality - 10;
                        photoBitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
                    }
                    fileOutputStream.write(baos.toByteArray());
                    fileOutputStream.flush();
                }
            } catch (Exception e) {
                photoFile.delete();
                e.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * The short is sign-extended before the shift, so the type is the top 4 bits. This is true
     * only for type 2 with number 0, that is 0x2000, and ids with the top bit set give a negative
     * type and never match.
     */
    public static boolean isAdminUser(short creatId) {
        return (creatId >> 12 == 2) && 
                (creatId & 0x0FFF) == 0;
    }

    /**
     * Two lists are equal when they are the same reference (both null included), or when their
     * sizes match and each pair of elements at the same position is equal by list1's equals. A
     * null element in list1 throws NullPointerException.
     */
    public static <E> boolean isEquals(List<E> list1, List<E> list2) {
        if (list1 == list2)
            return true;
        if (list1 == null || list2 == null || list1.size() != list2.size())
            return false;
        for (int i = 0; i < list1.size(); i++) {
            if (list1.get(i).equals(list2.get(i)) == false)
                return false;
        }
        return true;
    }

    /**
     * 将制定的秒时间戳格式化为可读时间
     *
     * @param time
     *            秒时间戳
     * @return 时间名称
     */
    public static final String getHutlonDate(Context context,int time) {
        // Negative times get the time_unsynchronized string instead of a date.
        if(time<0){
            return context.getString(R.string.time_unsynchronized);
        }
        
        long last = time * 1000L;
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // cal is moved to the last millisecond of today, so day counts whole days back from the
        // end of today.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        // Today at 08:00 is about 16 hours before 23:59:59.999, so day is 0; yesterday at 20:00 is
        // about 28 hours back, so day is 1. A time less than a day in the future also truncates to
        // 0.
        int day = (int) ((cal.getTimeInMillis() - last) / (1000L * 3600L * 24L));
        // Days further back than today's DAY_OF_WEEK (1 for Sunday to 7 for Saturday) fall to the
        // full-date form; on a Wednesday (4) days 0 to 4 are kept.
        if (day > cal.get(Calendar.DAY_OF_WEEK)) {
            day = -1;
        }
        String dateStr = null;
        switch (day) {
            case 0:
                dateFormat.applyPattern("HH:mm:ss");
                dateStr = context.getString(R.string.v3_electric_today) + " " + dateFormat.format(new Date(last));
                break;
            case 1:
                dateFormat.applyPattern("HH:mm:ss");
                dateStr = context.getString(R.string.v3_electric_yesday) + " " + dateFormat.format(new Date(last));
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                dateFormat.applyPattern("HH:mm:ss");
                // Stepping cal back by day gives the event's weekday; day 3 counted back from a
                // Friday lands on Tuesday.
                cal.add(Calendar.DATE, -day);
                dateStr = getWeek(context,cal.get(Calendar.DAY_OF_WEEK)) + " " + dateFormat.format(new Date(last));
                break;
            default:
                // Day -1 and day 7, which can only occur on a Saturday, both get the full date and
                // time.
                dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
                dateStr = dateFormat.format(new Date(last));
                break;
        }
        return dateStr;
    }
    public static String getWeek(Context context, int day){
        if (Weeks == null) {
            Weeks = new String[] {context.getString(R.string.htl_week_sun),
                    context.getString(R.string.htl_week_mon),
                    context.getString(R.string.htl_week_tues),
                    context.getString(R.string.htl_week_wed),
                    context.getString(R.string.htl_week_thur),
                    context.getString(R.string.htl_week_fri),
                    context.getString(R.string.htl_week_sat)};
        }
        // day must be a Calendar.DAY_OF_WEEK value from 1 (Sunday) to 7; any other value throws
        // ArrayIndexOutOfBoundsException.
        return Weeks[day-1];
    }

    /**
     * Maps the category strings "1" to "5" to their open-door icons; null or any other string gets
     * the card icon.
     */
    public static int getHistoryCatagory(String catagory) {
        int res;
        if (String.valueOf(1).equals(catagory)) {
            res = R.drawable.hutlon_opendoor_finger;
        } else if (String.valueOf(2).equals(catagory)) {
            res = R.drawable.hutlon_opendoor_pwd;
        } else if (String.valueOf(3).equals(catagory)) {
            res = R.drawable.hutlon_opendoor_card;
        } else if (String.valueOf(4).equals(catagory)) {
            res = R.drawable.hutlon_opendoor_temp_pwd;
        }else if (String.valueOf(5).equals(catagory)) {
            res = R.drawable.hutlon_opendoor_remote;
        }else {
            res = R.drawable.hutlon_opendoor_card;
        }
        return res;
    }

    public static String getLockDesc(Context context,short create_id, int dt_type) {
        // The top 4 bits give the type and the low 12 bits the number, which is zero-padded to two
        // digits after the type's label. 0x1003 gives the finger label plus 03 and 0x3012 gives
        // the card label plus 18. Type 5 gives the remote label with no number, and any other type
        // gives the no-nickname string.
        int user_type = (int) (create_id >> 12);
        short pid = (short) (create_id & 0x0FFF);
        String format = "%02d";
        if (Config.getInstance().languageManager
                .isLanguage(LanguageManager.LanguageId.LANG_EN)) {
            format = "%02d";
        }
        String result = null;
        switch (user_type) {
            case 1: {
                result = context.getString(R.string.opendoor_category_finger)
                        + String.format(format, pid);
                break;
            }
            case 2: {
                // For dt_type 49, password number 10 is labelled as a temporary password rather
                // than a regular one.
                if (dt_type == 49
                        && pid == 10) {
                    result = context
                            .getString(R.string.opendoor_category_temp_pwd)
                            + String.format(format, pid);
                } else {
                    result = context
                            .getString(R.string.opendoor_category_pwd)
                            + String.format(format, pid);
                }
                break;
            }
            case 3: {
                result = context.getString(R.string.opendoor_category_card)
                        + String.format(format, pid);
                break;
            }
            case 4: {
                result = context
                        .getString(R.string.opendoor_category_temp_pwd)
                        + String.format(format, pid);
                break;
            }
            case 5: {
                result = context
                        .getString(R.string.opendoor_category_remote_lock);
                break;
            }
            default: {
                result = context.getString(R.string.no_user_nickname);
                break;
            }
        }
        return result;
    }

    /**
     * Accepts ids whose type is 1 to 5, so 0x5000 passes and 0x6001 fails. 0 is rejected, and so
     * are ids with the top bit set, which sign extension turns into a negative type.
     */
    public static boolean isCreateIdValid(short createId){
        boolean result = false;
        if (0 != createId) {
            int user_type = (int) (createId >> 12);
            if (user_type == 1
                    || user_type == 2
                    || user_type == 3
                    || user_type == 4
                    || user_type == 5) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Like isCreateIdValid but limited to types 1 to 3, so temporary-password (4) and remote (5)
     * ids return false.
     */
    public static boolean isCreateIdNotInclude(short create_id){
        boolean result = false;
        if (0 != create_id) {
            int user_type = (int) (create_id >> 12);
            if (user_type == 1
                    || user_type == 2
                    || user_type == 3) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Rebuilds a 16-bit create id from the item's value (high byte) and ex_value (low byte),
     * reversing the split made in getCommHisItem. The result is 0 for a null item or a dt_type
     * that isHutlonDtType rejects.
     */
    public static short getHisCreateId(int dt_type, RfCommHistoryItem his){
        short create_id = 0;
        if (his != null) {
            if (RFDevStatu.isHutlonDtType(dt_type)) {
                if (dt_type == 49) {
                    // Masking with 0xFF00 and 0x00FF drops sign extension from the byte fields, so
                    // a negative ex_value such as -1 contributes only 0xFF.
                    int high = (his.value << 8) & 0xFF00;
                    int low = his.ex_value & 0x00FF;
                    create_id = (short) (high | low);
                }else {
                    // Except for dt_type 49, the high byte is masked with 0xF3 first, clearing its
                    // bits 2 and 3: value 0x1C with ex_value 0x05 gives 0x1005, a type 1 id with
                    // number 5.
                    int high = ((his.value & 0xF3) << 8) & 0xFF00;
                    int low = (his.ex_value & 0x00FF);
                    create_id = (short) (high | low);
                }
            }
        }
        return create_id;
    }
    
    /**
     * Takes the id straight from the alarm value: dt_type 49 keeps all 16 bits, and other types
     * clear bits 10 and 11 with 0xF3FF, so 0x1C05 becomes 0x1005. The result is 0 for a null item
     * or a rejected dt_type.
     */
    public static short getAlarmCreateId(int dt_type, RfCommAlarmInfo info){
        short create_id = 0;
        if (info != null) {
            if (RFDevStatu.isHutlonDtType(dt_type)) {
                if (dt_type == 49) {
                    int low = (info.value) & 0xFFFF;
                    create_id = (short) (low);
                }else {
                    int low = (info.value) & 0xF3FF;
                    create_id = (short) (low);
                }
            }
        }
        return create_id;
    }

    /**
     * The view is measured first, so the result is the height it asks for with unlimited width,
     * not the height it was laid out with.
     */
    public static int getViewMeasuredHeight(View view) {
        calcViewMeasure(view);
        return view.getMeasuredHeight();
    }

    public static void calcViewMeasure(View view) {
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
        // bits hold the mode, so AT_MOST lets the view take whatever height it requests.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        view.measure(width, expandSpec);
    }

    /** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.55 is 15.5,
        // which gives 16.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getNameByCreateId(Context c, HtlUserManageStat[] stats, short createId, int dtType) {
        // Returns null for ids that fail isCreateIdValid. Otherwise it takes the first stat whose
        // createEqual matches. If that entry is its own parent (pindex equals index), its name is
        // used; otherwise the name of the entry whose index equals its pindex. A missing entry or
        // an empty name at any step falls back to getLockDesc.
        String result = null;
        if (isCreateIdValid(createId)) {
            if (stats == null || stats.length == 0) {
                result = getLockDesc(c, createId, dtType);
            }else {
                HtlUserManageStat cur_stat = null;
                for (HtlUserManageStat stat : stats) {
                    // Entries with create_id 0 are skipped before createEqual is consulted.
                    if (stat.create_id != 0 && stat.createEqual(createId)) {
                        cur_stat = stat;
                        break;
                    }
                }
                if (cur_stat == null) {
                    result = getLockDesc(c, createId, dtType);
                }else {
                    if (cur_stat.pindex == cur_stat.index) {
                        if (TextUtils.isEmpty(cur_stat.name)) {
                            result = getLockDesc(c, createId, dtType);
                        } else {
                            result = cur_stat.name;
                        }
                    } else {
                        HtlUserManageStat pstat = null;
                        for (HtlUserManageStat stat : stats) {
                            if (stat.index == cur_stat.pindex) {
                                pstat = stat;
                                break;
                            }
                        }
                        if (pstat == null || TextUtils.isEmpty(pstat.name)) {
                            result = getLockDesc(c, createId, dtType);
                        }else {
                            result = pstat.name;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /** 获取用户最新头像的文件名. */
    @Deprecated
    private static String getLocalProtraitName(long sn, byte pic_index, long timastamp) {
        // Local file names carry a timestamp, so removeAllOldProtrait and getLocalProtraitFile
        // find every version through the <sn>_<pic_index>_ prefix.
        return String.valueOf(sn) + "_" + pic_index + "_" + timastamp + ".png";
    }
    
    /** 删除旧用户头像. */
    @Deprecated
    private static void removeAllOldProtrait(Context context, final long sn,final byte pic_index) {
        // Deletes every file in the icon_v2 directory whose name starts with <sn>_<pic_index>_.
        // Before each delete, any bitmap cached under that file's absolute path is removed from
        // the cache and recycled.
        String iconDir = getIconPath(context.getPackageName());
        if (TextUtils.isEmpty(iconDir) == false) {
            final File iconDirFile = new File(iconDir);
            File[] iconFiles = iconDirFile.listFiles(new FilenameFilter() {
                
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(String.valueOf(sn) + "_" + pic_index + "_");
                }
            });
            if (iconFiles != null && iconFiles.length > 0) {
                for(File file : iconFiles) {
                    Bitmap bitmap = mCacheProtrait.remove(file.getAbsolutePath());
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    file.delete();
                }
            }
        }
    }
    
    /** 提交用户头像. */
    public static boolean postUserProtrait(final long sn, int int_pic_index, final File file){
        // Starts an upload of the file to the icon_v2 remote folder and returns true at once; the
        // outcome arrives in the callback. The local file is deleted only when the server reports
        // result "true" with a positive timestamp, so a failed upload leaves the file in place.
        HutlonHttpHelper.Callback<ProtraitResponse> callback = new HutlonHttpHelper.Callback<ProtraitResponse>() {
            
            @Override
            public void onSuccess(ProtraitResponse t) {
                if ("true".equals(t.result) && t.timeStamp > 0) {
                    file.delete();
                }
                Log.Activity.e("hutlon post protrait bitmap. response= " + t.toString());
            }
            
            @Override
            public void onStart() {
                Log.Activity.e("hutlon start post protrait bitmap.");
            }
            
            @Override
            public void onError(int errNo, String desc) {
                Log.Activity.e("hutlon post protrait errNo = " + errNo + ",failMsg = " + desc);
            }
        };
        HutlonHttpHelper.getInstance(sn).uploadProtrait(file, callback, PROTRAIT_PATH_DEF_v2);
        return true;
    }
    
    @Deprecated
    public static boolean doDownloadProtrait(final Context context, String url, final long sn, final byte pic_index,
            final long timestamp,  final ImageView imageView){
        // Returns whether requestProtraitImage reported 0. On success the old files for this sn
        // and index are deleted and the new bitmap is saved under a name carrying the timestamp.
        // The bitmap is shown and cached only when an ImageView was given.
        int ret = HutlonHttpHelper.getInstance(sn).requestProtraitImage(url, new HutlonHttpHelper.Callback<Bitmap>() {
            
            @Override
            public void onSuccess(Bitmap t) {
                removeAllOldProtrait(context, sn, pic_index);
                String path = getIconPath(context.getPackageName()) + File.separator + getLocalProtraitName(sn, pic_index, timestamp);
                HtlHelper.savePhotoToSDCard(t, path);
                if (imageView != null) {
                    imageView.setImageBitmap(t);
                    mCacheProtrait.put(path, t);
                }
                Log.Activity.e("hutlon request protrait bitmap. response = "  + (t == null));
            }
            
            @Override
            public void onStart() {
                Log.Activity.e("hutlon start request protrait bitmap.");
            }
            
            @Override
            public void onError(int errNo, String desc) {
                Log.Activity.e("hutlon request protrait bitmap errNo = " + errNo + ",failMsg = " + desc);
            }
        });
        return ret == 0;
    }
    
    // 默认的头像路径
    private final static String[] PROTRAIT_PATH_DEF = { "hutlon", "icon" };
    /**
     * Remote folders passed to HutlonHttpHelper: PROTRAIT_PATH_DEF for v1 portraits and this one
     * for v2, matching the local icon_v2 folder name.
     */
    private final static String[] PROTRAIT_PATH_DEF_v2= { "hutlon", "icon_v2" };
    
    /**获取用户头像地址. */
    public static String getProtraitUrl(long sn, int pic_index) {
        // Appending the current time as a query makes each call a new URL, so the image is fetched
        // again. The key should already be in mCacheProtraitMaps, as setHistoryUserProtrait checks
        // with containsKey before calling.
        String key = getProtraitFileName(sn, pic_index);
        return mCacheProtraitMaps.get(key) + "?" + System.currentTimeMillis();
    }
    
    /** 删除自定义头像时，删除保存的地址. */
    public static boolean removeProtraitUrl(long sn, byte pic_index) {
        // Returns true only when a URL was stored for this sn and index; after that,
        // setHistoryUserProtrait shows icons[0] for it.
        String key = getProtraitFileName(sn, pic_index);
        return mCacheProtraitMaps.remove(key) != null;
    }

    /**
     * Remote portrait URLs keyed by getProtraitFileName(sn, index), filled by setUserProtrait's
     * callbacks and read by setHistoryUserProtrait and getProtraitUrl.
     */
    private static Map<String, String> mCacheProtraitMaps = new HashMap<String, String>();
    public static boolean setHistoryUserProtrait(final Context context, final long sn, final int int_pic_index, final int index,
            final ImageView protrait) {
        // Unlike setUserProtrait, this never contacts the server. It shows a bundled icon for 0 to
        // 12, the cached v2 URL keyed by index for 14 to 49, and the cached v1 URL keyed by
        // int_pic_index for 50 and above. It returns false when it falls back to icons[0], which
        // covers 13, negative values, and custom portraits whose URL is not cached yet.
        if (int_pic_index <= icons.length) {
            // 系统头像
            if (int_pic_index < icons.length && int_pic_index >= 0) {
                protrait.setImageResource(icons[int_pic_index]);
                return true;
            }
        } else if (int_pic_index > icons.length && int_pic_index < MAX_USER_ICON) {
            // v2版本自定义头像
            String key = getProtraitFileName(sn, index);
            if (mCacheProtraitMaps.containsKey(key)) {
                // The current image serves as the placeholder, so the view keeps showing it until
                // Picasso finishes; icons[0] is used when the view has no image.
                Drawable drawable = protrait.getDrawable();
                if (drawable == null) {
                    drawable = context.getResources().getDrawable(icons[0]);
                }
                Picasso.with(context).load(getProtraitUrl(sn, index)).placeholder(drawable).error(icons[0]).into(protrait);
                return true;
            }
        }else {
            // v1版本自定义头像
            String key = getProtraitFileName(sn, int_pic_index);
            if (mCacheProtraitMaps.containsKey(key)) {
                Drawable drawable = protrait.getDrawable();
                if (drawable == null) {
                    drawable = context.getResources().getDrawable(icons[0]);
                }
                Picasso.with(context).load(mCacheProtraitMaps.get(key) + "?" + System.currentTimeMillis()).
                placeholder(drawable).error(icons[0]).into(protrait);
                return true;
            }
        }
        protrait.setImageResource(icons[0]);
        return false;
    }

   
    public static boolean setUserProtrait(final Context context,final long sn, final int int_pic_index, final int index,final ImageView imgProtrait) {
        // Always returns true. Bundled indices are set directly, with 13 and negative values
        // getting icons[0]. Custom indices request a portrait summary: 14 to 49 use the v2 remote
        // folder keyed by index, and 50 and above use the v1 folder keyed by int_pic_index.
        if (int_pic_index <= icons.length) {
            if (int_pic_index < icons.length && int_pic_index >= 0) {
                imgProtrait.setImageResource(icons[int_pic_index]);
            }else {
                imgProtrait.setImageResource(icons[0]);
            }
        } else if (int_pic_index > icons.length && int_pic_index < MAX_USER_ICON) {
            // 获取自定义头像URL
            HutlonHttpHelper.getInstance(sn).requestProtraitSummary(getProtraitFileName(sn, index), new HutlonHttpHelper.Callback<ProtraitResponse>() {
    
                @Override
                public void onSuccess(ProtraitResponse t) {
                    if ("true".equals(t.result) && TextUtils.isEmpty(t.url) == false) {
                        Drawable drawable = imgProtrait.getDrawable();
                        if (drawable == null) {
                            drawable = context.getResources().getDrawable(icons[0]);
                        }
                        // The timestamp query forces a fresh download in case the image was
                        // replaced, while the bare URL is what gets stored for later calls.
                        Picasso.with(context).load(t.url + "?" + System.currentTimeMillis()).placeholder(drawable).error(drawable).into(imgProtrait);
                        //设置头像URL地址
                        mCacheProtraitMaps.put(getProtraitFileName(sn, index), t.url);
                    }
                    Log.Activity.e("hutlon request protrait summary. response= " + t.toString());
                }
                @Override
                public void onStart() {
                    // In onStart the last known URL is loaded from Picasso's cache only
                    // (NetworkPolicy.OFFLINE), or icons[0] is set when no URL is known yet.
                    String url = mCacheProtraitMaps.get(getProtraitFileName(sn, index));
                    if (TextUtils.isEmpty(url)) {
                        imgProtrait.setImageResource(icons[0]);
                    }else {
                        Picasso.with(context).load(url).
                        noPlaceholder().networkPolicy(NetworkPolicy.OFFLINE).into(imgProtrait);
                    }
                    Log.Activity.e("hutlon start request protrait summary. url = " + url);
                }
                
                @Override
                public void onError(int errNo, String desc) {
                    Log.Activity.e("hutlon request protrait summary errNo = " + errNo + ",failMsg = " + desc);
                }
            }, PROTRAIT_PATH_DEF_v2);
        }else {
            //兼容v1版本头像URL地址
            HutlonHttpHelper.getInstance(sn).requestProtraitSummary(getProtraitFileName(sn, int_pic_index), new HutlonHttpHelper.Callback<ProtraitResponse>() {
    
                @Override
                public void onSuccess(ProtraitResponse t) {
                    if ("true".equals(t.result) && TextUtils.isEmpty(t.url) == false) {
                        Drawable drawable = imgProtrait.getDrawable();
                        if (drawable == null) {
                            drawable = context.getResources().getDrawable(icons[0]);
                        }
                        // v1 portraits load without the timestamp query, so Picasso may serve a
                        // cached copy.
                        Picasso.with(context).load(t.url).placeholder(drawable).error(drawable).into(imgProtrait);
                        //设置头像URL地址
                        mCacheProtraitMaps.put(getProtraitFileName(sn, int_pic_index), t.url);
                    }
                    Log.Activity.e("hutlon request protrait summary. response= " + t.toString());
                }
                @Override
                public void onStart() {
                    String url = mCacheProtraitMaps.get(getProtraitFileName(sn, int_pic_index));
                    if (TextUtils.isEmpty(url)) {
                        imgProtrait.setImageResource(icons[0]);
                    }else {
                        Picasso.with(context).load(url)
                        .noPlaceholder().networkPolicy(NetworkPolicy.OFFLINE).into(imgProtrait);
                    }
                    Log.Activity.e("hutlon start request protrait summary. url = " + url);
                }
                
                @Override
                public void onError(int errNo, String desc) {
                    Log.Activity.e("hutlon request protrait summary errNo = " + errNo + ",failMsg = " + desc);
                }
            }, PROTRAIT_PATH_DEF);
        }
        return true;
    }
   
    @Deprecated
    private static File getLocalProtraitFile(Context context, final long sn, final byte pic_index) {
        // Returns the first file in the icon_v2 directory whose name starts with
        // <sn>_<pic_index>_, or null. listFiles does not guarantee an order, so when several files
        // match, any one of them may come back.
        File file = null;
        String iconDir = getIconPath(context.getPackageName());
        if (TextUtils.isEmpty(iconDir) == false) {
            final File iconDirFile = new File(iconDir);
            File [] icons = iconDirFile.listFiles(new FilenameFilter() {
                
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(String.valueOf(sn) + "_" + pic_index + "_");
                }
            });
            if (icons != null && icons.length > 0) {
                file = icons[0];
            }
        }
        return file;
    }
    
    // 根据sn和pic_index获取本地保存的头像
    @Deprecated
    public static Bitmap getLocalProtraitBitmap(Context context, long sn, byte pic_index){
        // Decodes that file scaled to about 300x300 and caches it by absolute path, the same key
        // removeAllOldProtrait removes.
        File dir = getLocalProtraitFile(context, sn, pic_index);
        Bitmap bitmap = null;
        if (dir != null) {
            String path = dir.getAbsolutePath();
            bitmap = mCacheProtrait.get(path);
            if (bitmap == null)  {
                bitmap = convertToBitmap(path, 300, 300);
                mCacheProtrait.put(path, bitmap);
            }
        }
        return bitmap;
    }
    
    public static String getProtraitFileName(long sn, int pic_index) {
        // Builds <sn>_<pic_index>.png, used both as the remote file name and as the
        // mCacheProtraitMaps key; sn 12 with index 15 gives "12_15.png".
        return String.valueOf(sn) + "_" + pic_index + ".png";
    }
    
    /**
     * Returns null, not an empty list, for a null or empty input. Items whose type getCommHisItem
     * does not map are dropped, so the result can be shorter than the input.
     */
    public static List<RfCommHistoryItem> transferFormAlarms(List<HistoryItem> alarms) {
        List<RfCommHistoryItem> dataSouce = null;
        if (alarms != null && alarms.size() != 0) {
            dataSouce = new ArrayList<RfCommHistoryItem>(alarms.size());
            
            for (HistoryItem item : alarms) {
                RfCommHistoryItem rfCommHistoryItem = getCommHisItem(item);
                if (rfCommHistoryItem != null) {
                    dataSouce.add(rfCommHistoryItem);
                }
            }
        }
        return dataSouce;
    }
    
    private static RfCommHistoryItem getCommHisItem(HistoryItem item){
        RfCommHistoryItem newItem = new RfCommHistoryItem();
        // Timestamps below 946656000 seconds are treated as unset and stored as -1, which
        // getHutlonDate shows as unsynchronized.
        if (item.timeStamp < 946656000) {
            newItem.timestamp = -1;
        } else {
            newItem.timestamp  = item.timeStamp;
        }
        newItem.index = item.index;
        newItem.valid = true;
        // Translates the server item type into the RF history type; unlisted types return null so
        // the caller skips them.
        switch (item.type) {
        case 9:
            newItem.type = 2;
            break;
        case 10:
            newItem.type = 3;
            break;
        case 20:
            newItem.type = 5;
            newItem.ex_type = 1;
            // Types 20 and 21 split the 16-bit value into value (high byte) and ex_value (low
            // byte), which getHisCreateId joins again; 0x1005 becomes 0x10 and 0x05. ex_type is 1
            // for type 20 and 0 for type 21.
            newItem.value = (byte) ((item.value >> 8) & 0xFF);
            newItem.ex_value = (byte) (item.value & 0xFF);
            break;
        case 21:
            newItem.type = 5;
            newItem.ex_type = 0;
            newItem.value = (byte) ((item.value >> 8) & 0xFF);
            newItem.ex_value = (byte) (item.value & 0xFF);
            break;
        case 22:
            newItem.type = 6;
            break;
        case 23:
            newItem.type = 7;
            break;
        case 24:
            newItem.type = 8;
            break;
        case 25:
            newItem.type = 9;
            break;
        case 26:
            newItem.type = 10;
            break;
        case 27:
            newItem.type = 11;
            break;
        default:
            newItem = null;
            break;
        }
        return newItem;
    }

    public static String generateTempPwdDesc(Context context, int selectTimeMinute, int selectCount, String generatePwd) {   
        String timeStr;   
        String pwdSmsContent = context.getString(R.string.htl_temp_pwd_sms_format);        // 时间描述  
        // A time at or above MAX_TIME_TEMP_PWD means no limit, and the first match of the
        // htl_sms_format_before string is removed from the template; replaceFirst treats that
        // string as a regular expression.
        if (selectTimeMinute >= MAX_TIME_TEMP_PWD) {
            timeStr = context.getString(R.string.htl_pwd_time_no_limit);
            pwdSmsContent = pwdSmsContent.replaceFirst(context.getString(R.string.htl_sms_format_before), "");
        }else {
            SimpleDateFormat sFormat = new SimpleDateFormat("", Locale.getDefault());  
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int mouth = calendar.get(Calendar.MONTH);
            int date = calendar.get(Calendar.DATE);
            // The expiry is now plus selectTimeMinute. The pattern is chosen by comparing that
            // expiry with today: a later year; a later month or more than one day ahead; exactly
            // the next day; or otherwise the same day. From 10 Jan at 22:00, 180 minutes gives 11
            // Jan at 01:00, so the tomorrow pattern is used.
            calendar.add(Calendar.MINUTE, selectTimeMinute);
            if (year == calendar.get(Calendar.YEAR) - 1) {
                sFormat.applyPattern(context.getString(R.string.htl_temp_pwd_sms_year_format));
            }else if(mouth < calendar.get(Calendar.MONTH) || date < calendar.get(Calendar.DATE) - 1){
                sFormat.applyLocalizedPattern(context.getString(R.string.htl_temp_pwd_sms_month_format));
            }else if (date == calendar.get(Calendar.DATE) - 1) {
                sFormat.applyPattern(context.getString(R.string.htl_temp_pwd_sms_tomorrow));
            }else {
                sFormat.applyPattern(context.getString(R.string.htl_temp_pwd_sms_today));
            }
            timeStr = sFormat.format(calendar.getTime());
        }

        //次数描述
        String cntStr;
        if (selectCount >= MAX_CNT_TEMP_PWD) {
            cntStr = context.getString(R.string.htl_pwd_count_no_limit);
        }else {
            cntStr = String.valueOf(selectCount);
        }
       // The format arguments are the count text, then the time text, then the password followed
       // by "#". A count of 246 or more is shown as no limit.
       return String.format(Locale.getDefault(), pwdSmsContent, cntStr, timeStr, generatePwd+ "#");
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isSupportFingerPrint(Activity activity, FingerprintIdentify fingerprint) {
        // True only when fingerprint hardware is usable, at least one fingerprint is enrolled and
        // the device has a secure lock screen.
        FingerprintIdentify mFingerprintIdentify = new FingerprintIdentify(activity);
        
        KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        
        return mFingerprintIdentify.isHardwareEnable() && mFingerprintIdentify.isRegisteredFinger() && km.isKeyguardSecure();
    }

}
