/*
 * Stores and reads single typed values in the app's private "config" SharedPreferences file, which
 * is opened lazily on first use through the application instance. take picks the getter from the
 * runtime type of the default value, and save picks the putter from the value's type. A key must
 * therefore be read with a default of the same type it was saved with.
 */
package com.galmevo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galmevo.airplug.CLibApplication;

import java.nio.charset.Charset;

/**
 * 配置文件管理器
 */
public final class ConfigUtils {
    /** 配置的文件名称 */
    private static final String CONFIG_FILE_NAME = "config";
    private static SharedPreferences mPreferences = null;
    private static SharedPreferences.Editor mEditor = null;

    /**
     * ISO-8859-1 maps each byte from 0 to 255 to exactly one char and back, so byte arrays survive
     * the round trip through a string.
     */
    private static final Charset DEF_BYTE_ARRAY = Charset.forName("ISO-8859-1");

    private ConfigUtils() {

    }

    /**
     * 初始化配置文件
     * @param context 获取文件的上下文环境
     */
    private static void init(Context context) {
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * 取值
     * @param key 用于在配置文件中取值时的key
     * @param defValue 缺省值，且根据值的类型自动取值。支持String、Integer、Long、Boolean、Float、Double以及二进制数组byte[]
     * @return 获取指定key的值，如果无法获取则返回缺省值
     */
    @SuppressWarnings("unchecked")
	public static <T> T take(String key, T defValue) {
        // Every public call goes through init, so the preferences are fetched only on the first
        // call.
        init(CLibApplication.getInstance());
        if(defValue instanceof String) {
        	defValue = (T) mPreferences.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            defValue = (T) Integer.valueOf(mPreferences.getInt(key, (Integer) defValue));
        } else if (defValue instanceof Long) {
            defValue = (T) Long.valueOf(mPreferences.getLong(key, (Long) defValue));
        } else if(defValue instanceof Boolean) {
            defValue = (T) Boolean.valueOf(mPreferences.getBoolean(key, (Boolean) defValue));
        } else if(defValue instanceof Float) {
            defValue = (T) Float.valueOf(mPreferences.getFloat(key, (Float) defValue));
        } else if(defValue instanceof Double) {
            // Doubles are held as floats on both sides, so precision is lost: 0.1 is stored as
            // 0.1f and reads back as 0.10000000149011612.
            defValue = (T) Double.valueOf(mPreferences.getFloat(key, (float) ((Double) defValue).doubleValue()));
        } else if (defValue instanceof byte[]) {
            String temp = mPreferences.getString(key, "");
            // An empty or absent string returns the default array. A null or unsupported default
            // matches no branch and is returned unchanged.
            if (!TextUtils.isEmpty(temp)) {
                defValue = (T) temp.getBytes(DEF_BYTE_ARRAY);
            }
        }
        return defValue;
    }

    /**
     * 保存
     * @param key 待保存在文件config中的key
     * @param value 待保存在文件config中的值，根据实际值类型自动存储类型，支持String、Integer、Long、Boolean、Float、Double以及byte[]
     * @return true保存成功 false保存失败
     */
    public static <T> boolean save(String key, T value) {
        init(CLibApplication.getInstance());
        // A fresh editor is taken for each call, and commit writes synchronously and reports
        // success. A null or unsupported value puts nothing, but commit still runs.
        mEditor = mPreferences.edit();
        if(value instanceof String) {
            mEditor.putString(key, String.valueOf(value));
        } else if(value instanceof Integer) {
            mEditor.putInt(key, (Integer)value);
        } else if(value instanceof Long) {
            mEditor.putLong(key, (Long)value);
        } else if(value instanceof Boolean) {
            mEditor.putBoolean(key, (Boolean)value);
        } else if(value instanceof Float) {
            mEditor.putFloat(key, (Float)value);
        } else if(value instanceof Double) {
            mEditor.putFloat(key, (float) ((Double) value).doubleValue());
        } else if(value instanceof byte[]) {
            String temp = new String((byte[]) value, DEF_BYTE_ARRAY);
            mEditor.putString(key, temp);
        }

        return mEditor.commit();
    }
    
    /**
     * 清空该文件的所有配置文件
     * @return true清空成功 false清空失败
     */
    public static boolean clearAll() {
    	init(CLibApplication.getInstance());
    	// Removes every key in the file, including the per-sn flags saved by
    	// HistoryTransferHelper, so transformHisToNew no longer skips those sn values.
    	return mPreferences.edit().clear().commit();
    }

}
