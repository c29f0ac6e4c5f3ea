package com.ralbedor.burgerking.util;

import com.squareup.picasso.Callback;

/**
 * A Picasso callback that carries a value (the image name) for its onSuccess; errors are ignored.
 */
public abstract class PicassoCallback implements Callback {

    protected final Object value;

    public PicassoCallback(Object value) {
        this.value = value;
    }

    @Override
    public void onError(Exception e) {
    }
}
