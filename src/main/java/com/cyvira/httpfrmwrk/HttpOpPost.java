/*
 * Sends one configured HTTP POST with the Apache HttpClient and reports the outcome in a Bundle
 * handed to the base class callback. Callers set the target with setUri, and may add headers and a
 * url-encoded form body, before calling doPost. All of these act on the single HttpPost held by
 * the instance. doPost checks for a stop request before and after the network call and records the
 * status code. On 200 or 206 it also copies the headers and the body into the bundle.
 */
package com.cyvira.httpfrmwrk;

import android.os.Bundle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class HttpOpPost extends HttpCallbackBase {
	
	/**
	 * One request object per instance, so every setter must run before doPost for its value to be
	 * sent.
	 */
	private HttpPost http_post = new HttpPost();
	
	public HttpOpPost(HttpOp hopRunner) {
		super(hopRunner);
	}
	
	public void doPost() {
		HttpClient http_client = null;
		HttpResponse http_resp = null;
		Bundle data = new Bundle();
		// The bundle starts in the failed state, and only the success branch later calls op_ok, so
		// every exception or rejected status leaves it as set here.
		op_failed(data);
		
		try {
			http_client = createHttpClient();
			
			// Checked before sending, so a cancelled operation never opens a connection.
			if (true == hop.isNeedStop()) {
				op_stop(data);
				doCallback(data);
				return;
			}
			
			// getURI stays null when setUri was never called or its string failed to parse.
			if (null == http_post.getURI()) {
				log("doPost, http_post.getURI() == null !");
				op_uri_err(data);
				return;
			}
			
			http_resp = http_client.execute(http_post);
			
			// Checked again because execute blocks and the stop flag may be raised meanwhile; the
			// response is then left unread.
			if (true == hop.isNeedStop()) {
				op_stop(data);
				doCallback(data);
				return;
			}
			
			int status = http_resp.getStatusLine().getStatusCode();
			data.putInt("status", status);
			
			// Only 200 and 206 count as success; a 404 takes the else branch, with 404 still
			// stored under "status".
			if ((status == HttpStatus.SC_OK) || (status == HttpStatus.SC_PARTIAL_CONTENT)) {
				addHttpHeader(data, http_resp);
				if (addHttpBody(data, http_resp)) {
					op_ok(data);
				}
			} else {
				http_post.abort();
				log("doPost, http_resp status = " + String.valueOf(status) + " ! ");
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
			// Caught before IOException because SocketTimeoutException is its subclass; only this
			// case changes the result state.
			op_timeout(data);
		} catch (IOException e) {
			e.printStackTrace();
			log("doGet, IOException : " + e.toString());
		} catch (Throwable e) {
			e.printStackTrace();
			log("doGet, Throwable : " + e.toString());
		} finally {
			if (null != http_client) {
				// Shutting the manager closes the connections this client opened, so each doPost
				// starts with a fresh client.
				http_client.getConnectionManager().shutdown();
			}
			doCallback(data);
			System.gc();
		}
	}
	
	private boolean addHttpBody(Bundle data, HttpResponse http_resp) {
		boolean ret = false;
		byte[] body;
		HttpEntity entity;
		
		entity = http_resp.getEntity();
		// The whole body is read into memory and stored in the bundle.
		body = readHttpBody(entity);
		data.putByteArray("data", body);
		ret = true;
		
		return ret;
	}
	
	public boolean setHeader(String name, String value) {
		boolean ret = false;
		
		if (null != http_post) {
			http_post.setHeader(name, value);
			ret = true;
		}
		
		return ret;
	}
	
	public boolean setUri(String url) {
		boolean ret = false;
		URI aurl;
		
		try {
			aurl = new URI(url);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			log("setUri failed, " + e.toString());
			return ret;
		}
		
		if (null != http_post) {
			http_post.setURI(aurl);
			ret = true;
		}
		
		return ret;
	}

	public boolean setNameValuePairs(List<NameValuePair> nameValuePair) {
		boolean ret = false;
		
		// An empty list keeps any earlier entity and returns false.
		if (!nameValuePair.isEmpty()) {
			UrlEncodedFormEntity ufe;
			
			try {
				// Pairs are form-url-encoded, e.g. a=1 and b="x y" become a=1&b=x+y.
				ufe = new UrlEncodedFormEntity(nameValuePair);
			} catch (UnsupportedEncodingException e) {
				log("setNameValuePairs, " + e.toString());
				return ret;
			}
			
			if (null != http_post) {
				http_post.setEntity(ufe);
				ret = true;
			}
		}
		
		return ret;
	}
}
