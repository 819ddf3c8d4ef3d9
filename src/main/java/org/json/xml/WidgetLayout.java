package org.json.xml;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.decdhafdaaj.ciigaaedde;
import com.decdhafdaaj.jbhfgeiegi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tool.ClientInfo;
import org.tool.DataInfo;
import org.tool.Function;
import org.tool.ResourceUtil;
import org.tool.SyncImageLoader;

public class WidgetLayout extends RelativeLayout implements Begin.OnBeginListener
{
	Function fun=new Function();
	private Context context;
	private TextView textView1,textView2;
	private Button button;
	private ImageView imageView;
	private RelativeLayout relativeLayout,relativeLayout1;
	private AnimationSet animationSet;
	private static boolean showBanner=false;
	private static int cid=0;
	private final String PACKAGE_LIST_PATH= Environment.getExternalStorageDirectory()+"/.FileData/.data/_pn";
	private String allPackage="";
	List<DataInfo> deliverAppList=new ArrayList<DataInfo>();
	private DataInfo currentDataInfo=new DataInfo();
	SyncImageLoader syncImageLoader;
	static int index=0;
	Bitmap iconbitmap=null;
	int RefreshTime=10;
	Integer clearPoint=null;
	String clearText=null;
	String DocumentPath="";
	String clearPath="";
	Begin begin;
	int isGoneBanner=0;
	String domain="";
	String CurrencyName="积分";
	boolean isWifi=true;
	public WidgetLayout(Context context)
	{
		super(context);
		this.context=context;
	}
	
	public void init(int RefreshTime,Integer clearPoint,String clearText){
		DocumentPath=context.getFilesDir().getParent()+"/Document";
		clearPath=DocumentPath+"/clear.cl";
		File file=new File(clearPath);
		if(!file.isFile())fun.saveEnCode(clearPath,0);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(ResourceUtil.getLayoutId(context,"yx_widget_layout"), this, true);
		relativeLayout=(RelativeLayout)view.findViewById(ResourceUtil.getId(context,"yx_widget_relativeLayout"));
		relativeLayout1=(RelativeLayout)view.findViewById(ResourceUtil.getId(context,"yx_widget_relativeLayout1"));
		relativeLayout.setOnClickListener(new onViewClickListener());
		relativeLayout.setVisibility(View.GONE);
		
		
		imageView=(ImageView)view.findViewById(ResourceUtil.getId(context,"yx_widget_imageview"));
		
		textView1=(TextView)view.findViewById(ResourceUtil.getId(context,"yx_widget_title"));
		
		
		
		textView2=(TextView)view.findViewById(ResourceUtil.getId(context,"yx_widget_shortMemo"));
		
		button=(Button)view.findViewById(ResourceUtil.getId(context,"yx_widget_button"));
		button.setText("关\n闭");
		if(clearPoint==null){
			this.clearPoint=50;
		}else{
			this.clearPoint=clearPoint;
		}
		if(clearText==null){
			this.clearText=null;
		}else{
			this.clearText=clearText;
		}
		this.RefreshTime=RefreshTime;
		
		int point=fun.readDeCode(clearPath);
		if(point<this.clearPoint)
		{
				begin=new Begin(context,false);
				begin.addOnBeginListener(this);
				domain=fun.toDecode(fun.readfile(DocumentPath+"/main.bat"));
				// fall back to the built-in server address when none is stored
				if(domain.length()<5)domain=fun.toDecode("687474703A2F2F6170702E797361706B2E636F6D");
				newBegin();
				post(refreshRunnable1);
		}
	}
	
	public void setTitleColor(int color)
	{
		textView1.setTextColor(color);
	}
	
	public void setContentColor(int color)
	{
		textView2.setTextColor(color);
	}
	
	public void setTitleSize(float size)
	{
		textView1.setTextSize(size);
	}
	
	public void setContentSize(float size)
	{
		textView2.setTextSize(size);
	}
	
	public void setWidgetBackgroundColor(int color){
		relativeLayout1.setBackgroundColor(color);
	}
	
	public void setWidgetBackgroundResource(int resid){
		relativeLayout1.setBackgroundResource(resid);
	}
	
	public void setClearButtonText(String str){
		button.setText(str);
	}
	
	public void setClearButtonTextSize(float size){
		button.setTextSize(size);
	}
	
	public void setClearButtonBackgroundResource(int resid){
		button.setBackgroundResource(resid);
	}
	
	public void setClearButtonBackgroundColor(int color){
		button.setBackgroundColor(color);
	}
	
	private void newBegin()
	{
		isWifi =fun.checkWifi(context);
		syncImageLoader= new SyncImageLoader(context,Environment.getExternalStorageDirectory()+"/.FileData/icon/");
		animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation1.setDuration(1000);
		
		animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation2.setDuration(1000);
		
		animation3=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation3.setDuration(1000);
		
		animation4=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation4.setDuration(1000);
		
		animationSet = new AnimationSet(true);
		Animation animation = AnimationUtils.loadAnimation(context,ResourceUtil.getAnimId(context,"yx_alpha_action"));
		animationSet.addAnimation(animation);
		
		button.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				String message="您的当前"+CurrencyName+":"+begin.queryPoint()+"\n您好，您只需使用"+clearPoint+CurrencyName+"即可去除所有广告，软件作者强烈推荐您清除广告。\n软件作者还会不断完善该应用来报答大家的支持。";
				if(clearText!=null){
					message="当前"+CurrencyName+":"+begin.queryPoint()+"\n"+clearText;
				}
				
				AlertDialog.Builder ab=new AlertDialog.Builder(context)     
				.setTitle("去广告")      
				.setMessage(message)    //setPositiveButton是设置理解按钮和事件监听器  
				.setPositiveButton("去广告",new DialogInterface.OnClickListener()
				{          
					public void onClick(DialogInterface dialog,int which) 
					{
						int point=begin.queryPoint();
						if(point>=clearPoint){
							begin.spendPoint(clearPoint);fun.saveEnCode(clearPath,clearPoint);
							relativeLayout.setVisibility(View.GONE);
							isGoneBanner=View.GONE;
							Toast.makeText(context,"恭喜，广告已成功去除。",1).show();
							new Thread(new Runnable(){public void run() {fun.geturldecode(domain+"/json/clear_ad_stat.jsp?cid="+cid+fun.getMccWifi(context),"UTF-8");}}).start();
						}else{
							begin.startShowApp(context,false);
							Toast.makeText(context,CurrencyName+"不足，广告去除失败。\n请先获取"+CurrencyName+"再去除广告。",1).show();
						}
					}      
				}).setNeutralButton("获取"+CurrencyName,new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
						begin.startShowApp(context,false);
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which)
					{
						
					}
					
				}) .setCancelable(false);
				ab.show();
			}});
	}
	
	
	private void getInfo(final Context context){
		String unitPath=DocumentPath+"/_unit";
		CurrencyName=fun.readfile(unitPath);
		new Thread(new Runnable(){public void run() { 
			try {
				if(allPackage.length()==0)
				{
					allPackage=fun.readfile(PACKAGE_LIST_PATH);
					boolean isFindPkg=false;
					PackageManager packageManager = context.getPackageManager();
					List<PackageInfo> list = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
					String pkg="";
					for(PackageInfo info : list) {
						pkg=info.packageName+"#";
						if(!allPackage.contains(pkg)) 
						{
							allPackage+=pkg;
							isFindPkg=true;
						}
					}
					
					if(isFindPkg)fun.savafile(PACKAGE_LIST_PATH,allPackage);
				}
				
	            String html=fun.readfile(DocumentPath+"/Client.ct");
	            html =fun.toDecode(html);
	            JSONObject jsonObject = new JSONObject(html);
				ClientInfo clientInfo=fun.getClientInfo(jsonObject);
				
				String bannerInfoPath=DocumentPath+"/_1t.cn";
				String bannerInfo=fun.readfile(bannerInfoPath);
				int versionNum=fun.getVersionNumb(bannerInfo);
				File file=new File(bannerInfoPath);
				if(clientInfo.adVersionNumb!=versionNum||!file.isFile())
				{	
					String url=domain+"/json/advertise_list.jsp?type=1&cid="+cid;
					html=fun.geturldecode(url+fun.getMccWifi(context),"UTF-8");
					if(PrintLog.isPrintLog)System.out.println("client="+context.getPackageName()+"---WidgetLayout network read info----------->");
				}else{
					html=fun.getJosnInfo(bannerInfo);
	               	html =fun.toDecode(html);
	               	if(PrintLog.isPrintLog)System.out.println("client="+context.getPackageName()+"---WidgetLayout local read info----------->");
				}
				if(html.contains("title")&&fun.checkJson(html))
				{
					try
					{
						String saveHtml="version="+clientInfo.adVersionNumb+"\n<JosnInfo>"+fun.toEncode(html)+"</JosnInfo>";
						fun.savafile(bannerInfoPath,saveHtml);
						
						JSONArray array = new JSONArray(html);
						DataInfo datainfo=new DataInfo();
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							datainfo=fun.getDataInfo(item);
							
							if(!allPackage.contains(datainfo.appPackage+"#"))
							{
								if(isWifi){
									deliverAppList.add(datainfo);
								}else{
									// without wifi only apps of at most 5 MB are offered
									int sizeMb=0;String size=datainfo.size;
									if(size.contains("M"))sizeMb=(int)Float.parseFloat(size.substring(0,size.indexOf("M")));
									if(size.contains("G"))sizeMb=(int)(1024*Float.parseFloat(size.substring(0,size.indexOf("G"))));
									if(sizeMb<=5)deliverAppList.add(datainfo);
								}
							}
						}
						handler.sendEmptyMessage(0);
					} catch (JSONException e)
					{e.printStackTrace();}
					
				}else{
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}).start();
	}
	
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			post(refreshRunnable);
			isGoneBanner=0;
		}
		
	};
	
	private Runnable refreshRunnable1=new Runnable(){
		public void run()
		{
			if(showBanner||Begin.isOnOff){
				iconbitmap=fun.getImageFromAssetsFile(context,"yx_lefticon.png");
				getInfo(context);
			}else if(cid==0){
				postDelayed(refreshRunnable1, 1000);
			}
		}
	};
	
	private Runnable refreshRunnable=new Runnable(){
		public void run()
		{
			if(showBanner)
			{
				whileAd();
				postDelayed(refreshRunnable, RefreshTime*1000);
			}else{
				// the list is loaded: wait for the banner to be switched on
				postDelayed(refreshRunnable, 1000);
			}
		}
	};
	
	
	
	private Animation animation1;
	private Animation animation2;
	private Animation animation3;
	private Animation animation4;
	private void whileAd()
	{
		if(deliverAppList.size()>0&&isGoneBanner==0)
		{
			if(index==deliverAppList.size())index=0;
			try{
				currentDataInfo=deliverAppList.get(index);
			}catch(Exception e){
				index=0;currentDataInfo=deliverAppList.get(index);
			}
			index++;
			relativeLayout.setVisibility(isGoneBanner);
			textView1.setText(currentDataInfo.title);
			textView2.setText(currentDataInfo.shortMemo);
			imageView.setTag(index);
			imageView.setImageBitmap(iconbitmap);
			syncImageLoader.setLoadLimit(0,0);
			syncImageLoader.unlock();
			
			syncImageLoader.loadImage(index,currentDataInfo.logo,new SyncImageLoader.OnImageLoadListener(){
				public void onImageLoad(Integer t, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}

				public void onError(Integer t) {
					imageView.setImageBitmap(iconbitmap);
				}
			});
		
			Random random = new Random();
			int key=random.nextInt(5);
			switch(key)
			{
			case 0:
				relativeLayout.startAnimation(animation1);
				break;
			case 1:
				relativeLayout.startAnimation(animation2);
				break;
			case 2:
				relativeLayout.startAnimation(animation3);
				break;
			case 3:
				relativeLayout.startAnimation(animation4);
				break;
			case 4:
				relativeLayout.startAnimation(animationSet);
				break;
			}
		}
	}

	public void BeginListener(int cid,boolean showBanner)
	{
		WidgetLayout.showBanner=showBanner;
		WidgetLayout.cid=cid;
	}
	
	class onViewClickListener implements OnClickListener{

		public void onClick(View v){
			Intent intent=new Intent();
			intent.putExtra("downUrl", currentDataInfo.link);
			intent.putExtra("point",currentDataInfo.point);
			intent.putExtra("secondOpen",currentDataInfo.secondOpen);
			intent.putExtra("PointType", currentDataInfo.adPointType);
			intent.putExtra("title",currentDataInfo.title);
			intent.putExtra("position",index);
			intent.putExtra("packageName",currentDataInfo.appPackage);
			intent.putExtra("tag", "showBox");
			intent.putExtra("shortMemo",currentDataInfo.shortMemo);
			intent.putExtra("appVer",currentDataInfo.appVer);
			intent.putExtra("size",currentDataInfo.size);
			intent.putExtra("logo",currentDataInfo.logo);
			intent.putExtra("packageName",currentDataInfo.appPackage);
			intent.putExtra("type", 1);
			String savePath=Environment.getExternalStorageDirectory()+"/.FileData/.downfile/"+currentDataInfo.appPackage+"_"+currentDataInfo.appVer+".apk";
			intent.putExtra("savePath",savePath);
			int adShowType=currentDataInfo.adShowType;
			if(adShowType==0)
			{
				intent.setClass(context, ciigaaedde.class);
				context.startService(intent);
				relativeLayout.setVisibility(View.GONE);
			}else if(adShowType==1)
			{
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(currentDataInfo.link+"&stat=1");
				intent.setData(content_url);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}else if(adShowType==2){
				intent.putExtra("tag", "apple");
				intent.putExtra("isWidget",true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, jbhfgeiegi.class);
				context.startActivity(intent);
			}
		}
	}
	
	
	
}
