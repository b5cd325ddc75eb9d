/*
 * Uploads one local file as a multipart/form-data POST over HttpURLConnection and delivers the
 * server's reply in a Bundle callback. Callers call setUri and setPostFile, which sets the form
 * field, the sent file name and the local path, before calling doPostFile. doPostFile writes the
 * part header, streams the file in chunks of at most 4096 bytes while reporting progress, and
 * writes the closing boundary. It then reads the response text line by line into the bundle. The
 * connection, streams and buffer live in fields, so an instance runs one upload at a time.
 */
package com.cyvira.httpfrmwrk;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class HttpOpPostFile extends HttpCallbackBase {
	
	private static final String S_LINE_END    	   = "\r\n";
	/**
	 * A part opens with two dashes plus the boundary declared in S_CONT_VALUE, and the body ends
	 * with that boundary plus two more dashes, so these three constants must change together.
	 */
	private static final String S_BOUNDARY_BEGIN   = "--80109" + S_LINE_END;
	private static final String S_BOUNDARY_END     = "--80109--" + S_LINE_END;
	private static final String S_FORM_KEY         = "Content-Disposition: form-data; name=\"";
	/**
	 * Joined with key_name and post_filename, e.g. key file and name a.txt give:
	 * Content-Disposition: form-data; name="file";filename="a.txt".
	 */
	private static final String S_FORM_FNAME       = "\";filename=\"";
	private static final String S_POST             = "POST";
	private static final String S_KEEP_LIVE        = "Keep-Alive";
	private static final String S_CONT_TYPE        = "Content-Type";
	private static final String S_CONN             = "Connection";
	private static final String S_CONT_VALUE       = "multipart/form-data;boundary=80109";
	private static final int    MAX_BUF_SIZE 	   = 4096;
	
	
	/**
	 * Kept in a field so the response phase can read from the same connection after the request
	 * stream is closed.
	 */
	private HttpURLConnection conn = null;
	private DataOutputStream dos   = null;
	private BufferedReader dis     = null;
	private FileInputStream fis;
	private URL post_uri; 
	
	private String key_name      = null;
	private String post_filename = null;
	private String file_pathname = null;
	private File file_obj;
	
	private int bytes_read      = 0;
	private int bytes_available = 0;
	private int buffer_size     = 0;
	private byte[] buffer 	    = null;
	
	public HttpOpPostFile(HttpOp hop) {
		super(hop);
	}
	
	public void doPostFile() {
		StringBuffer resp_str_buf = null;
		String resp_str = null;
		Bundle data = new Bundle();
		boolean sent = false;
		op_failed(data);
		
		if (true == hop.isNeedStop()) {
			op_stop(data);
			doCallback(data);
			return;
		}
		
		// file_pathname is null until setPostFile runs, and new File then throws
		// NullPointerException outside any try.
		file_obj = new File(file_pathname);
		if (!file_obj.exists()) {
			op_fil_err(data);
			doCallback(data);
			log("doPostFile, file " + file_pathname + " not exist !");
			return;
		}
		
		int dealt_size = 0;
		// The total for progress is taken once, before any bytes are read.
		int file_length = (int) file_obj.length();
		
		//===== Start posting file =====
		try {
			fis = new FileInputStream(file_obj); 
			
			conn = (HttpURLConnection) post_uri.openConnection();
			
			//Allow Inputs & Outputs
			conn.setDoInput(true);
			// Output must be enabled before getOutputStream is called below.
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			//Enable POST method
			conn.setRequestMethod(S_POST);
			
			conn.setRequestProperty(S_CONN, S_KEEP_LIVE);
			//We've got the same content type with the "boundary" used in requests 
			conn.setRequestProperty(S_CONT_TYPE, S_CONT_VALUE);
			
			//write content into dos, this be flushed to outputstream at last. 
			dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(S_BOUNDARY_BEGIN); 
			dos.writeBytes(S_FORM_KEY + key_name + S_FORM_FNAME + post_filename + "\"" + S_LINE_END);
			// The blank line ends the part headers, and the file bytes follow directly.
			dos.writeBytes(S_LINE_END); 
		
			//Read file, and write to output 
            bytes_available = fis.available();
            // Chunk size follows what the stream reports as available; a 10000-byte file gives
            // chunks of 4096, 4096 and 1808, for dealt sizes of 4096, 8192 and 10000.
            buffer_size = Math.min(bytes_available, MAX_BUF_SIZE);
            // Allocated once at the first chunk size; later chunks are no larger because the
            // remaining count only shrinks.
            buffer = new byte[buffer_size];

            //read file 
            doProgress(file_length, dealt_size);
            bytes_read = fis.read(buffer, 0, buffer_size);
            while (bytes_read > 0) {
                //write into output stream
                dos.write(buffer, 0, buffer_size);
                dos.flush();
                
                dealt_size += buffer_size;
                doProgress(file_length, dealt_size);
                
                //read next 
                bytes_available = fis.available();
                buffer_size = Math.min(bytes_available, MAX_BUF_SIZE);
                // Once nothing remains, the read length is 0, read returns 0 and the loop ends; an
                // empty file never enters it.
                bytes_read = fis.read(buffer, 0, buffer_size);  
            }
                        
            //Ending in the requests with boundary-end
            dos.writeBytes(S_LINE_END);
            dos.writeBytes(S_BOUNDARY_END); 
            sent = true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			log("doPostFile, ClientProtocolException : " + e.toString());			
		} catch (SocketException e) {
			e.printStackTrace();
			log("doPostFile, SocketException : " + e.toString());			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			log("doPostFile, SocketTimeoutException : " + e.toString());
			op_timeout(data);
		} catch (IOException e) {
			log("doPostFile, IOException : " + e.toString());
		} catch (Throwable e) {
			log("doPostFile, Throwable : " + e.toString());
		} finally {
			// Streams are closed before the response is read; if a close fails, the callback fires
			// at once and the response phase is skipped.
			try {
				if (null != fis) {
					fis.close();
					fis = null;
				}
				if (null != file_obj) { 
					file_obj = null;
				}
				if (null != dos) {
					dos.close();
					dos = null;
				}
			} catch (IOException e) {
				log("doPostFile, clean up fis, file_obj, dos failed, " + e.getMessage());
				op_failed(data);
				doCallback(data);
				return;
			}
		}
		
		//===== Get the response =====
		try {
            // Reached even after an upload exception, since the first phase's catches do not
            // return; a body cut short there is not sent, so no reply can report it as done.
            if (!sent) throw new IOException("request body not written");
            dis = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            resp_str_buf = new StringBuffer();
            // readLine strips line endings, so a multi-line reply is joined into one string.
            while ((resp_str = dis.readLine()) != null) {
            	resp_str_buf.append(resp_str);
            }
            data.putByteArray("data", resp_str_buf.toString().getBytes("UTF-8"));
            op_ok(data);
            
            dis.close();
		} catch (IOException e) {
			log("doPostFile, get response failed, " + e.getMessage());
		} finally {
			if (null != dis) {
				dis = null;
			}
			// The callback fires here once for both success and a failed read.
			doCallback(data);
			System.gc();
		}
	}
	
	public boolean setUri(String url) {
		boolean ret = false;
		
		try {
			post_uri = new URL(url);
			ret = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			log("setUri failed, " + e.toString());
		}
		
		return ret;
	}

	public boolean setPostFile(String key, String filename, String filePathname) {
		// new String copies each argument, and a null argument throws NullPointerException here.
		this.key_name = new String(key);
		this.post_filename = new String(filename);
		this.file_pathname = new String(filePathname);
		return true;
	}
}
