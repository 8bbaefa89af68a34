/*
 * Looks up a localized string by resource id through the given Context.
 */
package com.quadatec.supervod.util;

import android.content.Context;

public class ResourceUtil {
	public static String getResource(Context context,int resourceId){
		return context.getResources().getString(resourceId);
	}
	
}
