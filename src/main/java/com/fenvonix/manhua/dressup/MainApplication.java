/*
 * Application subclass that adds nothing to the base onCreate.
 */
package com.fenvonix.manhua.dressup;

import android.app.Application;

public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
