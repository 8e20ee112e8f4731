/*
 * Turns a uid and a Bundle into one signed, base64 ticket and derives the key used to check
 * response signatures. Both read signKey at call time, so it must be set from the SDK config
 * first.
 */
package com.ticket;

import android.os.Bundle;
import android.util.Base64;

import com.talsaren.android.GameUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * requestMode 1 的请求票据。请求参数（字符串值）连同 uid 和时间戳组成 JSON（data），
 * 用 md5(signKey + data) 签名，{"data","sign"} 再整体 base64，作为唯一的 ticket 字段发送。
 * 服务器的响应签名为 md5(signKey + parseKey(响应) + code + msg)。
 */
public class Ticket {

	/** 由 SDK 配置（ticket_key）设置 */
	public static String signKey = "";

	private String uid = "";
	private Bundle params;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setParams(Bundle params) {
		this.params = params;
	}

	public String getTicket() {
		try {
			JSONObject data = new JSONObject();
			if (params != null) {
				for (String key : params.keySet()) {
					Object value = params.get(key);
					// Only String values are carried; ints, booleans and other Bundle types are
					// dropped without notice.
					if (value instanceof String) {
						data.put(key, value);
					}
				}
			}
			data.put("uid", uid);
			// Unix time in seconds, e.g. 1000500 ms becomes "1000".
			data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
			String body = data.toString();
			JSONObject ticket = new JSONObject();
			ticket.put("data", body);
			ticket.put("sign", GameUtil.md5(signKey + body));
			return Base64.encodeToString(ticket.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 响应签名用的 key：响应中 ticket.ticket_sdata 的 md5。
	 */
	public static String parseKey(String response) {
		try {
			String sdata = new JSONObject(response).getJSONObject("ticket").getString("ticket_sdata");
			return GameUtil.md5(sdata);
		} catch (JSONException e) {
			// A response that is not JSON, or lacks ticket or ticket_sdata, gives an empty key.
			return "";
		}
	}
}
