// Stand-in for Play Billing's Purchase, under its shortened name com.android.billingclient.api.l:
// a() the order id read from the json, b() the json, d() the signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class l {
	private final String json;
	private final String signature;

	public l(String json, String signature) {
		this.json = json;
		this.signature = signature;
	}

	public String a() {
		try {
			return new JSONObject(json).optString("orderId");
		} catch (JSONException e) {
			return "";
		}
	}

	public String b() {
		return json;
	}

	public String d() {
		return signature;
	}
}
