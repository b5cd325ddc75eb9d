/*
 * Manual test screen for HttpOp. Each options-menu item configures the one shared HttpOp with a
 * request id from 1 to 4, an operation type and a test URI, then runs it on a new low-priority
 * thread. Results come back through netCallback and netFileProg, which copy Bundle values into
 * fields and signal async_handler. handleMessage then prints them to the scrolling text view.
 */
package com.cyvira.httpfrmwrk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solretra.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpFrmWrkActivity extends Activity implements InetCallback {

	public static final String TEST_GET_URI = "http://192.168.56.101:8001/cgi-bin/get_test.py?name=jdoe&age=31";
	public static final String TEST_GET_FILE_URI = "http://192.168.56.101:8001/a1.png";
	public static final String TEST_POST_URI = "http://192.168.56.101:8001/cgi-bin/post_test.py";
	public static final String TEST_POST_FILE_URI = "http://192.168.56.101:8001/cgi-bin/upload_test.py";
	
	public static final int MSG_GET_RECV = 1;
	public static final int MSG_POST_RECV = 2;
	public static final int MSG_GET_FILE_RECV = 3;
	public static final int MSG_POST_FILE_RECV = 4;
	public static final int MSG_FILE_PERCENT = 5;
	
	private HttpOp hop = null;
	private Thread thd = null;
	private TextView out_tv = null;
	private ScrollView out_sv = null;
	
	public static final String TEST_TMP_PATH = "/data/data/com.solretra.httpfrmwrk/tmp/";
	public static final String TEST_POST_KEY = "upfile";
	public static final String TEST_POST_FNAME = "client_upload.png";
	public static final String TEST_POST_PNAME = "/data/data/com.solretra.httpfrmwrk/tmp/df0.tmp";
	
	private List<NameValuePair> nvp = null;
	private byte[] http_body = null;
	private int http_state = 0, http_status = 0;
	private int http_reqid = 0;
	private int http_percent = 0;
	private String http_tmp_fname = null;
	private String http_content_type = null;
	private String http_content_length = null;
	
	/**
	 * Item ids are not in menu order: GetFile is FIRST+4 and PostFile is FIRST+3. Placement comes
	 * from the order argument in onCreateOptionsMenu, and the switch matches on ids only.
	 */
	public static final int MENU_HttpGet = Menu.FIRST+1;
	public static final int MENU_HttpPost = Menu.FIRST+2;
	public static final int MENU_HttpGetFile = Menu.FIRST+4;
	public static final int MENU_HttpPostFile = Menu.FIRST+3;
	public static final int MENU_LogClear = Menu.FIRST+5;
	public static final int MENU_AppQuit = Menu.FIRST+6;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_httpfrmwrk);
        
        out_sv = (ScrollView) findViewById(R.id.scview);
        out_tv = (TextView) findViewById(R.id.txtview);
        // hop and nvp are created once here and reused by every menu action.
        hop = new HttpOp(); 
        
        nvp = new ArrayList<NameValuePair>(2);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	menu.add(0, MENU_HttpGet, 0, "Get");
    	menu.add(0, MENU_HttpPost, 1, "Post");
    	menu.add(0, MENU_HttpGetFile, 2, "GetFile");
    	menu.add(0, MENU_HttpPostFile, 3, "PostFile");
    	menu.add(0, MENU_LogClear, 4, "Clear");
    	menu.add(0, MENU_AppQuit, 5, "Quit");
    	
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	// The shared hop runs one request at a time: a request picked while the last one's thread
    	// still runs is not taken.
    	if(thd!=null && thd.isAlive()
    	   && item.getItemId()!=MENU_LogClear && item.getItemId()!=MENU_AppQuit){
    		return super.onOptionsItemSelected(item);
    	}
    	switch(item.getItemId()){
        case MENU_HttpGet:
        	dbg("get:"+TEST_GET_URI);
        	// Init comes first on every action, and its second argument is the id later reported
        	// back as requestId.
        	hop.Init(HttpOp.OP_GET, 1, this);
        	hop.setUri(TEST_GET_URI);
        	async_run();
        	break;
        	
        case MENU_HttpPost:
        	dbg("post:"+TEST_POST_URI);
        	hop.Init(HttpOp.OP_POST, 2, this);
        	hop.setUri(TEST_POST_URI);
        	// The list is reused, so it is cleared before the two form pairs are added.
        	nvp.clear();
        	nvp.add(new BasicNameValuePair("name", "sample"));
        	nvp.add(new BasicNameValuePair("age", "30"));
        	hop.setPostNameValuePairs(nvp);
        	async_run();
        	break;
        	
        case MENU_HttpGetFile:
        	dbg("get file:"+TEST_GET_FILE_URI);
        	// Only this action passes the temporary directory path, and its result is read as a
        	// file name and headers rather than body bytes.
        	hop.Init(HttpOp.OP_GET_FILE, 3, this, TEST_TMP_PATH);
        	hop.setUri(TEST_GET_FILE_URI);
        	async_run();
        	break;
        	
        case MENU_HttpPostFile:
        	dbg("post file:"+TEST_POST_FILE_URI);
        	hop.Init(HttpOp.OP_POST_FILE, 4, this);
        	hop.setUri(TEST_POST_FILE_URI);
        	hop.setPostFile(TEST_POST_KEY, TEST_POST_FNAME, TEST_POST_PNAME);
        	async_run();
        	break;
        	
        case MENU_LogClear:
        	out_tv.setText(null);
        	break;
        	
        case MENU_AppQuit:
        	out_tv.setText(null);
        	finish();
        	break;
        }
    	return super.onOptionsItemSelected(item);
    }
    
    /**
     * Each call wraps the shared hop in a new minimum-priority thread, and the earlier thread
     * reference is overwritten.
     */
    public void async_run(){
    	
    	thd = new Thread(hop);
    	thd.setPriority(Thread.MIN_PRIORITY);
        thd.start();
    }
    
    /**
     * Called only from the UI thread, by the menu handler and async_handler. The log is emptied
     * once it holds 10240 characters. The scroll is posted so that it runs after the new text is
     * laid out and getHeight includes it.
     */
    public void dbg(String s){
    	SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd hh:mm:ss");
        Date tm = new Date();
        final String tm_str = df.format(tm)+"\n";
        
        if(out_tv.length()>=10240) out_tv.setText(null);
        out_tv.append(tm_str);
        out_tv.append(s+"\n\n");
        
        out_sv.post(new Runnable(){
        	  public void run(){
        	    out_sv.scrollTo(0, out_tv.getHeight());
        	  }
        });
    }
    
	/**
	 * Only stores values in fields and signals async_handler; the views are updated later by
	 * handleMessage. The branch follows hop.getCurOp(). An op not listed leaves msg_what at 0,
	 * which handleMessage reports as a failed message type when the state is ST_OK.
	 */
	public void netCallback(int requestId, Bundle ret_data) {
		int msg_what = 0;
		http_reqid = requestId;
        http_status = ret_data.getInt("status");
		http_state = ret_data.getInt("state");
		
  	    switch(hop.getCurOp()){
  	    case HttpOp.OP_GET:
  	    	http_body = ret_data.getByteArray("data");
  	    	msg_what = MSG_GET_RECV;
  	    	break;
  	    case HttpOp.OP_POST:
  	    	http_body = ret_data.getByteArray("data");
  	    	msg_what = MSG_POST_RECV;
  	    	break;
  	    case HttpOp.OP_GET_FILE:
  	    	// Bundle keys are case-sensitive, so these match only if the header names arrive
  	    	// exactly as "Content-type" and "Content-Length".
  	    	http_content_type = ret_data.getString("Content-type");
  	    	http_content_length = ret_data.getString("Content-Length");
  	    	http_tmp_fname = ret_data.getString("tfname");
  	    	msg_what = MSG_GET_FILE_RECV;
  	    	break;
  	    case HttpOp.OP_POST_FILE:
            http_body = ret_data.getByteArray("data");
  	    	msg_what = MSG_POST_FILE_RECV;
  	    	break;
  	    }
        async_handler.sendEmptyMessage(msg_what);
	}

	public void netFileProg(int requestId, int total_size, int dealt_size) {
		// Example: 512 of 2048 bytes gives 0.25 * 100 = 25. A total of 0 gives NaN, cast to 0, or
		// Infinity, cast to Integer.MAX_VALUE, instead of throwing.
		http_percent = (int)((((double)dealt_size/total_size)*100));
		async_handler.sendEmptyMessage(MSG_FILE_PERCENT);
	}
	
	/**
	 * Created during field initialisation, which runs on the UI thread, so handleMessage runs
	 * there and may touch the views.
	 */
	private Handler async_handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
            
			// Progress is printed regardless of http_state, which may still hold the previous
			// request's value.
			if(msg.what==MSG_FILE_PERCENT){
			    dbg("handleMessage, http_percent = "+String.valueOf(http_percent)+"%");
				return;
			}
			
			// Only an ST_OK state prints the payload; any other state prints just the state and
			// the HTTP status.
			if(http_state==HttpCallbackBase.ST_OK){
			  dbg("handleMessage, http_reqid = "+String.valueOf(http_reqid));
			  dbg("handleMessage, http_status = "+String.valueOf(http_status));
	  
	  	      switch(msg.what){
	  	      //Get, Post msg can use same branch way
		      case MSG_GET_RECV:
		      case MSG_POST_RECV:
		      case MSG_POST_FILE_RECV:
		        if(http_body!=null){
		        	dbg("data received: \n"+new String(http_body));
		        }
		        else{
		        	dbg("failed, data received = null");
		        }
		        break;
		      case MSG_GET_FILE_RECV:
			    if(http_tmp_fname!=null){
			      dbg("http_tmp_fname: "+http_tmp_fname+"\nContent-type: "+http_content_type
		            +"\nContent-length: "+http_content_length);
		        }
			    else{
				  dbg("failed, http_tmp_fname = null");
			    }
		        break;
		      default:
		    	dbg("msg type failed, "+String.valueOf(msg.what));
		        break;
	          }
			}else{
				dbg("handleMessage, failed, http_state = "+String.valueOf(http_state)+"\n"
		          +"http_status = "+String.valueOf(http_status));
			}
		}
	};
}
