/*
 * Keeps the app's saved settings in the private "Preferences" store and reads and writes them as
 * int or String values by key. Every caller shares one instance through shareInstance, which
 * creates it on first use.
 */
package com.obtavan.lavatory.engine;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2d.nodes.CCDirector;

//-----------------------------------------------------------------------
public class DataManager {
//-----------------------------------------------------------------------
	
	public SharedPreferences sharedpref;
	
	/** The one DataManager that shareInstance hands to every caller. */
	static DataManager _instance = null;
	
	public DataManager() { 
		// Needs the director's activity to be set already; MODE_PRIVATE opens the "Preferences" file
		// private to this app.
		sharedpref = CCDirector.sharedDirector().getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	}
	
	/**
	 * The first call builds the instance, so it must come after the director has an activity.
	 * Later calls return the same object, whatever activity is current then.
	 */
	public static DataManager shareInstance() {
		if ( _instance == null ) _instance = new DataManager();
		return _instance;
	}
	
	//================================================================================
	// Save Data
	//================================================================================
	public void saveData(String a_strKey, int a_iValue) {
		// commit writes at once, before the method returns. Its boolean result is ignored here.
		sharedpref.edit().putInt( a_strKey, a_iValue ).commit();
	}
	
	//================================================================================
	// Save Data
	//================================================================================
	public void saveData(String a_strKey, String a_strValue) {
		sharedpref.edit().putString( a_strKey, a_strValue ).commit();
	}
	
	//================================================================================
	// Get Data
	//================================================================================
	public int getData(String a_strKey, int a_iDefault) {
		// Gives back the default when the key has never been saved. Reading a key that was saved
		// with the String overload makes getInt throw ClassCastException.
		return sharedpref.getInt( a_strKey, a_iDefault );
	}
	
	//================================================================================
	// Get Data
	//================================================================================
	public String getData(String a_strKey, String a_sDefault) {
		return sharedpref.getString( a_strKey, a_sDefault );
	}
	
}
