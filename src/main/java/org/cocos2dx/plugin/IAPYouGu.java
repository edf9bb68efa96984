/*
 * Each constructed instance makes itself the one IAP() returns. A payment hands the product table,
 * together with this instance, to YouGuWrapper.userPay.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

/**
 * The IAP plugin the game pays through: the product goes to YouGuWrapper.userPay, and the result
 * comes back through IAPWrapper for the newest instance (IAP()).
 */
public class IAPYouGu implements InterfaceIAP {
    private static InterfaceIAP sIAP;

    public IAPYouGu(Context context) {
        // Overwritten by every constructor, so IAP() returns the last instance built and stays
        // null until one exists.
        sIAP = this;
    }

    public static InterfaceIAP IAP() {
        return sIAP;
    }

    /** productInfo: price, desc, order, id, name and cp_ext, as userPay reads them. */
    @Override
    public void payForProduct(Hashtable<String, String> productInfo) {
        YouGuWrapper.userPay(productInfo, this);
    }
}
