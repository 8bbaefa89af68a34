package stubs;

import android.app.Activity;
import android.content.Intent;

import com.quadatec.supervod.activity.welcome.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stands in for the phone's launcher, not a test: starts the back-office/portal and
 * remote-control stand-ins on 127.0.0.1, launches the manifest's launcher activity (Welcome) in
 * Robolectric, and prints the stand-ins' addresses and the screen the app lands on.
 * Run it with {@code mvn -q test -Dtest=Launcher}; {@code -Dlauncher.qualifiers=zh-rCN} starts it
 * in the Chinese locale.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		BackOffice backOffice = new BackOffice();
		backOffice.start(80);
		RcServer rcServer = new RcServer();
		rcServer.start(RcServer.DEFAULT_PORT);
		try {
			System.out.println("back office and portal: http://127.0.0.1:80"
					+ " (www.vod-portal.example, media.example)");
			System.out.println("remote-control server:  127.0.0.1:" + RcServer.DEFAULT_PORT);
			String qualifiers = System.getProperty("launcher.qualifiers");
			if (qualifiers != null) {
				RuntimeEnvironment.setQualifiers(qualifiers);
			}
			Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
			long end = System.currentTimeMillis() + 10000;
			Intent next;
			while ((next = Shadows.shadowOf(welcome).peekNextStartedActivity()) == null
					&& !welcome.isFinishing() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			System.out.println("landed on: " + (next != null ? next.getComponent().getClassName()
					: welcome.getClass().getName()));
		} finally {
			rcServer.stop();
			backOffice.stop();
		}
	}
}
