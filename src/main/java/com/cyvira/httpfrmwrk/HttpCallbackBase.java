/*
 * Shared base for HTTP operation handlers driven by an HttpOp. It builds the Apache HttpClient
 * with fixed timeouts and stores the request id and InetCallback given by setCallback. It forwards
 * results and progress to that callback unless the owning HttpOp reports that it should stop. The
 * op_* helpers write a state code into a result Bundle, addHttpHeader and readHttpBody supply
 * headers and body bytes, and doCallback delivers the Bundle.
 */
package com.cyvira.httpfrmwrk;

import android.os.Bundle;

import com.cyvira.utils.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class HttpCallbackBase {
	private static final String tag = "HttpCallbackBase";
	protected HttpOp hop = null;
	protected HttpParams params = null;
	private int req_id = 0;
	private InetCallback req_callback = null;
	
	public HttpCallbackBase(HttpOp hopRunner){
		hop = hopRunner;
	}
    
    /**
     * params is created on first use and then kept, so every client from this instance shares it.
     * The timeouts, buffer size and redirect flag are reapplied on each call.
     */
    public HttpClient createHttpClient() {
        if(params==null){
        	 params = new BasicHttpParams();
        }
        HttpConnectionParams.setConnectionTimeout(params, HTTP_CONNECTIONTIMEOUT);    
    	HttpConnectionParams.setSoTimeout(params, HTTP_SOTIMEOUT); 
    	HttpConnectionParams.setSocketBufferSize(params, HTTP_SOCKETBUFFERSIZE);
    	HttpClientParams.setRedirecting(params, true);
    	
    	return new DefaultHttpClient(params);
    }
    
    /**
     * Must be called before doCallback or doProgress. Until then req_callback is null and both
     * drop their calls.
     */
    public void setCallback(int requestID, InetCallback inetCallback){
    	req_id = requestID;
    	req_callback = inetCallback;
    }
    
    public void doCallback(Bundle obj){
    	// Once hop reports a stop, results are discarded rather than delivered, so a stopped
    	// request may never reach the listener.
    	if(!hop.isNeedStop()
    	   && req_callback!=null){
    		req_callback.netCallback(req_id, obj);
    	}
    }
    public void doProgress(int total_size, int dealt_size){
    	if(!hop.isNeedStop()
        	   && req_callback!=null){
        		req_callback.netFileProg(req_id, total_size, dealt_size);
        	}	
    }
    
    protected void log(String s){
    	Log.w(tag,
        		  s+"\n");
    }
    /**
     * Values stored under HTTP_STATE. StatHelper checks for ST_OK, and the test activity prints
     * any other value as a failure.
     */
    public static final int ST_OK = 1;
    public static final int ST_FAILED = 2;
    public static final int ST_TIMEOUT = 3;
    public static final int ST_STOP = 4;
    public static final int ST_URI_ERR = 5;
    public static final int ST_FIL_ERR = 6;
    
    /**
     * These are Bundle keys. The test activity reads the same literal strings "tfname", "status",
     * "state" and "data", so renaming a value here breaks those readers.
     */
    public static final String HTTP_TMP_FNAME = "tfname";
    public static final String HTTP_STATUS = "status";
    public static final String HTTP_STATE = "state";
    public static final String HTTP_DATA = "data";
    public static final int HTTP_CONNECTIONTIMEOUT = (30 * 1000);              //30s
    public static final int HTTP_SOTIMEOUT = (60 * 1000);                      //60s
    public static final int HTTP_SOCKETBUFFERSIZE = 2048;                      //2KB
    
    protected void op_ok(Bundle data){
    	data.putInt(HTTP_STATE, ST_OK);
    }
    
    protected void op_failed(Bundle data){
    	data.putInt(HTTP_STATE, ST_FAILED);
    }
    
    protected void op_timeout(Bundle data){
    	data.putInt(HTTP_STATE, ST_TIMEOUT);
    }
    
    protected void op_stop(Bundle data){
    	data.putInt(HTTP_STATE, ST_STOP);
    }
    
    protected void op_uri_err(Bundle data){
    	data.putInt(HTTP_STATE, ST_URI_ERR);
    }
    
    protected void op_fil_err(Bundle data){
    	data.putInt(HTTP_STATE, ST_FIL_ERR);
    }
    
    /**
     * Header names go into the same Bundle as the state and data keys, with case kept exactly as
     * received. A repeated header name keeps only its last value.
     */
    protected void addHttpHeader(Bundle data, HttpResponse rsp){
    	int i;
        Header[] headers = rsp.getAllHeaders();
    	int len = headers.length;
        for(i=0; i<len; i++){
          data.putString(headers[i].getName(), headers[i].getValue());
        }
        
        if(headers != null)
          headers = null;
    }
    
    /**
     * Returns null when the entity yields no stream. Otherwise it returns the bytes read so far:
     * the full body, an empty array for an empty body, or a partial body after a stop request or a
     * read IOException.
     */
    protected byte[] readHttpBody(HttpEntity he){
    	
    	byte[] bs = null;
    	InputStream in = null;
      byte[] buf = new byte[1024];
      // Grows from an initial 1024 bytes as 1024-byte chunks from buf are appended.
      ByteArrayBuffer bb = new ByteArrayBuffer(1024);
      int len;
          
    	try{ in = he.getContent(); } catch(IllegalStateException e){e.printStackTrace(); } catch (IOException e){e.printStackTrace();}
        if(in!=null){
          DataInputStream di = new DataInputStream(in);
          try{
            // reading ends early when the operation is asked to stop
            while(true){
              if(hop.isNeedStop()){
                break;
              }
	          len = di.read(buf);
              if(len==-1){
                break;
              }
                bb.append(buf, 0, len);
            }
          }
          catch(IOException e){
	          e.printStackTrace();
	        }
	        
	        try {
	        	if(in != null) {
	        		in.close();        	
	        	}
			    di.close();
			     
			} catch (IOException e) {
				log("readHttpBody, in.close() failed, "+e.toString());
			}
			        
          bs = bb.toByteArray();
        }
        return bs;
    }
}
