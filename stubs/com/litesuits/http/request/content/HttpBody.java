// Stand-in for lite-http's HttpBody: what a Request sends as its body, with its content type.
package com.litesuits.http.request.content;

import java.io.IOException;
import java.io.OutputStream;

public abstract class HttpBody {
	public abstract String getContentType();

	public abstract void writeTo(OutputStream out) throws IOException;
}
