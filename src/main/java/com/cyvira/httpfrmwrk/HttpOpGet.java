/*
 * Performs one GET with Apache HttpClient and reports the outcome as a Bundle through the
 * base-class callback. The Bundle starts marked as failed. Only a 200 or 206 response whose
 * headers and body were copied in is marked OK, and a socket timeout is marked as a timeout. The
 * client's connections are shut down and the callback fires in the finally block.
 */
package com.cyvira.httpfrmwrk;

import android.os.Bundle;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpOpGet extends HttpCallbackBase {
	private HttpGet http_get = new HttpGet();

	public HttpOpGet(HttpOp hopRunner) {
		super(hopRunner);
	}

	public void doGet() {
		HttpClient http_client = null;
		HttpResponse http_resp = null;
		Bundle data = new Bundle();

		// Presetting failure means that each exception branch below, and any status other than 200
		// or 206, reports failure without setting it itself.
		op_failed(data);

		try {
			http_client = createHttpClient();

			// The stop flag is checked both before and after the blocking execute, so a stopRun
			// issued during the request still ends in a stop result instead of OK.
			if (hop.isNeedStop()) {
				op_stop(data);
				doCallback(data);
				return;
			}

			if (http_get.getURI() == null) {
				log("doGet, http_get.getURI() == null !");
				op_uri_err(data);
				return;
			}

			http_resp = http_client.execute(http_get);

			if (hop.isNeedStop()) {
				op_stop(data);
				doCallback(data);
				return;
			}

			int status = http_resp.getStatusLine().getStatusCode();
			// The status is stored under "status" even when the response is rejected.
			data.putInt("status", status);

			if ((status == HttpStatus.SC_OK)
					|| (status == HttpStatus.SC_PARTIAL_CONTENT)) {
				addHttpHeader(data, http_resp);
				if (addHttpBody(data, http_resp)) {
					op_ok(data);
				}
			} else {
				http_get.abort();
				log("doGet, http_resp status = " + String.valueOf(status)
						+ " ! ");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			log("doGet, ClientProtocolException : " + e.toString());
		} catch (SocketException e) {
			e.printStackTrace();
			log("doGet, SocketException : " + e.toString());
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			log("doGet, SocketTimeoutException : " + e.toString());
			op_timeout(data);
		} catch (IOException e) {
			log("doGet, IOException : " + e.toString());
		} catch (Throwable e) {
			log("doGet, Throwable : " + e.toString());
		} finally {
			if (http_client != null) {
				http_client.getConnectionManager().shutdown();
			}

			doCallback(data);
			System.gc();
		}
	}

	/**
	 * Reads the whole body into memory and stores it under "data"; this always reports success.
	 */
	private boolean addHttpBody(Bundle data, HttpResponse response) {
		HttpEntity entity = response.getEntity();
		data.putByteArray("data", readHttpBody(entity));
		return true;
	}

	public boolean setHeader(String name, String value) {
		boolean ret = false;

		if (http_get != null) {
			http_get.setHeader(name, value);
			ret = true;
		}

		return (ret);
	}

	/**
	 * An unparsable URL is logged, leaves the previous URI in place and returns false.
	 */
	public boolean setUri(String url) {
		boolean ret = false;
		URI aurl;

		try {
			aurl = new URI(url);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			log("setUri failed, " + e.toString());

			return (ret);
		}

		if (http_get != null) {
			http_get.setURI(aurl);
			ret = true;
		}

		return (ret);
	}
}
