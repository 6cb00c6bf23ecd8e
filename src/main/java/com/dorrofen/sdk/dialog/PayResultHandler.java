/*
 * Reacts to payment result messages delivered through a Handler. It first dismisses any dialog
 * that PayController holds and logs the result string with the message code. Then, per code, it
 * clears the paying flag, dismisses the pay dialog and records a pay result in RatelGameSDK. For
 * codes 111, 112, 222 and 223, when order upload is enabled, it reports the order status once to
 * each configured report target in index order. RatelGameTool.isUploadingOrder is shared static
 * state that serves as the loop flag for those reports.
 */
package com.dorrofen.sdk.dialog;

import android.os.Handler;
import android.os.Message;

import com.dorrofen.sdk.storage.DataManager;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.RatelGameTool;
import com.dorrofen.sdk.minterface.SdkConfig;
import com.dorrofen.sdk.minterface.SdkLogger;
import com.dorrofen.sdk.mycard.OrderReader;

public class PayResultHandler implements Handler.Callback {
	@Override
	public boolean handleMessage(Message msg_pay_result) {
		if (PayController.getDialog() != null) {
			PayController.getDialog().dismiss();
		}
		// msg.obj must hold a String, or this cast throws before any result is recorded.
		String result = (String) msg_pay_result.obj;
		SdkLogger.logError(result + "," + msg_pay_result.what);
		// Raised before the switch, when there is a report target, so the report loops below start.
		// For 218, 219, 404 and unknown codes it is left as set here.
		RatelGameTool.isUploadingOrder = SdkConfig.getReportTargets().length > 0;
		switch (msg_pay_result.what) {
			case 111:
				SdkLogger.logDebug("MY_CARD_PAY_SUCCESS");
				DataManager.getSdkConfig().setPaying(false);
				RatelGameSDK.getPayDialog().dismiss();
				RatelGameSDK.setPayResult(1);
				// Example with three targets: reportOrderStatus runs for i = 0, 1 and 2, and the
				// flag is cleared once i reaches 3. With zero targets the flag was set false
				// above, so no report is made.
				if (RatelGameSDK.isUploadOrderStatus) {
					int i = 0;
					// Reports to target indexes 0 upward until the index reaches the target count.
					while (RatelGameTool.isUploadingOrder) {
						RatelGameSDK.getPayDialog().getClickListener().reportOrderStatus("1", i, 11);
						i++;
						if (i >= SdkConfig.getReportTargets().length) {
							RatelGameTool.isUploadingOrder = false;
						}
					}
				}
				break;
			case 112:
				SdkLogger.logError("MY_CARD_PAY_FAIL");
				DataManager.getSdkConfig().setPaying(false);
				RatelGameSDK.getPayDialog().dismiss();
				RatelGameSDK.setPayResult(2);
				// Same loop as the success case, but it reports status "2" instead of "1". The
				// third argument stays 11, as for code 111.
				if (RatelGameSDK.isUploadOrderStatus) {
					int j = 0;
					while (RatelGameTool.isUploadingOrder) {
						RatelGameSDK.getPayDialog().getClickListener().reportOrderStatus("2", j, 11);
						j++;
						if (j >= SdkConfig.getReportTargets().length) {
							RatelGameTool.isUploadingOrder = false;
						}
					}
				}
				break;
			case 218:
				SdkLogger.logError("PAY_SUCCESS");
				DataManager.getSdkConfig().setPaying(false);
				RatelGameSDK.getPayDialog().dismiss();
				RatelGameSDK.setPayResult(1);
				break;
			case 219:
				SdkLogger.logError("PAY_FAIL");
				DataManager.getSdkConfig().setPaying(false);
				RatelGameSDK.getPayDialog().dismiss();
				// Status "1000" with result code "6001" records 2, status "1000" with any other
				// code records 3, and any other status records 2.
				String gw_substatus = OrderReader.getStatus();
				if (gw_substatus.equals("1000")) {
					String gw_substatus_msg = OrderReader.getResult().getCode();
					if (gw_substatus_msg.equals("6001")) {
						RatelGameSDK.setPayResult(2);
					} else {
						RatelGameSDK.setPayResult(3);
					}
				} else {
					RatelGameSDK.setPayResult(2);
				}
				break;
			case 222:
				SdkLogger.logDebug("GOOGLE_PAY_SUCCESS");
				DataManager.getSdkConfig().setPaying(false);
				RatelGameSDK.getPayDialog().dismiss();
				RatelGameSDK.setPayResult(1);
				// Same reporting loop as for code 111, but the third argument is 6.
				if (RatelGameSDK.isUploadOrderStatus) {
					int i = 0;
					while (RatelGameTool.isUploadingOrder) {
						RatelGameSDK.getPayDialog().getClickListener().reportOrderStatus("1", i, 6);
						i++;
						if (i >= SdkConfig.getReportTargets().length) {
							RatelGameTool.isUploadingOrder = false;
						}
					}
				}
				break;
			case 223:
				SdkLogger.logError("GOOGLE_PAY_FAIL");
				DataManager.getSdkConfig().setPaying(false);
				RatelGameSDK.getPayDialog().dismiss();
				RatelGameSDK.setPayResult(2);
				if (RatelGameSDK.isUploadOrderStatus) {
					int j = 0;
					while (RatelGameTool.isUploadingOrder) {
						RatelGameSDK.getPayDialog().getClickListener().reportOrderStatus("2", j, 6);
						j++;
						if (j >= SdkConfig.getReportTargets().length) {
							RatelGameTool.isUploadingOrder = false;
						}
					}
				}
				break;
			// Only logs: the paying flag, the pay dialog and the pay result are left unchanged.
			case 404:
				SdkLogger.logError("NETWORK_ERROR");
				break;
		}
		// Returning false lets the Handler also run its own handleMessage for this message.
		return false;
	}

}
