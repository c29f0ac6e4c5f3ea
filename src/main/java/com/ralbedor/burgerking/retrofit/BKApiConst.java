/*
 * Holds the backend base URL, which the bk.api.url system property can override.
 */
package com.ralbedor.burgerking.retrofit;

public class BKApiConst {
    public static final String BASE_SERVICE_URL = System.getProperty("bk.api.url", "https://api-backend.example/app_services/");
}
