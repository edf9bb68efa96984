/*
 * Keeps per-player state in three private SharedPreferences files (is_new_player, player_level,
 * player_name), keyed by the name argument, so that state persists across launches. Each check
 * method compares the given value with the stored one and, when they differ, stores the new value
 * at once. A second call with the same value therefore returns false. Writes use apply where
 * available and commit otherwise.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class AoneYouGuKeeper {
    /**
     * These defaults double as "never stored" markers, so a stored level of "0" or a stored name
     * of "" reads the same as having no record.
     */
    private final static String DEFAULT_NAME = "", DEFAULT_LEVEL = "0";

    public static void setIsNewPlayer(Context context, String name, boolean isNewPlayer) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("is_new_player", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(name, isNewPlayer); //key=name,value=isNewPlayer
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            editor.apply();//异步提交
        else
            editor.commit();//同步提交
    }

    /**
     * Returns true for any name never passed to setIsNewPlayer.
     */
    public static boolean getIsNewPlayer(Context context, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("is_new_player", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(name, true); //未存过时返回默认值true
    }


    /**
     * 判断当前角色等级是否变化，当前方法调用后，如果不同则自动写入最新等级
     * @return 返回true表示已经有存过等级，且当前等级与存过等级不同。false表示第一次记录，或者等级未变
     */
    public static boolean checkPlayerIsLvUp(Context context, String name, String level) {
        // Example: stored "5", given "6" writes "6" and returns true. With nothing stored, given
        // "1" reads "0", writes "1" and returns false. Given "0" with nothing stored is equal to
        // the default, so nothing is written and the result is false.
        SharedPreferences sharedPreferences = context.getSharedPreferences("player_level", Context.MODE_PRIVATE);
        String tempLv = sharedPreferences.getString(name, DEFAULT_LEVEL);

        // level must be non-null, since equals is called on it.
        if(!level.equals(tempLv)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(name, level);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                editor.apply();//异步提交
            else
                editor.commit();//同步提交
            return !DEFAULT_LEVEL.equals(tempLv);
        }
        return false;
    }


    /**
     * 判断当前角色是否改名，当前方法调用后，如果不同则自动写入最新角色名
     * @return 返回true表示已经有存过名字且名字不同，返回false表示第一次记录或者未改名
     */
    public static boolean checkPlayerIsChangeName(Context context, String name, String roleName) {
        // Works like checkPlayerIsLvUp with "" as the marker. With nothing stored, a first name is
        // written and false is returned. A later different name returns true. roleName must be
        // non-null.
        SharedPreferences sharedPreferences = context.getSharedPreferences("player_name", Context.MODE_PRIVATE);
        String tempName = sharedPreferences.getString(name, DEFAULT_NAME);

        if(!roleName.equals(tempName)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(name, roleName);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                editor.apply();//异步提交
            else
                editor.commit();//同步提交
            return !DEFAULT_NAME.equals(tempName);
        }
        return false;
    }
}
