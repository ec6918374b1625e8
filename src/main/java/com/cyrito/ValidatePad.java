/*
 * Sends this device's Wi-Fi MAC address to the given server as a small JSON request over
 * TcpClient, and wraps the raw reply in ReturnInfo.
 */
package com.cyrito;

import android.app.Activity;
import android.app.Service;
import android.net.wifi.WifiManager;

import com.quamemex.helper.TcpClient;

public class ValidatePad {
	
	public ValidatePad(){}
	
	public ReturnInfo ValidatePadMac(Activity activity,String ip,int port) {
		//through send activity object
		WifiManager wm = (WifiManager) activity.getSystemService(Service.WIFI_SERVICE);
		String mac = wm.getConnectionInfo().getMacAddress();
		String msg = "{\"action\":\"validate\",\"mac\":\"" + mac + "\"}";
		String ret = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(ret);
	}
	
	/**
	 * Same request as ValidatePadMac but with the action subvalidate; ValidateActivity sends it
	 * once, before it starts polling with validate.
	 */
	public ReturnInfo SubPadMac(Activity activity,String ip,int port) {
		//through send activity object
		WifiManager wm = (WifiManager) activity.getSystemService(Service.WIFI_SERVICE);
		String mac = wm.getConnectionInfo().getMacAddress();
		String msg = "{\"action\":\"subvalidate\",\"mac\":\"" + mac + "\"}";
		String ret = TcpClient.SendToServer(ip, port, msg);
		return new ReturnInfo(ret);
	}
}
