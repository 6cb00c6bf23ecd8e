// Stand-in for the AppsFlyer SDK's AFInAppEventType: names of the predefined in-app events.
package com.appsflyer;

public class AFInAppEventType {
    public static final String LOGIN = "af_login";
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
    public static final String TUTORIAL_COMPLETION = "af_tutorial_completion";
}
