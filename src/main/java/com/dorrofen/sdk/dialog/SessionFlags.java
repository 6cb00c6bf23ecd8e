package com.dorrofen.sdk.dialog;

/**
 * State shared by the login screen and its username list.
 */
public class SessionFlags {
    /**
     * 1 while the saved-username list of the login screen is closed, 0 while it is open.
     */
    public static int listState = 1;
}
