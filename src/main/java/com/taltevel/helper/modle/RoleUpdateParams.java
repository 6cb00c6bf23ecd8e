/*
 * Holds a role's changed level, VIP and union; BaseInterface.TALTEVELUpdateLevel copies these,
 * with id and name, into User.
 */
package com.taltevel.helper.modle;

public class RoleUpdateParams {
    public String roleId;
    public String roleName;
    public int roleLevel;
    public int roleVip;
    public String roleUnion;

    public RoleUpdateParams(String roleId, String roleName, int roleLevel, int roleVip, String roleUnion) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.roleVip = roleVip;
        this.roleUnion = roleUnion;
    }
}
