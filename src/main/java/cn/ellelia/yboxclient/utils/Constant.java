/*
 * String constants used as keys for user profile fields, chat list items, group member selection
 * and intent or broadcast extras.
 */
package cn.ellelia.yboxclient.utils;

/**
 * 常量
 */
public class Constant {
	
	
	/**
	 * Each value is the literal key text, so changing one means anything already saved or passed
	 * under the old text no longer matches.
	 */
	public static final String USER_AVATAR	= "userAvatar";
	public static final String USER_NAME = "userName";
	public static final String USER_NICK_NAME = "nickName";
	public static final String USER_KEY = "user_key";
	public static final String USER_SEX = "usersex";
	public static final String USER_PASSWORD = "passWord";
	public static final String USER = "user";
	public static final String USER_MONEY_COUNT = "usermoneycount";
	public static final String USER_INTEGRAL_COUNT = "userintegralcount";
	public static final String PLAY_RECORD = "playRecord";
	public static final String HX_USERNAME = "HXuserName";
	public static final String GROUP_ID = "groupId";
	/**
	 * actionbar
	 */
	public static final String ACTIONBAR_TITLE = "title";
	
	/* 环信聊天相关属性 */
    /** 环信服务器的普通用户名 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	/** 环信服务器的群聊用户名 */
    public static final String GROUP_USERNAME = "item_groups";

    /** intent 与BroadcastReceiver间传递数据用到的关键字 */ 
    public static final String BROADCAST_ACTION_INTENT = "broadcast_action_intent";
    
    /*用户加入多人语音通话创建一个群聊时 用来标识这个群组是用于语音通话的群组*/
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    /**
     * 群聊时，选中用户存放到selectedUser中
     */
    public static final String SELECTED_USERS = "selectedUsers";
	
	
}
