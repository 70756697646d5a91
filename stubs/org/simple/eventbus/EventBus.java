package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for AndroidEventBus's EventBus: delivers a posted event to the @Subscriber methods
 * (of the registered objects and their superclasses) whose parameter takes the event and whose tag
 * is the post's tag; MAIN subscribers run on the main looper, ASYNC ones on one background thread.
 */
public class EventBus {

    static final String DEFAULT_TAG = "default_tag";

    private static final EventBus defaultBus = new EventBus();

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final ExecutorService background = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "EventBus-async");
        thread.setDaemon(true);
        return thread;
    });

    public static EventBus getDefault() {
        return defaultBus;
    }

    /** Adds the object's subscriber methods; an object already registered is left as it is. */
    public void register(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.target == subscriber) {
                return;
            }
        }
        for (Class<?> type = subscriber.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                if (annotation != null && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    subscriptions.add(new Subscription(subscriber, method, annotation));
                }
            }
        }
    }

    public void unregister(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.target == subscriber) {
                subscriptions.remove(s);
            }
        }
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(final Object event, String tag) {
        for (final Subscription s : subscriptions) {
            if (!s.tag.equals(tag) || !s.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    s.deliver(event);
                }
            };
            // Every mode but ASYNC goes to the main looper through a Handler, so delivery always
            // comes after post() returns, even on the main thread; this stub's ThreadMode has no
            // POST, the AndroidEventBus mode that runs a subscriber on the posting thread.
            if (s.mode == ThreadMode.ASYNC) {
                background.execute(delivery);
            } else {
                new Handler(Looper.getMainLooper()).post(delivery);
            }
        }
    }

    private static final class Subscription {
        final Object target;
        final Method method;
        final String tag;
        final ThreadMode mode;

        Subscription(Object target, Method method, Subscriber annotation) {
            this.target = target;
            this.method = method;
            this.tag = annotation.tag();
            this.mode = annotation.mode();
        }

        void deliver(Object event) {
            try {
                method.invoke(target, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }
}
