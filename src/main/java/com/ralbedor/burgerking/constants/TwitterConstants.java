/*
 * Holds the OAuth settings for Twitter sign-in: consumer credentials, the preference file and keys
 * that keep the access token, secret, login flag and user name, the parameter names read from the
 * OAuth callback, and the callback URL.
 */
package com.ralbedor.burgerking.constants;

public class TwitterConstants {
    /**
     * Not final, so these two and PREFERENCE_NAME can be reassigned at run time.
     */
    public static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    // Preference Constants
    public static String PREFERENCE_NAME = "twitter_oauth";
    public static final String PREF_KEY_ACCESS_TOKEN = "access_token";
    public static final String PREF_KEY_ACCESS_SECRET = "access_token_secret";
    public static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
    public static final String PREF_KEY_USER_NAME = "user_name";

    // Twitter oauth urls
    public static final String URL_TWITTER_AUTH = "auth_url";
    public static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    public static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";

    // Callback url
    public static final String TWITTER_CALLBACK_URL = "oauth://t4jsample";
}
