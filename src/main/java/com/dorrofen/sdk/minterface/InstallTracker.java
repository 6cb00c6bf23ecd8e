/*
 * Gathers install-attribution data at startup from several sources and combines it with device
 * details into per-event records. start must run first: it stores the context, checks for a first
 * launch, and loads a saved advertising ID or fetches one in the background. It then connects to
 * the Play install referrer service, queries the Facebook app's attribution provider and, unless
 * attribution is disabled, registers an AppsFlyer conversion listener. The referrer callback and
 * the ad-ID task fill instance fields later, so createReportData copies whatever has arrived by
 * the time it is called. AppsFlyer conversion data goes its own way, into an AttributionData
 * object handed to InstallInfoReportTask. showWelcomeBanner is a separate UI helper that slides a
 * message in at the top of an activity and fades it out.
 */
package com.dorrofen.sdk.minterface;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dorrofen.sdk.util.AdIdProvider;
import com.dorrofen.sdk.util.DeviceInfo;
import com.dorrofen.sdk.util.NetworkUtil;
import com.dorrofen.sdk.lib.R;

import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

public class InstallTracker {
    private Context context;
    private boolean firstStart;
    private String adId;
    private String utmSource;
    private String utmMedium;
    private String utmTerm;
    private String utmContent;
    private String utmCampaign;
    /**
     * Both timestamps are in seconds, as ReferrerDetails returns them, and stay 0 until the
     * referrer callback succeeds.
     */
    private long referrerClickTimestamp;
    private long installBeginTimestamp;
    private String fbAttributionId;
    /**
     * Raw Play referrer string; createReportData copies the UTM and gclid fields only while this
     * is non-empty.
     */
    private String referrer;
    private String gclid;

    private InstallReferrerClient referrerClient;
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
     * tracker and posts back onto that thread.
     */
    private Handler handler = new Handler();

    /**
     * Later calls to createReportData depend on the fields set here and in the callbacks started
     * here, so this must be called once before any event is reported.
     */
    public void start(Context context) {
        this.context = context;
        //首次启动
        firstStart = RatelGameTool.isFirstStart(context);
        SdkLogger.logInfo("isFirstStart:" + firstStart);
        //启动时获取广告id
        adId = RatelGameTool.getSavedAdId(context);
        // A saved ID is reused; otherwise adId stays null until AdIdLoadTask's onPostExecute
        // assigns it.
        if (TextUtils.isEmpty(adId)) {
            new AdIdLoadTask().execute();
        }
        //googleplay参数
        connectInstallReferrer(context);
        //FB参数
        String fbAttrId = queryFacebookAttributionId(context.getContentResolver());
        // A null result leaves any earlier value in place.
        if (fbAttrId != null) {
            fbAttributionId = fbAttrId;
        }
        //AppsFlyer参数
        if (RatelGameTool.isAttributionDisabled(context) == false) {
            registerAppsFlyerListener();
        }
    }

    private void registerAppsFlyerListener() {
        AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Each key is read straight from the map, so a key AppsFlyer does not send leaves
                // that field null.
                final AttributionData attributionData = new AttributionData();

                String af_status = conversionData.get("af_status");
                String is_fb = conversionData.get("is_fb");
                String media_source = conversionData.get("media_source");
                String agency = conversionData.get("agency");
                String campaign = conversionData.get("campaign");
                String campaign_id = conversionData.get("campaign_id");
                String adgroup = conversionData.get("adgroup");
                String adgroup_id = conversionData.get("adgroup_id");
                String adset = conversionData.get("adset");
                String adset_id = conversionData.get("adset_id");
                String ad_id = conversionData.get("ad_id");
                String af_siteid = conversionData.get("af_siteid");

                attributionData.setAfStatus(af_status);
                attributionData.setIsFb(is_fb);
                attributionData.setMediaSource(media_source);
                attributionData.setAgency(agency);
                attributionData.setCampaign(campaign);
                attributionData.setCampaignId(campaign_id);
                attributionData.setAdgroup(adgroup);
                attributionData.setAdgroupId(adgroup_id);
                attributionData.setAdset(adset);
                attributionData.setAdsetId(adset_id);
                attributionData.setAdId(ad_id);
                attributionData.setAfSiteid(af_siteid);
                attributionData.setDeviceId(DeviceInfo.getDeviceId(context));

                // Posting through the handler makes the AsyncTask start on the handler's thread
                // instead of the thread that delivers the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        new InstallInfoReportTask().execute(attributionData);
                    }
                });
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                SdkLogger.logError("error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        });
    }

    /**
     * The callback fills the referrer fields asynchronously; until it runs, reports carry the
     * default zero timestamps and no UTM data.
     */
    private void connectInstallReferrer(final Context context) {
        referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                SdkLogger.logDebug("responseCode:" + responseCode);
                switch (responseCode) {
                    // Details are read only for OK; every other code falls through to closing the
                    // connection.
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrer = response.getInstallReferrer();
                            SdkLogger.logDebug("referrer:" + referrer);
                            SdkLogger.logDebug("responseCode:" + responseCode);
                            long clickTime = response.getReferrerClickTimestampSeconds();
                            SdkLogger.logDebug("seconds:" + clickTime);
                            long timestampSeconds = response.getInstallBeginTimestampSeconds();
                            SdkLogger.logDebug("timestampSeconds:" + timestampSeconds);
                            // Qualified because the local variable named referrer hides the field.
                            InstallTracker.this.referrer = referrer;
                            referrerClickTimestamp = clickTime;
                            installBeginTimestamp = timestampSeconds;

                            // The referrer is URL-decoded before it is parsed, so an encoded value
                            // such as utm_source%3Dgoogle%26gclid%3Dabc becomes
                            // utm_source=google&gclid=abc. Any exception here, such as a failed
                            // cast, is caught. The raw referrer and the timestamps are already
                            // stored by then, but the UTM fields may be left unset.
                            Map<String, Object> referrerMap = DeviceInfo.parseQuery(URLDecoder.decode(referrer, "UTF-8"));
                            utmSource = (String) referrerMap.get("utm_source");
                            utmMedium = (String) referrerMap.get("utm_medium");
                            utmTerm = (String) referrerMap.get("utm_term");
                            utmContent = (String) referrerMap.get("utm_content");
                            utmCampaign = (String) referrerMap.get("utm_campaign");
                            gclid = (String) referrerMap.get("gclid");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                // The connection is closed after every response code, because a single read is
                // enough. The client is then nulled so the tracker keeps no reference to it.
                try {
                    referrerClient.endConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                referrerClient = null;
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                referrerClient = null;
            }
        });
    }

    /**
     * Does nothing unless the context is an Activity. The view starts 54dp above the top of the
     * content frame and slides to 20dp below it over 800 ms while fading in. It stays for 2000 ms,
     * fades out over 400 ms, and is then removed.
     */
    public void showWelcomeBanner(final Context context, String account) {
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            // For example, at a density of 2 the view slides from a top margin of -108 px to 40
            // px.
            int startY = -DeviceInfo.dpToPx(context, 54.0F);
            int endY = DeviceInfo.dpToPx(context, 20.0F);
            final View welcomeView = LayoutInflater.from(context).inflate(R.layout.gasdk_view_welcome_user, null);
            TextView tvMsg = welcomeView.findViewById(R.id.tv_msg);
            String type = context.getResources().getString(R.string.user_type_account);
            tvMsg.setText(context.getResources().getString(R.string.user_login_tip, type, account));
            final FrameLayout container = activity.findViewById(android.R.id.content);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = startY;
            container.addView(welcomeView, layoutParams);

            ValueAnimator animator = ValueAnimator.ofInt(startY, endY).setDuration(800);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The value is an Integer because the animator was created with ofInt.
                    Integer value = (Integer) animation.getAnimatedValue();
                    FrameLayout.LayoutParams lp =
                            (FrameLayout.LayoutParams) welcomeView.getLayoutParams();
                    lp.topMargin = value;
                    // 透明度动画
                    float fraction = animation.getAnimatedFraction();
                    // The fraction runs from 0 to 1 over the slide, so opacity rises in step with
                    // the position.
                    welcomeView.setAlpha(fraction);
                    welcomeView.setLayoutParams(lp);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ObjectAnimator objAnim = ObjectAnimator.ofFloat(welcomeView, "alpha", 1.0f, 0.0f);
                    objAnim.setDuration(400);
                    objAnim.setStartDelay(2000);
                    objAnim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            welcomeView.setVisibility(View.GONE);
                            // The view is removed once the fade ends, so repeated calls do not
                            // leave old banners in the content frame.
                            container.removeView(welcomeView);
                        }
                    });
                    objAnim.start();
                }
            });
            animator.start();
        }
    }

    /**
     * Fetches the advertising ID off the main thread and hands it back on onPostExecute.
     */
    private class AdIdLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            AdIdProvider.AdIdResult idResult = null;
            try {
                // Any exception from the fetch is logged and gives a null result.
                idResult = AdIdProvider.fetch(context);
            } catch (Exception e) {
                SdkLogger.logDebug(e.getLocalizedMessage());
            }
            if (idResult != null) {
                result = idResult.getId();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            SdkLogger.logDebug("result:" + result);
            // adId is overwritten even with null, but only a non-empty ID is saved for the next
            // launch.
            adId = result;
            if (!TextUtils.isEmpty(adId)) {
                RatelGameTool.saveAdId(context, adId);
            }
        }
    }

    /**
     * Returns the first row's "aid" column from the Facebook attribution provider. It returns null
     * when there is no provider (null cursor), when the cursor is empty, or when reading fails.
     */
    public String queryFacebookAttributionId(ContentResolver contentResolver) {
        String AttributionIdColumnName = "aid";
        String FacebookAttributionIdUri = "content://com.facebook.katana.provider.AttributionIdProvider";
        String[] projection = {AttributionIdColumnName};
        Cursor cursor = contentResolver.query(Uri.parse(FacebookAttributionIdUri), projection, null, null, null);
        String attributionId = null;

        if (cursor == null) {
            return null;
        } else {

            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }

                // If the column is absent, getColumnIndex returns -1 and getString throws; the
                // catch then logs a warning and the method returns null.
                attributionId = cursor.getString(cursor.getColumnIndex(AttributionIdColumnName));
                return attributionId;
            } catch (Exception e) {
                AFLogger.afWarnLog("Could not collect cursor attribution" + e);
            } finally {
                // The finally block closes the cursor on every path, including the early return
                // for an empty cursor.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return attributionId;
    }

    /**
     * Holds the first record built, so device details are gathered only once and later events copy
     * it.
     */
    private volatile EventData cachedData;


    /**
     * Fills the fields that do not change from event to event: app, build, hardware identifiers,
     * screen size, locale and attribution IDs.
     */
    private EventData buildBaseData() {
        EventData reportData = new EventData();
        reportData.setAppName(DeviceInfo.getAppName(context));
        reportData.setAppPackageName(DeviceInfo.getPackageName(context));
        reportData.setAppVersion(DeviceInfo.getVersionName(context));
        //Build
        reportData.setCpuAbi(Build.CPU_ABI);
        reportData.setDeviceBrand(Build.BRAND);
        reportData.setDeviceId(DeviceInfo.getDeviceId(context));
        reportData.setDeviceModel(Build.MODEL);
        // The shorter screen side comes first, so the string reads the same in portrait and
        // landscape.
        reportData.setDisplay(DeviceInfo.getMinScreenSide(context) + "x" + DeviceInfo.getMaxScreenSide(context));
        reportData.setMac(NetworkUtil.getMacAddress(context));
        reportData.setImei(DeviceInfo.getImei(context));
        reportData.setAndroidId(DeviceInfo.getAndroidId(context));
        reportData.setSerial(DeviceInfo.getSerialNo());
        reportData.setOsVersion(Build.VERSION.RELEASE);
        Locale locale = context.getResources().getConfiguration().locale;
        reportData.setLanguage(locale.getLanguage());
        reportData.setCountry(locale.getCountry());

        reportData.setSdkVersion("1.0");
        reportData.setPlatform("android");
        reportData.setAdvertiserId(adId);
        reportData.setFbAttrId(fbAttributionId);
        reportData.setInstallBeginTimestamp(installBeginTimestamp);
        reportData.setReferrerClickTimestamp(referrerClickTimestamp);
        return reportData;
    }


    /**
     * The first call builds the base record and caches it. Later calls work on a copy, so
     * per-event values do not overwrite the cache. The advertiser ID and timestamps are set again
     * each time because the async callbacks may fill them after the cache was built.
     */
    public EventData createReportData(Context context, String appId, String eventName) {
        EventData reportData;
        if (cachedData == null) {
            reportData = buildBaseData();
            reportData.setAdvertiserId(adId);
            cachedData = reportData;
        } else {
            reportData = cachedData.copy();
            reportData.setAdvertiserId(adId);
        }
        reportData.setInstallBeginTimestamp(installBeginTimestamp);
        reportData.setReferrerClickTimestamp(referrerClickTimestamp);
        reportData.setAppId(appId);
        reportData.setEventTime(System.currentTimeMillis());
        reportData.setEventName(eventName);
        reportData.setNetwork(NetworkUtil.getNetworkType(context));
        // Referrer fields are added only once the Play referrer has arrived; before that they keep
        // whatever the base record or the copy holds.
        if (!TextUtils.isEmpty(referrer)) {
            reportData.setHttpReferrer(referrer);
            reportData.setUtmSource(utmSource);
            reportData.setUtmMedium(utmMedium);
            reportData.setUtmTerm(utmTerm);
            reportData.setUtmContent(utmContent);
            reportData.setUtmCampaign(utmCampaign);
            reportData.setGclid(gclid);
        }
        return reportData;
    }

    public boolean getFirstStart() {
        return firstStart;
    }
}
