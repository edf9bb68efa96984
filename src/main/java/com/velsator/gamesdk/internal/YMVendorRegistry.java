/*
 * Maps a vendor type to a newly built adapter on every call; nothing is cached or shared between
 * callers. Any type not matched below, null included, falls through to the common adapter.
 */
package com.velsator.gamesdk.internal;

import com.velsator.gamesdk.adapter.YMIVendorAdapter;
import com.velsator.gamesdk.adapter.YMVendorType;
import com.velsator.gamesdk.vendors.YMCommonVendorAdapter;
import com.velsator.gamesdk.vendors.YMHuaweiVendorAdapter;
import com.velsator.gamesdk.vendors.YMOppoVendorAdapter;
import com.velsator.gamesdk.vendors.YMVivoVendorAdapter;
import com.velsator.gamesdk.vendors.YMXiaomiVendorAdapter;

/** 渠道适配器注册表：按渠道类型创建适配器。 */
public final class YMVendorRegistry {

    private YMVendorRegistry() {
    }

    /** Never null: COMMON, and any type without its own adapter, gets the common adapter. */
    public static YMIVendorAdapter createAdapter(YMVendorType vendorType) {
        // Reference comparison is enough for enum constants, and it does not throw when vendorType
        // is null.
        if (vendorType == YMVendorType.HUAWEI) {
            return new YMHuaweiVendorAdapter();
        } else if (vendorType == YMVendorType.OPPO) {
            return new YMOppoVendorAdapter();
        } else if (vendorType == YMVendorType.VIVO) {
            return new YMVivoVendorAdapter();
        } else if (vendorType == YMVendorType.XIAOMI) {
            return new YMXiaomiVendorAdapter();
        }
        return new YMCommonVendorAdapter();
    }
}
