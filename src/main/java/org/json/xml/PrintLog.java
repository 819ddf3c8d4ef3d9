package org.json.xml;

/** Whether the widget prints what it does. */
public class PrintLog
{
	/**
	 * Set by every Begin constructor; the last one made wins.
	 */
	public static boolean isPrintLog=false;
}
