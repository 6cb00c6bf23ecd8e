// Stand-in for Tencent Bugly's CrashReport. No crash service is contacted: each call is appended to
// calls (e.g. "initCrashReport appId=... debug=false") for tests.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CrashReport {
    public static final List<String> calls = new ArrayList<String>();

    public static void initCrashReport(Context context, String appId, boolean debug) {
        calls.add("initCrashReport appId=" + appId + " debug=" + debug);
    }
}
