/*
 * Adapts the base plugin interface to the channel platform: each override hands its call to the
 * PlatformState singleton, along with the activity and the caller's listener where the call has
 * them. Init, login, logout, exit and pay go straight to the platform without calling the base
 * method. The role, game-entry, level, user-center, lifecycle and activity-result hooks call super
 * first, log, and then forward. One instance is created lazily through a nested holder class.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.base.BaseInterface;
import com.taltevel.helper.modle.InitParams;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

public class PluginInterface extends BaseInterface {
    /**
     * The holder class is initialized on the first call, so the instance is built once under the
     * JVM's class-initialization lock, with no explicit synchronization.
     */
    public static final PluginInterface getInstance() {
        return PluginInterfaceHolder.INSTANCE;
    }

    @Override
    protected void onInit(Activity activity, InitParams params, final Listener.InitListener listener) {
        // Only the activity and listener reach the platform; the InitParams argument is not passed
        // on.
        PlatformState.getInstance().init(activity,listener);
    }

    @Override
    public void TALTEVELLogin(Activity activity, LoginParams params, final Listener.LoginListener listener) {
        // As with init, the LoginParams argument is dropped and only the activity and listener are
        // forwarded.
        PlatformState.getInstance().login(activity,listener);
    }

    @Override
    public void TALTEVELLogout(Activity activity, String logoutParams, final Listener.LogoutListener listener) {
        // The logout string is not forwarded; the platform receives only the activity and
        // listener.
        PlatformState.getInstance().logout(activity,listener);
    }

    @Override
    public void TALTEVELExit(Activity activity, final Listener.ExitListener listener) {
        PlatformState.getInstance().exit(activity, listener);
    }

    @Override
    public void createRole() {
        super.createRole();
        Logger.d("lk createRole...");
        PlatformState.getInstance().createRole();
    }

    @Override
    protected void enterGame() {
        // The base enterGame runs before the User fields are logged. The log therefore shows the
        // static role data as it stands just before the platform is told the player entered.
        super.enterGame();
        Logger.d("lk enterGame...");

        Logger.d("userId : "+ User.userId);
        Logger.d("serverId : "+ User.serverId);
        Logger.d("roleId : "+ User.roleId);
        Logger.d("roleName : "+ User.roleName);
        Logger.d("roleLevel : "+ User.roleLevel);
        Logger.d("roleVip : "+ User.roleVip);
        Logger.d("roleUnion : "+ User.roleUnion);
        Logger.d("roleBalance : "+ User.roleBalance);

        PlatformState.getInstance().enterGame();
    }

    @Override
    protected void updatelevel() {
        super.updatelevel();
        Logger.d("lk updatelevel...");
        PlatformState.getInstance().updatelevel();
    }

    @Override
    public void TALTEVELUserCenter(Activity activity, String userCenterParams) {
        super.TALTEVELUserCenter(activity, userCenterParams);
        Logger.d("lk TALTEVELUserCenter...");
        PlatformState.getInstance().userCenter();
    }

    @Override
    public void TALTEVELPay(Activity activity, PayParams params, final Listener.PayListener listener) {
        // Pay is the only forwarded call that passes the caller's parameter object through
        // unchanged.
        PlatformState.getInstance().payWithJava(activity,params,listener);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        Logger.d("lk onCreate...");
        PlatformState.getInstance().onCreate(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        Logger.d("lk onPause...");
        // Unlike onResume and onDestroy, the pause hook gives the platform no activity.
        PlatformState.getInstance().onPause();
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        Logger.d("lk onResume...");
        PlatformState.getInstance().onResume(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        Logger.d("lk onDestroy...");
        PlatformState.getInstance().onDestroy(activity);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("lk onActivityResult...");
        // The request and result codes and the Intent reach the platform after the base class has
        // seen them.
        PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static nested holder whose only job is to defer creating INSTANCE until getInstance first
     * touches it.
     */
    private static final class PluginInterfaceHolder {
        private static final PluginInterface INSTANCE = new PluginInterface();
    }

}
