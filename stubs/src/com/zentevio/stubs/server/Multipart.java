/* Part of the backend stand-in: reads multipart/form-data request bodies (fields and uploaded files). */
package com.zentevio.stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class Multipart {
	static void parse(byte[] body, String contentType, StubServer.Req req) {
		String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			// Two bytes are skipped after each boundary, but multipart allows spaces or tabs
			// before that line break, and such padding would land in the part's headers.
			start += 2; // CRLF
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, headerEnd);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				StubServer.Upload u = new StubServer.Upload();
				u.name = name;
				u.fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				u.bytes = content;
				req.files.put(name, u);
			} else {
				req.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
