/*
 * Reports one operation's outcome, either a success message or a failure code with a message.
 */
package com.velsator.gamesdk.huayou;

public interface YMHuaYouOperationCallback {
    void onSuccess(String message);

    void onFailure(int code, String message);
}
