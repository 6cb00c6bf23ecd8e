/*
 * Holds install-attribution values as plain strings and turns them into JSON for upload. Each
 * setter only stores its value. toMap writes all thirteen fields under fixed snake_case keys and
 * puts "" in place of null, so every key is present even when nothing was set. toJson wraps that
 * map in an org.json JSONObject. InstallInfoReportTask calls toJson on each instance before
 * encoding and posting it.
 */
package com.dorrofen.sdk.minterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AttributionData {
    private String deviceId;
    private String afStatus;
    private String isFb;
    private String mediaSource;
    private String agency;
    private String campaign;
    private String campaignId;
    private String adgroup;
    private String adgroupId;
    private String adset;
    private String adsetId;
    private String adId;
    private String afSiteid;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAfStatus(String afStatus) {
        this.afStatus = afStatus;
    }

    public void setIsFb(String isFb) {
        this.isFb = isFb;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setAdgroup(String adgroup) {
        this.adgroup = adgroup;
    }

    public void setAdgroupId(String adgroupId) {
        this.adgroupId = adgroupId;
    }

    public void setAdset(String adset) {
        this.adset = adset;
    }

    public void setAdsetId(String adsetId) {
        this.adsetId = adsetId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAfSiteid(String afSiteid) {
        this.afSiteid = afSiteid;
    }

    /**
     * A new HashMap is built on each call, so later setter calls never change a map already
     * returned. A field that was never set, such as agency, comes out as "agency":"" instead of
     * being left out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("device_id",deviceId!= null?deviceId:"");
        map.put("af_status",afStatus!= null?afStatus:"");
        map.put("is_fb",isFb!= null?isFb:"");
        map.put("media_source",mediaSource!= null?mediaSource:"");
        map.put("agency",agency!= null?agency:"");
        map.put("campaign",campaign!= null?campaign:"");
        map.put("campaign_id",campaignId != null ? campaignId: "");
        map.put("adgroup",adgroup != null ? adgroup: "");
        map.put("adgroup_id",adgroupId != null ? adgroupId: "");
        map.put("adset",adset != null ? adset: "");
        map.put("adset_id",adsetId != null ? adsetId: "");
        map.put("ad_id",adId != null ? adId: "");
        map.put("af_siteid",afSiteid != null ? afSiteid: "");

        return map;
    }

    public String toJson() {
        Map<String, Object> map = toMap();
        // Every value is a String, so the result is a flat object such as
        // {"ad_id":"42","campaign":"",...}. Its key order follows the HashMap and is not fixed.
        return new JSONObject(map).toString();
    }
}
