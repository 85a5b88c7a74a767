/*
 * What bridge code needs from the page container: running JavaScript, its Context and activity,
 * and a place to register Rx Disposables.
 */
package com.talsalio.h5lib.web;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.disposables.Disposable;

public interface BridgeHost {
    void evaluateJavascript(String script);
    Context getContext();
    FragmentActivity getActivity();

    void addDisposable(Disposable request);
}
