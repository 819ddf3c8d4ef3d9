/*
 * Hosts the game in a full-screen portrait activity: onCreate stacks a cocos2d GL surface and a
 * hidden WebView in one FrameLayout, sets up sound, locale, screen scaling, the LoggingSystem ad
 * layer and a DataManager, then runs the title scene. A FusumasRefreshHandler started in onCreate
 * ticks once a second, advancing the LoggingSystem's ad timers and showing or hiding the WebView
 * from the showwebView flag, until onDestroy removes its queued message. The lifecycle callbacks
 * pause and resume the director, background music and ad preloading. The back key hides a visible
 * web ad, passes through on the title scene, and otherwise asks before returning to the title. A
 * static instance lets other classes reach the activity and its LoggingSystem.
 */
package com.obtavan.lavatory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.application.tool.Tool;
import com.obtavan.lavatory.engine.DataManager;
import com.obtavan.lavatory.loggingsystem.LoggingSystem;
import com.obtavan.lavatory.scene.TitleScene;
import com.haier.TheConnect;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import jp.live_aid.aid.AdController;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;

public class Toilets extends Activity {
  
    private static final String APP_TAG = "100Toilets";

	private static int ICONADS_X = 10;
	private static int ICONADS_Y = 120;

    protected CCGLSurfaceView mGLSurfaceView;

    /**
     * Set in onCreate and not cleared here, so getInstance returns null before the first onCreate
     * and the last created activity afterwards.
     */
    private static Toilets _instance = null;
    
    public LoggingSystem m_loggingSystem = null;
	public DataManager mDataManager = null;
	/**
	 * Static and shared; filled in onCreate and later passed to the LoggingSystem login in every
	 * onResume.
	 */
	private static DisplayMetrics m_displaymetrics = new DisplayMetrics();
	ImageView houseView;
	FrameLayout fLayout;
	public WebView webView;
	/**
	 * Read on each refresh tick, so setting it changes the WebView's visibility within about one
	 * second.
	 */
	public boolean showwebView = false;
	public int m_adType = 1;
	public long m_startAdTime;
	
	private int displayWidth;
	private int displayHeight;
	
  /**
   * The package name, used as the log tag for the ad controller messages.
   */
  private final String _LOG_TAG = 
                    this.getClass().getPackage().getName();
 	
  private static final String _MEDIA_CODE = "YOUR_MEDIA_CODE";
  
    private AdController _adController;
    
    /**
     * Request id for onCreateDialog, which builds the LoggingSystem's ad dialog for it.
     */
    public static final int LoggingSystem_DIALOG_ID = 5;
    
    public Handler mTransactionHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
		}
	};
  
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        Tool.Tools(this);
        
		// Fills the static metrics before the window is configured; the width and height are
		// copied below.
		getWindowManager().getDefaultDisplay().getMetrics(m_displaymetrics);
		
		displayWidth = m_displaymetrics.widthPixels;
		displayHeight = m_displaymetrics.heightPixels;
		
        // Assigned early so code run later in onCreate can already reach the activity through
        // getInstance.
        _instance = this;
        
      //去标题栏   
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        //去掉状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        // AD屏幕常亮 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 设置屏幕为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);                            
        // Created before the layout so it can be added to it and attached to the director below.
        mGLSurfaceView = new CCGLSurfaceView(this);

		// 读取声音
        Global.loadSound(this);
		
		// A default locale such as "ja_JP" starts with "ja" and turns Japanese on; any other
		// locale turns it off.
		if(Locale.getDefault().toString().startsWith("ja")){
			MainData.UseJapan = true;
		}else{
			MainData.UseJapan = false;
		}
		
		fLayout = new FrameLayout(this);
		// The same params object is reused for the GL view here and for the WebView added later.
		FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		flParams.gravity = Gravity.FILL;
		fLayout.setLayoutParams(flParams);
		mGLSurfaceView.setLayoutParams(flParams);
		fLayout.addView(mGLSurfaceView);
		
		mGLSurfaceView.setEGLConfigChooser(true);
		// Requests 8-bit red, green, blue and alpha channels, a 16-bit depth buffer and no stencil
		// buffer.
		mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setContentView(fLayout);
        
        // attach the OpenGL view to a window
        CCDirector.sharedDirector().attachInView(mGLSurfaceView);
        
        // set portrait mode
        CCDirector.sharedDirector().setDeviceOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // show FPS
        CCDirector.sharedDirector().setDisplayFPS(false);
        
        // frames per second
        CCDirector.sharedDirector().setAnimationInterval(1.0f/60.0f); // 60 fps
        
        // globe setDefinition;        
        Util.setDefinition();
        
        // show very first scene
        CCScene scene = TitleScene.scene();
        // Created and given the root layout before its advertisement manager is positioned below.
        m_loggingSystem = new LoggingSystem();
		// start ad
		m_loggingSystem.init(fLayout,this);
		
		mDataManager = new DataManager();
		
        // Example: with a 720 by 1280 window, scaleX is 720 / 640 = 1.125, so x = 585 and y = 1280
        // - 225 = 1055.
        int tmpX = (int) (520 * Util.scaleX);
        int tmpY = (int) (Util.ScreenHeight - 200*Util.scaleX);
		m_loggingSystem.m_advertisementManager.setIconAdsPositionTo(tmpX, tmpY);
		m_loggingSystem.m_advertisementManager.setGravity(Gravity.BOTTOM);
		
	    // Added last, so it lies above the GL view; it stays invisible until a tick sees
	    // showwebView set.
	    webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);

        fLayout.addView(webView,flParams);
		webView.setVisibility(View.INVISIBLE);
        // Starts the refresh loop; the first tick runs one second from now, and each tick re-posts
        // the next.
        mRedrawHandler.sleep(1000);
        // run
        CCDirector.sharedDirector().runWithScene(scene);
        
        // Makes the volume keys adjust the music stream instead of the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Done last; a failure here leaves the controller null, which onResume and onPause check
        // for.
        setUpAidAdController();
    }
    
    @Override
    public void onResume(){
        super.onResume();
        com.mobclick.android.MobclickAgent.onResume(this);
   		CCDirector.sharedDirector().getActivity().getSharedPreferences("Preferences", MODE_PRIVATE);
        // onResume dereferences m_loggingSystem, so onCreate must have set it; _adController stays
        // null if its constructor threw, and preloading is then skipped.
        m_loggingSystem.login(this,m_displaymetrics);
        CCDirector.sharedDirector().onResume();
        if (_adController != null) _adController.startPreloading();
		// Music is resumed on every resume, matching the conditional pause in onPause.
		Global.resumeBackGroundMusic();
    }
    
    @Override
    public void onPause(){
        // Preloading stops before the superclass pause, the reverse of its start at the end of
        // onResume.
        if (_adController != null) _adController.stopPreloading();
        super.onPause();
        com.mobclick.android.MobclickAgent.onPause(this);		
        TheConnect.getInstance(this).getPushAd();
   		SharedPreferences pref
   		   =CCDirector.sharedDirector().getActivity().getSharedPreferences("Preferences", MODE_PRIVATE);
		// Defaults to true when the preference was never saved; only then is the music paused
		// while the activity is paused.
		boolean UseKnock = pref.getBoolean("Knock_Sound",true);
		if (UseKnock) {
			Global.pauseBackGroundMusic();
		}
        CCDirector.sharedDirector().onPause();
    }
  
    public static Toilets getInstance()
	{
		return _instance;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
        Dialog dialog;
        switch(id) {
            case LoggingSystem_DIALOG_ID:
                // The dialog takes the LoggingSystem's current text and link; Android reuses the
                // created dialog for later showDialog calls with the same id.
                dialog = m_loggingSystem.setbuilder(m_loggingSystem.m_dialogadtext, m_loggingSystem.m_dialogadlink, this).create();
                break;
            default:
                // Any other id gets no dialog.
                dialog = null;
                break;
        }
        return dialog;
	}
    

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// A visible web ad is dismissed through the flag, so the next tick hides the view, and
			// the banner and icon ads are shown again.
			if(webView.getVisibility()==View.VISIBLE){
				showwebView = false;	
				m_loggingSystem.m_advertisementManager.setShowAds();
				m_loggingSystem.m_advertisementManager.setShowIconAds();
			}else{
				// On the title scene the key goes to the default Activity handling.
				if(CCDirector.sharedDirector().getRunningScene() == TitleScene.getScene())
					return super.onKeyDown(keyCode, event);

				// On any other scene the player confirms first, and confirming replaces the scene
				// with a new title scene.
				AlertDialog.Builder exitAlert = new AlertDialog.Builder(this);
				exitAlert.setMessage("您确定返回到首页？")
						.setTitle("温馨提示").setCancelable(true)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								// Outside the paid version, house ads are allowed again before
								// going back to the title.
								if (!MainData.shareInstance().isPaidVersion()) {
									Toilets.getInstance().m_loggingSystem.setcanshowHouseAds();
								}
								CCDirector.sharedDirector().replaceScene(TitleScene.scene());
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = exitAlert.create();
				alert.show();
			}
			// The back key is consumed in both the web ad case and the dialog case.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The director is paused here as well as in onPause.
		CCDirector.sharedDirector().onPause();
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
        // Drops the queued tick; since each tick re-posts itself, this is what stops the refresh
        // loop.
        mRedrawHandler.removeMessages(0);
        CCDirector.sharedDirector().end();
        mGLSurfaceView.destroyDrawingCache();
	}
	
	public void RemoveAd(){
		// The title scene may not exist yet, so the call is skipped then.
		if(TitleScene.getInstance() != null){
			TitleScene.getInstance().hideAds();
		}
	}
	
	/**
	 * Opens the URI in whatever app handles ACTION_VIEW; startActivity throws
	 * ActivityNotFoundException if none can.
	 */
	public void openUru(String strUri){
		Intent i = new Intent(Intent.ACTION_VIEW);  
        i.setData(Uri.parse(strUri));  
        startActivity(i);  
	}

	public void purchaseProc(){
	}
	
	public void restoreProcs(){
	}
	
	/**
	 * Asks before exiting, and finishes the activity on confirmation.
	 */
	public void test()
	{
		AlertDialog.Builder exitAlert = new AlertDialog.Builder(this);
		exitAlert.setMessage("Are you sure to exit 100Toilets?")
				.setTitle("Notice").setCancelable(true)
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int id) {
						Toilets.this.finish();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = exitAlert.create();
		alert.show();
	}
	
	public void setWebView(){
	}
	
  /**
     * Set _adController with a new AdController.
     */
    protected void setUpAidAdController() {
      // Builds the controller at most once; if the constructor throws, the error is logged and the
      // field stays null.
      if ( _adController == null ){
  try {
      _adController = new AdController(_MEDIA_CODE, this );
    Log.v( _LOG_TAG, "_adController: " + _adController );
  } catch (Exception e) {
      Log.w( _LOG_TAG, "Exception in creation" );
      e.printStackTrace();
  }
      }
    }
	
	/**
	 * Created with the activity on the main thread, so its ticks run there and may change views.
	 */
	class FusumasRefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// The paid version disables ads on every tick and skips all ad timing.
			if (MainData.shareInstance().isPaidVersion() == true) {
				m_loggingSystem.m_advertisementManager.disableAds();
			} else {
					m_loggingSystem.showDialog();
					
					// The 1000 passed to the ad timers matches the one-second tick, so they
					// advance by one tick's worth.
					m_loggingSystem.m_advertisementManager.process(1000.0f);
					
					m_loggingSystem.m_advertisementManager.processIcon(1000);
					
					m_loggingSystem.processShowHouseAds();
					
					m_loggingSystem.processDetectHouseAds();
					
					// 显示WebView广告禁止 TIP 按钮触摸事件
					if(TitleScene.getInstance()!=null && TitleScene.getInstance().MAINMENU != null){ 
						if(m_loggingSystem.isShowingHouseAds()){
							TitleScene.getInstance().MAINMENU.setIsTouchEnabled(false);
						}else{
							TitleScene.getInstance().MAINMENU.setIsTouchEnabled(true);
						}
					}
			}
			
			if(showwebView == true){
				webView.setVisibility(View.VISIBLE);
			}else{
				webView.setVisibility(View.INVISIBLE);
			}

			// Re-posts itself, so the loop runs until onDestroy removes the queued tick.
			sleep(1000);
		}

		/**
		 * 发送消息命令
		 * 
		 * @param delayMillis
		 */
		public void sleep(long delayMillis) {
			// Clearing the queued tick first keeps at most one pending, and calling this again
			// restarts the delay.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	/**
	 * Initialised when the activity is constructed, so it already exists when onCreate calls
	 * sleep.
	 */
	private FusumasRefreshHandler mRedrawHandler = new FusumasRefreshHandler();

}
