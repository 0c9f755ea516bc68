package com.melnenix.android.cnr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnenix.android.cnr.ui.AllIndicatorsActivity;
import com.melnenix.android.cnr.ui.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.DataServer;

/**
 * The app's start here: Robolectric is its host. Starts the stand-in data server, launches
 * SplashActivity, lets its update run, opens the screen it starts and prints what it shows.
 * Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		HttpServer server = DataServer.start(Paths.get("stubs/data"));
		try {
			// The update task runs as soon as it is executed; its result is posted to the main looper.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			Robolectric.buildActivity(SplashActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			AllIndicatorsActivity list = Robolectric.buildActivity(AllIndicatorsActivity.class, next).setup().get();

			System.out.println(text(list, R.id.textViewlabelTop) + " - " + text(list, R.id.textViewDateMonth) + " "
					+ text(list, R.id.textViewDateYear));
			ViewGroup families = (ViewGroup) list.findViewById(R.id.linearLayoutAllIndicators);
			for (int f = 0; f < families.getChildCount(); f++) {
				View family = families.getChildAt(f);
				System.out.println("\n" + ((TextView) family.findViewById(R.id.txtFamily)).getText());
				ViewGroup rows = (ViewGroup) family.findViewById(R.id.container);
				for (int r = 0; r < rows.getChildCount(); r++) {
					TextView name = (TextView) rows.getChildAt(r).findViewById(R.id.txtIndicatorName);
					TextView value = (TextView) rows.getChildAt(r).findViewById(R.id.txtIndicatorValue);
					if (name != null) {
						System.out.println("  " + name.getText()
								+ (value.getVisibility() == View.VISIBLE ? "  " + value.getText() : ""));
					}
				}
			}
			System.out.println("\n" + text(list, R.id.textViewlabelBottom));
		} finally {
			server.stop(0);
		}
	}

	private static CharSequence text(AllIndicatorsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}
}
