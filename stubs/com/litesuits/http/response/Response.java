// Stand-in for lite-http's Response: status and body text of one finished HTTP exchange.
package com.litesuits.http.response;

public class Response {
	private final HttpStatus httpStatus;
	private final String body;

	public Response(HttpStatus httpStatus, String body) {
		this.httpStatus = httpStatus;
		this.body = body;
	}

	public HttpStatus getHttpStatus() {
		return httpStatus;
	}

	public String getString() {
		return body;
	}

	@Override
	public String toString() {
		return "Response{status=" + httpStatus + ", body=" + body + "}";
	}
}
