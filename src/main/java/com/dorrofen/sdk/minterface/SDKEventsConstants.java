/*
 * Holds the exact text of SDK event names and parameter keys in one place. Most flows come as a
 * set: a base name for the attempt plus matching Success and Fail names. Login, password change,
 * SDK init, register, register update, pay and the three account binds all follow this pattern.
 */
package com.dorrofen.sdk.minterface;

public class SDKEventsConstants
{
  /**
   * These two are parameter keys, not event names.
   */
  public static final String LEVEL = "level";
  public static final String VALUE_LOGIN_TYPE = "loginType";
  public static final String EVENT_LOGIN_SUCCESS = "loginSuccess";
  public static final String EVENT_LOGIN_FAIL = "loginFail";
  public static final String EVENT_LOGIN = "login";
  public static final String EVENT_CHANGE_PASSWORD = "changePassword";
  public static final String EVENT_CHANGE_PASSWORD_SUCCESS = "changePasswordSuccess";
  public static final String EVENT_CHANGE_PASSWORD_FAIL = "changePasswordFail";
  public static final String EVENT_FORGET_PASSWORD = "forgetPasswordPage";
  /**
   * EVENT_LOG_OUT and EVENT_LOGIN_OUT are different strings, "logOut" and "loginOut", so code that
   * matches one will not match the other.
   */
  public static final String EVENT_LOG_OUT = "logOut";
  public static final String EVENT_LOGIN_OUT = "loginOut";
  public static final String EVENT_ENTER_GAME = "enterGame";
  public static final String EVENT_TUTORIAL_COMPLETION = "tutorialCompletion";
  public static final String EVENT_LEVEL_ACHIEVED = "levelAchieved";
  public static final String EVENT_SDK_INIT = "sdkInit";
  public static final String EVENT_SDK_INIT_SUCCESS = "sdkInitSuccess";
  public static final String EVENT_SDK_INIT_FAIL = "sdkInitFail";
  /**
   * The constant name says first install, but the text it holds is just "install".
   */
  public static final String EVENT_FIRST_INSTALL = "install";
  public static final String EVENT_FB_BIND = "fbBind";
  public static final String EVENT_TWITTER_BIND= "twitterBind";
  public static final String EVENT_GOOGLE_BIND = "googleBind";
  public static final String EVENT_PAY = "pay";
  public static final String EVENT_PAY_SUCCESS = "paySuccess";
  public static final String EVENT_PAY_FAIL = "payFail";
  /**
   * Pay has a fourth outcome, cancel, besides success and fail.
   */
  public static final String EVENT_PAY_CANCEL = "payCancel";
  public static final String EVENT_FACEBOOK_FAN_PAGES = "facebookFanPages";
  public static final String EVENT_REGISTER = "register";
  public static final String EVENT_REGISTER_SUCCESS = "registerSuccess";
  public static final String EVENT_REGISTER_FAIL = "registerFail";
  public static final String EVENT_USER_CENTER = "userCenterPage";

  /**
   * The update and bind outcomes add Success or Fail to the end of the base name, for example
   * "googleBind" becomes "googleBindSuccess".
   */
  public static final String EVENT_REGISTER_UPDATE = "registerUpdate";
  public static final String EVENT_REGISTER_UPDATE_SUCCESS = "registerUpdateSuccess";
  public static final String EVENT_REGISTER_UPDATE_FAIL = "registerUpdateFail";
  public static final String EVENT_GOOGLE_BIND_SUCCESS = "googleBindSuccess";
  public static final String EVENT_GOOGLE_BIND_FAIL = "googleBindFail";
  public static final String EVENT_FB_BIND_SUCCESS = "fbBindSuccess";
  public static final String EVENT_FB_BIND_FAIL = "fbBindFail";
  public static final String EVENT_TWITTER_BIND_SUCCESS= "twitterBindSuccess";
  public static final String EVENT_TWITTER_BIND_FAIL = "twitterBindFail";
}
