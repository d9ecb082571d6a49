// Stand-in for lite-http's HttpMethod: the request methods the app uses.
package com.litesuits.http.request.param;

public enum HttpMethod {
	Get("GET"), Post("POST");

	private final String name;

	HttpMethod(String name) {
		this.name = name;
	}

	/** HTTP 方法名，如 "POST" */
	public String getMethodName() {
		return name;
	}
}
