package org.tool;

/** The client info the widget's server sent at registration (Document/Client.ct). */
public class ClientInfo
{
	/**
	 * 0 when the server sent none, since optInt falls back to 0.
	 */
	public int adVersionNumb;
}
