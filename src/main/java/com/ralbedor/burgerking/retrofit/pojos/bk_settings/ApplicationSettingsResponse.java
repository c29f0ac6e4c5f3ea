package com.ralbedor.burgerking.retrofit.pojos.bk_settings;

/**
 * Response of the bk_settings action.
 */
public class ApplicationSettingsResponse {

    private int status;
    private String message;
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * The app settings: the current Android version and whether updating to it is required
     * ("0" when it is not).
     */
    public static class Data {

        private String androidVersion;
        /**
         * Text, not a boolean: test it against "0" rather than parsing it.
         */
        private String isCritical;

        public String getAndroidVersion() {
            return androidVersion;
        }

        public String getIsCritical() {
            return isCritical;
        }
    }
}
