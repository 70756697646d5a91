package com.core.async;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the maker's QueuedExecutor: one worker thread hands the queued items to onNext, one
 * at a time and in order; when the queue runs empty, onDone() true ends the worker and false keeps
 * it waiting for more.
 */
public abstract class QueuedExecutor<T> {

    private final LinkedBlockingQueue<T> pending = new LinkedBlockingQueue<>();

    public abstract void onNext(T item);

    public abstract boolean onDone();

    public void start() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    do {
                        onNext(pending.take());
                    } while (!pending.isEmpty() || !onDone());
                } catch (InterruptedException e) {
                    // the process is going away
                }
            }
        }, "QueuedExecutor");
        worker.setDaemon(true);
        worker.start();
    }

    public void enqueue(T item) {
        pending.add(item);
    }
}
