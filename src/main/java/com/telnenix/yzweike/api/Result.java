/*
 * Holds one server reply and, on demand, splits its JSON body into a numeric code, a description
 * and an optional data string. `checkResult` fills these fields; until it is called, only
 * `response` is set.
 */
package com.telnenix.yzweike.api;

import android.util.Log;

import com.litesuits.http.response.Response;

import org.json.JSONObject;

/**
 * 请求结果类
 */
public class Result {
	// 原始响应
	public Response response;
	
	public String initialData;
	// 返回代码
	public int code;
	// 返回描述
	public String desc;
	// json数据
	public String data;

	private String TAG = "Result";

	public Result(Response response) {
		this.response = response;
	}

	/**
	 * 检测请求结果，并将json格式的原始数据放入 initialData 中
	 * 
	 * @return true 成功，false 失败
	 */
	public boolean checkResult() {
		boolean result = false;
		try {
			if (response != null) {
				// Only HTTP 200 is parsed. Any other status sets code -998 and a network-error
				// description. A null response leaves every field untouched and returns false.
				if (response.getHttpStatus() != null && response.getHttpStatus().getCode() == 200) {
					initialData = response.getString();
					JSONObject jsonObject = new JSONObject(initialData);
					// A missing `code` or `desc` key throws, which is caught, so the call returns
					// false. Only a code of 0 counts as success.
					this.code = Integer.parseInt(jsonObject.get("code").toString());
					this.desc = jsonObject.get("desc").toString();
					if(jsonObject.has("data")){
						this.data = jsonObject.get("data").toString();
					}
					if (this.code == 0)
						result = true;
				} else {
					code = -998;
					desc = "网络错误";
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}
}
