/*
 * Carries only the login type, and COMMON is its sole value.
 */
package com.taltevel.helper.modle;

public class LoginParams {
    public enum LoginType {
        COMMON
    }

    private LoginType loginType;

    public LoginParams(LoginType loginType) {
        this.loginType = loginType;
    }
}
