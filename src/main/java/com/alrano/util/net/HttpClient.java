/*
 * Wraps HttpURLConnection for simple requests. request opens and configures a connection, writes a
 * body only for POST, and passes the open connection to a listener before disconnecting it. doGet
 * supplies a default listener that reads a 200 response as UTF-8 text. HttpRequestData collects
 * headers and query arguments, and createUrl turns the arguments into a query string.
 */
package com.alrano.util.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpClient {
	public interface IHttpClientResultListener {
		public void onRequestResult(HttpURLConnection conn);
		public void onRequestException(HttpURLConnection conn, Exception e);
	}

	public static class HttpRequestData {
		LinkedHashMap<String, String> httpArgs;
		LinkedHashMap<String, String> headers;
		public String baseUrl = "";

		public HttpRequestData() { }

		public void setHttpHead(String name, String value) {
			if (headers == null) {
				headers = new LinkedHashMap<String, String>();
			}
			headers.put(name, value);
		}

		public void setHttpArgs(String name, String value) {
			if (httpArgs == null) {
				httpArgs = new LinkedHashMap<String, String>();
			}
			httpArgs.put(name, value);
		}

		/**
		 * Builds only the query part, in insertion order: a=1 then b=2 give ?a=1&b=2. Keys and
		 * values are appended as they are, and baseUrl is not included.
		 */
		public String createUrl() {
			int i = 0;
			StringBuilder url = new StringBuilder();
			Iterator iterator = httpArgs.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String)iterator.next();
				if (i == 0)
					url.append("?");
				else
					url.append("&");

				url.append(key);
				url.append("=");
				url.append(httpArgs.get(key));
				i++;
			}
			return url.toString();
		}
	}

	/**
	 * Timeouts are in milliseconds. The fields are static and mutable, so a change applies to
	 * every later request.
	 */
	public static int CONNECTION_TIMEOUT = 15000;
	public static int READ_TIMEOUT = 60000;

	/**
	 * Returns the body of a 200 response. Any other status or an exception leaves result at its
	 * initial null.
	 */
	public static String doGet(String url) {
		HttpClientResultListenerDefault r = new HttpClientResultListenerDefault();

		HttpClient.request("GET", null, url, null, r);

		return r.result;
	}

	static class HttpClientResultListenerDefault implements IHttpClientResultListener {
		public String result = null;

		/**
		 * This runs inside request's try block while the connection is still open.
		 */
		@Override
		public void onRequestResult(HttpURLConnection conn) {
			try {
				result = getResultString(conn, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onRequestException(HttpURLConnection conn, Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The callback must read the response inside onRequestResult, because the finally block
	 * disconnects as soon as it returns. paramsData is written only when the method is POST.
	 * onRequestException may receive a null conn if opening the connection failed.
	 */
	public static void request(String method, Map<String, String> headers, String urlStr,
							   byte[] paramsData, IHttpClientResultListener callback) {
		HttpURLConnection conn = null;
		OutputStream output = null;
		try {
			//创建连接
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			// Only POST writes a body; output on a GET makes Android's connection send a POST.
			conn.setDoOutput("POST".equalsIgnoreCase(method));
			conn.setDoInput(true);
			setHeaders(conn, headers);
			//写入 post 参数
			if ("POST".equalsIgnoreCase(method)) {
				output = conn.getOutputStream();
				output.write(paramsData);
			}
			//处理返回数据
			if (callback != null)
				callback.onRequestResult(conn);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null)
				callback.onRequestException(conn, e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException io) {
					io.printStackTrace();
				}
			}
			// the connection is still null when the URL could not be opened
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static void setHeaders(HttpURLConnection conn, Map<String, String> headers) {
		if (headers != null) {
			Iterator<?> it = headers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> element =
						(Map.Entry<String, String>) it.next();
				conn.setRequestProperty(element.getKey(), element.getValue());
			}
		}
	}

	/**
	 * A status other than 200 returns null without reading the body. Lines are joined with \n and
	 * the final terminator is dropped, so a body ending in a newline loses it and \r\n becomes \n.
	 */
	public static String getResultString(HttpURLConnection conn, String charset) throws IOException {
		InputStream input = null;
		BufferedReader reader = null;
		StringBuffer result = null;
		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				result = new StringBuffer();
				input = conn.getInputStream();
				reader = new BufferedReader(new InputStreamReader(input, charset));
				String data = null;
				int index = 0;
				while ((data = reader.readLine()) != null) {
					if (index > 0)
						result.append("\n");
					result.append(data);
					index++;
				}
			}
		}
		finally {
			// Closing the reader also closes the wrapped stream. The second close then has nothing
			// left to release.
			if (reader != null) {
				reader.close();
			}
			if (input != null) {
				input.close();
			}
		}
		return result == null ? null : result.toString();
	}
}
