// Stand-in for the transport library's HTTP client, on HttpURLConnection, following redirects itself to report the final URL.
package com.raldevik.protocol.http.client;

import com.raldevik.protocol.TransportException;
import com.raldevik.protocol.http.HTTP;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

public class HTTPRequest {
	private static final int MAX_REDIRECTS = 10;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final HTTPClientContext context = new HTTPClientContext();

	public void setHeader(HTTP.Header header, String value) {
		headers.put(header.toString(), value);
	}

	public HTTPClientContext getClientContext() {
		return context;
	}

	public HTTPResponse get(String url) throws URISyntaxException, TransportException {
		return send("GET", url, null);
	}

	public HTTPResponse post(String url, byte[] body) throws URISyntaxException, TransportException {
		return send("POST", url, body);
	}

	private HTTPResponse send(String method, String url, byte[] body) throws URISyntaxException, TransportException {
		URI uri = new URI(url);
		context.setTargetResource(null);
		try {
			for (int redirects = 0;; redirects++) {
				HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection();
				c.setInstanceFollowRedirects(false);
				c.setRequestMethod(method);
				for (Map.Entry<String, String> h : headers.entrySet()) {
					c.setRequestProperty(h.getKey(), h.getValue());
				}
				if (body != null) {
					c.setDoOutput(true);
					try (OutputStream out = c.getOutputStream()) {
						out.write(body);
					}
				}
				int status = c.getResponseCode();
				String location = c.getHeaderField("Location");
				if (status >= 300 && status < 400 && location != null && redirects < MAX_REDIRECTS) {
					c.disconnect();
					uri = uri.resolve(location);
					context.setTargetResource(uri);
					// 307 and 308 keep the method and body, the others turn into a GET
					if (status != 307 && status != 308) {
						method = "GET";
						body = null;
					}
					continue;
				}
				InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
				byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
				if (in != null) {
					in.close();
				}
				return new HTTPResponse(status, c.getResponseMessage(), bytes);
			}
		} catch (IOException | IllegalArgumentException | ClassCastException e) {
			throw new TransportException("HTTP " + method + " of " + url + " failed: " + e.getMessage(), e);
		}
	}
}
