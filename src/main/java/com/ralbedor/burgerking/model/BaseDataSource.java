package com.ralbedor.burgerking.model;

import java.util.Observable;

/**
 * Base of the services that fetch one response and tell their observers when it is there.
 */
public class BaseDataSource extends Observable {

    /**
     * Observable.notifyObservers does nothing unless setChanged() ran first. The flag is cleared
     * once observers are told.
     */
    protected void triggerObservers() {
        setChanged();
        notifyObservers();
    }
}
