/*
 * Shows one promotional message that arrives as a JSON string in the intent extra "json". onCreate
 * parses the title, body, url, type and msgid from it and passes the display fields to init. init
 * fills the text and uses the type to pick which action button is visible. Any button click opens
 * the url if the button was open or download, then records msgId through SettingHelper and closes
 * the screen.
 */
package com.cyvira.tabs.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvira.utils.SettingHelper;
import com.solretra.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularizeView extends Activity implements View.OnClickListener{
	private TextView head;
	private TextView content;
	private ImageButton open;
	private ImageButton close;
	private ImageButton download;
	/**
	 * Target of ACTION_VIEW when open or download is pressed.
	 */
	private String url;//下载或打开url
	private int msgId;
	private JSONObject json;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popularize);
		head=(TextView)findViewById(R.id.popularize_head);
		content=(TextView)findViewById(R.id.popularize_content);
		open=(ImageButton)findViewById(R.id.button_open);
		close=(ImageButton)findViewById(R.id.button_close);
		download=(ImageButton)findViewById(R.id.button_donwload);
		open.setOnClickListener(this);
		close.setOnClickListener(this);
		download.setOnClickListener(this);
		try {
			// A missing or mistyped key throws JSONException, which is swallowed, so init never
			// runs. If "msgid" parsed before the failure, msgId keeps that value; otherwise it
			// stays 0.
			json=new JSONObject(getIntent().getStringExtra("json"));
			msgId=json.getInt("msgid");
			init(json.getString("title"),json.getString("body"),json.getString("url"),json.getInt("type"));
		} catch (JSONException e) {
		}
	}
	
	private void init(String head_str,String content_str,String url_str,int type){
		head.setText(head_str);
		content.setText(content_str);
		url=url_str;
		// Type 1 hides both action buttons and leaves only close, 2 shows open only, and 3 shows
		// download only. Any other value keeps the visibility set in the layout.
		switch(type){
			case 1:
				open.setVisibility(View.GONE);
				download.setVisibility(View.GONE);
				break;
			case 2:
				open.setVisibility(View.VISIBLE);
				download.setVisibility(View.GONE);
				break;
			case 3:
				open.setVisibility(View.GONE);
				download.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Open and download share one branch, so both hand the same url to the system viewer.
		case R.id.button_open:
		case R.id.button_donwload:
			Uri content_uri_browsers = Uri.parse(url);
			Intent intent= new Intent(Intent.ACTION_VIEW, content_uri_browsers);
			startActivity(intent);
			break;
		default :break;
		}
		// Every click, close included, records msgId and finishes the activity.
		SettingHelper.setPopularizeType(msgId,this);
		finish();
	}
	

}
