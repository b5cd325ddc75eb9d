/*
 * Runs one HTTP operation on a worker thread and forwards setup calls to the delegate that matches
 * the operation kind. Init picks the kind, creates a new GET, POST, download, upload or V1 upload
 * object bound to this runner and records the kind in cur_op. setUri, setHeader and the data
 * setters then reach only that delegate, and run performs it. need_stop and is_running are shared
 * with the worker: stopRun sets the flag, and the delegates poll isNeedStop between steps to
 * abandon the request. Calls must go Init, then the setters, then run on a thread.
 */
package com.cyvira.httpfrmwrk;

import com.cyvira.utils.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpOp implements Runnable {
	private boolean is_running = false;
	private boolean need_stop = false;
	public static final int OP_GET = 1;
	public static final int OP_POST = 2;
	public static final int OP_GET_FILE = 3;
	public static final int OP_POST_FILE = 4;
	public static final int OP_POST_FILE_V1 = 5;

	private int cur_op;
	/**
	 * Index for download temp files. run increases it after each download starts, so the next Init
	 * on this runner passes a new number, for example 0 and then 1.
	 */
	private int tmp_file_index = 0;

	private HttpOpGet http_get = null;
	private HttpOpGetFile http_get_file = null;
	private HttpOpPost http_post = null;
	private HttpOpPostFile http_post_file = null;
	private HttpOpPostFile4V1 http_post_4v1 = null;

	public boolean isRunning() {
		return is_running;
	}

	// 本函数被线程共享
	synchronized public boolean isNeedStop() {
		return need_stop;
	}

	// 本函数被线程共享
	synchronized public void stopRun() {
		need_stop = true;
		is_running = false;
	}

	public int getCurOp() {
		return cur_op;
	}

	/**
	 * Returns false and changes nothing while an op is running or when op_id is unknown; otherwise
	 * it replaces the delegate for that kind.
	 */
	public boolean Init(int op_id, int callback_key, InetCallback callbackObj) {
		boolean ret = false;

		if (!is_running) {
			is_running = false;
			// need_stop stays true until run clears it, so the flag reads as stopped between Init
			// and the start of the worker.
			need_stop = true;

			switch (op_id) {
			case OP_GET:
				http_get = new HttpOpGet(this);
				http_get.setCallback(callback_key, callbackObj);
				cur_op = op_id;
				ret = true;
				break;

			case OP_POST:
				http_post = new HttpOpPost(this);
				http_post.setCallback(callback_key, callbackObj);
				cur_op = op_id;
				ret = true;
				break;

			case OP_GET_FILE:
				http_get_file = new HttpOpGetFile(this, tmp_file_index, null);
				http_get_file.setCallback(callback_key, callbackObj);
				cur_op = op_id;
				ret = true;
				break;

			case OP_POST_FILE:
				http_post_file = new HttpOpPostFile(this);
				http_post_file.setCallback(callback_key, callbackObj);
				cur_op = op_id;
				ret = true;
				break;

			case OP_POST_FILE_V1:
				http_post_4v1 = new HttpOpPostFile4V1(this);
				http_post_4v1.setCallback(callback_key, callbackObj);
				cur_op = op_id;
				ret = true;
				break;

			default:
				break;
			}
		}

		return (ret);
	}

	/**
	 * Same as the three-argument Init, except that a download writes its temp file under
	 * temp_save_path instead of the default directory.
	 */
	public boolean Init(int op_id, int callback_key, InetCallback callbackObj,
			String temp_save_path) {
		boolean ret = false;

		if (!is_running) {
			is_running = false;
			need_stop = true;

			switch (op_id) {
			case OP_GET:
				http_get = new HttpOpGet(this);
				http_get.setCallback(callback_key, callbackObj);
				cur_op = op_id;
				ret = true;
				break;

			case OP_POST:
				http_post = new HttpOpPost(this);
				http_post.setCallback(callback_key, callbackObj);
				cur_op = op_id;
				ret = true;
				break;

			case OP_GET_FILE:
				http_get_file = new HttpOpGetFile(this, tmp_file_index,
						temp_save_path);
				http_get_file.setCallback(callback_key, callbackObj);
				cur_op = op_id;
				ret = true;
				break;

			case OP_POST_FILE:
				http_post_file = new HttpOpPostFile(this);
				http_post_file.setCallback(callback_key, callbackObj);
				cur_op = op_id;
				ret = true;
				break;

			case OP_POST_FILE_V1:
				http_post_4v1 = new HttpOpPostFile4V1(this);
				http_post_4v1.setCallback(callback_key, callbackObj);
				cur_op = op_id;
				ret = true;
				break;

			default:
				break;
			}
		}

		return (ret);
	}

	/**
	 * Before any successful Init, cur_op is 0, which falls to the default case and returns false.
	 */
	public boolean setUri(String url) {
		boolean ret = false;
		Log.i("yy", "ret : =-=--=-=-=-=-=-=-=- : " + cur_op + "    " + url);
		switch (cur_op) {
		case OP_GET:
			if (http_get != null) {
				ret = http_get.setUri(url);
			}
			break;

		case OP_POST:
			if (http_post != null) {
				ret = http_post.setUri(url);
			}
			break;

		case OP_GET_FILE:
			if (http_get_file != null) {
				ret = http_get_file.setUri(url);
			}
			break;

		case OP_POST_FILE:
			if (http_post_file != null) {
				ret = http_post_file.setUri(url);
			}
			break;

		case OP_POST_FILE_V1:
			if (http_post_4v1 != null) {
				ret = http_post_4v1.setUri(url);
			}
			break;

		default:
			break;
		}

		return (ret);
	}

	public boolean setHeader(String name, String value) {
		boolean ret = false;

		// OP_POST_FILE has no case here, so headers cannot be set for that kind and the call
		// returns false.
		switch (cur_op) {
		case OP_GET:
			if (http_get != null) {
				ret = http_get.setHeader(name, value);
			}
			break;

		case OP_POST:
			if (http_post != null) {
				ret = http_post.setHeader(name, value);
			}
			break;

		case OP_GET_FILE:
			if (http_get_file != null) {
				ret = http_get_file.setHeader(name, value);
			}
			break;

		case OP_POST_FILE_V1:
			ret = http_post_4v1.setHeader(name, value);
			break;

		default:
			break;
		}

		return (ret);
	}

	/**
	 * Each data setter applies to one kind and returns false for any other cur_op: form pairs for
	 * OP_POST, bytes for OP_POST_FILE_V1 and a file path for OP_POST_FILE.
	 */
	public boolean setPostNameValuePairs(List<NameValuePair> nameValuePair) {
		boolean ret = false;

		if (cur_op == OP_POST) {
			if (http_post != null) {
				ret = http_post.setNameValuePairs(nameValuePair);
			}
		}

		return (ret);
	}

	public boolean setPostData(String key, byte[] bytes) {
		boolean ret = false;

		if (cur_op == OP_POST_FILE_V1) {
			if (http_post_4v1 != null) {
				ret = http_post_4v1.setData(key, bytes);
			}
		}

		return (ret);
	}

	public boolean setPostFile(String data_name, String file_name,
			String file_pathname) {
		boolean ret = false;

		if (cur_op == OP_POST_FILE) {
			if (http_post_file != null) {
				ret = http_post_file.setPostFile(data_name, file_name,
						file_pathname);
			}
		}

		return (ret);
	}

	@Override
	public void run() {
		// The flags are set at entry and reset at exit, so isRunning is true only while the
		// request is in progress, and Init is accepted again once run returns.
		is_running = true;
		need_stop = false;

		switch (cur_op) {
		case OP_GET:
			if (http_get != null) {
				http_get.doGet();
			}
			break;

		case OP_POST:
			if (http_post != null) {
				http_post.doPost();
			}
			break;

		case OP_GET_FILE:
			tmp_file_index++;
			if (http_get_file != null) {
				http_get_file.doGetFile();
			}
			break;

		case OP_POST_FILE:
			if (http_post_file != null) {
				http_post_file.doPostFile();
			}
			break;

		case OP_POST_FILE_V1:
			if (http_post_4v1 != null) {
				http_post_4v1.doPostFile();
			}
			break;

		default:
			break;
		}

		need_stop = true;
		is_running = false;
	}
}
