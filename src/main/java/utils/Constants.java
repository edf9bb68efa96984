/*
 * Fixed string keys with no behavior; each value is the lowercase form of its constant name, such
 * as CONFIRM holding "confirm".
 */
package utils;

public class Constants {
	
	public final static String CONFIRM = "confirm";
	public final static String EXIT = "exit";
	public final static String YES = "yes";
	public final static String NO = "no";
	public final static String RETRY = "retry";
	public final static String SYSTEM_PROMPT = "system_prompt";
	public final static String GAME_EXIT_PROMPT = "game_exit_prompt";
	public final static String GAME_LOADING = "game_loading";
	/**
	 * These three use lowercase names, so each name and its value are identical, unlike the
	 * uppercase constants around them.
	 */
	public final static String game_update_0 = "game_update_0";
    public final static String game_update_1 = "game_update_1";
    public final static String game_update_2 = "game_update_2";
    public final static String GAME_INIT_FAIL = "game_init_fail";
    public final static String GET_GAME_VERSION_FAIL = "get_game_version_fail";
    public final static String GET_GAME_RESOURCE_FAIL = "get_game_resource_fail";
    public final static String GET_GAME_CONFIG_FAIL = "get_game_config_fail";
    public final static String NET_CONNECT_FAIL = "net_connect_fail";
    public final static String GAME_VIDEO_SKIP = "game_video_skip";
    public final static String GAME_LANGUAGE = "game_language";
}
