package com.ralbedor.burgerking;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;

/**
 * One backend stand-in per test JVM. Surefire registers this class as a run listener (pom.xml), so
 * the server is up and bk.api.url points at it before any test creates the App (ApiManager keeps
 * the first base URL it sees for the whole JVM). Tests call baseUrl() too, which starts it lazily
 * when they run without the listener. The server object is kept in the system properties because
 * Robolectric loads test classes again in its own class loader.
 */
public class TestBackend extends RunListener {

    /**
     * Key of the server object in the system properties; BackgroundServicesTest reads it under the
     * same literal, so both must stay equal.
     */
    private static final String SERVER = "bk.backend.server";

    @Override
    public void testRunStarted(Description description) {
        baseUrl();
    }

    public static synchronized String baseUrl() {
        if (System.getProperty("bk.api.url") == null) {
            // Port 0 lets the system pick a free port, which ends up in the base URL.
            BackendServer server = BackendServer.start(0);
            System.getProperties().put(SERVER, server);
            System.setProperty("bk.api.url", server.baseUrl());
        }
        return System.getProperty("bk.api.url");
    }

    /**
     * Stops the stand-in and, unless dataFile is null, starts it again on the same port serving
     * that data file (the default one: "stubs/backend/backend-data.json").
     */
    public static synchronized void restart(String dataFile) throws Exception {
        baseUrl();
        Object server = System.getProperties().get(SERVER);
        // Called through reflection because the object may come from another class loader, where a
        // cast to this loader's BackendServer would fail.
        Class<?> type = server.getClass();
        try {
            type.getMethod("stop").invoke(server);
        } catch (java.lang.reflect.InvocationTargetException alreadyStopped) {
            // a second stop in a row
        }
        if (dataFile != null) {
            System.setProperty("bk.backend.data", dataFile);
            // The port is cut from the base URL: one ending in ":41234/api/" gives 41234. With no
            // path after the port the pattern does not match and parseInt throws.
            int port = Integer.parseInt(System.getProperty("bk.api.url").replaceAll(".*:(\\d+)/.*", "$1"));
            System.getProperties().put(SERVER, type.getMethod("start", int.class).invoke(null, port));
            // Set only around this start call.
            System.clearProperty("bk.backend.data");
        }
    }

    /** The push tokens the stand-in received (updatepush), in order. */
    @SuppressWarnings("unchecked")
    public static List<String> pushTokens() {
        Object server = System.getProperties().get(SERVER);
        try {
            return (List<String>) server.getClass().getMethod("tokens").invoke(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes one call that reports through the given consumer, and waits (up to 15 s, running the
     * main looper) for the report.
     */
    public static <T> T await(Consumer<Consumer<T>> call) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        // The first non-null report ends the wait; a call that reports null, or never reports,
        // waits the full 15 s and returns null.
        call.accept(result::set);
        until(() -> result.get() != null);
        return result.get();
    }

    /** Runs the main looper (up to 15 s) until done holds; tells whether it does. */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        // done is asked once a round: it may take what it checks (e.g. the next started activity).
        for (long deadline = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(10)) {
            // The deadline is checked only after done fails, so done is always asked at least
            // once.
            if (System.currentTimeMillis() > deadline) return false;
            ShadowLooper.idleMainLooper();
        }
        return true;
    }
}
