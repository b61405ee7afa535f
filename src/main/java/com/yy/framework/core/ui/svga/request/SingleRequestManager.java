/*
 * Keeps, for each key, the callbacks waiting on its running request. The first caller for a key
 * creates the list and starts a task from the factory; later callers only join that list. When the
 * task ends, the list is removed under the lock, and every waiting callback gets the same result
 * or exception.
 */
package com.yy.framework.core.ui.svga.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Runs one request per key at a time: a request for a key that is already running only waits
 * for that one's result.
 */
public enum SingleRequestManager {
    INSTANCE;

    private final Map<String, List<ISingleRequestCallback<?>>> mWaiting = new HashMap<>();

    public <T> void startRequest(final String key, ISingleRequestCallback<T> callback,
            Supplier<? extends ISingleRequestTask<T>> taskFactory) {
        synchronized (mWaiting) {
            List<ISingleRequestCallback<?>> callbacks = mWaiting.get(key);
            if (callbacks != null) {
                callbacks.add(callback);
                return;
            }
            callbacks = new ArrayList<>();
            callbacks.add(callback);
            mWaiting.put(key, callbacks);
        }
        // The task starts outside the lock, so a task that ends on the calling thread can take the
        // lock again in finish without blocking.
        taskFactory.get().start(new ISingleRequestCallback<T>() {
            @Override
            public void onSuccess(T result) {
                for (ISingleRequestCallback<T> waiting : SingleRequestManager.this.<T>finish(key)) {
                    waiting.onSuccess(result);
                }
            }

            @Override
            public void onFailed(Exception e) {
                for (ISingleRequestCallback<T> waiting : SingleRequestManager.this.<T>finish(key)) {
                    waiting.onFailed(e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> List<ISingleRequestCallback<T>> finish(String key) {
        synchronized (mWaiting) {
            // The key is removed before any callback runs, so a callback that asks for the key
            // again starts a fresh request.
            return (List<ISingleRequestCallback<T>>) (List<?>) mWaiting.remove(key);
        }
    }
}
