// Stand-in for the MyCard payment SDK's PSDKApplication, the Application class the SDK expects the
// app to use. The stand-in SDK needs no application-wide setup, so it adds nothing to Application.
package tw.com.mycard.sdk.libs;

import android.app.Application;

public class PSDKApplication extends Application {
}
