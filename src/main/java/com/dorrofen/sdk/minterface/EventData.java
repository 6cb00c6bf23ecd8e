/*
 * Gathers the app, device, network, campaign-referrer and event values for one reported event and
 * turns them into JSON. Setters store values unchanged. toMap writes every field under a fixed
 * snake_case key, using "" for null strings and the raw long for the three timestamp fields.
 * toJson wraps that map in a JSONObject. copy, also reached through clone, makes a new instance
 * that carries the app and device context but none of the per-event fields, which are then set on
 * it. EventReportTask serializes each instance and reads getEventName to recognise the install
 * event.
 */
package com.dorrofen.sdk.minterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventData {
    private String appName;
    private String appPackageName;
    private String appId;
    private String appVersion;
    private String sdkVersion;
    private String mac;
    private String network;
    private String deviceModel;
    private String language;
    private String country;
    private String platform;
    private String osVersion;
    private String deviceBrand;
    private String deviceId;
    private String display;
    private String cpuAbi;
    private String serial;
    private String imei;
    private String androidId;
    /**
     * A primitive long with no null case, so an unset event time is sent as 0.
     */
    private long eventTime;
    private String eventName;
    private String utmSource;
    private String httpReferrer;
    private String utmMedium;
    private String utmTerm;
    private String utmContent;
    private String utmCampaign;
    private String gclid;
    private String advertiserId;
    private String fbAttrId;
    /**
     * Sent as one string under "extras". It is not parsed here, so JSON text stored in it arrives
     * as an escaped string value, not as a nested object.
     */
    private String extras;
    /**
     * These two timestamps work like eventTime: they default to 0 and are sent as JSON numbers,
     * not strings.
     */
    private long referrerClickTimestamp;
    private long installBeginTimestamp;
    /**
     * Setters accept null, which turns into "" only when the object is serialized.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }
    /**
     * Read by EventReportTask to decide whether a successful post was the "install" event. It
     * returns the raw field, so it gives null when unset, unlike the "" that toMap emits.
     */
    public String getEventName(){
        return eventName;
    }
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHttpReferrer(String httpReferrer) {
        this.httpReferrer = httpReferrer;
    }

    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public void setUtmMedium(String utmMedium) {
        this.utmMedium = utmMedium;
    }

    public void setUtmTerm(String utmTerm) {
        this.utmTerm = utmTerm;
    }

    public void setUtmContent(String utmContent) {
        this.utmContent = utmContent;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }
    public void setGclid(String gclid) {
        this.gclid = gclid;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }
    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }


    public void setReferrerClickTimestamp(long referrerClickTimestamp) {
        this.referrerClickTimestamp = referrerClickTimestamp;
    }

    public void setInstallBeginTimestamp(long installBeginTimestamp) {
        this.installBeginTimestamp = installBeginTimestamp;
    }

    public void setFbAttrId(String fbAttrId) {
        this.fbAttrId = fbAttrId;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    /**
     * Writes 33 keys, one per field. For an instance with nothing set, the result holds
     * "event_name":"", "event_time":0 and "" for every other string field.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("app_name", appName != null ? appName : "");
        map.put("app_id", appId != null ? appId : "");
        map.put("app_package_name",appPackageName != null?appPackageName:"");
        map.put("app_version", appVersion != null ? appVersion : "");
        map.put("sdk_version", sdkVersion != null ? sdkVersion : "");
        map.put("mac", mac != null ? mac : "");
        map.put("network", network != null ? network : "");
        map.put("device_model", deviceModel != null ? deviceModel : "");
        map.put("language", language != null ? language : "");
        map.put("country", country != null ? country : "");
        map.put("platform", platform != null ? platform : "");
        map.put("device_brand", deviceBrand != null ? deviceBrand : "");
        map.put("os_version", osVersion != null ? osVersion : "");
        map.put("device_id", deviceId != null ? deviceId : "");
        map.put("display", display != null ? display : "");
        map.put("cpu_abi", cpuAbi != null ? cpuAbi : "");
        map.put("serial", serial != null ? serial : "");
        map.put("imei",imei != null?imei:"");
        map.put("android_id",androidId != null?androidId:"");
        // Autoboxed to Long, so the JSON carries a number, not a quoted string.
        map.put("event_time", eventTime);
        map.put("event_name", eventName != null ? eventName : "");
        map.put("http_referrer", httpReferrer != null ? httpReferrer : "");
        map.put("utm_source", utmSource != null ? utmSource : "");
        map.put("utm_medium", utmMedium != null ? utmMedium : "");
        map.put("utm_term", utmTerm != null ? utmTerm : "");
        map.put("utm_content", utmContent != null ? utmContent : "");
        map.put("utm_campaign",utmCampaign != null?utmCampaign:"");
        map.put("gclid",gclid != null?gclid:"");
        map.put("advertiser_id",advertiserId != null?advertiserId:"");
        map.put("fb_attr_id",fbAttrId != null?fbAttrId:"");
        map.put("extras",extras != null?extras:"");
        map.put("referrer_click_timestamp",referrerClickTimestamp);
        map.put("install_begin_timestamp",installBeginTimestamp);
        return map;
    }

    public String toJson() {
        Map<String, Object> map = toMap();
        // Values are only Strings and Longs, so the output has no nested objects.
        return new JSONObject(map).toString();
    }
    /**
     * Delegates to copy instead of super.clone. It therefore never throws
     * CloneNotSupportedException, even though the class does not implement Cloneable, and it
     * returns the same partial copy rather than a full duplicate.
     */
    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
    /**
     * Copies only the app, device, network, identifier and install-referrer timestamp fields.
     * eventName, eventTime, httpReferrer, the UTM fields, gclid and extras stay null or 0 on the
     * copy and serialize as "" and 0 unless set afterwards.
     */
    public EventData copy() {
        // Every field is either an immutable String or a primitive, so sharing references with the
        // source cannot let changes to one object show up in the other.
        EventData data = new EventData();
        data.setAppName(this.appName);
        data.setAppPackageName(this.appPackageName);
        data.setAppId(this.appId);
        data.setAppVersion(this.appVersion);
        data.setCpuAbi(this.cpuAbi);
        data.setDeviceBrand(this.deviceBrand);
        data.setDeviceId(this.deviceId);
        data.setDeviceModel(this.deviceModel);
        data.setDisplay(this.display);
        data.setMac(this.mac);
        data.setNetwork(this.network);
        data.setImei(this.imei);
        data.setAndroidId(this.androidId);
        data.setSerial(this.serial);
        data.setOsVersion(this.osVersion);
        data.setLanguage(this.language);
        data.setCountry(this.country);
        data.setSdkVersion(this.sdkVersion);
        data.setPlatform(this.platform);
        data.setAdvertiserId(this.advertiserId);
        data.setFbAttrId(this.fbAttrId);
        data.setReferrerClickTimestamp(this.referrerClickTimestamp);
        data.setInstallBeginTimestamp(this.installBeginTimestamp);
        return data;
    }
}
