/*
 * Handles the broadcast that carries a "referrer" extra. It URL-decodes the extra and stores it in
 * ReferrerHelper, then pulls the click id out of it. It reads the integer app id from the manifest
 * meta-data and, when that id is set, starts Torrenix.sendClickId.
 */
package com.torrenix.torrenixSdk.cpi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TorrenixReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String referrer = intent.getStringExtra(ReferrerHelper.REFERRER);
		
		System.out.println("Broadcast Received...");

		if (referrer != null) {
			System.out.println("raw: " + referrer);

			try {
				// Decoding first turns escaped "&" and "=" back into the separators ReferrerHelper
				// splits on.
				referrer = URLDecoder.decode(referrer, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				// An empty referrer makes every ReferrerHelper getter return "".
				referrer = "";
			}

			System.out.println("Decoded: " + referrer);

			ReferrerHelper.setReferrer(referrer);
			// The click id may be "", and it is still passed on to sendClickId below.
			String clickId = ReferrerHelper.getTorrenixClickId();

			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			    Bundle aBundle =ai.metaData;
				// getInt returns 0 when the key is absent. A null metaData bundle throws here and
				// lands in the catch below.
				int appId = aBundle.getInt("torrenixAppId");
				
				System.out.println("App ID: " + appId);
				
				// 0 is treated as "no app id configured", so nothing is sent.
				if (appId != 0)
					Torrenix.sendClickId(clickId, appId, context.getApplicationContext());
			} catch (Exception e) {
				System.out.println("Exception: " + e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
		else
			System.out.println("Referrer is null");
	}
}
