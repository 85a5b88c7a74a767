/*
 * Outcome callback: onSuccess receives the result, onError receives the failure.
 */
package com.talsalio.h5lib.i.response;

public interface ResultCallback<T> {
    void onSuccess(T response);
    void onError(Throwable e);
}
