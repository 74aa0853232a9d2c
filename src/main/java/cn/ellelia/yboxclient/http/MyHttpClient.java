/*
 * Sends GET, form-POST and multipart POST requests through one configured Apache HttpClient,
 * turning transport failures and non-200 replies into YunmaoException. The constructor fixes
 * protocol, pool and timeout settings, and the setters change that shared state before requests
 * are made. getHttpResponse builds the request for the chosen type, adds any stored headers and
 * copies the client's params onto it. getHttpResponseString then reads the body and checks the
 * status. For multipart uploads, getEntityFromParams turns name/value pairs into text and file
 * parts, pairing a stashed "body" value with a later "type" or "avatarType" pair.
 */
package cn.ellelia.yboxclient.http;

import android.net.Uri;
import android.text.TextUtils;

import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 1向服务器get/post请求发送request， 封装结果response
 * 2支持文件传输
 */
public class MyHttpClient extends DefaultHttpClient {
    static final String TAG = MyHttpClient.class.getSimpleName();

    /**
     * Connect timeouts in milliseconds; TIMEOUT_AP is the default set by the constructor.
     */
    public static final int TIMEOUT_AP = 3000;
    public static final int TIMEOUT_NET = 10000;

    /**
     * Request type codes accepted by getHttpResponse and getHttpResponseString.
     */
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int POST_WITH_FILE = 2;

    /**
     * Extra headers added to every later request; null means none are added.
     */
    private Header[] headers;

    public MyHttpClient() {
        // set parameters
        final HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        // With expect-continue off, POST bodies are sent at once instead of waiting for a
        // 100-continue reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        params.setParameter("Proxy-Connection", "Keep-Alive");

        // set conn-manager
        final int MAX_TOTAL_CONNECTIONS = 10;
        // The per-route limit equals the total (10), so requests to a single host may use the
        // whole pool.
        params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(
                MAX_TOTAL_CONNECTIONS));
        params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, MAX_TOTAL_CONNECTIONS);
        // Wait of 100 * 200 = 20000 ms for a free pooled connection.
        ConnManagerParams.setTimeout(params, 100 * 200);

        // set connection
        final int CONNECTION_TIMEOUT = TIMEOUT_AP;
        // Read timeout of 20000 ms, while connecting may take only 3000 ms.
        final int SO_TIMEOUT = 100 * 200;
        final int SOCKET_BUFFER_SIZE = 8192;
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);

        setParams(params);
    }

    /**
     * Changes the client's shared params, which getHttpResponse copies onto each request, so the
     * new timeout applies to every later call; returns this for chaining.
     */
    public MyHttpClient setConnectionTimeout(int timeout) {
        HttpParams params = getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        setParams(params);
        return this;
    }

    public MyHttpClient setBasicCredentials(String username, String password) {
        // A null username or password leaves any earlier credentials provider in place.
        if (username == null || password == null) {
            return this;
        }

        CredentialsProvider provider = new BasicCredentialsProvider();
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username,
                password);
        // AuthScope.ANY offers these credentials to any host and realm that asks.
        provider.setCredentials(AuthScope.ANY, credentials);

        setCredentialsProvider(provider);
        return this;
    }

    public MyHttpClient setRequestHeaders(Header[] headers) {
        this.headers = headers;
        return this;
    }

    /**
     * requestType must be GET, POST or POST_WITH_FILE; any other value leaves request null and the
     * setParams call below throws NullPointerException.
     */
    public HttpResponse getHttpResponse(int requestType, String httpUrl, List<NameValuePair> params)
            throws YunmaoException {
        try {
            HttpUriRequest request = null;
            String url;
            switch (requestType) {
                case GET:
                    url = httpUrl;
                    if (params != null) {
                        // Params are appended after "?", so httpUrl is expected to have no query
                        // string of its own; null params leave the URL unchanged.
                        url += "?" + HttpHelper.getBasicParamsString(params);
                    }
                    request = new HttpGet(url);
                    break;
                case POST:
                    HttpPost post = new HttpPost(httpUrl);
                    if (params != null) {
                        // Null params send a POST with no body and no Content-Type header.
                        post.addHeader("Content-Type",
                                "application/x-www-form-urlencoded; charset=utf-8");
                        UrlEncodedFormEntity entity;
                        entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                        post.setEntity(entity);
                    }

                    request = post;
                    break;
                case POST_WITH_FILE:
                    post = new HttpPost(httpUrl);

                    if (params != null) {
                        // Multipart body; see getEntityFromParams for how keys become parts.
                        HttpEntity entity = getEntityFromParams(params);
                        post.setEntity(entity);
                    }

                    request = post;
                    break;
            }
            if (headers != null) {
                for (int i = 0; i < headers.length; i++) {
                    ((HttpRequestBase) request).addHeader(headers[i]);
                }

            }
            ((HttpRequestBase) request).setParams(getParams());
            // The response is returned unread, so the caller owns its entity and must consume it.
            return execute(request);
        } catch (ConnectTimeoutException e) {
            // Both specific exceptions are IOException subclasses, so they must be caught before
            // IOException; all three end up wrapped in YunmaoException.
            throw new YunmaoException(e);
        } catch (UnsupportedEncodingException e) {
            throw new YunmaoException(e);
        } catch (IOException e) {
            throw new YunmaoException(e);
        }
    }

    public String getHttpResponseString(int requestType, String url, List<NameValuePair> params) throws YunmaoException {
        HttpResponse response = getHttpResponse(requestType, url, params);
        // The body is read before the status check, so an error reply's text goes into the
        // exception, e.g. a 404 throws YunmaoException(rawData, 404); only 200 counts as success.
        String rawData = HttpHelper.readHttpResponse(response);
        int code = response.getStatusLine().getStatusCode();
        if (code != HttpStatus.SC_OK) {
            throw new YunmaoException(rawData, code);
        }
        return rawData;
    }

    /**
     * Callers must list a "body" (or "avatarImage") pair before its "type" or "avatarType" pair,
     * because those branches read the body value stashed so far, which is "" at first.
     */
    private HttpEntity getEntityFromParams(List<NameValuePair> params)
            throws UnsupportedEncodingException, FileNotFoundException {
        if (params == null) {
            return null;
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        final Charset UTF_8 = Charset.forName(HTTP.UTF_8);
        builder.setCharset(UTF_8);
        final ContentType contentType = ContentType.create("text/plain", HTTP.UTF_8);
        String body = "";

        for (NameValuePair param : params) {
            String key = param.getName();
            String val = param.getValue();

            // Pairs with an empty name or value are dropped entirely.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
                continue;
            }

            // Not sent yourself: the value is kept for the next "type" or "avatarType" pair, and a
            // later match overwrites an earlier one. Because this test runs first, a key such as
            // "bodyfile" lands here, not in the file branch.
            if (key.contains("body") || key.equals("avatarImage")) {
                body = val;
            } else if (key.contains("file")) {
                // The value is a local path; a missing file is skipped without error, and the full
                // path string is used as the part's file name.
                File f = new File(val);
                if (f.exists()) {
                    builder.addBinaryBody(key, f, ContentType.DEFAULT_BINARY, val);
                }
            } else if (key.equals("type")) {
                builder.addPart(key, new StringBody(val, contentType));
                if (val.equals("audio")) {
                    // For audio the stashed body is resolved to a local file through
                    // Util.getFilePath and attached as the binary "body" part if it exists.
                    String filePath = Util.getFilePath(body, false);
                    File f = new File(filePath);
                    if (f.exists()) {
                        builder.addBinaryBody("body", f, ContentType.DEFAULT_BINARY, body);
                    }
                } else {
                    // For any other type the stashed body is sent as a UTF-8 text part named
                    // "body".
                    builder.addPart("body", new StringBody(body, contentType));
                }
                builder.addTextBody(key, val);
            } else if (key.equals("avatarType")) {
                builder.addPart(key, new StringBody(val, contentType));
                if (val.equals("custom")) {
                    // For a custom avatar the stashed body is parsed as a Uri and resolved to a
                    // file, attached under "avatarImage" with only its bare file name.
                    File f = new File(Util.getFilePathFromUri(Uri.parse(body)));
                    if (f.exists()) {
                        builder.addBinaryBody("avatarImage", f, ContentType.DEFAULT_BINARY, f.getName());
                    }
                } else {
                    // For any other avatar type the stashed body is sent as plain text under
                    // "avatarImage".
                    builder.addPart("avatarImage", new StringBody(body, contentType));
                }
            } else {
                // Every other key becomes a UTF-8 text part.
                builder.addPart(key, new StringBody(val, contentType));
            }
        }
        return builder.build();
    }

}
