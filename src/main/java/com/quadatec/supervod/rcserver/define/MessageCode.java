/*
 * Maps numeric status codes to message texts taken from string resources. Each code is a public
 * final int on the instance, and the constructor puts one entry per code into a HashMap, reading
 * its text through the given Context. Callers create an instance and look up a received code
 * through getMap(), e.g. getMap().get(0x0010) yields the message_success text, while a code with
 * no entry yields null. The texts are read once, in the constructor, so an existing instance keeps
 * the texts of the resources current at that time.
 */
package com.quadatec.supervod.rcserver.define;

import android.annotation.SuppressLint;
import android.content.Context;

import com.quadatec.supervod.activity.R;
import com.quadatec.supervod.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class MessageCode {
	/**
	 * Keys are the int codes declared below; all 31 are distinct, so no put overwrites another.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, String> map = new HashMap<Integer, String>();
	private Context context;

	/**
	 * Field initializers run before the constructor body, so the code constants already hold their
	 * values here even though they are declared after it. The first two texts come from
	 * getResources().getString, the rest through ResourceUtil.getResource.
	 */
	public MessageCode(Context context) {
		super();
		this.context = context;
		map.put(SUCCESS, context.getResources().getString(R.string.message_success));
		map.put(IK_SYSTEM_LEVEL_SYSTEM_ERROR,context.getResources().getString(R.string.ik_system_level_system_error));
		map.put(IK_SYSTEM_LEVEL_RESOURCE_LACK,ResourceUtil.getResource(context, R.string.ik_system_level_resource_lack));
		map.put(IK_SYSTEM_LEVEL_SYSTEM_BUSY,ResourceUtil.getResource(context, R.string.ik_system_level_system_busy));
		map.put(IK_APP_LEVEL_AUTHORIZATION_INVALID,ResourceUtil.getResource(context, R.string.ik_app_level_authorization_invalid));
		map.put(IK_APP_LEVEL_VOLUME_OUTOFRANGE,ResourceUtil.getResource(context, R.string.ik_app_level_volume_outofrange));
		map.put(IK_APP_LEVEL_RESOURCE_NOEXIST,ResourceUtil.getResource(context, R.string.ik_app_level_resource_noexist));
		map.put(IK_APP_LEVEL_NO_ORDER,ResourceUtil.getResource(context, R.string.ik_app_level_no_order));
		map.put(IK_APP_LEVEL_NO_MONEY,ResourceUtil.getResource(context, R.string.ik_app_level_no_money));
		map.put(IK_APP_LEVEL_SESSION_INVALID,ResourceUtil.getResource(context, R.string.ik_app_level_session_invalid));
		map.put(IK_APP_LEVEL_TERMINAL_TYPE_INVALID,ResourceUtil.getResource(context, R.string.ik_app_level_terminal_type_invalid));
		map.put(IK_APP_LEVEL_CHANNEL_NOEXIT,ResourceUtil.getResource(context, R.string.ik_app_level_channel_noexit));
		map.put(IK_MESSAGE_CODE_STATE_PLAYING,ResourceUtil.getResource(context, R.string.ik_message_code_state_playing));
		map.put(IK_MESSAGE_CODE_STATE_PLAY_FINISH,ResourceUtil.getResource(context, R.string.ik_message_code_state_play_finish));
		map.put(IK_MESSAGE_CODE_STATE_PLAY_CONTROL_LOST,ResourceUtil.getResource(context, R.string.ik_message_code_state_play_control_lost));
		map.put(IK_MESSAGE_CODE_LIST_TERMINAL_TYPE_INVALID,ResourceUtil.getResource(context, R.string.ik_message_code_list_terminal_type_invalid));
		map.put(IK_MESSAGE_CODE_LIST_SINGLE_PLAY_FINISH,ResourceUtil.getResource(context, R.string.ik_message_code_list_single_play_finish));
		map.put(IK_MESSAGE_CODE_LIST_ALL_PLAY_FINISH,ResourceUtil.getResource(context, R.string.ik_message_code_list_all_play_finish));
		map.put(IK_MESSAGE_CODE_LIST_RESOURCE_NOEXIST,ResourceUtil.getResource(context, R.string.ik_message_code_list_resource_noexist));
		map.put(IK_MESSAGE_CODE_LIST_NO_ORDER,ResourceUtil.getResource(context, R.string.ik_message_code_list_no_order));
		map.put(IK_MESSAGE_CODE_LIST_NO_MONEY,ResourceUtil.getResource(context, R.string.ik_message_code_list_no_money));
		map.put(IK_MESSAGE_CODE_SYSTEM_ERROR,ResourceUtil.getResource(context, R.string.ik_message_code_system_error));
		map.put(IK_MESSAGE_CODE_RESOURCE_LACK,ResourceUtil.getResource(context, R.string.ik_message_code_resource_lack));
		map.put(IK_MESSAGE_CODE_OTHERPLACE_LOGIN,ResourceUtil.getResource(context, R.string.ik_message_code_otherplace_login));
		map.put(IK_MESSAGE_CODE_OPERATION_TIMEOUT,ResourceUtil.getResource(context, R.string.ik_message_code_operation_timeout));
		map.put(IK_MESSAGE_CODE_APP_EXIT,ResourceUtil.getResource(context, R.string.ik_message_code_app_exit));
		map.put(IG_SYSTEM_LEVEL_SYSTEM_GUARD,ResourceUtil.getResource(context, R.string.ig_system_level_system_guard));
		map.put(IG_SYSTEM_LEVEL_SYSTEM_ERROR,ResourceUtil.getResource(context, R.string.ig_system_level_system_error));
		map.put(IG_SYSTEM_LEVEL_RESOURCE_LACK,ResourceUtil.getResource(context, R.string.ig_system_level_resource_lack));
		map.put(IG_APP_LEVEL_USER_INVALID,ResourceUtil.getResource(context, R.string.ig_app_level_user_invalid));
		map.put(IG_APP_LEVEL_DEVICE_TYPE_INVALID,ResourceUtil.getResource(context, R.string.ig_app_level_device_type_invalid));
	}

	/**
	 * The codes fall into ranges: 0x0010 alone, 0x0020–0x0023 and 0x0030–0x0039 for the IK system
	 * and app names, 0x0012–0x0016 for the IG names, and 0x0061–0x0077 for the IK_MESSAGE_CODE
	 * names. Not every value in a range has a constant, e.g. 0x0021, 0x0031, 0x0032 and
	 * 0x0074–0x0076, and looking those up returns null.
	 */
	public final int SUCCESS = 0x0010;

	public final int IK_SYSTEM_LEVEL_SYSTEM_ERROR = 0x0020;

	public final int IK_SYSTEM_LEVEL_RESOURCE_LACK = 0x0022;

	public final int IK_SYSTEM_LEVEL_SYSTEM_BUSY = 0x0023;

	public final int IK_APP_LEVEL_AUTHORIZATION_INVALID = 0x0030;

	public final int IK_APP_LEVEL_VOLUME_OUTOFRANGE = 0x0033;

	public final int IK_APP_LEVEL_RESOURCE_NOEXIST = 0x0034;

	public final int IK_APP_LEVEL_NO_ORDER = 0x0035;

	public final int IK_APP_LEVEL_NO_MONEY = 0x0036;

	public final int IK_APP_LEVEL_SESSION_INVALID = 0x0037;

	public final int IK_APP_LEVEL_TERMINAL_TYPE_INVALID = 0x0038;

	public final int IK_APP_LEVEL_CHANNEL_NOEXIT = 0x0039;

	/**
	 * The IG codes sit numerically between SUCCESS and the IK system codes though declared after
	 * the IK app codes; hash lookup does not depend on declaration order.
	 */
	public final int IG_SYSTEM_LEVEL_SYSTEM_GUARD = 0x0012;

	public final int IG_SYSTEM_LEVEL_SYSTEM_ERROR = 0x0013;

	public final int IG_SYSTEM_LEVEL_RESOURCE_LACK = 0x0014;

	public final int IG_APP_LEVEL_USER_INVALID = 0x0015;

	public final int IG_APP_LEVEL_DEVICE_TYPE_INVALID = 0x0016;

	public final int IK_MESSAGE_CODE_STATE_PLAYING = 0x0061;

	public final int IK_MESSAGE_CODE_STATE_PLAY_FINISH = 0x0062;

	public final int IK_MESSAGE_CODE_STATE_PLAY_CONTROL_LOST = 0x0063;

	public final int IK_MESSAGE_CODE_LIST_TERMINAL_TYPE_INVALID = 0x0064;

	public final int IK_MESSAGE_CODE_LIST_SINGLE_PLAY_FINISH = 0x0065;

	public final int IK_MESSAGE_CODE_LIST_ALL_PLAY_FINISH = 0x0066;

	public final int IK_MESSAGE_CODE_LIST_RESOURCE_NOEXIST = 0x0067;

	public final int IK_MESSAGE_CODE_LIST_NO_ORDER = 0x0068;

	public final int IK_MESSAGE_CODE_LIST_NO_MONEY = 0x0069;

	public final int IK_MESSAGE_CODE_SYSTEM_ERROR = 0x0070;

	public final int IK_MESSAGE_CODE_RESOURCE_LACK = 0x0071;

	public final int IK_MESSAGE_CODE_OTHERPLACE_LOGIN = 0x0072;

	public final int IK_MESSAGE_CODE_OPERATION_TIMEOUT = 0x0073;

	public final int IK_MESSAGE_CODE_APP_EXIT = 0x0077;

	/**
	 * Returns the map field itself, so any change a caller makes to it is seen by every other user
	 * of this instance.
	 */
	public Map<Integer, String> getMap() {
		return map;
	}

}
