/*
 * Moves per-device records out of one legacy JSON file into the per-device files kept by
 * CommLocHisHelper. The legacy file is read only once, when the singleton is first built, into
 * mHisOldJson. Each transformHisToNew call converts one sn and marks it done with a boolean flag
 * in ConfigUtils, keyed by the sn string. It then removes that sn's data from mHisOldJson and
 * either rewrites or deletes the legacy file, while later calls keep working from the in-memory
 * JSON.
 */
package com.galmevo.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: 门磁历史记录转换工具类
 *  	1. 读取老的历史记录文件
 *  	2. 每个设备第一次转换时检测并转化对应老的历史记录
 *  	3. 每转换完一个设备则删除已经使用过的历史记录
 */
public class HistoryTransferHelper {

	private static final String HIS_OLD_FILE_NAME = "local_door_history_json";
	private JSONObject mHisOldJson = null;
	private static HistoryTransferHelper INSTANCE = null;
	private Context mContext = null;
	private File mHisOldFile = null;
	/** 文件是否存在标识 */
	private boolean mIsExistHisFile = false;
	/** 新的历史记录管理类 */
	private CommLocHisHelper<RfCommHistoryItem> mNewHisHelper = null;
	
	private HistoryTransferHelper(Context context) {
		mContext = context;
		FileUtils fu = new FileUtils(context);
		mHisOldFile = new File(fu.getFILESPATH() + "/" + HIS_OLD_FILE_NAME);
		if(mHisOldFile != null && mHisOldFile.exists()) {
			mIsExistHisFile = true;
			readJsonFormLocalFile();
		}
	}
	
	/**
	 * Uses double-checked creation. The legacy file is read only on the first call, but the stored
	 * context is replaced by the one passed on every call.
	 */
	public static HistoryTransferHelper getInstance(Context context) {
		if(INSTANCE == null) {
			synchronized(HistoryTransferHelper.class) {
				if(INSTANCE == null) {
					INSTANCE = new HistoryTransferHelper(context);
				}
			}
		}
		INSTANCE.mContext = context;
		return INSTANCE;
	}
	
	/**
	 * 转换老的历史记录为新规则的文件对应
	 */
	public void transformHisToNew(long sn) {
		
		try {
			// Skips the work when there was no legacy file at construction time or this sn has
			// already been converted.
			if(!mIsExistHisFile || ConfigUtils.take(String.valueOf(sn), false)) {
				return;
			}
			// 0.初始化保存新的历史记录条目的管理类
			mNewHisHelper = new CommLocHisHelper<RfCommHistoryItem>(mContext, sn, RfCommHistoryItem.class);
			
			// 1. 检测老的历史记录中是否有当前传入的设备的历史记录
			JSONArray hisTemps = mHisOldJson.getJSONArray("door_history_type_info");
			for(int i=0;hisTemps != null && i<hisTemps.size();i++) {
				if(hisTemps.getJSONObject(i).getLong("dev_sn") == sn) {
					// Set only in memory; saveHistory below writes the whole item, so -1 reaches
					// the file together with the records.
					mNewHisHelper.setLastIndex(-1);
					
					// 2.从集合中删除该设备的条目
					hisTemps.remove(i);
					break;
				}
			}
			
			hisTemps = mHisOldJson.getJSONArray(String.valueOf(sn));
			List<RfCommHistoryItem> newHisList = new ArrayList<RfCommHistoryItem>();
			if(hisTemps != null && !hisTemps.isEmpty()) {
				// 3. 历史记录逆序存入新的历史管理类
				for(int i=hisTemps.size()-1;i>=0;i--) {
					JSONObject itemTemp = hisTemps.getJSONObject(i);
					RfCommHistoryItem item = new RfCommHistoryItem();
					item.timestamp = itemTemp.getIntValue("last_time");
					item.type = (byte) itemTemp.getIntValue("info_type");
					item.value = itemTemp.getBoolean("value") ? (byte)1 : (byte)0;
					item.ex_type = (byte) itemTemp.getIntValue("extra_type");
					item.ex_value = (byte) itemTemp.getIntValue("extra_value");
					newHisList.add(item);
				}
			}
			
			// 标记已经转化过
			ConfigUtils.save(String.valueOf(sn), true);
			
			// 4. 保存历史记录到新的管理类
			mNewHisHelper.saveHistory(newHisList);
			
			// 5. 从老的历史记录管理文件中删除该设备的历史记录，写入文件
			deleteJsonToSaveFile(sn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除老的历史记录后、更新到文件
	 */
	private void deleteJsonToSaveFile(long sn) {
		mHisOldJson.remove(String.valueOf(sn));
		JSONArray typeInfos = mHisOldJson.getJSONArray("door_history_type_info");
		// An emptied type-info array is dropped so that an object left with no device data counts
		// as empty, and the file is then deleted.
		if(typeInfos != null && typeInfos.isEmpty()) {
			mHisOldJson.remove("door_history_type_info");
		}
		if(mHisOldJson.isEmpty()) {
			// 文件已空，则删除文件
			mHisOldFile.delete();
		} else {
			// 文件尚有数据，则重新更新一遍
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(mHisOldFile);
				outputStream.write(mHisOldJson.toJSONString().getBytes());
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 读取本地老的历史记录文件。
	 * 获取数据后、会赋值给共享变量，后期都需要该变量进行判断和处理
	 */
	private void readJsonFormLocalFile() {
		FileInputStream inputStream = null;
		StringBuilder sb = new StringBuilder();
		try {
			inputStream = new FileInputStream(mHisOldFile);
			int len = -1;
			byte[] buf = new byte[1024];
			while((len=inputStream.read(buf)) != -1) {
				sb.append(new String(buf, 0, len));
			}
			
			// On any read or parse error the legacy data becomes an empty object, so later
			// conversions find no records.
			mHisOldJson = JSON.parseObject(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			mHisOldJson = new JSONObject();
		} finally {
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
