// Stand-in for lite-http's FilePart: one file field of a multipart/form-data body.
package com.litesuits.http.request.content.multi;

import java.io.File;

public class FilePart {
	public final String name;
	public final File file;
	public final String mimeType;

	public FilePart(String name, File file, String mimeType) {
		this.name = name;
		this.file = file;
		this.mimeType = mimeType;
	}
}
