/*
 * Immutable pair of links that PrivacyDialog reads each time one of its two policy link spans is
 * tapped.
 */
package com.cydator.privacy;

/**
 * @Description: 用户协议&隐私协议链接
 */
public final class PolicyUrls {
    public final String userAgreementUrl;
    public final String privacyPolicyUrl;

    public PolicyUrls(String userAgreementUrl, String privacyPolicyUrl) {
        this.userAgreementUrl = userAgreementUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }
}
