/*
 * Entries are keyed by the PlatformType name, so each platform keeps its own token; bind always
 * stores a fresh random token and succeeds.
 */
package com.widget.shareplatform.strategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.widget.utils.PlatformType;

import java.util.UUID;

/**
 * Stand-in for the social platforms' library (Sina Weibo, Tencent Weibo, Renren: OAuth sign-in and
 * posting a status); no platform is reached. As for any sign-in service: bind keeps a token for the
 * platform, unbind drops it, isTokenValid reads it; share needs the token and records the text it
 * posts under "&lt;PLATFORM&gt;_post", both in the SharedPreferences file "shareplatform".
 */
public class StrategyContext {

	private static final String PREFERENCE = "shareplatform";

	private PlatformType type;

	private SharedPreferences sp;

	/**
	 * @param params
	 *            授权页面的大小；替身不显示授权页面
	 */
	public StrategyContext(PlatformType type, Context context, ViewGroup.LayoutParams params) {
		this.type = type;
		this.sp = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	public boolean isTokenValid() {
		return sp.contains(type.name() + "_token");
	}

	/**
	 * 授权：为平台保存一个新的token
	 */
	public void bind(onShareListener listener) {
		sp.edit().putString(type.name() + "_token", UUID.randomUUID().toString()).commit();
		listener.onSuccess();
	}

	public void unbind() {
		sp.edit().remove(type.name() + "_token").commit();
	}

	/**
	 * 发表：没有token时失败，否则记下发表的文字
	 */
	public void share(String text, onShareListener listener) {
		if (!isTokenValid()) {
			listener.onFailed(type.name() + " is not bound");
			return;
		}
		sp.edit().putString(type.name() + "_post", text).commit();
		listener.onSuccess();
	}
}
