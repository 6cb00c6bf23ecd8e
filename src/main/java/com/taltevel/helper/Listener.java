/*
 * Groups the callback interfaces through which init, login, payment and logout outcomes reach the
 * game, with one method per outcome and a reason string for each failure.
 */
package com.taltevel.helper;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;

/**
 * Callbacks through which the channel reports results to the game.
 */
public class Listener {

    /**
     * Besides the init result, this listener also receives account switch outcomes and a logout
     * notice.
     */
    public interface InitListener {
        void onInitSuccess(InitInfo init);

        void onInitFailed(String reason);

        void onSwitchAccountSuccess(AuthInfo authInfo);

        void onSwitchAccountFailed(String reason);

        void onLogoutSuccess();
    }

    public interface LoginListener {
        void onLoginSuccess(AuthInfo login);

        void onloginFailed(String reason);

        void onLoginCancel();
    }

    public interface PayListener {
        void onPaySuccess(PayInfo payInfo);

        void onPayFailed(String reason);

        void onPayCancel();
    }

    public interface LogoutListener {
        void onLogoutSuccess();
    }

    public interface ExitListener {
    }
}
