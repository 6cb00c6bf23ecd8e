package com.taltevel.helper.utils;

/**
 * The current player as the channel knows it: channel settings, the logged-in channel user and the
 * role last reported by the game.
 */
public class User {
    public static String gameId;
    public static String channelId;
    public static String channelVersion;
    public static String channelUserId;

    public static String userId;
    public static String serverId;
    public static String roleId;
    public static String roleName;
    public static int roleLevel;
    public static int roleVip;
    public static String roleUnion;
    public static long roleBalance;
}
