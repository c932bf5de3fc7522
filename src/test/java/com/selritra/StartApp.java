package com.selritra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.selritra.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

/**
 * Starts the app as Android would, under Robolectric (README: the start command), and prints
 * what the main screen shows. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		PortalServer portal = Host.startPortal();
		try {
			Activity welcome = Host.launchApp();
			System.out.println("Splash: " + welcome.getClass().getSimpleName());
			for (int i = 0; i < 200 && shadowOf(welcome).peekNextStartedActivity() == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			MainActivity main = Host.launchNext(welcome);
			Host.createStartedServices();
			TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
			StringBuilder labels = new StringBuilder();
			for (String tag : new String[] { "home", "strategy", "cyclopedia", "video", "setting" }) {
				RelativeLayout indicator = (RelativeLayout) shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView();
				labels.append(" [").append(((TextView) indicator.getChildAt(1)).getText()).append(']');
			}
			System.out.println("Main screen tabs:" + labels + ", showing " + tabs.getCurrentTabTag());
			ViewGroup content = (ViewGroup) main.findViewById(R.id.ll_content);
			System.out.println("Home, " + ((TextView) main.findViewById(R.id.text1)).getText() + ":" + texts(content));
			main.findViewById(R.id.text2).performClick();
			Host.waitFor(() -> content.getChildAt(0) instanceof ListView && ((ListView) content.getChildAt(0)).getChildCount() > 1);
			System.out.println("Home, " + ((TextView) main.findViewById(R.id.text2)).getText() + ":" + texts(content));
		} finally {
			portal.stop();
		}
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return " [" + ((TextView) view).getText() + "]";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
