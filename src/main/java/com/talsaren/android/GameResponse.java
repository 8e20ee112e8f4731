/*
 * Holds a server reply made of a code, a message and a data string, filled by parsing JSON in the
 * constructor. Parse errors are only logged, so a failed parse leaves code -1 and empty strings.
 */
package com.talsaren.android;

import org.json.JSONObject;

public class GameResponse {
	
	private int code = -1;
	private String message = "";
	private String data = "";

	public GameResponse() {		
	}
	
	public GameResponse(String jsonString) {	
		parse(jsonString);
	}
	
	private void parse(String jsonString){
		try {
			JSONObject jsonObject = GameUtil.parseJson(jsonString);
			int code = jsonObject.getInt("code");
			String message = jsonObject.getString("message");
			setCode(code);
			setMessage(message);
			// data is read only on success. If code is 0 but "data" is missing, code and message
			// are kept and data stays "".
			if(code==0){
				data = jsonObject.getString("data");
				setData(data);
			}
			
		} catch (Exception e) {
			GameUtil.logDebug("TalsaRenResponse", ":Parse Json error:"+e.getMessage());
		}
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setData(String data) {
		this.data = data;
	}
	
	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
	
	

}
