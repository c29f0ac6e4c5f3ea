/*
 * Declares one no-argument callback that implementers run when asked to refresh.
 */
package com.ralbedor.burgerking.ui;

public interface OnRefreshDataListener {
    void onRefreshData();
}
