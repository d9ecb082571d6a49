// Stand-in for lite-http's HttpStatus: the status code and reason line of a response.
package com.litesuits.http.response;

public class HttpStatus {
	private final int code;
	private final String description;

	public HttpStatus(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return description != null ? code + " " + description : String.valueOf(code);
	}
}
