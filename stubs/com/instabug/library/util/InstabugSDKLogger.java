// Stand-in for Instabug's SDK logger: debug lines go to logcat under the tag "INSTABUG".
package com.instabug.library.util;

import android.util.Log;

public final class InstabugSDKLogger {

	public static void d(String message) {
		Log.d("INSTABUG", message);
	}
}
