/*
 * Holds the latest payment outcome as shared static fields, overwritten by each setSuccess or
 * setError call.
 */
package com.dorrofen.sdk.googlepay;

public class PayStatus {

	/**
	 * 222:return pay success<br/>
	 * 223:return pay fail<br/>
	 */
	public static int statusCode;
	
	public static String message;
	
	public static void setSuccess(String msg){
		message = msg;
		statusCode = 222;
	}
	
	public static void setError(String msg){
		message = msg;
		statusCode = 223;
	}

}
