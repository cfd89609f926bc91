/*
 * Keeps one device's history list of Serializable records in a JSON file and mirrors it in memory
 * as a HistoryItem holding the list plus sn, lastIndex, lastReadIndex and version. The constructor
 * loads and parses the file, and falls back to an empty item when the file is absent, empty or
 * unparseable. Setters and list operations change only the in-memory item. Each save method writes
 * the whole item, and every write first runs filterHistories, which drops records the listener
 * rejects and keeps only the newest mMaxSaveCount; that trimming applies to the in-memory list
 * too.
 */
package com.galmevo.common;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *@description: 可以序列化的Java对象集合，全部都可以存为历史记录
 */
public class CommLocHisHelper<T extends Serializable> {

	/** 历史记录数据模型 */
	private HistoryItem<T> mHistoryItem = null;
	/** 历史记录文件保存的目录名称 */
	private static final String DEF_HIS_SAVE_DIR_NAME = "history_set";

	/** 文件保存的默认个数 */
	private static final int DEF_SAVE_COUNT = 200;
	/** 默认的保存文件对象 */
	private File mHisFile = null;
	/** 历史记录条目的类型 */
	private Class<T> mClass = null;
	/** 验证历史记录有效的监听器，可以做分享时不需要的历史记录验证的监听 */
	private OnCheckHisValidListener<T> mCheckHisValidListener = null;

	/** 最大保存数目 */
	private int mMaxSaveCount = DEF_SAVE_COUNT;
	
	// 设备标识符
	private static final String KEY_DEV_SN = "sn";
	// 最后查询的索引
	private static final String KEY_LAST_INDEX = "lastIndex";
	// 最后一次阅读的索引
	private static final String KEY_LAST_READ_INDEX = "lastReadIndex";
	// 历史记录内容集合
	private static final String KEY_HIS_DEV = "historys";
	private static final String KEY_VERSION = "version";

	
	/**
	 * The file is named his_<sn> inside a history_set folder under the app files directory, so
	 * each sn gets its own file. objClass is the element type fastjson uses to rebuild the
	 * records.
	 */
	public CommLocHisHelper(Context context, long sn, Class<T> objClass) {
		File direct = new File(context.getFilesDir().getAbsoluteFile(), DEF_HIS_SAVE_DIR_NAME);
		if(direct != null && !direct.exists()) {
			direct.mkdirs();
		}
		mClass = objClass;
		mHisFile = new File(direct, "his_" + String.valueOf(sn));
		// 判断是否已经存在保存文件
		String values = null;
		if(mHisFile.exists()) {
			values = readHistoryItemStrFromFile();
		}
		// A false result covers a missing file, an empty or partly read file and malformed JSON.
		// In each of these cases the old contents are ignored, and the next save overwrites the
		// file.
		if(!parseJsonToModel(values)) {
			mHistoryItem = new HistoryItem<T>();
			mHistoryItem.sn = sn;
			mHistoryItem.lastIndex = 0;
			mHistoryItem.histories = new ArrayList<T>();
		}
		
		// The default listener accepts every record, so until another listener is set, saving only
		// trims by count.
		mCheckHisValidListener = new OnCheckHisValidListener<T>() {

			@Override
			public boolean isHisValid(T history) {
				return true;
			}

			@Override
			public boolean checkVersion(HistoryItem<T> newData) {
				return true;
			}
		};
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// 验证历史记录的监听器设置
	/////////////////////////////////////////////////////////////////////////
	public void setOnCheckHisValidListener(OnCheckHisValidListener<T> listener) {
		// A null listener is ignored and the previous one is kept, so filterHistories always has a
		// listener to call.
		if(listener != null) {
			mCheckHisValidListener = listener;
		}
	}
	
	/**
	 * 设置保存的最大条目
	 * @param maxCount 需要保存的最大条目数
	 */
	public void setMaxCount(int maxCount) {
		// Zero or negative values are ignored, and the previous limit (200 by default) stays in
		// force.
		if(maxCount>0) {
			mMaxSaveCount = maxCount;
		}
	}
	
	/////////////////////////////////////////////////////////////////////////
	// 最后一次同步时查询的索引值
	/////////////////////////////////////////////////////////////////////////
	public int getLastIndex() {
		return mHistoryItem != null ? mHistoryItem.lastIndex : 0;
	}
	public void setLastIndex(int lastIndex) {
		if(mHistoryItem != null) {
			mHistoryItem.lastIndex = lastIndex;
		}
	}
	/**
	 * Persists the whole item, so any pending list changes and other set values are written too,
	 * after filtering.
	 */
	public boolean saveLastIndex(int lastIndex) {
		setLastIndex(lastIndex);
		return saveHistoryItemToFile();
	}

	/////////////////////////////////////////////////////////////////////////
	// 最后一次阅读历史记录时的索引值
	/////////////////////////////////////////////////////////////////////////
	public int getLastReadIndex() {
		return mHistoryItem != null ? mHistoryItem.lastReadIndex : 0;
	}
	public void setLastReadIndex(int lastReadIndex) {
		if(mHistoryItem != null) {
			mHistoryItem.lastReadIndex = lastReadIndex;
		}
	}
	public boolean saveLastReadIndex(int lastReadIndex) {
		setLastReadIndex(lastReadIndex);
		return saveHistoryItemToFile();
	}

	/////////////////////////////////////////////////////////////////////////
	// 该数据集合的版本号
	/////////////////////////////////////////////////////////////////////////
	public int getVersion() {
		return mHistoryItem != null ? mHistoryItem.version : 0;
	}
	public void setVersion(int version) {
		if(mHistoryItem != null) 
			mHistoryItem.version = version;
	}
	public boolean saveVersion(int version) {
		setVersion(version);
		return saveHistoryItemToFile();
	}

	
	/////////////////////////////////////////////////////////////////////////
	// 历史记录集合操作
	/////////////////////////////////////////////////////////////////////////
	/**
	 * 把新的历史记录去重合并到当前集合并排序
	 * @param src 待添加的历史记录
	 * @param comparator 排序用的比较器
	 * @return true已添加 false传入集合为空
	 */
	public boolean addOrderHistory(List<T> src, Comparator<T> comparator) {
		boolean isAdded = false;
		if(src != null && !src.isEmpty()) {
			// Duplicates are dropped through the HashSet, which relies on T's equals and hashCode.
			// The set loses order, so the sort below restores it. The merged list is not saved
			// here; a save call is needed to persist it.
			Set<T> baseSet = new HashSet<T>(mHistoryItem.histories);
			baseSet.addAll(src);
			mHistoryItem.histories.clear();
			mHistoryItem.histories.addAll(baseSet);
			// 按比较器排序
			Collections.sort(mHistoryItem.histories, comparator);
			isAdded = true;
		}
		return isAdded;
	}
	
	/**
	 * 从本地历史记录集合中获取最新一条报警信息
	 * @param comparator 报警信息的时间戳比较器
	 * @return 最新一条报警信息，如果报警集合为空则返回null
	 */
	public T getLastItem(Comparator<T> comparator) {
		// 排序集合，取最后一条
		List<T> hiss = getHistories();
		T dstItem = null;
		if(!hiss.isEmpty()) {
			// getHistories returns the live list, so this sort also reorders the stored histories.
			Collections.sort(hiss, comparator);
			dstItem = hiss.get(hiss.size()-1);
		}
		return dstItem;
	}
	
	/** 获取历史记录 */
	public List<T> getHistories() {
		 // Returns the stored list itself rather than a copy, so a caller that changes it changes
		 // what the next save writes.
		 return mHistoryItem != null && mHistoryItem.histories != null ? mHistoryItem.histories : new ArrayList<T>();
	}
	/** 设置历史记录 */
	public void setHistory(List<T> histories) {
		if(mHistoryItem.histories == null) {
			mHistoryItem.histories = new ArrayList<T>();
		}
		// Contents are copied into the existing list, so later changes to the passed list do not
		// reach the stored one.
		mHistoryItem.histories.clear();
		mHistoryItem.histories.addAll(histories);
	}
	/** 添加历史记录 */
	@SafeVarargs
	public final void addHistory(T... history) {
		if(mHistoryItem.histories == null) {
			mHistoryItem.histories = new ArrayList<T>();
		}
		// A null varargs array adds nothing. Records are appended unsorted and unchecked until the
		// next save filters them.
		if(history != null) {
			mHistoryItem.histories.addAll(Arrays.asList(history));
		}
	}
	/** 保存历史集合 */
	public boolean saveHistory(List<T> histories) {
		setHistory(histories);
		return saveHistoryItemToFile();
	}
	
	/**
	 * 删除历史记录文件，如记录所属设备删除或解绑需要及时删除历史记录
	 */
	public void deleteHistory() {
		// Only the file is removed. The in-memory item remains, and any later save writes a new
		// file from it.
		if(mHisFile != null && mHisFile.exists()) {
			mHisFile.delete();
		}
	}
	
	/**
	 * 把HistoryItem写入文件
	 * @return true写入成功 false写入失败
	 */
	private boolean saveHistoryItemToFile() {
		FileOutputStream output = null;
		boolean isStoreSuc = false;
		try {
			Log.Activity.w("save Local history to file, old size = " + mHistoryItem.histories.size());
			// Filtering runs in place on the in-memory list before serializing, so the trimmed
			// list is also what later reads return.
			filterHistories(mHistoryItem.histories);
			Log.Activity.w("save Local history to file, filter size = " + mHistoryItem.histories.size());
			// 1. 转换为json字符串
			String json = JSON.toJSONString(mHistoryItem);
			// 2. 写入文件
			output = new FileOutputStream(mHisFile); // 每次打开文件都会清空之前的数据
			// The stream is opened without append, so the file is truncated and fully rewritten.
			// The bytes use the platform default charset, which matches the InputStreamReader used
			// when reading.
			output.write(json.getBytes());
			output.flush();
			// Set only after write and flush succeed. Any exception leaves false, and the file may
			// then be empty or partial.
			isStoreSuc = true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isStoreSuc;
	}
	
	/**
	 * 从文件中读取HistoryItem的json字符串
	 * @return 读取到的字符串，读取失败时为已读取的部分
	 */
	private String readHistoryItemStrFromFile() {
		FileInputStream input = null;
		StringBuilder sb = new StringBuilder();
		try {
			// 1. 打开文件
			input = new FileInputStream(mHisFile);
			InputStreamReader reader = new InputStreamReader(input);
			int len = -1;
			char[] buffer = new char[4096];
			// 2. 读取字符串
			while((len=reader.read(buffer)) != -1) {
				// Text accumulates up to 4096 chars at a time. On a read error the partial text is
				// returned, and it usually fails to parse in parseJsonToModel.
				sb.append(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * 把json字符串先解析为Json对象，再映射成HistoryItem
	 * @param json json字符串
	 * @return true解析成功 false字符串为空或解析失败
	 */
	private boolean parseJsonToModel(String json) {
		boolean isGetDev = false;
		try {
			if(!TextUtils.isEmpty(json)) {
				// Each field is read by key, and a missing numeric key yields 0 through
				// getIntValue or getLongValue rather than failing.
				com.alibaba.fastjson.JSONObject object = JSON.parseObject(json);
				mHistoryItem = new HistoryItem<T>();
				mHistoryItem.sn = object.getLongValue(KEY_DEV_SN);
				mHistoryItem.lastIndex = object.getIntValue(KEY_LAST_INDEX);
				mHistoryItem.lastReadIndex = object.getIntValue(KEY_LAST_READ_INDEX);
				mHistoryItem.version = object.getIntValue(KEY_VERSION);
				String histories = object.getString(KEY_HIS_DEV);
				// The history array is read as a string and rebuilt as mClass instances. A missing
				// key gives null, which is replaced by an empty list below, so histories is never
				// null after a successful parse.
				mHistoryItem.histories = JSON.parseArray(histories, mClass);
				if(mHistoryItem.histories == null) {
					mHistoryItem.histories = new ArrayList<T>();
				}
				isGetDev = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isGetDev;
	}
	
	/**
	 * 保存历史记录集合之前过滤一些本来不该出现在集合里面的脏数据。
	 * 1. 判断每条记录是否有效，无效则删除
	 * 2. 判断记录总数是否超过规定，超过则删除
	 * 
	 * @param histories 准备需要过滤的历史记录集合
	 */
	private void filterHistories(List<T> histories) {
		
		Log.Comm.d("save history ,before size = " + histories.size());
		// 1. 把有问题的历史记录剔除
		for(int i=0;i<histories.size();i++) {
			// Removing a record shifts later ones down, so the index is stepped back afterwards to
			// check the element now at i.
			if(!mCheckHisValidListener.isHisValid(histories.get(i))) {
				histories.remove(histories.get(i));
				// 删除后后面的元素前移，索引回退以免漏检
				i--;
			}
		}
		Log.Comm.d("remove invalid history , size = " + histories.size());
		
		// 2. 只保留最后mMaxSaveCount条历史记录
		int size = histories.size();
		List<T> saveHis = new ArrayList<T>();
		// Keeps the newest end of the list. With 250 records and a limit of 200, subList(50, 250)
		// keeps indices 50 to 249; with 150 records, all are kept.
		if(size >= mMaxSaveCount) {
			saveHis.addAll(histories.subList(size-mMaxSaveCount, size));
		} else {
			saveHis.addAll(histories.subList(0, size));
		}
		Log.Comm.d("delete over length history , size = " + saveHis.size());
		histories.clear();
		histories.addAll(saveHis);
		
		// The listener receives the whole item after trimming; its return value does not change
		// what is written.
		mCheckHisValidListener.checkVersion(mHistoryItem);
		
		Log.Comm.d("save history , filter after size = " + histories.size());
	}
	
	/**
	 * 验证历史记录的监听器
	 */
	public interface OnCheckHisValidListener<T> {
		/** 检查历史记录的版本是否发生变化 */
		boolean checkVersion(HistoryItem<T> newData);
		/** 验证保存的历史记录是否有效 */
		boolean isHisValid(T history);
	}
}
