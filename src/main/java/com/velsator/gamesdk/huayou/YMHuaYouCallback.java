/*
 * Declares the events an integrating game receives for init, login, logout, account switch,
 * recharge and exit. The nested Adapter gives every one an empty body, so a listener overrides
 * only the events it cares about.
 */
package com.velsator.gamesdk.huayou;

public interface YMHuaYouCallback {
    void onInitSuccess();

    void onInitFailure();

    void onLoginSuccess(String userId, String token, String username);

    void onLoginFailure(int code, String message);

    void onLogout();

    void onChangeAccount();

    void onRechargeSuccess(String orderId);

    void onRechargeFailure(int code, String message);

    void onExitApp();

    /**
     * Every method here is a no-op, so a subclass that leaves out, for example, onRechargeFailure
     * simply ignores that event.
     */
    abstract class Adapter implements YMHuaYouCallback {
        @Override
        public void onInitSuccess() {
        }

        @Override
        public void onInitFailure() {
        }

        @Override
        public void onLoginSuccess(String userId, String token, String username) {
        }

        @Override
        public void onLoginFailure(int code, String message) {
        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onChangeAccount() {
        }

        @Override
        public void onRechargeSuccess(String orderId) {
        }

        @Override
        public void onRechargeFailure(int code, String message) {
        }

        @Override
        public void onExitApp() {
        }
    }
}
