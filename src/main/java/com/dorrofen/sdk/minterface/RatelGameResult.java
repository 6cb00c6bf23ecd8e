package com.dorrofen.sdk.minterface;

/**
 * Outcome of an init or login. Instance() holds the signed-in user's id. Strings start as "", so
 * a failed result compares safely.
 */
public class RatelGameResult {
    private static RatelGameResult instance;
    /**
     * The float entry is set up once a login has succeeded.
     */
    private static boolean floatInitSuccess = false;

    private boolean init;
    private boolean login;
    private int loginType;
    private String userId = "";
    private String token = "";
    private String message = "";

    public static synchronized RatelGameResult Instance() {
        if (instance == null) {
            instance = new RatelGameResult();
        }
        return instance;
    }

    public static boolean isFloatInitSuccess() {
        return floatInitSuccess;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public boolean isInit() {
        return init;
    }

    public void setLoginResult(boolean login, String token, String userId, String message, int loginType) {
        this.login = login;
        this.token = token;
        this.userId = userId;
        this.message = message;
        this.loginType = loginType;
        if (login) {
            floatInitSuccess = true;
        }
    }

    public boolean isLogin() {
        return login;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }
}
