/*
 * Uploads AttributionData to the install_data endpoint off the main thread. If SdkConfig has no
 * event URL yet, it first calls RatelGameTool.reloadDownloadAddress, then checks again and only
 * logs if the URL is still empty. Each item is serialized, logged, encoded with PayloadEncoder and
 * the configured key, and posted as the data query parameter. A non-empty response marks the
 * install data as uploaded. An exception for one item is printed and the loop goes on.
 */
package com.dorrofen.sdk.minterface;

import android.os.AsyncTask;
import android.text.TextUtils;

public class InstallInfoReportTask  extends AsyncTask<AttributionData, Void, Void> {
    @Override
    protected Void doInBackground(AttributionData... attributionDatas) {
        return uploadInstallInfo(attributionDatas);
    }
    protected Void uploadInstallInfo(AttributionData... params) {
        String postBody = null;
        // Conversion data can come before the config: load it first (a running load is waited for)
        if(TextUtils.isEmpty(SdkConfig.getEventUrl())){
            RatelGameTool.reloadDownloadAddress();
        }
        // The URL is read again after the reload, so it is used only if that load filled it in.
        if(TextUtils.isEmpty(SdkConfig.getEventUrl())){
            SdkLogger.logInfo("getEventURLstr is null");
        }else {
            String infoUrlString = SdkConfig.getEventUrl() + "install_data";
            for (int i = 0; i < params.length; i++) {
                try {
                    AttributionData info = params[i];
                    String uploadEventData = info.toJson();
                    SdkLogger.logInfo("uploadEventData:" + uploadEventData);
                    String data = new PayloadEncoder().encode(uploadEventData, SdkConfig.getEncryptKey());
                    String url = infoUrlString + "?appId=" + SdkConfig.getAppId() + "&data=" + data;
                    postBody = RatelGameTool.postRequest(url);
                    SdkLogger.logInfo("InstallInfoReportTask post result:" + postBody);
                    // Set as soon as any one item gets a non-empty response, even if other items
                    // in the same batch fail.
                    if (!TextUtils.isEmpty(postBody)) {
                        // Remember that the install attribution data has been uploaded
                        RatelGameTool.setInstallDataUploaded(RatelGameSDK.getContext(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
