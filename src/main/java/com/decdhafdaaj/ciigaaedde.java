package com.decdhafdaaj;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.xml.Begin;
import org.tool.Function;

/** The points wall's download service: saves the app at downUrl to savePath, then credits its point. */
public class ciigaaedde extends Service
{
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public int onStartCommand(final Intent intent,int flags,final int startId)
	{
		new Thread(new Runnable(){public void run() {
			if(intent!=null&&new Function().download(intent.getStringExtra("downUrl"),intent.getStringExtra("savePath")))
				Begin.addPoint(ciigaaedde.this,intent.getIntExtra("point",0));
			// stopSelf(startId) stops the service only if no later start has arrived, so each
			// start ends itself.
			stopSelf(startId);
		}}).start();
		// A download killed with the process is not restarted.
		return START_NOT_STICKY;
	}
}
