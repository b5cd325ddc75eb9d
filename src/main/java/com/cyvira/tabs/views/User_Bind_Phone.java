/*
 * Lets a logged-in user bind a new mobile number in two steps: first ask the server to send a key
 * to the entered number, then submit that number together with a four-character key. Each button
 * click builds a JSON "command" from the session and the number, hands it to an HttpOp that runs
 * on its own low-priority thread, and receives the outcome in netCallback. netCallback folds the
 * HTTP state and the server Return-Code into one int and passes it to mHandler. The handler stores
 * that int in code and shows the result dialog, whose text and side effects depend on code
 * together with requestId. A countdown that the application keeps under the name "sendkey" locks
 * the number field and the key-request button between requests, and reports its ticks through a
 * "com.solretra.timer" broadcast.
 */
package com.cyvira.tabs.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.app.YYApplication;
import com.cyvira.app.user.YYUser;
import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.solretra.R;
import com.solretra.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as the click listener for both buttons and as the InetCallback that each HttpOp reports
 * back to.
 */
public class User_Bind_Phone extends Activity implements View.OnClickListener,InetCallback{

	private TextView header;
	private EditText user_bind_phone_edit;
	private EditText user_bind_key_edit;
	private Button user_bind_phone_sendsms;
	private Button user_bind_key_sendkey;
	/**
	 * Holds only the most recent request; each send replaces it, so the progress dialog's cancel
	 * button can stop only the latest one.
	 */
	private HttpOp hop;
	
	private List<NameValuePair> nvp=null;	
	private YYUser user;
	
	private LayoutInflater inflater;
	
	private TextView dialog_failed_title;
	

	private static final int DIALOG_PROGRESS=0;
	private static final int DIALOG_FAILED=1;
	
	
	/**
	 * Last value received by mHandler. It must be set before DIALOG_FAILED is built, because both
	 * the dialog text and its button's action read it.
	 */
	private int code;
	private static final int REQUESTID_GETKEY=2;
	private static final int REQUESTID_SENDKEY=3;

	private Thread thd;
	/**
	 * Set to true when the user cancels the progress dialog, so that the next handler message
	 * shows no result. The handler clears it after every message, and every send clears it again
	 * first.
	 */
	Boolean isstop=false;
	
	/**
	 * Records which request was sent last; the result dialog uses it to decide what a code of 1
	 * means.
	 */
	private int requestId=REQUESTID_GETKEY;
	BroadcastReceiver br;
	
	boolean first=true;
	/**
	 * Set from the application's stored number on create and from the field when the key is
	 * submitted; on success it becomes the user's mobile.
	 */
	String number=null;
	
    /**
     * The handler is created while the activity is constructed, so its work runs on the main
     * thread. netCallback reaches the UI only through sendEmptyMessage or post on this handler.
     */
    Handler mHandler = new Handler(){
            public void handleMessage(Message msg) {
            	code=msg.what;
            	// The progress dialog is removed for every result, including one that arrives
            	// after a cancel.
            	removeDialog(DIALOG_PROGRESS);
            	if(!isstop)
            		post(new Runnable(){
						@Override
						public void run() {
							showDialog(DIALOG_FAILED);
							
						}});
            	// Resetting the flag here means a cancel suppresses only one result.
            	isstop=false;
                super.handleMessage(msg);
            }
        };
        
    YYApplication yyapp=null;
	private String SMS_SEND_ACTIOIN="SMS_SEND_ACTIOIN";
	private String SMS_DELIVERED_ACTION="SMS_DELIVERED_ACTION";

        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.user_bind_phone);
            
            header=(TextView) findViewById(R.id.header);
            header.setText(getString(R.string.bind_phone));
            
            inflater=LayoutInflater.from(this);
             
    		user_bind_phone_edit=(EditText)findViewById(R.id.user_bind_phone_edit);		
    		user_bind_key_edit=(EditText) findViewById(R.id.user_bind_phone_key);
    		user_bind_phone_sendsms=(Button) findViewById(R.id.user_bind_phone_sendsms);
    		user_bind_key_sendkey=(Button) findViewById(R.id.user_bind_phone_sendkey);
    		
    		user_bind_phone_sendsms.setOnClickListener(this);
    		user_bind_key_sendkey.setOnClickListener(this);
    		user=((YYApplication)getApplication()).getUser_2();
    		
    		yyapp=(YYApplication) getApplication();
    		// Restores a number entered before a key request, which the application keeps beyond
    		// this activity. This lets the key step continue after the screen is reopened.
    		number=yyapp.getNumberTmp();
    		Log.i("yy","number : "+number);
    		if(number!=null)
    				user_bind_phone_edit.setText(number);
    		// While the "sendkey" countdown is still running, the field and the request button
    		// stay locked until the broadcast reports that it has ended.
    		if(yyapp.timeIsStart("sendkey"))
    			{
    				user_bind_phone_edit.setEnabled(false);
    				user_bind_phone_sendsms.setEnabled(false);
    			}
    		
    		
    		 br=new BroadcastReceiver(){
    			@Override
    			public void onReceive(Context context, Intent intent) {
    				// Each tick labels the button with the getkey text followed by the remaining
    				// count, e.g. "(42)". At a value of 1 or less, including 0 when the extra is
    				// missing, the field and the button are unlocked and the plain label is
    				// restored.
    				if(intent.getAction().equals("com.solretra.timer"))
    				{
    					int data=intent.getIntExtra("data", 0);
    					user_bind_phone_sendsms.setText(getString(R.string.getkey)+"("+data+")");
    					if(data<=1)
    					{
    						user_bind_phone_edit.setEnabled(true);
    						user_bind_phone_sendsms.setEnabled(true);
    						user_bind_phone_sendsms.setText(R.string.getkey);
    					}
    				}
    				
    			}
    		};
    		IntentFilter filter=new IntentFilter("com.solretra.timer");
    		
    		// The receiver stays registered for the activity's whole life and is paired with the
    		// unregister call in onDestroy.
    		registerReceiver(br, filter);
        }
        
        @Override
		protected void onStop() {
			super.onStop();
		}
        
     @Override
	protected void onDestroy() {
		unregisterReceiver(br);
		super.onDestroy();
	}     
        
                @Override
        	@SuppressWarnings("deprecation")
        	protected Dialog onCreateDialog(int id) {
                    // Both dialogs use the same style. Each is removed when dismissed, so
                    // onCreateDialog runs again the next time it is shown; DIALOG_FAILED needs
                    // this because its text is chosen from code at build time.
                    Dialog dialog = new Dialog(this,R.style.dialog);
                    switch (id){
                        case DIALOG_PROGRESS:
                        	View dialogprogress =inflater.inflate(R.layout.dialogprogress, null);
                             
                             Button dialog_negative=(Button) dialogprogress.findViewById(R.id.dialog_negative);
                             dialog_negative.setOnClickListener(new View.OnClickListener(){
     					@Override
     					public void onClick(View v) {
     						// Cancelling stops the running HttpOp and sets isstop, so the handler
     						// does not show a result for that request.
     						removeDialog(DIALOG_PROGRESS);
     						if(hop!=null)
     							hop.stopRun();		
     						isstop=true;
     						
     					}
                             });
                             dialog.setContentView(dialogprogress); 
                             dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                         	{
     
     					@Override
     					public boolean onKey(DialogInterface dialog, int keyCode,
     							KeyEvent event) {
     						// Consuming the back and search keys means the progress dialog can
     						// close only through its cancel button.
     						if(event.getKeyCode()==KeyEvent.KEYCODE_SEARCH||event.getKeyCode()==KeyEvent.KEYCODE_BACK)
     							return true;
     						else
     							return false;
     					}
                         	});
     
                         	dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                         	{
     
     					@Override
     					public void onDismiss(DialogInterface dialog) {
     						removeDialog(DIALOG_PROGRESS);			
     					}
                     });
    
                         break;
                         
                        case DIALOG_FAILED:
                            View dialogview = inflater.inflate(R.layout.dialog_failed, null);
                            dialog_failed_title=(TextView) dialogview.findViewById(R.id.dialog_failed_title);
                            // Code 1 means success. Codes 2 to 5 come from HTTP states, and 18,
                            // 411 and 412 come from server Return-Codes, all as mapped in
                            // netCallback. A code with no case here keeps the layout's default
                            // title.
                            switch(code)
                            {
                            case 1:
                            	// A successful bind unlocks the field and the button, clears the
                            	// stored number, restores the label and stops the countdown.
                            	if(requestId==REQUESTID_SENDKEY)
                            	{
                            	dialog_failed_title.setText(R.string.bindphoneok);
                            	
                            	user_bind_phone_edit.setEnabled(true);
                        		user_bind_phone_sendsms.setEnabled(true);
                        		yyapp.setNumberTmp(null);
                        		user_bind_phone_sendsms.setText(R.string.getkey);
                        		yyapp.stopTimer("sendkey");
                        		
                            	}
                            	else if(requestId==REQUESTID_GETKEY)
                            	{
                            		// An accepted key request locks the field and the button,
                            		// keeps the number in the application so it survives
                            		// reopening, and starts the "sendkey" timer with 1000. The
                            		// timer's broadcast later unlocks them again.
                            		dialog_failed_title.setText(R.string.requestsend);
                            		user_bind_phone_edit.setEnabled(false);
                            		user_bind_phone_sendsms.setEnabled(false);                          		
                            		yyapp.setNumberTmp(user_bind_phone_edit.getText().toString());
                            		yyapp.startTimer("sendkey",1000);//启动倒计时
                            		
                            	}
                            	break;
                            	
                            case 2:
                            	dialog_failed_title.setText(R.string.http_conn_failed);
                            	break;
                            case 3:
                            	dialog_failed_title.setText(R.string.http_stoped);
                            	break;
                            case 4:
                            	dialog_failed_title.setText(R.string.http_uri_error);
                            	break;
                            case 5:
                            	dialog_failed_title.setText(R.string.http_timeout);
                            	break;
                            case 6:
                            	dialog_failed_title.setText(R.string.userfailed);
                            	break;
                            case 12:
                            	dialog_failed_title.setText(R.string.mailexist);
                            	break;
                            case 18:
                            	dialog_failed_title.setText(R.string.servererror);
                            	break;
                            case 411:
                            	dialog_failed_title.setText(R.string.getkeyerror);
                            	break;
                            case 412:
                            	dialog_failed_title.setText(R.string.keyerror);
                            	break;
                            }
                                                         
                            Button dialog_failed=(Button) dialogview.findViewById(R.id.dialog_failed);
                            dialog.setContentView(dialogview);
                            // Removing the dialog on dismiss forces the next result to rebuild it
                            // with the new code.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                        	{
    
    					@Override
    					public void onDismiss(DialogInterface dialog) {
    						removeDialog(DIALOG_FAILED);
    					}
                        	});
                            
                            // The dialog is copied into a final local so that the anonymous click
                            // listener can capture it.
                            final Dialog failedDialog=dialog;
                            dialog_failed.setOnClickListener(new View.OnClickListener(){
        					@Override
        					public void onClick(View v) {
        						failedDialog.dismiss();
        						// Closing the dialog finishes the screen with RESULT_OK only after
        						// a successful bind. After a successful key request the user stays
        						// here to enter the key.
        						if(code==1)
        						{
        							if(requestId==REQUESTID_SENDKEY)
        							{
        								setResult(RESULT_OK);
        								finish();
        							}
        						}
        						
        					}
                    });
                                
                            
                            break;
                            default:
                            	dialog=super.onCreateDialog(id);
                    }
                    return dialog;
        	}
        	
        	@Override
			public void onClick(View v) {

				switch(v.getId())
				{
					case R.id.user_bind_phone_sendsms:
						// The request is sent only if Util.isGoodNumber accepts the trimmed field;
						// otherwise a reg_phone_error toast is shown.
						if(Util.isGoodNumber(user_bind_phone_edit.getText().toString().trim()))
						{
							// Clears any earlier cancel so that this request's result is shown.
							isstop=false;
							mHandler.post(new Runnable(){
								@Override
								public void run() {
									showDialog(DIALOG_PROGRESS);									
								}});
						hop=new HttpOp();
						requestId=REQUESTID_GETKEY;
		        	
		        	// The id passed to Init comes back as the requestId argument of netCallback,
		        	// which is how the two requests are told apart.
		        	hop.Init(HttpOp.OP_POST, REQUESTID_GETKEY, this);
		        	hop.setUri(HttpMng.getUrl(User_Bind_Phone.this,HttpMng.REQUEST_TYPE.REBINDPHONE));
		        	
		        	// The POST body is a single "command" pair whose value is a JSON object
		        	// holding session and newmobile.
		        	nvp=new ArrayList<NameValuePair>(1);
		        						
					Map<String, String> m=new HashMap<String, String>();
					// The user is read again so that the session sent is the current one.
					user=((YYApplication) getApplication()).getUser_2();
					m.put("session", user.getSession());
					m.put("newmobile", user_bind_phone_edit.getText().toString().trim());
					
					JSONObject jsonObj=new JSONObject(m);								
					nvp.add( new BasicNameValuePair("command",jsonObj.toString()) );
								 
			      
					hop.setPostNameValuePairs(nvp);
					
					  // Runs the HttpOp on a new minimum-priority thread, so the click returns
					  // immediately and the result arrives through netCallback.
					  thd=new Thread(hop);					
					  thd.setPriority(Thread.MIN_PRIORITY);		  
					  thd.start();
						}
						else
						{
							Toast.makeText(this, R.string.reg_phone_error,Toast.LENGTH_LONG).show();
						}
						break;
						
					case R.id.user_bind_phone_sendkey:
						
							if(Util.isGoodNumber(user_bind_phone_edit.getText().toString().trim()))
							{
								// After trimming, the key must be exactly four characters: " 1234
								// " passes, while "123" shows an inputkey_error toast.
								if(user_bind_key_edit.getText()!=null&&user_bind_key_edit.getText().toString().trim().length()==4)
								{
									isstop=false;
									mHandler.post(new Runnable(){
											@Override
										public void run() {
											showDialog(DIALOG_PROGRESS);									
										}});
								
								// The number is captured now, so a success stores the number that
								// was sent even if the field changes afterwards.
								number=user_bind_phone_edit.getText().toString().trim();
								
								requestId=REQUESTID_SENDKEY;
								hop=new HttpOp();
				        		
				            	hop.Init(HttpOp.OP_POST, REQUESTID_SENDKEY, this);
				            	hop.setUri(HttpMng.getUrl(User_Bind_Phone.this,HttpMng.REQUEST_TYPE.SENDKEY));
				            	
				            	nvp=new ArrayList<NameValuePair>(1);
				            						
				    		Map<String, String> m=new HashMap<String, String>();
				    		user=((YYApplication) getApplication()).getUser_2();
				    		m.put("session", user.getSession());
				    		m.put("newmobile", user_bind_phone_edit.getText().toString().trim());
				    		// The key is sent under "number", alongside the same session and
				    		// newmobile fields used by the key request.
				    		m.put("number", user_bind_key_edit.getText().toString().trim());
				    		
				    		JSONObject jsonObj=new JSONObject(m);
				    								
				    		nvp.add( new BasicNameValuePair("command",jsonObj.toString()) );
				    					 
				          
				    		hop.setPostNameValuePairs(nvp);
				    		
				    		  thd=new Thread(hop);					
				    		  thd.setPriority(Thread.MIN_PRIORITY);		  
				    		  thd.start();
								}
								else
									Toast.makeText(this, R.string.inputkey_error,Toast.LENGTH_LONG).show();
								
							}
							else
							{
								Toast.makeText(this, R.string.reg_phone_error,Toast.LENGTH_LONG).show();
							}
						break;
				}
				
			}
                
                 /**
                  * isLong chooses between LENGTH_LONG and LENGTH_SHORT.
                  */
                 public void mMakeTextToast(String str,boolean isLong){
                   if(isLong==true){
                      Toast.makeText(User_Bind_Phone.this, str, Toast.LENGTH_LONG).show();
                   }else{
                     Toast.makeText(User_Bind_Phone.this, str, Toast.LENGTH_SHORT).show();
                   }
                 }
                 
                 
                 /**
                  * Returns true only when TelephonyManager reports SIM_STATE_READY; any exception
                  * during the lookup is printed and the method returns false.
                  */
                 public boolean isCanUseSim() {  
 	            try {  
 	                TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);  
 	                return TelephonyManager.SIM_STATE_READY == mgr.getSimState();  
 	            } catch (Exception e) {  
 	                e.printStackTrace();  
 	            }  
 	                return false;  
 	        }  
    
	@Override
	protected void onResume() {
		
		IntentFilter sendFilter=new IntentFilter(SMS_SEND_ACTIOIN);
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	
	/**
	 * Progress callbacks from HttpOp are ignored.
	 */
	@Override
	public void netFileProg(int requestId, int total_size, int dealt_size) {
		
	}
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 0 comes from the User_Login screen opened after a key request answered
		// "100"; after a successful login the key request is repeated here with the current field.
		if(requestCode==0 && resultCode==RESULT_OK)
		{
			
				hop=new HttpOp();
				requestId=REQUESTID_GETKEY;
        	
				hop.Init(HttpOp.OP_POST, REQUESTID_GETKEY, this);
				hop.setUri(HttpMng.getUrl(User_Bind_Phone.this,HttpMng.REQUEST_TYPE.REBINDPHONE));
	        	
				nvp=new ArrayList<NameValuePair>(1);
	        						
				Map<String, String> m=new HashMap<String, String>();
				user=((YYApplication) getApplication()).getUser_2();
				m.put("session", user.getSession());
				m.put("newmobile", user_bind_phone_edit.getText().toString().trim());
				
				JSONObject jsonObj=new JSONObject(m);								
				nvp.add( new BasicNameValuePair("command",jsonObj.toString()) );
							 
		      
				hop.setPostNameValuePairs(nvp);
				
				  thd=new Thread(hop);					
				  thd.setPriority(Thread.MIN_PRIORITY);		  
				  thd.start();
			
		}
		// Request code 1 comes from User_Login opened after a bind answered "100"; the bind
		// request is repeated with the current number and key after a successful login.
		if(requestCode==1 && resultCode==RESULT_OK)
		{
			hop=new HttpOp();    		
        	hop.Init(HttpOp.OP_POST, REQUESTID_SENDKEY, this);
        	hop.setUri(HttpMng.getUrl(User_Bind_Phone.this,HttpMng.REQUEST_TYPE.SENDKEY));
        	
        	nvp=new ArrayList<NameValuePair>(1);
        						
		Map<String, String> m=new HashMap<String, String>();
		user=((YYApplication) getApplication()).getUser_2();
		m.put("session", user.getSession());
		m.put("newmobile", user_bind_phone_edit.getText().toString().trim());
		m.put("number", user_bind_key_edit.getText().toString().trim());
		
		JSONObject jsonObj=new JSONObject(m);
								
		nvp.add( new BasicNameValuePair("command",jsonObj.toString()) );
					 
          
		hop.setPostNameValuePairs(nvp);
		
		  thd=new Thread(hop);					
		  thd.setPriority(Thread.MIN_PRIORITY);		  
		  thd.start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void netCallback(int requestId, Bundle ret_data) {
		// State 1 carries a Return-Code to inspect. The other states are mapped to dialog codes as
		// 2→2, 3→5, 4→3 and 5→4; for example, state 3 becomes code 5 and shows http_timeout. Any
		// other state posts nothing.
		int state=ret_data.getInt("state");
		switch(requestId)
		{
		case REQUESTID_GETKEY:
			switch(state)
			{
			case 1:
				String return_code=ret_data.getString("Return-Code");
				// A Return-Code of "100" opens User_Login through a post, because starting an
				// activity and removing the dialog must happen on the main thread. Request code 0
				// tells onActivityResult to resend the key request.
				if(return_code.equals("100"))
				{
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							Intent intent=new Intent(User_Bind_Phone.this,User_Login.class);
							startActivityForResult(intent,0);
							removeDialog(DIALOG_PROGRESS);							
						}});					
				}
				else
				{
					Log.i("yy","return_code----"+return_code);
					// "0" becomes code 1, "411" keeps its own message, and any other value falls
					// back to 18, which shows servererror.
					if(return_code.equals("0"))
					{
						user=((YYApplication) getApplication()).getUser_2();
						mHandler.sendEmptyMessage(1);
					}
					else
					{
						if(return_code.equals("411"))
							mHandler.sendEmptyMessage(411);
						else
							mHandler.sendEmptyMessage(18);
					}
				}
				break;
			case 5:
				Log.i("yy","----3");
				mHandler.sendEmptyMessage(4);
				break;
			case 2:
				Log.i("yy","----1");
				mHandler.sendEmptyMessage(2);
				break;
			case 3:
				Log.i("yy","----4");
				mHandler.sendEmptyMessage(5);//超时错误
				break;
			case 4:
				mHandler.sendEmptyMessage(3);
				Log.i("yy","----2");
				break;
			}
			break;
			
		case REQUESTID_SENDKEY:
			switch(state)
			{
			case 1:
				String return_code=ret_data.getString("Return-Code");
				if(return_code.equals("100"))
				{
					// Same login path as for the key request, but request code 1 makes
					// onActivityResult resend the bind request instead.
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							Intent intent=new Intent(User_Bind_Phone.this,User_Login.class);
							startActivityForResult(intent,1);
							removeDialog(DIALOG_PROGRESS);							
						}});					
				}
				else
				{
					Log.i("yy","return_code----"+return_code);
					if(return_code.equals("0"))
					{
						// On success, both the application's user object and the saved settings
						// receive the number captured at click time, before code 1 shows
						// bindphoneok.
						user=((YYApplication) getApplication()).getUser_2();
						user.setMobile(number);
						SettingHelper.setmobile(number,this);
						mHandler.sendEmptyMessage(1);
					}
					else
					{
						// "412" shows keyerror; any other non-zero code falls back to 18.
						if(return_code.equals("412"))
							mHandler.sendEmptyMessage(412);
						else
							mHandler.sendEmptyMessage(18);
					}
				}
				break;
			case 5:
				Log.i("yy","----3");
				mHandler.sendEmptyMessage(4);
				break;
			case 2:
				Log.i("yy","----1");
				mHandler.sendEmptyMessage(2);
				break;
			case 3:
				Log.i("yy","----4");
				mHandler.sendEmptyMessage(5);//超时错误
				break;
			case 4:
				mHandler.sendEmptyMessage(3);
				Log.i("yy","----2");
				break;
			}
			break;
			
		}
		
	}


}
