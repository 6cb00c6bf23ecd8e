/*
 * Holds one global payment status; setting a message also sets code to 223.
 */
package com.dorrofen.sdk.dialog2;

public class PayStatus {

	public static int code;
	public static String message;

	public static void setMessage(String message) {
		PayStatus.message = message;
		code = 223;
	}
}
