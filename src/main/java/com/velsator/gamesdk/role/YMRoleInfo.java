/*
 * Holds one game role's attributes as strings for the role report. Every field starts as an empty
 * string and every setter turns null into an empty string, so no getter ever returns null. Setters
 * return the same object, so values can be filled in one chained expression.
 */
package com.velsator.gamesdk.role;

public class YMRoleInfo {

    /**
     * The empty-string defaults mean a field that is never set still reports "" rather than null.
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
     * Kept as one string; this class imposes no list format on it.
     */
    private String friendList = "";
    private String serverId = "";
    private String serverName = "";
    private String roleName = "";
    private String roleLevel = "";

    /**
     * Only null is replaced; any other value, including an empty or whitespace-only string, is
     * stored exactly as given.
     */
    private String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * Getters return the stored values directly, and these are only ever the defaults or values
     * passed through safe.
     */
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

    /**
     * Each setter follows this pattern, e.g. new YMRoleInfo().setRoleId("1001").setRoleName(null)
     * leaves roleId "1001" and roleName "".
     */
    public YMRoleInfo setFriendList(String value) {
        this.friendList = safe(value);
        return this;
    }

    public YMRoleInfo setPartyName(String value) {
        this.partyName = safe(value);
        return this;
    }

    public YMRoleInfo setPartyRoleId(String value) {
        this.partyRoleId = safe(value);
        return this;
    }

    public YMRoleInfo setProfession(String value) {
        this.profession = safe(value);
        return this;
    }

    public YMRoleInfo setProfessionId(String value) {
        this.professionId = safe(value);
        return this;
    }

    public YMRoleInfo setRoleBalance(String value) {
        this.roleBalance = safe(value);
        return this;
    }

    public YMRoleInfo setRoleGender(String value) {
        this.roleGender = safe(value);
        return this;
    }

    public YMRoleInfo setRoleId(String value) {
        this.roleId = safe(value);
        return this;
    }

    public YMRoleInfo setRoleLevel(String value) {
        this.roleLevel = safe(value);
        return this;
    }

    public YMRoleInfo setRoleName(String value) {
        this.roleName = safe(value);
        return this;
    }

    public YMRoleInfo setRolePower(String value) {
        this.rolePower = safe(value);
        return this;
    }

    public YMRoleInfo setServerId(String value) {
        this.serverId = safe(value);
        return this;
    }

    public YMRoleInfo setServerName(String value) {
        this.serverName = safe(value);
        return this;
    }

    public YMRoleInfo setVipLevel(String value) {
        this.vipLevel = safe(value);
        return this;
    }
}
