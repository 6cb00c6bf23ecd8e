/*
 * Holds a payment result's status, result and memo strings, set once in the constructor; memo is
 * exposed only through toString.
 */
package com.dorrofen.sdk.mycard;

public class PayResult {

	private String resultStatus;
	private String result;

	private String memo;

	public PayResult(String resultStatus, String result, String memo) {
		this.resultStatus = resultStatus;
		this.result = result;
		this.memo = memo;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	/**
	 * @return the resultStatus
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * @return the result code
	 */
	public String getCode() {
		// getCode returns the result field, not the status.
		return result;
	}
}
