package com.melnenix.android.cnr;

import android.app.Application;

public class CnrApplication extends Application {

	@Override
    public void onCreate() {
		
        super.onCreate();
    }
}
