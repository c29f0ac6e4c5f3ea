// Stand-in for the Facebook login widget ProfilePictureView: the app only borrows its log TAG.
package com.facebook.login.widget;

/**
 * Unlike the SDK class, which is a FrameLayout, this is no View.
 */
public class ProfilePictureView {

    public static final String TAG = ProfilePictureView.class.getSimpleName();
}
