package com.dorrofen.sdk.floatview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.RatelGameSDK;

/**
 * The floating user-center button over the game's activity. It is shown on resume while a user is
 * logged in and taken away on pause; a tap opens the user center.
 */
public class RatelGameFloat {
    private static RatelGameFloat instance;
    /**
     * When raised, the next show builds the button afresh instead of reusing the old one.
     */
    private boolean rebuildView;
    /**
     * While raised the button stays hidden.
     */
    private boolean logout;
    private ImageView floatView;

    public static synchronized RatelGameFloat Instance() {
        if (instance == null) {
            instance = new RatelGameFloat();
        }
        return instance;
    }

    public void setRebuildView(boolean rebuildView) {
        this.rebuildView = rebuildView;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    public void onResume() {
        Activity activity = RatelGameSDK.getActivity();
        if (activity == null || logout || !RatelGameSDK.isLogin()) {
            return;
        }
        if (floatView == null || rebuildView) {
            removeView();
            floatView = new ImageView(activity);
            floatView.setImageResource(R.drawable.gasdk_float_1);
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RatelGameSDK.userCenter();
                }
            });
            rebuildView = false;
        }
        if (floatView.getParent() == null) {
            FrameLayout content = activity.findViewById(android.R.id.content);
            content.addView(floatView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
    }

    public void onPause() {
        removeView();
    }

    private void removeView() {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
    }
}
