package org.tool;

import android.content.Context;

/** Resource ids looked up by name, so the widget needs no R class of its own. */
public class ResourceUtil
{
	public static int getLayoutId(Context context,String name){
		return getIdentifier(context,name,"layout");
	}

	public static int getId(Context context,String name){
		return getIdentifier(context,name,"id");
	}

	public static int getAnimId(Context context,String name){
		return getIdentifier(context,name,"anim");
	}

	private static int getIdentifier(Context context,String name,String type){
		// Returns 0 when the app's package has no resource of that name and type, so callers must
		// check for 0.
		return context.getResources().getIdentifier(name,type,context.getPackageName());
	}
}
