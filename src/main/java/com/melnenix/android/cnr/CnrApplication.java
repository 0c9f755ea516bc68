/*
 * Application entry point that, at process start, may register an email crash reporter built from
 * resources.
 */
package com.melnenix.android.cnr;

import android.app.Application;

import com.melnenix.android.cnr.util.EmailCrashReporter;

public class CnrApplication extends Application {

	@Override
    public void onCreate() {
		
        super.onCreate();
        // Compile-time flag. Recipients come from a string array resource, and the app name labels
        // the reports.
        if (BuildConfig.ENABLE_CRASH_REPORT) {
            new EmailCrashReporter(this, getResources().getStringArray(R.array.crash_report_recipients),
                    getString(R.string.app_name)).register();
        }
    }
}
