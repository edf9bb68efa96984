/*
 * Holds a game role's profile as fourteen string fields and keeps each one non-null. Every field
 * starts as the empty string and every setter passes its argument through safe(), so getters never
 * return null. Setters return this, so a bean can be filled in one chained expression.
 */
package com.velsator.gamesdk;

public class GameRoleBean {
    /**
     * Values that look numeric, such as balance, power and levels, are stored as text; the class
     * parses nothing, so the format is left to the caller and the receiving side.
     */
    private String roleId = "";
    private String roleBalance = "";
    private String rolePower = "";
    private String vipLevel = "";
    private String roleGender = "";
    private String partyRoleId = "";
    private String partyName = "";
    private String professionId = "";
    private String profession = "";
    /**
     * A single string, not a collection; any list encoding is up to the caller.
     */
    private String friendList = "";
    private String serverId = "";
    private String serverName = "";
    private String roleName = "";
    private String roleLevel = "";

    /**
     * Maps null to the empty string and leaves any other value unchanged, including blank ones;
     * for example safe(null) gives "" while safe(" ") stays " ".
     */
    private String safe(String str) {
        return str == null ? "" : str;
    }

    public String getFriendList() {
        return friendList;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getPartyRoleId() {
        return partyRoleId;
    }

    public String getProfession() {
        return profession;
    }

    public String getProfessionId() {
        return professionId;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    public String getRoleGender() {
        return roleGender;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRolePower() {
        return rolePower;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public GameRoleBean setFriendList(String friendList) {
        this.friendList = safe(friendList);
        return this;
    }

    public GameRoleBean setPartyName(String partyName) {
        this.partyName = safe(partyName);
        return this;
    }

    public GameRoleBean setPartyRoleId(String partyRoleId) {
        this.partyRoleId = safe(partyRoleId);
        return this;
    }

    public GameRoleBean setProfession(String profession) {
        this.profession = safe(profession);
        return this;
    }

    public GameRoleBean setProfessionId(String professionId) {
        this.professionId = safe(professionId);
        return this;
    }

    public GameRoleBean setRoleBalance(String roleBalance) {
        this.roleBalance = safe(roleBalance);
        return this;
    }

    public GameRoleBean setRoleGender(String roleGender) {
        this.roleGender = safe(roleGender);
        return this;
    }

    /**
     * Copied into pay info together with roleName, serverId and serverName; the remaining fields
     * go only to role reports.
     */
    public GameRoleBean setRoleId(String roleId) {
        this.roleId = safe(roleId);
        return this;
    }

    public GameRoleBean setRoleLevel(String roleLevel) {
        this.roleLevel = safe(roleLevel);
        return this;
    }

    public GameRoleBean setRoleName(String roleName) {
        this.roleName = safe(roleName);
        return this;
    }

    public GameRoleBean setRolePower(String rolePower) {
        this.rolePower = safe(rolePower);
        return this;
    }

    /**
     * GameSDKInitializer copies serverId and serverName into both role reports and pay info, so an
     * unset value reaches both as the empty string.
     */
    public GameRoleBean setServerId(String serverId) {
        this.serverId = safe(serverId);
        return this;
    }

    public GameRoleBean setServerName(String serverName) {
        this.serverName = safe(serverName);
        return this;
    }

    public GameRoleBean setVipLevel(String vipLevel) {
        this.vipLevel = safe(vipLevel);
        return this;
    }
}
