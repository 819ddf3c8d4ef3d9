package org.tool;

/** One app offered by the widget's server. */
public class DataInfo
{
	/**
	 * optString gives blank text for missing keys, so no text field is ever null.
	 */
	public String title="";
	public String shortMemo="";
	public String logo="";
	public String link="";
	public String appPackage="";
	public String appVer="";
	public String size="";
	public int point;
	public int secondOpen;
	public int adPointType;
	public int adShowType;
}
