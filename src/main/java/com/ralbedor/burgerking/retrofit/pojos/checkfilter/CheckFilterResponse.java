package com.ralbedor.burgerking.retrofit.pojos.checkfilter;

/**
 * Response of the checkfilter action: data is "0" when coupon colours and codes are off.
 */
public class CheckFilterResponse {

    private int status;
    private String message;
    /**
     * Unlike the other actions, data here is a single string, not a nested Data object.
     */
    private String data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
