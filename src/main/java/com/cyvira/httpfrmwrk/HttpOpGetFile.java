/*
 * Downloads one URL into a temp file instead of memory, reporting progress and the file path
 * through the base-class callback. doGetFile runs the request the same way as the plain GET.
 * saveFile then streams the body in 4096-byte chunks through writeFile, which creates the file on
 * the first chunk. A partial file is deleted when the op is stopped or when the body ends short of
 * its declared length; on success the Bundle carries the path under "tfname". fos and file_obj
 * hold the open file across these calls and are cleared at the end of doGetFile.
 */
package com.cyvira.httpfrmwrk;

import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class HttpOpGetFile extends HttpCallbackBase {
	private HttpGet http_get = new HttpGet();
	private static final int MAX_SAV_BUF = 4096;
	private static final String TMP_FILE_PRE_FIX = "df";
	private static final String TMP_FILE_POST_FIX = ".tmp";
	/**
	 * Replaced by the constructor's tmp_path whenever that argument is not null.
	 */
	private String tmp_file_path = "/data/data/tencent.com.httpeng/tmp/";

	private File file_obj = null;
	/**
	 * Number placed in the temp file name; writeFile increments it after use.
	 */
	private int file_index = 0;
	private String file_pathname = null;
	private FileOutputStream fos = null;

	public HttpOpGetFile(HttpOp hopRunner, int file_idx, String tmp_path) {
		super(hopRunner);
		file_index = file_idx;

		if (tmp_path != null) {
			tmp_file_path = tmp_path;
		}
	}

	public void doGetFile() {
		HttpClient http_client = null;
		HttpResponse http_resp = null;
		Bundle data = new Bundle();

		op_failed(data);

		try {
			http_client = createHttpClient();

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
			data.putInt("status", status);

			if ((status == HttpStatus.SC_OK)
					|| (status == HttpStatus.SC_PARTIAL_CONTENT)) {
				addHttpHeader(data, http_resp);
				if (addHttpBody(data, http_resp)) {
					op_ok(data);
				}
			} else {
				http_get.abort();
				log("doGetFile, http_resp status = " + String.valueOf(status)
						+ " ! ");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			log("doGetFile, ClientProtocolException : " + e.toString());
		} catch (SocketException e) {
			e.printStackTrace();
			log("doGetFile, SocketException : " + e.toString());
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			log("doGetFile, SocketTimeoutException : " + e.toString());
			op_timeout(data);
		} catch (IOException e) {
			log("doGetFile, IOException : " + e.toString());
		} catch (Throwable e) {
			log("doGetFile, Throwable : " + e.toString());
		} finally {
			if (http_client != null) {
				http_client.getConnectionManager().shutdown();
			}

			try {
				// Closing and clearing the file here means the next download through this object
				// starts a new file.
				if (fos != null) {
					fos.close();
					fos = null;
				}

				if (file_obj != null) {
					file_obj = null;
				}
			} catch (IOException e) {
				log("doGetFile, " + e.getMessage());
			}

			doCallback(data);
			System.gc();
		}
	}

	private boolean addHttpBody(Bundle data, HttpResponse response) {
		boolean ret = false;
		HttpEntity entity = response.getEntity();

		if (saveFile(data, entity)) {
			data.putString("tfname", file_pathname);
			ret = true;
		} else {
			log("addHttpBody, save data file failed !");
			// On failure "tfname" is still put, with a null value.
			data.putString("tfname", null);
		}

		return (ret);
	}

	private boolean saveFile(Bundle data, HttpEntity entity) {
		InputStream in = null;
		int total_len;
		int read_len = 0;
		byte[] byte_data;
		boolean ret = true;

		// getContentLength gives -1 when the response states no length, and the loop below handles
		// that case separately.
		total_len = (int) entity.getContentLength();
		log("saveFile, total_len = " + String.valueOf(total_len));

		try {
			in = entity.getContent();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			log("saveFile, IllegalStateException : " + e.toString());
			ret = false;
		} catch (IOException e) {
			e.printStackTrace();
			log("saveFile, IOException : " + e.toString());
			ret = false;
		}

		if (in != null) {
			byte_data = new byte[MAX_SAV_BUF];

			try {
				// a length of -1 (none given, e.g. chunked) reads up to the end of the body
				while (!hop.isNeedStop() && (total_len < 0 || read_len < total_len)) {
					int cur_len;

					// Requests a full buffer unless fewer than 4096 bytes remain: for 10000 bytes
					// the reads ask for 4096, 4096 and then 1808. read may return less, and
					// read_len adds what it actually got.
					if (total_len < 0 || (total_len - read_len) > MAX_SAV_BUF) {
						cur_len = in.read(byte_data, 0, MAX_SAV_BUF);
						writeFile(byte_data, read_len, cur_len);
						// Progress is reported with the count from before this chunk is added.
						doProgress(total_len, read_len);
						read_len += cur_len;
					} else {
						cur_len = in.read(byte_data, 0, total_len - read_len);
						writeFile(byte_data, read_len, cur_len);
						doProgress(total_len, read_len);
						read_len += cur_len;
					}

					// A return of -1 marks end of stream, and writeFile ignores it because len is
					// not positive. With no stated length this is the normal finish; with a known
					// length it means the body was cut short, so the save fails.
					if (cur_len == -1) {
						if (total_len < 0) {
							break;
						}
						ret = false;
						log("saveFile, socket error, cur_len == -1");
						break;
					}
				}
			} catch (ClientProtocolException e) {
				ret = false;
				log("saveFile, ClientProtocolException : " + e.toString());
			} catch (SocketException e) {
				ret = false;
				log("saveFile, SocketException : " + e.toString());
			} catch (SocketTimeoutException e) {
				ret = false;
				log("saveFile, SocketTimeoutException : " + e.toString());
			} catch (IOException e) {
				ret = false;
				log("saveFile, IOException : " + e.toString());
			} catch (Exception e) {
				ret = false;
				log("saveFile, Exception : " + e.toString());
			} catch (Throwable e) {
				ret = false;
				log("saveFile, Throwable : " + e.toString());
			}

			byte_data = null;

			// With a known length, stopping or falling short discards the partial file; with no
			// stated length, only a stop does.
			if (hop.isNeedStop() || (read_len < total_len)) {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						log("saveFile, " + e.getMessage());
					}

					fos = null;
				}

				if (file_obj != null) {
					file_obj.delete();
				}
			}

			try {
				in.close();
			} catch (IOException e) {
				log("saveFile, in.close() failed, " + e.toString());
			}

			// One last progress call reports the final count.
			doProgress(total_len, read_len);
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Opens the file on first use, naming it from the directory, "df", the index and ".tmp", for
	 * example df0.tmp for index 0, and creates parent folders as needed. An existing file with
	 * that name is deleted first, so the append stream starts empty.
	 */
	private void writeFile(byte[] bytes, int offset, int len)
			throws IOException, Exception {
		if (file_obj == null) {
			file_pathname = tmp_file_path + TMP_FILE_PRE_FIX
					+ String.valueOf(file_index) + TMP_FILE_POST_FIX;
			file_index++;

			file_obj = new File(file_pathname);
			if (!file_obj.exists()) {
				File pfile = file_obj.getParentFile();
				pfile.mkdirs();

				file_obj.createNewFile();
				fos = new FileOutputStream(file_obj, true);
			} else {
				file_obj.delete();
				fos = new FileOutputStream(file_obj, true);
			}
		}

		// Always writes from the start of the buffer, because each chunk is read into position 0.
		if (len > 0) {
			fos.write(bytes, 0, len);
		}
	}

	public boolean setHeader(String name, String value) {
		boolean ret = false;

		if (http_get != null) {
			http_get.setHeader(name, value);
			ret = true;
		}

		return (ret);
	}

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
