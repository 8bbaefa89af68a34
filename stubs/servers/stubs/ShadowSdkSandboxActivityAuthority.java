package stubs;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host glue for Robolectric, not project code: on SDK 35 LocalActivityManager (Desktop's tabs) asks
 * SdkSandboxActivityAuthority whether an intent is an SDK-sandbox activity, which calls a
 * package-manager method Robolectric doesn't support. No activity of this app is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
		isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always returns false and ignores both arguments, whereas the Android class inspects the
		// intent to decide whether it targets an SDK-sandbox activity.
		return false;
	}
}
