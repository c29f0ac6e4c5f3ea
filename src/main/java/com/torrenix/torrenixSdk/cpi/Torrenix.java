package com.torrenix.torrenixSdk.cpi;

import android.content.Context;

import java.util.HashMap;

public class Torrenix {

	protected static String clickId;
	protected Context context;

	/*
	 * Description: 
	 * 		tracks the install of the application. 
	 * 		invocated in the onCreate() method of the first Android activity. 
	 * 		Relies locally in the firstExecutionTime
	 * 
	 * Implementation sample:
	 * 		Torrenix.trackApplication(getApplicationId(), context);
	 */
	public static void trackApplication(final int appId, final Context context) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final Tracker tracker = new Tracker(context);
				String clickId = ReferrerHelper.getTorrenixClickId();
				if ((clickId == null) || clickId.equals(""))
					System.out.println("Sending tracking without Click ID");
				else {
					System.out.println("Sending tracking with Click ID: " + ReferrerHelper.getTorrenixClickId());
					tracker.setClickId(clickId);
				}
				
				tracker.setFirstExecution();

				//Initiate sending data
				if (tracker.isTracked() && (tracker.getClickId().equals("") || tracker.isClickTracked()))
					System.out.println("Torrenix SDK: application is already tracked.");
				else
					tracker.sendFirstExecutionData(appId, Tracker.INSTALL_CONVERSION);
			}
		}).start();
	}
	
	/**
	 * Send specified click ID to track application.
	 * @param context The app instance context from which to call the method.
	 */
	public static void sendClickId(final String clickId, final int appId, final Context context) {

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final Tracker tracker = new Tracker(context);

				System.out.println("Sending click ID: " + clickId);
				tracker.setClickId(clickId);

				tracker.setFirstExecution();

				//Initiate sending data
				tracker.sendFirstExecutionData(appId, Tracker.INSTALL_CONVERSION);
			}
		}).start();
	}

	/*
	 * Description: 
	 * 		triggers a conversion on the CPI tracking service from Torrenix. 
	 * 		invoked after an important interaction in the app that needs to be tracked. 
	 * 
	 * Implementation sample:
	 * 		Torrenix.trackConversion("Position 1", getApplicationId(), customData, context);
	 */
	public static void trackConversion(final String conversion, final int appId, final HashMap<String, String> customData, final Context context) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Tracker tracker = new Tracker(context);
				
				tracker.trackConversion(appId, conversion, customData);
			}
		}).start();
	}
}
