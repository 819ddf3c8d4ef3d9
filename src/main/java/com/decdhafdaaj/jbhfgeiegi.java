package com.decdhafdaaj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.tool.DataInfo;
import org.tool.Function;

/** The points wall: tag "apple" shows one app with a download button, else the list of apps offered. */
public class jbhfgeiegi extends Activity
{
	private final Function fun=new Function();
	private LinearLayout list;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		list=new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView=new ScrollView(this);
		scrollView.addView(list);
		setContentView(scrollView);
		final Intent intent=getIntent();
		// The same activity serves both pages. Rows of the list open it again with tag "apple".
		if("apple".equals(intent.getStringExtra("tag")))
		{
			addText(intent.getStringExtra("title"));
			addText(intent.getStringExtra("shortMemo"));
			addText(intent.getStringExtra("size")+"  +"+intent.getIntExtra("point",0));
			Button button=new Button(this);
			button.setText("下载");
			button.setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
				// Passes on the whole intent, so the service gets downUrl, savePath and point as
				// the list row set them.
				startService(new Intent(intent).setClass(jbhfgeiegi.this,ciigaaedde.class));
				finish();
			}});
			list.addView(button);
		}else{
			// The domain comes from main.bat under the app's Document folder, run through
			// toDecode.
			final String DocumentPath=getFilesDir().getParent()+"/Document";
			final String domain=fun.toDecode(fun.readfile(DocumentPath+"/main.bat"));
			// The request runs off the UI thread. The list is built back on it, and only when
			// checkJson accepts the reply.
			new Thread(new Runnable(){public void run() {
				final String html=fun.geturldecode(domain+"/json/advertise_list.jsp?type=2"+fun.getMccWifi(jbhfgeiegi.this),"UTF-8");
				if(fun.checkJson(html))runOnUiThread(new Runnable(){public void run() {showList(html);}});
			}}).start();
		}
	}

	private void showList(String html)
	{
		// A JSONException stops the loop, so the rows added before it stay and the rest are
		// dropped.
		try {
			JSONArray array=new JSONArray(html);
			for(int i=0;i<array.length();i++)
			{
				final DataInfo info=fun.getDataInfo(array.getJSONObject(i));
				addText(info.title+"  +"+info.point+"\n"+info.shortMemo).setOnClickListener(new View.OnClickListener(){public void onClick(View v) {
					Intent intent=new Intent(jbhfgeiegi.this,jbhfgeiegi.class);
					intent.putExtra("tag","apple");
					intent.putExtra("title",info.title);
					intent.putExtra("shortMemo",info.shortMemo);
					intent.putExtra("size",info.size);
					intent.putExtra("point",info.point);
					intent.putExtra("downUrl",info.link);
					// Named by package and version, e.g. appPackage "a.b" with appVer "3" saves to
					// .../.FileData/.downfile/a.b_3.apk.
					intent.putExtra("savePath",Environment.getExternalStorageDirectory()+"/.FileData/.downfile/"+info.appPackage+"_"+info.appVer+".apk");
					startActivity(intent);
				}});
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Appends a row to the scrolled list and returns it, so the caller can attach a click
	 * listener.
	 */
	private TextView addText(String text)
	{
		TextView textView=new TextView(this);
		textView.setText(text);
		list.addView(textView);
		return textView;
	}
}
