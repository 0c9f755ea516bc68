package com.melnenix.android.cnr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnenix.android.cnr.database.CNRDatabase;
import com.melnenix.android.cnr.ui.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.DataServer;

/** Helpers shared by the tests: the stand-in server on a copy of its data, the app's start. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stand-in server on a copy of stubs/data in the given folder. */
	public static HttpServer startServer(File folder) throws IOException {
		Path source = Paths.get("stubs/data");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = folder.toPath().resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target);
				}
			}
		}
		return DataServer.start(folder.toPath());
	}

	/** Runs the app's start: SplashActivity and its update, up to the list it starts. */
	public static Intent startApp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return nextStarted();
	}

	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** What an indicator screen shows: a line per family, "family: name=value ... Tous...". */
	public static String shownRows(Activity activity) {
		StringBuilder shown = new StringBuilder();
		ViewGroup families = (ViewGroup) activity.findViewById(R.id.linearLayoutAllIndicators);
		for (int f = 0; f < families.getChildCount(); f++) {
			shown.append(text(families.getChildAt(f), R.id.txtFamily)).append(':');
			ViewGroup rows = (ViewGroup) families.getChildAt(f).findViewById(R.id.container);
			for (int r = 0; r < rows.getChildCount(); r++) {
				View row = rows.getChildAt(r);
				if (row.findViewById(R.id.txtIndicatorName) != null) {
					shown.append(' ').append(text(row, R.id.txtIndicatorName));
					if (row.findViewById(R.id.txtIndicatorValue).getVisibility() == View.VISIBLE) {
						shown.append('=').append(text(row, R.id.txtIndicatorValue));
					}
				}
			}
			shown.append('\n');
		}
		return shown.toString();
	}

	/** The first column of the first row of a query on the app's database. */
	public static String query(String sql, String... args) {
		SQLiteDatabase db = new CNRDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try (Cursor cursor = db.rawQuery(sql, args)) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			db.close();
		}
	}
}
