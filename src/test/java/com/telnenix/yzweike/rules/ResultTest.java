/*
 * Fixes when Result.checkResult accepts a response: only an HTTP 200 whose body has a code of zero
 * and a desc. Real calls cover transport failure and server refusal, and hand-built responses
 * cover malformed bodies.
 */
package com.telnenix.yzweike.rules;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.HttpStatus;
import com.litesuits.http.response.Response;
import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Result.checkResult: HTTP failure, the server's code, malformed bodies. */
public class ResultTest extends AppTestBase {

	/**
	 * Wraps body in a 200 OK response, so the body alone decides the outcome.
	 */
	private static boolean check(String body) {
		return new Result(new Response(new HttpStatus(200, "OK"), body)).checkResult();
	}

	@Test
	public void onlyHttp200WithCodeZeroSucceeds() {
		Request unknown = new Request(server.baseUrl() + "client/noSuchCall.do").setMethod(HttpMethod.Post);
		// An unknown call fails at the HTTP level and gets code -998 with the network-error desc.
		Result failed = new Result(LiteHttpClient.newApacheHttpClient(RuntimeEnvironment.getApplication()).execute(unknown));
		assertFalse(failed.checkResult());
		assertEquals(-998, failed.code);
		assertEquals("网络错误", failed.desc);

		Api api = Api.getInstance(RuntimeEnvironment.getApplication());
		Result refused = api.getVideo(99, 0);
		assertFalse(refused.checkResult());
		assertEquals(-1, refused.code);
		assertEquals("视频不存在", refused.desc);
		Result ok = api.getChannelList();
		assertTrue(ok.checkResult());
		assertTrue(ok.data.startsWith("["));

		// The code may arrive as the string "0", and data may be missing, in which case it is
		// null.
		Result noData = new Result(new Response(new HttpStatus(200, "OK"), "{\"code\":\"0\",\"desc\":\"成功\"}"));
		assertTrue(noData.checkResult());
		assertNull(noData.data);
		assertFalse(check("{\"code\":1,\"desc\":\"x\",\"data\":[]}"));
		assertFalse(check("{\"desc\":\"x\",\"data\":[]}"));
		assertFalse(check("{\"code\":\"ok\",\"desc\":\"x\"}"));
		// A zero code without a desc still fails, so desc is required.
		assertFalse(check("{\"code\":0,\"data\":[]}"));
		assertFalse(check("<html>"));
		// A null response gives false instead of throwing.
		assertFalse(new Result(null).checkResult());
	}
}
