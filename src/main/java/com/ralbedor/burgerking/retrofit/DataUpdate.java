/*
 * Carries a request outcome to a DataCallBack: status code, message, parsed payload and the
 * originating call object.
 */
package com.ralbedor.burgerking.retrofit;

public class DataUpdate {

    public static final int ERROR_204 = 204;
    public static final int ERROR_406 = 406;
    public static final int OK = 200;
    /**
     * ERROR_SERVER and ERROR_NETWORK lie below the HTTP range, so they never collide with 200, 204
     * or 406.
     */
    public static final int ERROR_SERVER = 2;
    public static final int ERROR_NETWORK = 3;
    public final Object data;
    public final int code;
    public final String message;
    public Object call;

    public DataUpdate(int code, String message, Object data, Object call) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.call = call;
    }

    @Override
    public String toString() {
        return "Status->" + code + "\nMessage->" + message + "\nData->" + data;
    }
}
