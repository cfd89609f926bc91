/*
 * Holds one scene panel's version, battery, loss flag and key list, with static helpers that act
 * on a panel by handle through CLib. getKeyRules checks the panel key's rule ids from
 * LinkageManager against the current rule list. getDefaultData builds a fixed sample panel with
 * four keys.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.Log;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgRuleExport;

import java.util.ArrayList;
import java.util.List;

public class ScenePanel
{
	public static final int SCENEPANEL_RECOVER = 0;
	public static final int SCENEPANEL_LOSS = 1;
	public static final byte BATTARY_FULL = 102;
	public static final byte BATTARY_LOW = 103;
	
	public byte hw_ver;
	public byte soft_ver_mar;
	public byte soft_ver_min;
	public byte soft_ver_rev;
	public int svn;
	public byte abc_battery;
	public boolean is_low_battery;
    public boolean is_loss;
    public ScenePanelKey []keys;
    
    /**
     * Sets the size of the keys array built in getDefaultData.
     */
    public final static int KEY_ACCOUNT 	= 4;
    
    public final static int NAME_MAX_LEN 		= 6;    //名称长度不能超过6个字
    
    /**
     * Sample data: battery 78, key 2 marked invalid, and key 3 valid with an empty name; the
     * version fields and is_loss keep their zero defaults.
     */
    public static ScenePanel getDefaultData()
    {
    	ScenePanel mData 					= new ScenePanel();
    	mData.is_low_battery 				= false;
    	mData.abc_battery 					= 78;
    	mData.keys 							= new ScenePanelKey[KEY_ACCOUNT];
    	mData.keys[0] 						= new ScenePanelKey();
    	mData.keys[0].valid 				= true;
    	mData.keys[0].name 					= "开机开开机开";
    	mData.keys[1] 						= new ScenePanelKey();
    	mData.keys[1].valid 				= true;
    	mData.keys[1].name 					= "关机关机";
    	mData.keys[2]						= new ScenePanelKey();
    	mData.keys[2].valid 				= false;
    	mData.keys[2].name 					= "开机开开机开";
    	mData.keys[3] 						= new ScenePanelKey();
    	mData.keys[3].valid 				= true;
    	mData.keys[3].name 					= "";
    	return mData;
    }
    
    
	/**
	 * 防丢器开关
	 */
	public static int setLoss(int handle,int flag)
	{
		// Sends the ACT_SC_SET_LOSS action with flag as its value and returns the native result
		// code.
		return CLib.ClHmScenePanelCtrl(handle, ScenePanel.ACT_SC_SET_LOSS, flag);
	}
	
	
	public static int setKey(int handle,byte key_id, String name)
	{
		return CLib.ClHmScenePanelSetKey(handle, key_id, name);
	}
	
	/***
	 * 获取对应情景面板属于某个rule
	 */
	public static ArrayList<Integer> getKeyRules(long sn,long manager_sn,int key)
	{
		// Returns null when no rules exist, returns a null or empty id list as is, and otherwise
		// drops ids with no matching rule; ids [3,5,8] against rules {3,8} give [3,8].
		ArrayList<Integer> rulesId = LinkageManager.getInstance().getHmScenePanelKeyRules(sn, manager_sn,key);
		List<LnkgRuleExport> rules = LinkageManager.getInstance().getRules();
		if (rules == null || rules.size() == 0) 
		{
			rulesId = null;
		}
		else
		{
			if (rulesId != null && rulesId.size() != 0) 
			{
				Log.Activity.d("ScenePanel --> rulesId.size() = " +rulesId.size() + ", rules.size() = " +rules.size());
				{
					for (int j = 0; j < rulesId.size(); j++) {
						boolean isExit = false;
						for (int i = 0; i < rules.size(); i++) {
							if (rules.get(i).ruleId == 
									rulesId.get(j).intValue()) {
								isExit = true;
								break;
							}
						}
						if (! isExit) {
							// remove(int) removes by position, and j-- makes the loop revisit the
							// element that moved into slot j.
							rulesId.remove(j);
							j--;
						}
					}
					
				}
			}
		}
		return rulesId;
	}
	
	/***
	 * 获取对应情景面板设备按钮默认名称
	 */
	public static String getKeyDefaultName(Context context,int key)
	{
		String keyName = "";
		
		return keyName;
	}
	
	/**防丢器设置*/
	public static final byte ACT_SC_SET_LOSS 		= 0x01;
}
