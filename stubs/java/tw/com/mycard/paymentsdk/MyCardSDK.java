// Stand-in for the MyCard payment SDK's MyCardSDK. No MyCard payment happens: the payment page
// answers "not paid" unless a test sets testPaid. As after startActivityForResult, the activity
// gets the page's result (request code 9999, JSON under Config.PaySDK_Result) through its own
// onActivityResult on the main looper. Every started auth code is kept in started.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {
    public static final int REQUEST_CODE = 9999;
    /** Test switch: true makes the payment page report the payment as done. */
    public static boolean testPaid;
    public static final List<String> started = new ArrayList<String>();

    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    public void StartPayActivityForResult(boolean testMode, String authCode) {
        started.add(authCode);
        final Intent data = new Intent();
        try {
            JSONObject result = new JSONObject().put("returnCode", 1).put("authCode", authCode);
            if (testPaid) {
                result.put("payResult", 3).put("returnMsg", "paid");
            } else {
                result.put("payResult", 0).put("returnMsg", "payment not completed");
            }
            data.putExtra(Config.PaySDK_Result, result.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    method.setAccessible(true);
                    method.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
            }
        });
    }
}
