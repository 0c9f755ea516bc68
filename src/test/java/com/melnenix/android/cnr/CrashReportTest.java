/*
 * Checks that once the email crash reporter is registered, an uncaught exception starts a
 * send-mail activity whose recipients, subject and text describe the crash. It also checks that
 * the same exception still reaches the handler that was the default before registration. The
 * JVM-wide default handler is replaced by a recorder before register() runs and is put back in
 * finally.
 */
package com.melnenix.android.cnr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.melnenix.android.cnr.util.EmailCrashReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void uncaughtExceptionBecomesAnEmail() {
		// The default handler is shared by the whole JVM, so it is saved here and restored in
		// finally; otherwise later tests would run with the reporter installed.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// A one-slot array lets the lambda record the throwable, because a lambda may only capture
		// effectively final locals.
		final Throwable[] passedOn = new Throwable[1];
		try {
			// The platform's handler, which ends the app, must still be called after the report.
			Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn[0] = throwable);
			// Built as CnrApplication builds it when BuildConfig.ENABLE_CRASH_REPORT is on.
			Application app = RuntimeEnvironment.getApplication();
			new EmailCrashReporter(app, app.getResources().getStringArray(R.array.crash_report_recipients),
					app.getString(R.string.app_name)).register();
			IllegalStateException crash = new IllegalStateException("boom");
			// Calls the handler directly instead of throwing, so the test thread does not die and
			// the asserts can run.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			Intent mail = TestSupport.nextStarted();
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("message/rfc822", mail.getType());
			// Masking with the flag checks that it is set whatever other flags are present; an
			// activity started from an application context needs NEW_TASK.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, mail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
			assertArrayEquals(new String[] { "support@river-data.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals("[CNR] CRASH Android - IllegalStateException", mail.getStringExtra(Intent.EXTRA_SUBJECT));
			String text = mail.getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(text.startsWith("java.lang.IllegalStateException : boom\n"));
			assertTrue(text.contains("DEVICE\n--\n") && text.contains("THREAD\n--\n") && text.contains("STACKTRACE\n--\n"));
			// assertSame requires the very same throwable object, not a copy or a wrapper.
			assertSame(crash, passedOn[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
