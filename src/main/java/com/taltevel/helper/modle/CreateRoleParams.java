/*
 * Holds a newly created role; BaseInterface.TALTEVELCreateRole copies the ids, name, balance and
 * union into User.
 */
package com.taltevel.helper.modle;

public class CreateRoleParams {
    public String userId;
    public String serverId;
    /**
     * zoneId and serverName are stored here but are not copied into User by BaseInterface.
     */
    public String zoneId;
    public String serverName;
    public String roleId;
    public String roleName;
    public long roleBalance;
    public String roleUnion;

    public CreateRoleParams(String userId, String serverId, String zoneId, String serverName,
            String roleId, String roleName, long roleBalance, String roleUnion) {
        this.userId = userId;
        this.serverId = serverId;
        this.zoneId = zoneId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleBalance = roleBalance;
        this.roleUnion = roleUnion;
    }
}
