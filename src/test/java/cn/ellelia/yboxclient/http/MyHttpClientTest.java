/*
 * Runs MyHttpClient.getHttpResponseString against a local JDK HttpServer, which echoes each
 * request as method, raw query, "|", body and " 好", with status 400 on /fail and 200 elsewhere.
 * setUp starts a new server on a free port for each test, and tearDown stops it. The tests fix
 * that GET sends the UTF-8 form-encoded params in the query and POST sends them in the body. They
 * also fix that a non-200 reply or a refused connection throws YunmaoException.
 */
package cn.ellelia.yboxclient.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.ellelia.yboxclient.YboxTestRunner;
import cn.ellelia.yboxclient.bean.YunmaoException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(YboxTestRunner.class)
public class MyHttpClientTest {

	private HttpServer server;
	private String base;
	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	@Before
	public void setUp() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers "METHOD query|body"; /fail does so with status 400.
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (int b; (b = in.read()) != -1;) {
					body.write(b);
				}
				// For the POST request getRawQuery gives null, which string concatenation prints
				// as "null", so the reply reads "POST null|...".
				byte[] reply = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + "|"
						+ body.toString("UTF-8") + " 好").getBytes("UTF-8");
				// The length is the UTF-8 byte count, not the character count: " 好" alone is 4
				// bytes.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 400 : 200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		params.add(new BasicNameValuePair("name", "魔盒 1"));
		params.add(new BasicNameValuePair("page", "2"));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void anOkReplyIsItsBody() throws YunmaoException {
		// 魔盒 becomes its six UTF-8 bytes in %XX form and the space becomes +; the empty GET body
		// leaves nothing between "|" and " 好".
		assertEquals("GET name=%E9%AD%94%E7%9B%92+1&page=2| 好",
				new MyHttpClient().getHttpResponseString(MyHttpClient.GET, base + "/ok", params));
	}

	@Test
	public void anotherStatusThrowsTheBodyWithTheStatus() {
		try {
			new MyHttpClient().getHttpResponseString(MyHttpClient.POST, base + "/fail", params);
			fail();
		} catch (YunmaoException e) {
			assertEquals("POST null|name=%E9%AD%94%E7%9B%92+1&page=2 好", e.getMessage());
			assertEquals(400, e.getStatusCode());
			assertEquals(4, e.getErrorCode());
		}
	}

	@Test
	public void noReplyIsANetworkFailure() throws IOException {
		// Binding port 0 and then closing the socket leaves a port with no listener, so the client
		// gets no reply and no status.
		ServerSocket socket = new ServerSocket(0, 1, null);
		int closedPort = socket.getLocalPort();
		socket.close();
		try {
			new MyHttpClient().getHttpResponseString(MyHttpClient.GET, "http://127.0.0.1:" + closedPort + "/", null);
			fail();
		} catch (YunmaoException e) {
			assertEquals(4, e.getErrorCode());
			assertEquals(-1, e.getStatusCode());
		}
	}
}
