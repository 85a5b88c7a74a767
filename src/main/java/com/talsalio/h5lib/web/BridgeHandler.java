/*
 * Receives bridge calls delivered through MainThreadDispatcher. The result must be an Object[]
 * holding the host, the command and the params as JSON text; these are unpacked and passed to
 * handleCall.
 */
package com.talsalio.h5lib.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public abstract class BridgeHandler implements MainThreadDispatcher.ResultCallback {

	@Override
	public void onResult(Object result) {
		Object arr[] = (Object[]) result;
		handleCall((BridgeHost) arr[0], String.valueOf(arr[1]), JSON.parseObject(String.valueOf(arr[2])));
	}

	public abstract void handleCall(BridgeHost host, String command, JSONObject params);
}
