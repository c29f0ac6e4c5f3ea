/*
 * Turns exception details into plain-text reports and sends them through ApiManager's support
 * email call. The two overloads that take an exception print its stack trace into a string and
 * label it with the caller's class name and any extra content. They then pass it to the
 * single-argument method, which adds an app label.
 */
package com.ralbedor.burgerking.util;

import com.ralbedor.burgerking.retrofit.ApiManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHelper {
    public static void sendException(String exception) {

        String exceptionString = "BurgerKing Android v2.9.1\n\n" + exception;
        ApiManager.getInstance().sendAnEmail2Support(exceptionString);
    }

    public static void sendException(Object context, Exception exception) {

        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        exception.printStackTrace(printWriter);

        // The class named is the caller object's class, not the exception's.
        String exceptionString = "Exception class:" + context.getClass().getCanonicalName() + "\nException:" + writer.toString();
        ExceptionHelper.sendException(exceptionString);
    }

    public static void sendException(Object context, Exception exception,String content) {

        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        exception.printStackTrace(printWriter);

        String exceptionString = "Exception class:" + context.getClass().getCanonicalName() +"\nException:" + writer.toString() + "\nCurrent:" + content;
        ExceptionHelper.sendException(exceptionString);
    }
}
