package org.json.xml;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.decdhafdaaj.jbhfgeiegi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.tool.Function;

/** Registers the app with the widget's server, keeps the user's points and opens the points wall. */
public class Begin
{
	public interface OnBeginListener
	{
		void BeginListener(int cid,boolean showBanner);
	}

	/** Whether the server has the wall on. */
	public static boolean isOnOff=false;
	private final Context context;
	private final List<OnBeginListener> listeners=new ArrayList<OnBeginListener>();
	private final Function fun=new Function();

	public Begin(final Context context,boolean isPrintLog)
	{
		this.context=context;
		PrintLog.isPrintLog=isPrintLog;
		final String DocumentPath=context.getFilesDir().getParent()+"/Document";
		// The server address comes from Document/main.bat. With no file, or fewer than five
		// characters, nothing registers and listeners are never called.
		final String domain=fun.toDecode(fun.readfile(DocumentPath+"/main.bat"));
		if(domain.length()<5)return;
		// The request runs on its own thread; results come back through the main Looper.
		new Thread(new Runnable(){public void run() {
			String html=fun.geturldecode(domain+"/json/register.jsp?pkg="+context.getPackageName()+fun.getMccWifi(context),"UTF-8");
			try {
				// An empty or non-JSON answer throws here, before anything is saved.
				final JSONObject json=new JSONObject(html);
				fun.savafile(DocumentPath+"/Client.ct",fun.toEncode(html));
				fun.savafile(DocumentPath+"/_unit",json.optString("unit"));
				isOnOff=json.optBoolean("wallOn");
				new Handler(Looper.getMainLooper()).post(new Runnable(){public void run() {
					// Runs on the UI thread. Listeners added after this post runs are not called.
					for(OnBeginListener listener:listeners)listener.BeginListener(json.optInt("cid"),json.optBoolean("showBanner"));
				}});
			} catch (JSONException e) {
				// no answer: the widget stays idle
			}
		}}).start();
	}

	/** Called on the UI thread once the server has registered the app. */
	public void addOnBeginListener(OnBeginListener listener)
	{
		listeners.add(listener);
	}

	public int queryPoint()
	{
		return fun.readDeCode(pointPath(context));
	}

	public void spendPoint(int point)
	{
		// Stored as a negative addition, so the balance may drop below zero.
		addPoint(context,-point);
	}

	/** Credits points, e.g. for an app installed from the wall. */
	public static synchronized void addPoint(Context context,int point)
	{
		Function fun=new Function();
		String path=pointPath(context);
		fun.saveEnCode(path,fun.readDeCode(path)+point);
	}

	/** Opens the points wall; newTask when context is no activity. */
	public void startShowApp(Context context,boolean newTask)
	{
		Intent intent=new Intent(context,jbhfgeiegi.class);
		if(newTask)intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String pointPath(Context context)
	{
		// The same Document folder the constructor reads from.
		return context.getFilesDir().getParent()+"/Document/_point";
	}
}
