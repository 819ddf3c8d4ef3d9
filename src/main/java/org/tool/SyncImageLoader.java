package org.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/** Loads images off the UI thread, kept in a cache directory; answers on the UI thread. */
public class SyncImageLoader
{
	public interface OnImageLoadListener
	{
		void onImageLoad(Integer t,Bitmap bitmap);
		void onError(Integer t);
	}

	private final String dir;
	private final Handler handler=new Handler(Looper.getMainLooper());
	private final Function fun=new Function();

	public SyncImageLoader(Context context,String dir){
		this.dir=dir;
	}

	/** Every request loads at once: this loader keeps no window of positions to hold back. */
	public void setLoadLimit(int start,int end){
	}

	/** Every request loads at once: this loader is never locked. */
	public void unlock(){
	}

	public void loadImage(final Integer t,final String url,final OnImageLoadListener listener){
		// One thread per request.
		new Thread(new Runnable(){public void run() {
			// The cache file is named by the URL's hash in hex, so two URLs with the same hash
			// share a file.
			String path=dir+"/"+Integer.toHexString(url.hashCode());
			// A cached file is used without downloading. A file that does not decode reports
			// onError.
			final Bitmap bitmap=new File(path).isFile()||fun.download(url,path)?BitmapFactory.decodeFile(path):null;
			handler.post(new Runnable(){public void run() {
				if(bitmap!=null)listener.onImageLoad(t,bitmap);
				else listener.onError(t);
			}});
		}}).start();
	}
}
