/*
 * Ends a request with either its result or the exception that failed it.
 */
package com.yy.framework.core.ui.svga.request;

public interface ISingleRequestCallback<T> {
    void onSuccess(T result);

    void onFailed(Exception e);
}
