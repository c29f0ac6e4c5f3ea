// Stand-in for Firebase Cloud Messaging: there is no push backend here, so topic subscriptions
// are kept in memory for this process.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Any topic name is accepted and nothing is returned, while the library checks the name and
     * returns a Task.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** Stand-in host hook: the topics this app is subscribed to now. */
    public synchronized Set<String> getTopics() {
        return new LinkedHashSet<>(topics);
    }
}
