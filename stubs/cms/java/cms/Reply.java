// Stand-in: the answer of a CMS stand-in route (see CmsServer).
package cms;

import java.nio.charset.StandardCharsets;

public final class Reply {
	final int code;
	final String contentType;
	final byte[] body;

	private Reply(int code, String contentType, byte[] body) {
		this.code = code;
		this.contentType = contentType;
		this.body = body;
	}

	/** 200 with a JSON body: a String of JSON text, or an org.json JSONObject/JSONArray (toString). */
	public static Reply json(Object jsonText) {
		return new Reply(200, "application/json; charset=utf-8", String.valueOf(jsonText).getBytes(StandardCharsets.UTF_8));
	}

	public static Reply status(int code, String text) {
		return new Reply(code, "text/plain; charset=utf-8", (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
	}

	public static Reply bytes(String contentType, byte[] b) {
		return new Reply(200, contentType, b);
	}
}
