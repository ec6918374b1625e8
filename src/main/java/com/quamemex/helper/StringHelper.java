/*
 * Static helpers for the UI and for display: a fast-tap guard, one-decimal price rounding, hex
 * SHA-256 digests, and removal of a zero fraction from counts. Only isFastDoubleClick keeps state,
 * in one shared last-tap time.
 */
package com.quamemex.helper;

import java.math.BigDecimal;
import java.security.MessageDigest;

public class StringHelper {
	
	// 毫秒数
	private static long lastClickTime; 
	/** 
	* 判断用户是否快速点击 
	* @return 
	*/ 
	public static boolean isFastDoubleClick() { 
		// Calls less than 800 ms apart return true; for example, taps at 1000 and 1500 ms are 500
		// ms apart. The time is stored on every call, so a steady run of quick taps keeps
		// returning true.
		boolean ret = false;
		long time = System.currentTimeMillis(); 
		long timeD = time - lastClickTime; 
		if ( 0< timeD && timeD < 800) {  
			ret = true;
		} 
		lastClickTime = time; 
		return ret;
	}
	
	//验证保留一位小数
	public static String getCastFloat1(String priceF){
		// Only the exact text "0" is returned unchanged. "3" becomes "3.0", and "2.35" rounds half
		// up to "2.4".
		if (priceF.equals("0")) {
			return "0";
		}else{
			double rF = new BigDecimal(priceF).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			return String.valueOf(rF);
		}
	}
	
	//验证保留一位小数
	public static String getCastFloat1(float priceF){
		if (priceF == 0) {
			return "0";
		}else{			
			// Rounded from the float's shortest decimal text, so 2.35f gives 2.4 as "2.35" does.
			double rF = new BigDecimal(String.valueOf(priceF)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			return String.valueOf(rF);
		}
	}
	
	//密码摘要：本地只存 SHA-256 的十六进制摘要，不存明文
	public static String sha256(String text){
		try{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
				// Each byte becomes two lowercase hex digits, so the result has 64 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	public static String cleanCount(float count){
		return cleanCount(String.valueOf(count));
	}
	
	/**
	 * A fraction of all zeros is dropped and any other fraction is kept as written: "3.0" gives
	 * "3", "2.50" stays "2.50", and null gives "0".
	 */
	public static String cleanCount(String count){
		String strCount = "0";
		if (count != null) {		
			String[] dishesNums =  count.split("\\.");
			if(dishesNums.length>1){
				if (Float.valueOf(dishesNums[1])>0) {
					strCount = dishesNums[0] + "." + dishesNums[1];
				}else{
					strCount = dishesNums[0];
				}
			}else{
				strCount = count;
			}
		}
		return strCount;
	}
}
