/*
 * Posts EventData instances to the configured event endpoint on an AsyncTask background thread.
 * doInBackground passes all its arguments to reportEvents. When SdkConfig supplies an event URL,
 * each event is serialized to JSON, encoded with PayloadEncoder and the configured key, and sent
 * as the data query parameter through RatelGameTool.postRequest. A non-empty response for an event
 * named "install" clears the pending-install flag. An exception for one event is printed and the
 * loop goes on to the next.
 */
package com.dorrofen.sdk.minterface;

import android.os.AsyncTask;
import android.text.TextUtils;

public class EventReportTask  extends AsyncTask<EventData, Void, Void>{
    @Override
    protected Void doInBackground(EventData... eventDatas) {
        return reportEvents(eventDatas);
    }
    protected Void reportEvents(EventData... params){
        String postBody = null;
        // When there is no event URL nothing is sent and no flag changes, so a pending install
        // stays pending for a later attempt.
        if(TextUtils.isEmpty(SdkConfig.getEventUrl())){
            SdkLogger.logInfo("getEventURLstr is null");
        }else{
            String eventUrlString = SdkConfig.getEventUrl()+"up_install_event_log";
            for (int i = 0;i < params.length;i++) {
                try {
                    EventData eventData = params[i];
                    String uploadEventData = eventData.toJson();
                    String data = new PayloadEncoder().encode(uploadEventData,SdkConfig.getEncryptKey());
                    String url = eventUrlString + "?appId=" + SdkConfig.getAppId() + "&data=" + data;
                    postBody = RatelGameTool.postRequest(url);
                    SdkLogger.logInfo("EventReportTask post result:" + postBody);
                    // Any non-empty response body counts as delivered; its content is not checked.
                    if(!TextUtils.isEmpty(postBody) && "install".equals(eventData.getEventName())) {
                        SdkLogger.logInfo("EventReportTask post install result success.");
                        // The install event has been delivered, so it no longer needs reporting
                        RatelGameTool.setInstallEventPending(RatelGameSDK.getContext(), false);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }
}
