package com.cyrito;

import android.app.Application;
import android.graphics.Typeface;
import android.os.StrictMode;

//自定义的全局变量类
public class AppConfig extends Application{
	/**
	 * Process-wide values shared by all screens; the defaults below apply until a setter runs.
	 */
	private String  serverIp = "";
	private int     serverPort = 0;
	private int     waiterId = 0;
	private String  pCode = "098";
	/**
	 * Null until setTypeface is called.
	 */
	private Typeface face;

	@Override
	public void onCreate() {
		super.onCreate();
		// The screens call the server through TcpClient on the UI thread; since SDK 11 that
		// needs the thread policy to permit network access.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitNetwork().build());
	}
	
	public String getServerIp() {
		return serverIp;
	}
	public void setServerIp(String ip) {
		serverIp = ip;
	}
	public int getServerPort() {
		return serverPort;
	}
	public void setServerPort(int port) {
		serverPort = port;
	}	
	public int getWaiterId() {
		return waiterId;
	}
	public void setWaiterId(int wId) {
		waiterId = wId;
	}
	public String getPCode() {
		return pCode;
	}
	public void setPCode(String code) {
		pCode = code;
	}
	
	// 设置字体
	public void setTypeface(Typeface f) {
		face = f;
	}
	public Typeface getTypeface() {
		return face;
	}
}
