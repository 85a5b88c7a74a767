/*
 * Sends a signed update-check request and reports the parsed AppVersion or the error through a
 * callback. The request parameters go into one map, a sign is computed from all of them plus a
 * salt, and the sign is then added to the same map. The call runs asynchronously, and the returned
 * Disposable lets the caller cancel it.
 */
package com.talsalio.h5lib.util;

import com.talsalio.h5lib.bean.AppVersion;
import com.talsalio.h5lib.i.network.RetrofitClient;
import com.talsalio.h5lib.i.api.AppUpdateService;
import com.talsalio.h5lib.i.response.ResultCallback;
import com.talsalio.h5lib.net.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class UpdateChecker {

    /**
     * Disposing the returned subscription stops delivery to the callback.
     */
    public static Disposable checkUpdate(String versionName, int productId, final ResultCallback<AppVersion> callback) {

        AppUpdateService service = RetrofitClient.getInstance()
                .create(AppUpdateService.class);

        HashMap<String, String> kv = new HashMap<String, String>();
        kv.put("appVersion", versionName);
        kv.put("type", "2");
        kv.put("appType", String.valueOf(productId));
        kv.put("app_key", "YOUR_APP_KEY");
        // Seconds, not milliseconds, so it is part of the signed text.
        long timestamp = System.currentTimeMillis() / 1000;
        kv.put("timestamp", String.valueOf(timestamp));

        // sign: keys sorted case-insensitively, each lower-cased key followed by its value, then the salt
        Set<String> keySet = kv.keySet();
        List<String> list = new ArrayList<>(keySet);
        // Comparing lower-cased keys makes the order ignore case; the five keys sort as app_key,
        // appType, appVersion, timestamp, type.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.toLowerCase().compareTo(o2.toLowerCase());
            }
        });

        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            // Keys and values are joined with no separator, e.g. appType with product 7 adds
            // "apptype7"; a null versionName adds the text "null".
            sb.append(s.toLowerCase()).append(kv.get(s));
        }

        String temp = sb.append("YOUR_SIGN_SALT").toString();

        String sign = SignUtils.hash(temp).toUpperCase();

        // Added only after hashing, so the sign is not part of its own input.
        kv.put("sign", sign);

        return service.checkAppUpdate(kv)
                .compose(RxSchedulers.getInstance().applySchedulers())
                .subscribe(new Consumer<AppVersion>() {
                    @Override
                    public void accept(AppVersion appVersion) {
                        // A null callback drops the result, but the request is still sent.
                        if (callback != null) {
                            callback.onSuccess(appVersion);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (callback != null) {
                            callback.onError(throwable);
                        }
                    }
                });
    }

}
