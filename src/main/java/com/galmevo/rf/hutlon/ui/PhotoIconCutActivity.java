/*
 * Crops a photo to use as a lock user's portrait. onCreate reads sn, index, path and handle from
 * the extras and loads the image through HtlHelper.convertToBitmap with 600 and 600. If that
 * works, it adds a save button. Saving clips the image, writes it under HtlHelper.getIconPath with
 * the portrait file name for sn and index, and then calls CLib.ClHtlUserManageSetPic. The result
 * is RESULT_OK plus the saved "path" on success, 0xffff on any failure, and 0 on back.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlUserManagePicParam;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.ImageCut;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.io.File;

/**
 * 照片裁剪界面，用来设置门锁的头像
 *
 */
public class PhotoIconCutActivity extends BaseActivity
{
	private long sn;
	
	private short index;

	/** 图片裁剪控件实例化 **/
	private ImageCut imageCut;
	
	/**路径 **/
	private String path;

	/** 设备handle **/
	private int handle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_photo_icon_choose);
		setTitle(getResources().getString(R.string.icon_choose));
		
		imageCut = (ImageCut) findViewById(R.id.img_cut);
		
		getExtra();
		// With no usable file, the page stays open without a save button. Missing extras land here
		// too, since path is still null.
		if(TextUtils.isEmpty(path) || !new File(path).exists()) {
			Toast.makeText(this, getString(R.string.htl_cut_photo_load_fail), Toast.LENGTH_SHORT).show();
			return;
		}
		
		Bitmap bitmap = HtlHelper.convertToBitmap(path, 600, 600);
		if(bitmap == null) {
			Toast.makeText(this, getString(R.string.htl_cut_photo_load_fail), Toast.LENGTH_SHORT).show();
		} else {
			imageCut.setImageBitmap(bitmap);
			addTitleButton(getResources().getString(R.string.common_save), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bitmap bitmap = imageCut.onClip();
					String dirPath = HtlHelper.getIconPath(getPackageName());
					// With no icon directory, nothing is written and the page ends with 0xffff.
					if(TextUtils.isEmpty(dirPath)) {
						setResult(0xffff);
						PhotoIconCutActivity.this.finish();
						return;
					}
					
					File dirPathFile = new File(dirPath);
					if(!dirPathFile.exists()) {
						dirPathFile.mkdirs();
					}
					
					
					String fileName = HtlHelper.getProtraitFileName(sn, index);
					final File filePath = new File(dirPathFile, fileName);
					if(HtlHelper.savePhotoToSDCardNew(bitmap, filePath.getAbsolutePath())) {
						HtlUserManagePicParam picParam = new HtlUserManagePicParam();
						picParam.index = index;
						picParam.pic_id = 49;
						// Any nonzero return counts as failure even though the file is already
						// saved.
						if(CLib.ClHtlUserManageSetPic(handle, picParam) != 0)
						{
							setResult(0xffff);
							AlertToast.showAlert(PhotoIconCutActivity.this, 
									getResources().getString(R.string.htl_cut_photo_fail));
							PhotoIconCutActivity.this.finish();
						} else {
							Intent intent = new Intent();
							intent.putExtra("path", filePath.getAbsolutePath());
							setResult(RESULT_OK, intent);
							PhotoIconCutActivity.this.finish();
						}
					} else {
						setResult(0xffff);
						AlertToast.showAlert(PhotoIconCutActivity.this, 
								getResources().getString(R.string.htl_cut_photo_fail));
						PhotoIconCutActivity.this.finish();
					}
					
				}
			});
		}
		

	}
	
	@Override
	protected void onBackBtnClick()
	{
		// 0 is RESULT_CANCELED, so the caller sees a cancel with no path.
		setResult(0);
		finish();
	}

	private void getExtra()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			sn = bundle.getLong("sn");
			index = bundle.getShort("index");
			path = bundle.getString("path");
			handle = bundle.getInt("handle");
		} else
		{
			// Finishing does not stop onCreate, which goes on to the empty-path check.
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press of a held Back key cancels; repeats go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0))
		{
			onBackBtnClick();
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	
}
