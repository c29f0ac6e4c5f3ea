/*
 * Receives the outcome of a request, wrapped in a DataUpdate.
 */
package com.ralbedor.burgerking.retrofit;

public interface DataCallBack {
    void update(DataUpdate object);
}
