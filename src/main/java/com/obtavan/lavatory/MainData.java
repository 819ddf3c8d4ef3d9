package com.obtavan.lavatory;

public class MainData {
	
	public static boolean UseJapan = false;
	
	private static MainData _instance = null;
	
	// Billing stand-in: no purchase is made, so the app is unpaid; only a test sets it.
	private boolean myPaidVersion = false;
	
	/**
	 * Created on first call, and every later call returns the same object.
	 */
	public static MainData shareInstance() {
		if (_instance == null) _instance = new MainData();
		return _instance;
	}
	
	public boolean isPaidVersion() {
		return myPaidVersion;
	}
	
	public void setPaidVersion(boolean paid) {
		myPaidVersion = paid;
	}
}
