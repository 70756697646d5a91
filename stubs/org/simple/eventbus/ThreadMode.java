package org.simple.eventbus;

/**
 * Stand-in for AndroidEventBus's ThreadMode: where a subscriber runs.
 */
public enum ThreadMode {
    /** On the main looper. */
    MAIN,
    /** On the bus's one background thread. */
    ASYNC
}
