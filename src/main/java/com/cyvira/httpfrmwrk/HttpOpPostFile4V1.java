/*
 * Uploads one payload to a URL as a multipart/form-data POST over HttpURLConnection and reports
 * the outcome through the inherited callbacks. Callers set the target with setUri, the payload
 * with setData and optional headers with setHeader, then call doPostFile, which runs
 * synchronously. The payload is an in-memory byte array or, when that is null, a file sent in
 * 1024-byte chunks with progress per chunk. A stop request seen mid-upload or mid-response ends
 * the work with no callback.
 */
package com.cyvira.httpfrmwrk;

import android.os.Bundle;

import com.cyvira.utils.Log;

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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;

public class HttpOpPostFile4V1 extends HttpCallbackBase 
{
	private static final String S_LINE_END = "\r\n";
	private static final String S_CONN = "Connection";
	private static final String S_KEEP_LIVE = "Keep-Alive";
	private static final String S_CONT_TYPE = "Content-Type";
	private static final String S_POST = "POST";
	
	private URL post_uri;
	private HttpURLConnection conn = null;
	private DataOutputStream outStream;
	private BufferedReader dis = null;
	private FileInputStream fis;
	private int buffer_size = 0;
	private byte[] buffer = null;
	private String dataFileName = null;
	private byte[] bytedata = null;
	private String mediaType = "";
	/**
	 * Applied after the default request properties in doPostFile, so a key such as Content-Type
	 * here replaces the default.
	 */
	Map<String, String> header = new HashMap<String,String>();
	
	public HttpOpPostFile4V1(HttpOp hop) 
	{
		super(hop);
	}


	public void doPostFile()
	{
		StringBuffer resp_str_buf = null;
		Bundle data = new Bundle();
		boolean sent = false;
		// Marking the bundle failed first means every exit that never reaches op_ok or op_timeout
		// reports failure.
		op_failed(data);
		
		if(hop.isNeedStop())
		{
			op_stop(data);
			doCallback(data);
			return;
		}

		try 
		{
			// post_uri must already be set by setUri; openConnection does not connect yet, so
			// request properties can still be set below.
			conn = (HttpURLConnection) post_uri.openConnection();
	        conn.setDoInput(true);
	        conn.setDoOutput(true);
	        conn.setUseCaches(false); // Don't use a cached copy.
	        
	        // The same boundary goes into the Content-Type header and every delimiter line, so
	        // they must match for the server to split parts.
	        String BOUNDARY = "---------7d4a6d158c9"; //数据分隔线
	    	String MULTIPART_FORM_DATA = "multipart/form-data";
	    	
	    	//post mode
	        conn.setRequestMethod("POST");
	        conn.setConnectTimeout(30000);		//30 seconds
	        conn.setReadTimeout(120000);		//two minutes
	        conn.setRequestProperty("Connection", "Keep-Alive");
	        conn.setRequestProperty("Charset", "UTF-8");
	        conn.setRequestProperty(S_CONT_TYPE,MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
			//add http header into post condition
			Set<String> keys = header.keySet();
			for(String key : keys)
			{
				conn.setRequestProperty(key, header.get(key));
			}
	        
			StringBuilder sb = new StringBuilder();
			sb.append("--");
			sb.append(BOUNDARY);
			sb.append(S_LINE_END);
			
	        outStream = new DataOutputStream(conn.getOutputStream());
	        outStream.write(sb.toString().getBytes());// 发送分隔线
	        
	        StringBuilder split = new StringBuilder();
	        // Both the form field name and the filename are the fixed value yy_file, whatever
	        // dataFileName holds.
	        split.append("Content-Disposition: form-data;name=\"");
	        split.append("yy_file");
	        split.append("\";filename=\"");
	        split.append("yy_file");
	        split.append("\"");
	        split.append(S_LINE_END);
	        split.append("Content-Type: " + MULTIPART_FORM_DATA + S_LINE_END);
	        split.append(S_LINE_END);
	        outStream.write(split.toString().getBytes());
	        Log.i("yy", "file : ------------------");
	        if( bytedata == null )
	        {
		        // 从文件读取数据至缓冲区
	        	int p=0;
	        	File file=new File(dataFileName);
	            Log.i("yy", "file : " + file.exists() + " path  : " + file.getAbsolutePath() );
	            
		        fis = new FileInputStream(file);
		        byte[] tmpdata = new byte[1024];
		        int len = 0;
		        // Progress counts bytes written so far: for a 3000-byte file, the third read of
		        // 952 bytes has p=2, giving 2*1024+952 = 3000 of 3000.
		        while ((len = fis.read(tmpdata)) != -1)
		        {
		        	// stopped during upload: close the stream and quit without reading the response
		        	if(hop.isNeedStop()) return;
		        	// 将资料写入 DataOutputStream 中
		        	outStream.write(tmpdata, 0, len);
		        	outStream.flush();		        	
		        	doProgress((int)file.length(),p*tmpdata.length+len);
		        	p++;
		        }		    
	        }
	        else
	        {
	        	outStream.write(bytedata);
	        }
	        outStream.write(S_LINE_END.getBytes());// 每写一个文件，后面需要加上“\r\n”
	        
	    	// 数据结束标志
        	String ender = "--"+BOUNDARY+"--"+S_LINE_END; 
	        byte[] end_data = ender.getBytes();
	        outStream.write(end_data);
        
			// 确保数据被完全写出
			outStream.flush();
			sent = true;
		} 
		catch (ClientProtocolException e) 
		{
			// These three exception types are IOException subclasses, so they must be caught
			// before IOException; apart from a timeout, every catch only logs and keeps the failed
			// state.
			e.printStackTrace();
			log("doPostFile, ClientProtocolException : " + e.toString());
		} 
		catch (SocketException e)
		{
			e.printStackTrace();
			log("doPostFile, SocketException : " + e.toString());
		} 
		catch (SocketTimeoutException e)
		{
			e.printStackTrace();
			log("doPostFile, SocketTimeoutException : " + e.toString());
			op_timeout(data);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			log("doPostFile, IOException : " + e.toString());
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			log("doPostFile, Throwable : " + e.toString());
		}
		finally 
		{
			//close the output stream
			try 
			{
				// This also runs when the upload loop returns on a stop; a failed close reports
				// failure before any response is read.
				if(fis != null)
				{
					fis.close();
					fis = null;
				}
				if(outStream != null)
				{
					outStream.close();
				}
			} 
			catch (IOException e) 
			{
				log("doPostFile, clean up fis, file_obj, dos failed, " + e.getMessage());
				op_failed(data);
				doCallback(data);
				return;
			}
		}
		
		try 
		{
			// a body cut short by an error above is not sent, so no reply can report it as done
			if(!sent) throw new IOException("request body not written");
			//get the response
			dis = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			// getInputStream blocks for the response up to the two-minute read timeout, and an
			// error status makes it throw IOException, leaving the result failed.
			resp_str_buf = new StringBuffer();
			while (true)
			{
				String resp_str = dis.readLine();

				// readLine strips line terminators, so a multi-line body is joined into one
				// string.
				if(resp_str == null) break;
				Log.i("yy","syncdel  response " + resp_str);
				// A stop here skips op_ok; the finally block still disconnects but sends no
				// callback.
				if(hop.isNeedStop())
				{
					return;
				}
				
				resp_str_buf.append(resp_str);
			}
			
			data.putString("Return-Code", conn.getHeaderField("Return-Code"));
			data.putString("Data-Count", conn.getHeaderField("Data-Count"));
			data.putByteArray("data", resp_str_buf.toString().getBytes("UTF-8"));
			op_ok(data);
            //关闭BufferedReader
			dis.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			log("doPostFile, get response failed, " + e.getMessage());
		}
		finally 
		{
			if (dis != null)
			{
				dis = null;
			}
			 
			if(conn != null)
			{
				conn.disconnect();
			}
			
			// On this path the callback fires once with the ok, failed or timeout state unless a
			// stop was requested.
			if(!hop.isNeedStop())
			{
				doCallback(data);
				System.gc();
			}
		}
	}
	
	

	/**
	 * On a malformed string the previous URL stays in place.
	 */
	public boolean setUri(String url) 
	{
		try 
		{
			post_uri = new URL(url);
			return true;
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
			log("setUri failed, " + e.toString());
			return false;
		}
	}

	public boolean setHeader(String key, String value) 
	{
		header.put(key, value);
		return true;
	}


	/**
	 * doPostFile sends data when it is non-null and otherwise reads the file at fileName, so one
	 * of them must be usable.
	 */
	public boolean setData(String fileName, byte[] data) 
	{
		bytedata = data;
		dataFileName = fileName;
		return true;
	} 
	
	public void setUploadFileName(String uncompressName)
	{
	} 
	
	}
