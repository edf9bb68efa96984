package com.velsator.gamesdk.adapter;

/**
 * 渠道类型枚举
 * <p>用于标识渠道商类型</p>
 */
public enum YMVendorType {
    /** 通用渠道 */
    COMMON("common"),
    /** 华为渠道 */
    HUAWEI("huawei"),
    /** OPPO 渠道 */
    OPPO("oppo"),
    /** VIVO 渠道 */
    VIVO("vivo"),
    /** 小米渠道 */
    XIAOMI("xiaomi");

    /**
     * This is the lower-case key, such as "huawei". The enum's own name() still returns "HUAWEI".
     */
    private final String name;

    YMVendorType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 根据名称获取渠道类型
     * @param name 渠道名称
     * @return 渠道类型，如果未找到返回 COMMON
     */
    public static YMVendorType fromName(String name) {
        // This never returns null. A null or unknown name gives COMMON, and matching ignores case,
        // so "Huawei" gives HUAWEI.
        if (name == null) {
            return COMMON;
        }
        for (YMVendorType type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return COMMON;
    }
}
