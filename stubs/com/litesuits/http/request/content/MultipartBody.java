// Stand-in for lite-http's MultipartBody: a multipart/form-data body made of file parts, written
// with a random boundary.
package com.litesuits.http.request.content;

import com.litesuits.http.request.content.multi.FilePart;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartBody extends HttpBody {
	private final String boundary = "----Boundary" + UUID.randomUUID().toString().replace("-", "");
	private final List<FilePart> parts = new ArrayList<FilePart>();

	public MultipartBody addPart(FilePart part) {
		parts.add(part);
		return this;
	}

	@Override
	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (FilePart part : parts) {
			String head = "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + part.name + "\"; filename=\"" + part.file.getName() + "\"\r\n"
					+ "Content-Type: " + (part.mimeType != null ? part.mimeType : "application/octet-stream") + "\r\n"
					+ "Content-Transfer-Encoding: binary\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.UTF_8));
			InputStream in = new FileInputStream(part.file);
			try {
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
	}
}
