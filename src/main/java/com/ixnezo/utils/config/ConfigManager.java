/*
 * Copies the bundled skin package "ResApk.apk" from the app's assets into a Skin folder under the
 * private files directory, then stores its name and absolute path in the shared Config instance as
 * the current Skin. ReadConfig scans the asset root, copies only when the target file is absent,
 * and stops at the first match. An IOException anywhere in that path sets the Skin to null. Other
 * asset names are only tested against the pattern and printed.
 */
package com.ixnezo.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnezo.skin.Skin;
import com.ixnezo.utils.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

public class ConfigManager{
	private String regex = "^*.apk$";
	private Pattern pattern;
	public static final String CONFIG_FILE = "iHome";
	private Context context;
	private Config ConfigUtils;
	
	
	private SharedPreferences sp;
	public ConfigManager(Context context){
		this.context = context;
		this.sp = this.context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
		pattern = Pattern.compile(regex);
		this.ConfigUtils = Config.getInstance(this.context);
	}
	
	public void ReadConfig(){
		try {
			// An empty path lists the top level of the assets folder.
			String[] files =  context.getResources().getAssets().list("");
			for(int i=0; i<files.length; i++){
				if(files[i].equals("ResApk.apk")){
					// copy data
					File file = new File(context.getFilesDir() + File.separator + "Skin");
					if(!file.exists()){
						file.mkdirs();
					}
					String Default_Skin_Path = context.getFilesDir() + File.separator + "Skin" + File.separator + files[i];
					File file1 = new File(Default_Skin_Path);
					// The copy runs only when the file is missing, so later calls reuse the file
					// written by an earlier run.
					if(!file1.exists()){
						file1.createNewFile();
						InputStream in = null;
				        OutputStream out = null;
				        boolean copied = false;
				        try {
				            in= context.getResources().getAssets().open(files[i]);
				            out = new FileOutputStream(file1);
				            byte[] buf=new byte[1024];
				            int len;
				            while((len=in.read(buf))>0){
				                out.write(buf,0,len);
				            }
				            out.close();
				            copied = true;
				        } finally {
				            try {
				                if(out != null){
				                    out.close();
				                }
				            } finally {
				                // If the copy did not finish, the created file is deleted, so the
				                // next call finds it missing and copies again.
				                if(!copied){
				                    file1.delete();
				                }
				                if(in != null){
				                    in.close();
				                }
				            }
				        }
					}
			        
			        // Reached whether the file was copied just now or on an earlier run. The
			        // return means any assets after the match are not scanned.
			        this.ConfigUtils.Skin = new Skin(files[i], file1.getAbsolutePath());
			        System.out.println("file path = " + ConfigUtils.Skin.Path);
					return ;
				}else{
					if(pattern.matcher(files[i]).find()){
						System.out.println("file name = " + files[i]);
					}
				}
			}
			
		} catch (IOException e) {
			// If no asset matched, Skin is left as it was. Only an IOException clears it.
			this.ConfigUtils.Skin = null;
		}
		
	}
	/**
	 * Reads one byte at a time until read returns -1, so the whole remaining stream is held in
	 * memory.
	 */
	private byte[] InputStreamToByte(InputStream is) throws IOException 
	{ 
	    ByteArrayOutputStream bytestream = new ByteArrayOutputStream(); 
	    int ch; 
	    while ((ch = is.read()) != -1) { 
	     bytestream.write(ch); 
	    } 
	    byte imgdata[] = bytestream.toByteArray(); 
	    bytestream.close(); 
	    return imgdata; 
	}
}
