package org.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The widget's files, network and parsing. */
public class Function
{
	/** Stores the number as plain text. */
	public void saveEnCode(String path,int number){
		savafile(path,String.valueOf(number));
	}

	/** The number stored by saveEnCode, 0 when there is none. */
	public int readDeCode(String path){
		try{
			// A missing or unreadable file gives blank text from readfile. That fails to parse and
			// reads as 0.
			return Integer.parseInt(readfile(path));
		}catch(NumberFormatException e){
			return 0;
		}
	}

	/** Passes the text through unchanged. */
	public String toEncode(String text){
		return text;
	}

	/** Passes the text through unchanged. */
	public String toDecode(String text){
		return text;
	}

	/** The file's text, trimmed; "" when it can't be read. */
	public String readfile(String path){
		try(InputStream in=new FileInputStream(path)){
			// Trimmed, so a trailing newline does not break Integer.parseInt.
			return new String(readAll(in),StandardCharsets.UTF_8).trim();
		}catch(IOException e){
			return "";
		}
	}

	/**
	 * Write errors are dropped, so the caller cannot tell whether the text was saved.
	 */
	public void savafile(String path,String text){
		try{
			write(path,text.getBytes(StandardCharsets.UTF_8));
		}catch(IOException e){
		}
	}

	public boolean checkWifi(Context context){
		NetworkInfo info=((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info!=null&&info.isConnected()&&info.getType()==ConnectivityManager.TYPE_WIFI;
	}

	/** The page at url read in the charset; "" when there is no answer. */
	public String geturldecode(String url,String charset){
		try(InputStream in=open(url)){
			// Any failure, including a timeout or an unknown charset, returns blank text, the same
			// as an empty page.
			return new String(readAll(in),charset);
		}catch(Exception e){
			return "";
		}
	}

	/** Saves the file at url to path; false when it could not be had. */
	public boolean download(String url,String path){
		try(InputStream in=open(url)){
			// Written to path.part and renamed, so path exists only once complete. A reader
			// checking isFile never sees a partial file.
			write(path+".part",readAll(in));
			return new File(path+".part").renameTo(new File(path));
		}catch(Exception e){
			return false;
		}
	}

	/** The query part telling the server the country code and whether wifi is on. */
	public String getMccWifi(Context context){
		String operator=((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
		// The first three digits of the operator are the MCC. It is left blank when the operator
		// is unknown.
		String mcc=operator!=null&&operator.length()>=3?operator.substring(0,3):"";
		// Operator "31026" on wifi gives "&mcc=310&wifi=1".
		return "&mcc="+mcc+"&wifi="+(checkWifi(context)?1:0);
	}

	public ClientInfo getClientInfo(JSONObject json){
		ClientInfo info=new ClientInfo();
		info.adVersionNumb=json.optInt("adVersionNumb");
		return info;
	}

	/** The version of a saved ad list ("version=N" on its first line), -1 when there is none. */
	public int getVersionNumb(String saved){
		try{
			// "version=12\n..." gives 12; 8 is the length of "version=". A missing newline, a null
			// or a non-number gives -1.
			return Integer.parseInt(saved.substring(saved.indexOf("version=")+8,saved.indexOf("\n")).trim());
		}catch(RuntimeException e){
			return -1;
		}
	}

	/** The list text of a saved ad list. */
	public String getJosnInfo(String saved){
		int start=saved.indexOf("<JosnInfo>"),end=saved.indexOf("</JosnInfo>");
		// 10 is the length of "<JosnInfo>". Missing or reversed tags give blank text.
		return start<0||end<start?"":saved.substring(start+10,end);
	}

	/** True when the text is a JSON array. */
	public boolean checkJson(String text){
		try{
			new JSONArray(text);
			return true;
		}catch(JSONException e){
			return false;
		}
	}

	public DataInfo getDataInfo(JSONObject json){
		DataInfo info=new DataInfo();
		info.title=json.optString("title");
		info.shortMemo=json.optString("shortMemo");
		info.logo=json.optString("logo");
		info.link=json.optString("link");
		info.appPackage=json.optString("appPackage");
		info.appVer=json.optString("appVer");
		info.size=json.optString("size");
		info.point=json.optInt("point");
		info.secondOpen=json.optInt("secondOpen");
		info.adPointType=json.optInt("adPointType");
		info.adShowType=json.optInt("adShowType");
		return info;
	}

	public Bitmap getImageFromAssetsFile(Context context,String name){
		try(InputStream in=context.getAssets().open(name)){
			return BitmapFactory.decodeStream(in);
		}catch(IOException e){
			return null;
		}
	}

	private static InputStream open(String url) throws IOException{
		HttpURLConnection connection=(HttpURLConnection)new URL(url).openConnection();
		// Both timeouts are 10 s, so a silent server ends in an IOException instead of a hang.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		return connection.getInputStream();
	}

	private static void write(String path,byte[] data) throws IOException{
		// Creates the Document folder on first write.
		new File(path).getParentFile().mkdirs();
		try(OutputStream out=new FileOutputStream(path)){
			out.write(data);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException{
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		byte[] buf=new byte[4096];
		for(int n;(n=in.read(buf))>0;)out.write(buf,0,n);
		return out.toByteArray();
	}
}
