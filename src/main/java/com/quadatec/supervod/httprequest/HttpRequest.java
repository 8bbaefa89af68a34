/*
 * get and post share open and read. open applies the timeouts and attaches cookies stored from
 * earlier replies. read sends the request, keeps the reply's cookies and returns the body text. An
 * error status with no body becomes an ErrorCodeException.
 */
package com.quadatec.supervod.httprequest;

import com.quadatec.supervod.error.ErrorCodeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * HTTP请求：参数按UTF-8编码，GET拼在地址后，POST以表单提交。
 * 整个进程共用一个Cookie存储，登录后业务后台靠会话识别用户。
 */
public class HttpRequest {

	/**
	 * Both in milliseconds; a wait that runs out surfaces as a SocketTimeoutException, which is an
	 * IOException.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;
	/**
	 * Created with no arguments, so cookies live in memory only and are lost when the process
	 * ends.
	 */
	private static final CookieManager cookieManager = new CookieManager();

	public StringBuilder get(Map<String, Object> params, String url)
			throws IOException, ErrorCodeException {
		String query = encode(params);
		if (query.length() > 0) {
			// For example, an address ending in list?page=1 with the param q set to a b gets
			// &q=a+b appended; empty or null params leave the address unchanged.
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("GET");
		return read(conn);
	}

	public StringBuilder post(Map<String, Object> params, String url)
			throws IOException, ErrorCodeException {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// The form body is written before read asks for the status; a null params map posts an
		// empty body.
		out.write(encode(params).getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		try {
			// cookieManager.get returns the headers to add for this address, such as Cookie. Each
			// value is added rather than set, so headers already on the request stay.
			for (Map.Entry<String, List<String>> entry : cookieManager.get(
					new URI(url), conn.getRequestProperties()).entrySet()) {
				for (String value : entry.getValue()) {
					conn.addRequestProperty(entry.getKey(), value);
				}
			}
		} catch (java.net.URISyntaxException e) {
			// The exception is wrapped so callers handle only IOException; new URI is stricter
			// than new URL and can reject an address that URL accepted.
			throw new IOException(e);
		}
		return conn;
	}

	/**
	 * 读取应答；出错状态没有应答体时以状态码抛出ErrorCodeException
	 */
	private StringBuilder read(HttpURLConnection conn) throws IOException,
			ErrorCodeException {
		try {
			// getResponseCode is what actually sends the request and waits for the reply.
			int status = conn.getResponseCode();
			// Cookies are stored before the body is read, so error replies update the session as
			// well.
			cookieManager.put(conn.getURL().toURI(), conn.getHeaderFields());
			// A status of 400 or above is read from the error stream, which is null when the reply
			// has no body.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			StringBuilder builder = new StringBuilder();
			if (in != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine drops line endings, so a body of several lines comes back as a
					// single line.
					builder.append(line);
				}
				reader.close();
			}
			// For example, a 500 with an empty body throws ErrorCodeException("500"), but a 404
			// with a body is returned like a success, so callers must judge the text.
			if (status >= 400 && builder.length() == 0) {
				throw new ErrorCodeException(String.valueOf(status));
			}
			return builder;
		} catch (java.net.URISyntaxException e) {
			throw new IOException(e);
		} finally {
			// The connection is released on every path, including when an exception is thrown.
			conn.disconnect();
		}
	}

	private String encode(Map<String, Object> params) throws IOException {
		StringBuilder builder = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (builder.length() > 0) {
					builder.append('&');
				}
				// A null value is sent as the text null, and pairs follow the map's iteration
				// order.
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return builder.toString();
	}
}
