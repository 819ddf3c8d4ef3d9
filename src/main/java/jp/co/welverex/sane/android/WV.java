package jp.co.welverex.sane.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 広告表示箇所のレイアウト管理クラス
 */
@SuppressLint({ "ParserError", "ParserError" })
public class WV extends LinearLayout {

	// Filled by layoutViews from the default display each time the layout is rebuilt.
	private final DisplayMetrics displayMetrics = new DisplayMetrics();
	// Only the XML constructor sets this; when it is true, the view starts ad loading by itself
	// when it becomes visible.
	private boolean setFromXML = false;
	
	// Comes from the constructor's Context cast, so constructing with a non-Activity context
	// throws ClassCastException.
	private Activity activity; //親Activity
	private WebView webView; //広告表示用のWebView
	// Created on each onCreateWindow call and destroyed before it is replaced, so at most one
	// exists at a time.
	WebView handlingWebView; //リンク押下時の遷移先表示用のWebView
	
	// Fully transparent by default; the value is only read in createWebView, so changing it later
	// affects only WebViews created after that.
	private int backgroundColor = Color.parseColor("#00000000");
	private String clickCountUrl = null;
	
	/** 広告の取得、表示管理 */
	private AdManager adManager;

    //webviewの広告リクエスト
	private String idStr;
	// Read from XML attributes by initAttribute; the Context-only constructor leaves this and
	// idStr unset.
	private String templateUrl;

	/**
	 * 通常のViewとして作成し、AdManagerを併せて生成する<br>
	 */
	public WV(Context context) throws Exception{
		super(context);
		//Activityを保持
		this.activity = (Activity) context;
		// False here, so the caller must start ad loading through getAdManager().
		this.setFromXML = false;
		//AdManagerを作成する
		this.adManager = new AdManager(activity ,this);
		layoutViews();
	}

	/**
	 * XMLからViewとして作成し、AdManagerを併せて生成する<br>
	 */
	public WV(Context context, AttributeSet attrs) throws Exception{
		super(context, attrs);
		//Activityを保持
		this.activity = (Activity) context;
		// Attributes must be read before the AdManager is created, because idStr and templateUrl
		// are passed to it.
		this.setFromXML = true;
		//attributeを取得
		initAttribute(attrs);
		//AdManagerを作成する
		this.adManager = new AdManager(activity ,this, idStr, templateUrl);
		layoutViews();
	}

	
	WebView getWebView() {
		return this.webView;
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}

	// Overrides the View method and only stores the color; it is applied when layoutViews next
	// builds a WebView.
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	// Attributes are looked up with a null namespace. A backgroundColor that Color.parseColor
	// rejects keeps the transparent default.
	private void initAttribute(AttributeSet attrs) {
		idStr = null;
		templateUrl = null;
		String colorString = attrs.getAttributeValue(null, "backgroundColor");
		if (colorString != null) {
			try {
				this.backgroundColor = Color.parseColor(colorString);
			} catch (IllegalArgumentException e) {
				// ignore invalid color string
			}
		}
        idStr = attrs.getAttributeValue(null,"CWADID");
        templateUrl = attrs.getAttributeValue(null,"templateUrl");
	}
	
	/**
	 * AdManagerを取得する<br>
	 * @return AdManager
	 */
	public AdManager getAdManager() {
		return adManager;
	}

	/**
	 * Viewのレイアウトを定義<br>
	 */
	protected void layoutViews() {	
		// A null activity leaves the layout empty and webView null.
		if (this.activity == null) {
			return;
		}
		
		final Activity activity = this.activity;
		
		final WindowManager windowManager = activity.getWindowManager();
		final Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);

		// Removes any WebView from an earlier call; that WebView is replaced in the field without
		// being destroyed here.
		removeAllViews();

		// this view
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		// WebView
		webView = createWebView();

		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		int adWidth;
		int adHeight;
		float mag; 
		// The ad is scaled from a 320x50 design using the shorter screen side. For example, on
		// 720x1280 mag = 2.25, the ad is 720 wide and round(112.5) = 113 tall, and the initial
		// scale is 225. A 1280x720 landscape display gives the same 720x113.
		if(displayWidth < displayHeight){
			mag = (float)displayWidth/320;
			adWidth = displayWidth;
			adHeight = Math.round(mag*50);
		}else{
			mag = (float)displayHeight/320;
			adWidth = displayHeight;
			adHeight = Math.round(mag*50);
		}
		webView.setInitialScale(Math.round(mag*100));
		// WebView用レイアウト
		LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(adWidth, adHeight);
		
		// set to parent
		addView(webView, webViewLayoutParams);
	}

	/**
	 * WebViewの生成と設定<br>
	 */
	private WebView createWebView() {
		//webViewの生成
		WebView webView = new WebView(this.activity);
		//WebSettingsの取得
		WebSettings webSettings = webView.getSettings();
		//WebViewの各種設定
		webSettings.setJavaScriptEnabled(true);
		//DOM Storageを有効にする(メソッドが存在する場合のみ)
		try {
			// The setting is invoked by reflection so that platforms without the method are
			// skipped without error.
			Class[] setDomStorageEnabledSignature = { boolean.class };
			Method setDomStorageEnabled = webSettings.getClass().getMethod("setDomStorageEnabled", setDomStorageEnabledSignature);
			setDomStorageEnabled.invoke(webSettings, Boolean.TRUE);
		} catch (NoSuchMethodException nsme) {
			// DO NOTHING
		} catch (InvocationTargetException ite) {
			// DO NOTHING
		} catch (IllegalAccessException iae) {
			// DO NOTHING
		}
		//Databaseを有効にする(メソッドが存在する場合のみ)
		try {
			Class[] setDatabaseEnabledSignature = { boolean.class };
			Method setDatabaseEnabled = webSettings.getClass().getMethod("setDatabaseEnabled", setDatabaseEnabledSignature);
			setDatabaseEnabled.invoke(webSettings, Boolean.TRUE);
		} catch (NoSuchMethodException nsme) {
			// DO NOTHING
		} catch (InvocationTargetException ite) {
			// DO NOTHING
		} catch (IllegalAccessException iae) {
			// DO NOTHING
		}
		
		// Together with multiple-window support, this lets window.open from ad script reach
		// onCreateWindow in the chrome client.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		//「javascript:window.open(URL)」の命令でonCreateWindow()が呼ばれる
		webSettings.setSupportMultipleWindows(true);
		webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
		
		//縦のスクロールバーの設定
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalFadingEdgeEnabled(false);
		//横のスクロールバーの設定
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalFadingEdgeEnabled(false);
		//背景色の設定
		webView.setBackgroundColor(backgroundColor);
		
		// ソフトウェアレンダラーの使用設定
		Method setLayerType = null;
		// setLayerType is also looked up by reflection. When it exists, the WebView is switched to
		// software rendering; if it is missing, the lookup leaves null and the step is skipped.
		try {
			setLayerType = webView.getClass().getMethod("setLayerType", int.class, Paint.class);
		} catch (SecurityException e1) {
		} catch (NoSuchMethodException e1) {
		}
		if(setLayerType != null)
		{
			try {
				setLayerType.invoke(webView, Integer.valueOf(View.LAYER_TYPE_SOFTWARE), null);
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
		
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);
		
		//スクロールバー移動時はtrueを返す
		webView.setOnTouchListener(new View.OnTouchListener() {
			 // Consuming every ACTION_MOVE stops drag scrolling inside the banner, while taps and
			 // other actions still reach the WebView.
			 public boolean onTouch(View view, MotionEvent event) {
			        if(event.getAction() == MotionEvent.ACTION_MOVE) {
			        	//イベントを処理済みとする
			            return true;
			        } else {
			        	//イベントを処理せず、他のリスナーに処理を任せる
			            return false;
			        }
			    }
		});
		
		// WebChromeClientの設定
		webView.setWebChromeClient(createWebChromeClient());
		// WebViewClientの設定
		webView.setWebViewClient(createWebViewClient());

		return webView;
	}

	/**
	 * HTMLをロードする<br>
	 * @param html
	 */
	void loadHtml(String html) {
		// webView is null after destroy() or when layoutViews returned early.
		if (webView == null) {
			// destroy()が先に呼び出された場合に発生
			Log.e("Wingit SDK", "Failure:loadHtml:webView is null");
		} else {
			// The base URL is used both for resolving relative resources and as the history URL.
			String baseUrl = "http://www.adsdk.example";
			webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", baseUrl);
		}
	}

	/**
	 * 広告のクリックカウントURLにアクセスする<br>
	 */
	private void requestClickCountUrl(final String url) {
		// The request runs on an AsyncTask thread. A malformed URL is dropped silently, and the
		// response body is ignored.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				URI uri = null;
				try {
					uri = new URI(url);
				} catch (URISyntaxException e) {
					return null;
				}
				// アクセスするURLをセット
				HttpGet request = new HttpGet(uri);
				// URLにアクセス
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					httpClient.execute(request, new ResponseHandler<Void>() {
						public Void handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
							return null;
						}
					});
				}catch (ClientProtocolException e) {
					//DO NOTHING
				}catch (IOException e) {
					//DO NOTHING
				}finally {
					// Runs whether or not execute threw, so each request's connections are
					// released.
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * 指定したURLにAccessします<br>
	 */
	private void loadUrl(String url){
		// The click-count request is sent first and runs in the background; the intent is sent
		// right after without waiting for it.
		if(clickCountUrl != null) {
			requestClickCountUrl(clickCountUrl);
		}
		//Activityブラウザへの遷移
		Uri uri = Uri.parse(url);
		// A URL that no installed app can open is logged and dropped, rather than crashing the
		// host.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 開けるアプリが無いURLは無視する
			Log.e("Wingit SDK", "Failure:loadUrl:no activity for " + url);
		}
	}
	
	/**
	 * WebChromeClientを作成する<br>
	 */
	private WebChromeClient createWebChromeClient() {
		WebChromeClient webChromeClient = new WebChromeClient() {

			/**
			 * リンク押下時に起動する<br>
			 * 遷移先表示用のWebViewを生成する<br>
			 */
			@Override
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
				// The previous transition WebView is destroyed first, so the null check below
				// always passes and a fresh WebView is made.
				if(handlingWebView != null) {
					destroyHandlingWebView();
				}
				if(handlingWebView == null) {
					handlingWebView = new WebView(activity);
					handlingWebView.setWebViewClient(new WebViewClient() {
						//遷移先URLをブラウザで開く
						@Override
			            public boolean shouldOverrideUrlLoading(WebView urlView, String url) {
			            	loadUrl(url);
			            	return true;
			            }
					});
				}
				// Handing the new WebView back through the transport message lets the opener's
				// window.open target it. Its client sends the first URL to loadUrl, so nothing is
				// shown in-app.
				WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
				transport.setWebView(handlingWebView);
				resultMsg.sendToTarget();
				return true;
			}
		};
		return webChromeClient;
	}

	/**
	 * WebViewClientを作成する<br>
	 */
	private WebViewClient createWebViewClient() {
		WebViewClient webViewClient = new WebViewClient() {

			/**
			 *  sane://のコマンドを処理する<br>
			 *  それ以外のURLはブラウザにジャンプさせる<br>
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("sane://")) {
                	int startPos = "sane://".length();
					String[] commandAndParam = url.substring(startPos).split("\\?", 2);
					String command = commandAndParam[0];
					String param = null;
					if (2 == commandAndParam.length) {
					    param = commandAndParam[1];
					}
					if ("redirect".equals(command) && param != null) {
	                    loadUrl(param);
					} else if ("clickURL".equals(command)) {
						clickCountUrl = param;
					}
                } else {
                    loadUrl(url);
                }
				// Returning true for every URL keeps the ad WebView itself from ever navigating
				// away from the loaded HTML.
				return true;
			}

			/**
			 * エラー発生時に、リトライ処理を行う<br>
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// リトライ制御
                try {
                	// A load error starts a new ad load; failures of that call are only logged.
                	adManager.startLoadAd();
                } catch (Exception e) {
                	Log.e("Wingit SDK", "Failure:onReceivedError:adManager.startLoadAd()");
                }
			}
			
			/**
			 * ページの読み込みが完了した時
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		};
		return webViewClient;
	}

	/**
	 * 遷移処理先のWebViewを破棄<br>
	 */
	private void destroyHandlingWebView() {
		// Clients and listener are detached before destroy so that no callbacks reach this view
		// afterward.
		if (null != handlingWebView) {
			handlingWebView.stopLoading();
			handlingWebView.setWebViewClient(null);
			handlingWebView.setWebChromeClient(null);
			handlingWebView.setOnTouchListener(null);
			handlingWebView.destroy();
			handlingWebView = null;
		}
	}
	
	/**
	 * Viewを破棄<br>
	 */
	public void destroy() {
		// Afterward loadHtml only logs an error. A new WebView is created only if layoutViews runs
		// again.
		destroyHandlingWebView();
		if (webView != null) {
			webView.stopLoading();
			webView.setWebViewClient(null);
			webView.setWebChromeClient(null);
			webView.setOnTouchListener(null);
			webView.destroy();
			webView = null;
		}
	}
	
	/**
	 * Viewのセットや本体との連携を制御するメソッド<br>
	 * @param visibility
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		
		//優先的に呼び出す
		super.onWindowVisibilityChanged(visibility);
		
		// Only the XML constructor starts loading here on VISIBLE. GONE and INVISIBLE stop loading
		// whichever constructor was used.
		if(adManager != null) {

			switch (visibility) {
	        case View.VISIBLE:
				//　XMLからLayoutをセットした時のみ、自動的にloadAd()を実行
				if(setFromXML) {
	                try {
	                	adManager.startLoadAd();
	                } catch (Exception e) {
	                	Log.e("Wingit SDK", "Failure:onWindowVisibilityChanged:adManager.startLoadAd()");
	                }
				}
	            break;
	        case View.GONE:
	            adManager.stopLoadAd();
	            break;
	        case View.INVISIBLE:
	        	adManager.stopLoadAd();
	            break;
	        }
		}
	}
	
}
