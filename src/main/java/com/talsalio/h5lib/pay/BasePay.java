/*
 * Base for one payment channel: pay delegates to the subclass's request, which later reports
 * through successCallback or failCallback, each answering the page callback id given as payId.
 */
package com.talsalio.h5lib.pay;

import com.alibaba.fastjson.JSONObject;
import com.talsalio.h5lib.web.BridgeHost;
import com.talsalio.h5lib.web.BridgeUtils;

public abstract class BasePay {
	private String payId;
	public BridgeHost webView;
	
	public String channel;
	
	public BasePay(BridgeHost webView, String payId) {
		this.payId = payId;
		this.webView=webView;
	}
	
	public abstract void request(String orderInfo);
	
	
	public final void pay(String orderInfo) {
		request(orderInfo);
	}
	public void successCallback(JSONObject result) {		
		// Mutates the caller's object to add the channel set by the subclass.
		result.put("channel", channel);
		BridgeUtils.sendSuccess(webView, payId, result, false);
	}
	public void failCallback(int code, String msg){		
		BridgeUtils.sendError(webView, payId, code, msg, false);
	}
}
