/*
 * Forms the game-facing channel layer. The game calls the TALTEVEL methods: init is forwarded to
 * onInit, while login, logout, exit and pay are left to each channel. The three role calls first
 * copy the reported role into the static User holder and then call the createRole, enterGame or
 * updatelevel hook, so a channel's hook can read the role from User. The lifecycle methods and the
 * user center do nothing unless a channel overrides them.
 */
package com.taltevel.helper.base;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.helper.Listener;
import com.taltevel.helper.modle.CreateRoleParams;
import com.taltevel.helper.modle.EnterGameParams;
import com.taltevel.helper.modle.InitParams;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.modle.RoleUpdateParams;
import com.taltevel.helper.utils.User;

/**
 * The game-facing channel API. A channel implements the abstract calls; the role calls keep the
 * reported role in User and then hand on to createRole/enterGame/updatelevel.
 */
public abstract class BaseInterface {

    /**
     * Hands its three arguments unchanged to the channel's onInit.
     */
    public void TALTEVELInit(Activity activity, InitParams params, Listener.InitListener listener) {
        onInit(activity, params, listener);
    }

    protected abstract void onInit(Activity activity, InitParams params, Listener.InitListener listener);

    public abstract void TALTEVELLogin(Activity activity, LoginParams params, Listener.LoginListener listener);

    public abstract void TALTEVELLogout(Activity activity, String logoutParams, Listener.LogoutListener listener);

    public abstract void TALTEVELExit(Activity activity, Listener.ExitListener listener);

    public abstract void TALTEVELPay(Activity activity, PayParams params, Listener.PayListener listener);

    public void TALTEVELUserCenter(Activity activity, String userCenterParams) {
    }

    /**
     * Copies ids, name, balance and union into User before the createRole hook runs; level and VIP
     * keep whatever the last call stored.
     */
    public void TALTEVELCreateRole(CreateRoleParams params) {
        User.userId = params.userId;
        User.serverId = params.serverId;
        User.roleId = params.roleId;
        User.roleName = params.roleName;
        User.roleBalance = params.roleBalance;
        User.roleUnion = params.roleUnion;
        createRole();
    }

    /**
     * Sets level and VIP but not union, so User.roleUnion keeps the value from the last create or
     * update call.
     */
    public void TALTEVELEnterGame(EnterGameParams params) {
        User.userId = params.userId;
        User.serverId = params.serverId;
        User.roleId = params.roleId;
        User.roleName = params.roleName;
        User.roleLevel = params.roleLevel;
        User.roleBalance = params.roleBalance;
        User.roleVip = params.roleVip;
        enterGame();
    }

    /**
     * Updates only role fields: userId, serverId and balance keep the values from the last create
     * or enter call.
     */
    public void TALTEVELUpdateLevel(RoleUpdateParams params) {
        User.roleId = params.roleId;
        User.roleName = params.roleName;
        User.roleLevel = params.roleLevel;
        User.roleVip = params.roleVip;
        User.roleUnion = params.roleUnion;
        updatelevel();
    }

    public void createRole() {
    }

    protected void enterGame() {
    }

    protected void updatelevel() {
    }

    /**
     * The login was refused after the SDK had signed in: no channel user is logged in.
     */
    public void notifyLoginFailed(String reason) {
        // Once cleared, the id is set again only by a Helper.LoginAuth reply whose ret_status is
        // 1.
        User.channelUserId = null;
    }

    public void onCreate(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
