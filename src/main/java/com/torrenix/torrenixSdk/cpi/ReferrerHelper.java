/*
 * Holds one referrer query string in a static field, and each public getter pulls one value out of
 * it by splitting on "&" and then "=". Getters return "" whenever nothing matches, so callers can
 * test against "" instead of null.
 */
package com.torrenix.torrenixSdk.cpi;

public class ReferrerHelper {
	public static final String REFERRER = "referrer";
	private static final String CONTENT = "content";
	private static final String TERM = "term";
	private static final String MEDIUM = "medium";
	private static final String CAMPAIGN = "campaign";
	private static final String SOURCE = "source";
	private static final String TORRENIX_CLICKID = "torrenix_clickid";
	private static String referrer;
	
	public static void setReferrer(String ref) {
		referrer = ref;
	}
	
	private static String getReferrer() {
		// Null is turned into "" so that split below never sees null; "".split("&") yields one
		// empty parameter, which matches no key.
		if ((referrer == null) || (referrer.equals(""))) {
			referrer = "";
		}
		
		return referrer;
	}
	
	private static String parseReferrer(String target) {
		String[] params = getReferrer().split("&");
		
		for (String param : params) {
			// Matching is by substring, and the first hit wins, so "utm_source=web&x=1" gives
			// getSource() "web". A parameter without "=" returns itself whole, because indexOf
			// gives -1 and substring(0) keeps everything.
			if (param.split("=")[0].contains(target))
				return param.substring(param.indexOf("=") + 1);
		}
		
		return "";
	}

	public static String getSource() {
		return parseReferrer(SOURCE);
	}

	public static String getMedium() {
		return parseReferrer(MEDIUM);
	}

	public static String getTerm() {
		return parseReferrer(TERM);
	}

	public static String getContent() {
		return parseReferrer(CONTENT);
	}

	public static String getCampaign() {
		return parseReferrer(CAMPAIGN);
	}
	
	public static String getTorrenixClickId() {
		return parseReferrer(TORRENIX_CLICKID);
	}
}
