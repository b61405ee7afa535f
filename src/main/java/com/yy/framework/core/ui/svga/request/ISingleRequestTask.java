package com.yy.framework.core.ui.svga.request;

public interface ISingleRequestTask<T> {
    /**
     * Runs the request and ends it through the callback, once.
     */
    void start(ISingleRequestCallback<T> callback);
}
