/* Stand-in for the unserved library RxBus2 (package com.michaelflisar.rxbus2): only the members this app calls. */
package com.michaelflisar.rxbus2;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * An event bus on RxJava 2: events are sent under a string key and reach every subscriber of that
 * key whose event class matches.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Event> subject = PublishSubject.<Event>create().toSerialized();

    static final class Event {
        final String key;
        final Object value;

        Event(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

    public static RxBus get() {
        return INSTANCE;
    }

    public Sender withKey(String key) {
        return new Sender(key);
    }

    Observable<Event> events() {
        return subject;
    }

    /** Sends one event under a key. */
    public class Sender {
        private final String key;

        Sender(String key) {
            this.key = key;
        }

        public boolean send(Object event) {
            if (event == null) return false;
            subject.onNext(new Event(key, event));
            return true;
        }
    }
}
