/*
 * Picks a directory for saved files: a hidden folder named after the app package on external
 * storage when it is mounted, otherwise the app's internal files directory.
 */
package com.quadatec.supervod.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {
	public boolean judgeHaveSdcard(){
		boolean result = false;
		// Only the MEDIA_MOUNTED state counts; a read-only mount or a removed card gives false.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			result = true;
		}
		return result;
	}
	
	public File getSaveFilePath(Context context){
		File path = null;
		if (judgeHaveSdcard()) {
			path = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/." + context.getPackageName());
			// The folder is created on first use, so later calls find it already there.
			if (!path.exists()) {
				path.mkdirs();
			}
		} else {
			path = context.getFilesDir();
		}
		return path;
	}
}
