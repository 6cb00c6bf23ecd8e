/*
 * Holds a role entering a server; BaseInterface.TALTEVELEnterGame copies every field except zoneId
 * and serverName into User.
 */
package com.taltevel.helper.modle;

public class EnterGameParams {
    public String userId;
    public String serverId;
    public String zoneId;
    public String serverName;
    public String roleId;
    public String roleName;
    /**
     * Level and VIP are ints and balance is a long, matching the User fields they are copied into.
     */
    public int roleLevel;
    public long roleBalance;
    public int roleVip;

    public EnterGameParams(String userId, String serverId, String zoneId, String serverName,
            String roleId, String roleName, int roleLevel, long roleBalance, int roleVip) {
        this.userId = userId;
        this.serverId = serverId;
        this.zoneId = zoneId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.roleBalance = roleBalance;
        this.roleVip = roleVip;
    }
}
