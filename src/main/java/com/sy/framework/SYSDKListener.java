/*
 * Every result arrives through this single method, told apart by the action number. Success and
 * failure sit on consecutive numbers, which SYSDKPlatform relies on when it adds one to an action
 * to report its failure.
 */
package com.sy.framework;

import java.util.Map;

/**
 * The SDK's results for the game. Actions: 1/2 init ok/failed, 3/4 login ok ("token", "userId")
 * /failed, 5/6 account switch (logout) ok/failed, 7/8 pay ok/failed, 9 the platform's exit, 10
 * the game's own exit; a failure's result holds "code" and "msg".
 */
public interface SYSDKListener {
    void onCallBack(int action, Map<String, String> result);
}
