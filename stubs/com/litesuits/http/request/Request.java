// Stand-in for lite-http's Request: url, method, url parameters (sent URL-encoded in the query
// string) and an optional body.
package com.litesuits.http.request;

import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
	private final String url;
	private HttpMethod method = HttpMethod.Get;
	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	private HttpBody httpBody;

	public Request(String url) {
		this.url = url;
	}

	public Request setMethod(HttpMethod method) {
		this.method = method;
		return this;
	}

	/** 值为null的参数不发送 */
	public Request addUrlParam(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
		return this;
	}

	public Request setHttpBody(HttpBody body) {
		this.httpBody = body;
		return this;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public HttpBody getHttpBody() {
		return httpBody;
	}

	/** url加上UTF-8编码的参数 */
	public String getFullUrl() {
		StringBuilder sb = new StringBuilder(url);
		boolean first = url.indexOf('?') < 0;
		try {
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				sb.append(first ? '?' : '&');
				first = false;
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return "Request{" + method + " " + getFullUrl() + (httpBody != null ? " " + httpBody.getContentType() : "") + "}";
	}
}
