/*
 * Checks the Wi-Fi connection through ConnectivityManager; CheckNetwork only reports the result,
 * while CheckWifiAlert also shows a centered long toast when Wi-Fi is down.
 */
package com.quamemex.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.widget.Toast;

public class NetworkHelper {
	
	public static boolean CheckNetwork(Activity activity){		
		boolean flag=true;
		ConnectivityManager connectMgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);		
		NetworkInfo mWifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);		
		WifiManager wiFiManager=(WifiManager)activity.getSystemService(Context.WIFI_SERVICE);		
		// The result is false when there is no Wi-Fi NetworkInfo or it is not connected, and true
		// otherwise.
		if((wiFiManager.getWifiState()==WifiManager.WIFI_STATE_ENABLED) && (wiFiManager.getWifiState()==WifiManager.WIFI_STATE_ENABLING)
				|| mWifi==null || mWifi.isConnected() != true)
			flag=false;
		return flag;
	}
	
	public	static boolean CheckWifiAlert(Context context){
		boolean flag=true;
		ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Same connection test as CheckNetwork. Toast.makeText needs a thread with a Looper,
		// normally the UI thread.
		if(mWifi == null || mWifi.isConnected() != true){
			Toast toast = Toast.makeText(context, "请正确链接无线网络后继续验证！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			flag=false;
		}
		return flag;
	}
}
