package com.dorrofen.sdk.mycard;

public class PayResult {

	private String resultStatus;
	private String result;

	private String memo;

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
}
