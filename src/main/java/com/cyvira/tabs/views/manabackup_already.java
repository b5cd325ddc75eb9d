/*
 * Shows the user-installed (non-system) apps, marks which already have an APK copy in the backup
 * folder, and lets the user copy selected APKs there, share their details, or open, uninstall,
 * look up or inspect a single app. The list is built on a worker thread, and batch copies run on
 * another. Both report back through mHandler messages, which update the adapter, progress dialog
 * and toasts on the main thread. Threads and dialogs share the fields appList, pos, iscancle, cur,
 * max and dstPath. The dialog actions depend on onItemClick storing pos before it opens dialog 0.
 */
package com.cyvira.tabs.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.app.YyPlatform;
import com.cyvira.db.object.StatHelper;
import com.cyvira.tabs.views.adapter.AppinfoAdapter;
import com.cyvira.utils.FileOperate;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.cyvira.widget.YYProgressBar;
import com.solretra.R;
import com.solretra.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity behind the backup list screen; it handles the button and check box clicks itself and
 * gets row taps through onItemClick.
 */
public class manabackup_already extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Message code for a list carried in msg.obj; updateUI sends it.
	 */
	protected static final int UPDATE = 0x01;
	private static final String SCHEME = "package";  
	private Button bakeUpbutton;
	private Button sharebutton;
	private String MDSTPATH;
	/**
	 * Folder of the most recent backUpApk call, ending with "/"; diaBackupapk shows it in its
	 * success toast.
	 */
	private String dstPath;
	/**
	 * 8192 bytes, used for both stream buffers and the copy chunk in copyFile.
	 */
	private static final int BUFF_SIZE = 1024 * 8;
	/**
	 * Index in appList of the last tapped row, set by onItemClick and read by the item dialog's
	 * actions and by onResume; being static, it is shared by every instance of this activity.
	 */
	static int pos=0;
	/**
	 * Null until the loader thread in onCreate assigns the result of getappinfo.
	 */
	private  ArrayList<AppInfo> appList=null;
	private TextView header;
	private ListView  manabackup_list	;
	private AppinfoAdapter  adapter;
	private LayoutInflater inflater;
	private CheckBox mAllCheck;
	/**
	 * Length limit applied by the single-app share message.
	 */
	private final int MAX_NUM=140;
	private final int FIRST_NUM=3;
	protected static final int FRESNDIALOG = 5;
	/**
	 * Set by unInstall so that onResume knows to check whether the package is gone.
	 */
	private Boolean isuninstallBoolean=false;
	/**
	 * max and cur are written by the batch backup thread and read by the FRESNDIALOG handler to
	 * draw "cur/max".
	 */
	private int max=0;
	private  int cur=0;
	private YYProgressBar progressBar;
	protected static final int SUCCESSDIALOG = 6;
    private static final int PROGRESS = 7;
    protected static final int FRESHUI = 3;
    protected static final int BACKUP_SUCCESS = 0;
	/**
	 * Cancel flag, set by the progress dialog's cancel button or by copyFile when space runs out;
	 * the batch loop and the copy loop both stop when it is true.
	 */
	private Boolean iscancle=false;
	private static final int PROGRESSDIALOG = 4;
	private static final int CLICABLE = 8;
	protected static final int BACKUP_FAILED = 2;
    /**
     * Assigned by getprogressview; FRESNDIALOG writes the "cur/max" text into it.
     */
    TextView dialog_content_progress;
    private static final int SD10MSPACE = 9;
    /**
     * Extra keys and component used by showInstalledAppDetails below API 9.
     */
    private static final String APP_PKG_NAME_21="com.android.settings.ApplicationPkgName";
    private static final String APP_PKG_NAME_22="pkg";
    private static final String APP_DETAILS_PACKAGE_NAME="com.android.settings";
    private static final String APP_DETAILS_CLASS_NAME="com.android.settings.InstalledAppDetails";
	 @Override  
	 public void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
            setContentView(R.layout.manabackup_already);     
           inflater=LayoutInflater.from(this);
           header=(TextView) findViewById(R.id.header);
           header .setText(R.string.hava_app);
           Button backButton=(Button) findViewById(R.id.back);	
           backButton.setVisibility(View.VISIBLE);
   		    backButton.setOnClickListener(new View.OnClickListener() {		
   			@Override
   			public void onClick(View v) {
   				finish();
   			}		
   		});
           MDSTPATH=FileOperate.getBackUpAppPath(manabackup_already.this);
	       bakeUpbutton=(Button) findViewById(R.id.backup_mana);
	       bakeUpbutton.setOnClickListener(this);
	       sharebutton=(Button) findViewById(R.id.share);
	       sharebutton.setOnClickListener(this);
	       mAllCheck = (CheckBox) findViewById(R.id.all_check);
	       mAllCheck.setOnClickListener(this);
	       manabackup_list=(ListView) findViewById(R.id.manabackup_list);
	       manabackup_list.setOnItemClickListener(this);
	       // appList is still null here; the FRESHUI message hands the loaded list to the adapter
	       // later.
	       adapter=new AppinfoAdapter(this, appList,  mAllCheck);
	       manabackup_list.setAdapter(adapter);   
			// Loading packages and icons can be slow, so it runs on its own thread while a spinner
			// shows.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// showDialog must run on the main thread, so the spinner is posted through
					// mHandler rather than called here.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showDialog(PROGRESS);

						}
					});
					 appList=getappinfo();
					 // FRESHUI, sent after appList is assigned, passes it to the adapter and
					 // removes the spinner.
					 mHandler.sendEmptyMessageDelayed(FRESHUI, 5);				
				}
			}).start();
	 }
	 
 	/**
 	 * Builds the app list from installed packages whose FLAG_SYSTEM bit is clear. For each one it
 	 * records the label, versions, APK path and file size, and an icon taken from Util's cache or
 	 * loaded and cached. Apps without a backup come first, then backed-up ones, each group kept in
 	 * PackageManager order. For example, packages A (backed up), B and C (backed up) give B, A, C.
 	 */
 	public ArrayList<AppInfo>  getappinfo(){
 		ArrayList<AppInfo> list= new ArrayList<AppInfo>();
 		ArrayList<AppInfo> listbackup= new ArrayList<AppInfo>();
 		ArrayList<AppInfo> listnobackup= new ArrayList<AppInfo>();
	 	PackageManager pm = getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for(int i=0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				AppInfo tmpInfo =new AppInfo();
				tmpInfo.setAppName(packageInfo.applicationInfo.loadLabel(pm).toString());
				tmpInfo.setPackageName(packageInfo.packageName);
				tmpInfo.setVersionName(packageInfo.versionName);
				tmpInfo.setVersionCode(packageInfo.versionCode);
				tmpInfo.setSourceDir(packageInfo.applicationInfo.sourceDir);
				tmpInfo.setSize(new File(tmpInfo.getSourceDir()).length());
				Drawable icon=Util.getIconDrawable(packageInfo.packageName);
				if(icon==null){
					icon = packageInfo.applicationInfo.loadIcon(pm);
					Util.setIconDrawable(packageInfo.packageName,icon);							
				}
				tmpInfo.setAppIcon(icon);
				// A backup counts if either file name exists under backup path/package/; backUpApk
				// writes the getVersionName1 form, so copies made here are always found.
				File file=new File(FileOperate.getBackUpAppPath(this)+tmpInfo.getPackageName()+"/"+tmpInfo.getVersionName()+".apk");
				File file1=new File(FileOperate.getBackUpAppPath(this)+tmpInfo.getPackageName()+"/"+tmpInfo.getVersionName1()+".apk");
				if(file.exists()||file1.exists()){
					tmpInfo.setmIsBackUp(true);
					listbackup.add(tmpInfo);
				}else{
					tmpInfo.setmIsBackUp(false);
					listnobackup.add(tmpInfo);
				}
				System.gc();	
			}
		}
		list.addAll(listnobackup);
		list.addAll(listbackup);
		return list;
	}

	 /**
	  * Stores a new list and hands it to the handler as an UPDATE message.
	  */
	 private  void updateUI(ArrayList<AppInfo> list) { 
        appList = list; 
        Message msg = this.mHandler.obtainMessage(UPDATE);  
        msg.obj = list;  
        // Dropping any queued UPDATE first means only the newest list reaches the adapter when
        // several are sent before the handler runs.
        mHandler.removeMessages(UPDATE);
        mHandler.sendMessage(msg);  
    }  
	    
	/**
	 * Created during activity construction, so it runs on the main thread; worker threads only
	 * post codes and values to it.
	 */
	private Handler mHandler = new Handler(){  
        public void handleMessage(Message msg) {  
              switch(msg.what) {  
              case UPDATE:  
                    @SuppressWarnings("unchecked")
					ArrayList<AppInfo> list = (ArrayList<AppInfo>)msg.obj;  
                    adapter.updateListView(list);  
                    break;
               case BACKUP_FAILED:
                  	removeDialog(PROGRESSDIALOG);
                  	showToast(getString(R.string.backup_failed));
	                break;   
               case FRESHUI:
            	    // Reads the appList field that the loader thread assigned just before sending
            	    // this message.
            	    adapter.updateListView(appList);
                    removeDialog(PROGRESS);
                    this.removeMessages(FRESHUI);
                    break;
               case CLICABLE:
            	    sharebutton.setClickable(true);
            	    this.removeMessages(CLICABLE);
            	    break;
               // The worker sends this once after each copy attempt and again after each loop
               // pass. Removing pending ones before cur is read collapses queued repeats into one
               // redraw, and an update posted after the read still arrives.
               case FRESNDIALOG:
                   this.removeMessages(FRESNDIALOG);
            	   progressBar.setMax(max);
                   progressBar.setProgress(cur);
                   dialog_content_progress.setText(cur+"/"+max);
                   // cur != 0 keeps the empty 0/0 state from counting as finished. With three
                   // apps, the third copy sets cur=3 and max=3, and the success dialog replaces
                   // the progress one.
                   if((cur!=0)&&(cur==max)){
                   	removeDialog(PROGRESSDIALOG);
                   	// Posted so the success dialog opens after the progress dialog's removal has
                   	// been handled.
                   	post(new Runnable(){
						@Override
						public void run() {
							showDialog(SUCCESSDIALOG);
							adapter.notifyDataSetChanged();
						}          		
                   	});
               }
                   break;
               // Sent by copyFile when FileOperate says the target lacks space for the APK.
               case SD10MSPACE:
                  	removeDialog(PROGRESSDIALOG);
                  	showToast(getString(R.string.sdnospace));
                  	break;

              }  
        }  
    }; 
	  
	    @Override
		protected void onStart() {
			super.onStart();	
		}
		@Override
		protected void onResume() {
			super.onResume();
			// Back from the system uninstall screen: the row at pos is removed only if none of the
			// package's data folders still exists.
			if(isuninstallBoolean){
				if(!isInstallByread(appList.get(pos).getPackageName())){
					adapter.clearCheck(appList.get(pos));
					adapter.removeAppItem(pos);
				}
				isuninstallBoolean=false;
			}
            Log.e("yy", "manabackup_already :onResume");
		}
		@Override
		protected void onStop() {
			super.onStop();
            Log.e("yy", "manabackup_already :onstop");
		}  
	@Override
	public void onClick(View v) {
		// Every branch records a StatHelper entry with a fixed code before acting.
		switch (v.getId()){
		case R.id.backup_mana:	
			StatHelper.addStat("5-1-1", this);
			// Loose check here; clickbackup repeats it more strictly for whichever storage the
			// setting selects.
			if(SettingHelper.isInnerSDcard(this)||YyPlatform.getexSdcardState().equals(android.os.Environment.MEDIA_MOUNTED)){
				iscancle=false;
				clickbackup(adapter);
			}else{
				Toast.makeText(manabackup_already.this, R.string.no_ex_sd, Toast.LENGTH_LONG).show();
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.share:
			// Disabled on tap and re-enabled by CLICABLE after 500 ms, so repeated taps in that
			// window start no second share.
			sharebutton.setClickable(false);
            StatHelper.addStat("5-1-2", this);
			if(adapter!=null){
			  share((ArrayList<AppInfo>)adapter.getChecklist());
			  mHandler.sendEmptyMessageDelayed(CLICABLE, 500);
			}
			break;
		case R.id.all_check:
			// Select-all does nothing until the list has loaded.
			if(appList!=null){
	            StatHelper.addStat("5-1-3", this);
				if(mAllCheck.isChecked()){
					if(adapter!=null){
						adapter.checkAll();
					}
				}else{
					adapter.checkNoOne();
				}	
				
			}			
			break;
		}	
	}
	
	
	/**
	 * Backs up the adapter's checked apps on a worker thread. It toasts when none are checked or
	 * when the chosen storage is not mounted, and clears the selection in that last case and after
	 * the batch.
	 */
	private void clickbackup(AppinfoAdapter adapter) {
		if (adapter!=null) {
			final ArrayList<AppInfo> appInfos = (ArrayList<AppInfo>) adapter.getChecklist();
			if (appInfos != null) {
				if (appInfos.size() == 0) {
					Toast.makeText(getApplicationContext(),
							getText(R.string.on_app), Toast.LENGTH_LONG).show();
				} else {
					// The storage chosen by SettingHelper must be mounted: the inner card when the
					// setting says inner, otherwise the external one.
					if (SettingHelper.isInnerSDcard(this)&&YyPlatform.getSdcardState().equals(android.os.Environment.MEDIA_MOUNTED)
						 || (!SettingHelper.isInnerSDcard(this) && YyPlatform.getexSdcardState().equals(android.os.Environment.MEDIA_MOUNTED))) { // selected storage is mounted
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showDialog(PROGRESSDIALOG);	
							}
						});
						new Thread(new Runnable() {
								@Override
								public void run() {
									  // max is set before any copy so the first progress redraw
									  // has the right total.
									  max=appInfos.size();
									  for(int j=0;j<appInfos.size();j++){
										// Checked before each app, so cancelling or a failed space
										// check ends the batch at the next item.
										if(iscancle)
											break;
										AppInfo appInfo=appInfos.get(j);
										try {
											backUpApk(appInfo);
											// cur counts finished apps: after the second of five,
											// the dialog shows "2/5".
											cur=(j+1);
					                    	if(!iscancle){
		                              			mHandler.sendEmptyMessage(FRESNDIALOG); 	
					                    	 }
					                    } catch (InterruptedException e) { 
					                    	mHandler.removeMessages(BACKUP_FAILED);
					                    	mHandler.sendEmptyMessage(BACKUP_FAILED);
										    e.printStackTrace();
									    } catch (FileNotFoundException fe) {
									    			mHandler.removeMessages(BACKUP_FAILED);
									    			mHandler.sendEmptyMessage(BACKUP_FAILED);	
									    			fe.printStackTrace();
									    			break;
							            } catch (IOException ie) {
							            		mHandler.removeMessages(BACKUP_FAILED);
							                	mHandler.sendEmptyMessage(BACKUP_FAILED);
							                	ie.printStackTrace();
								                break;
							            }
								    	if(!iscancle){
									        mHandler.sendEmptyMessage(FRESNDIALOG); 	
								    	 }
								    } 
									// Selection is cleared from this worker thread, while the
									// check box change is posted to the main thread.
									adapter.getChecklist().clear();
									mHandler.post(new Runnable() {
										public void run() {
											mAllCheck.setChecked(false);
										}
									});
								}
						}).start();
					} else {
						// Which toast appears depends on the storage setting and on
						// YyPlatform.hasMotoExsd().
						if (SettingHelper.isInnerSDcard(this)){
							if(YyPlatform.hasMotoExsd()){
								showToast(getString(R.string.nomotosd));
							}else{
								showToast(getString(R.string.nosd));
							}
						}else{
							if(YyPlatform.hasMotoExsd()){
								showToast(getString(R.string.nomotoexsd));
							}else{
								showToast(getString(R.string.noexsd));
							}
						}
						adapter.getChecklist().clear();
					}
				}
			}
		}
	}
  
    /** 
     * backup app or game 
     */ 
	private void diaBackupapk() {
    	// Backs up the single app at pos on the calling thread; the success toast names the folder
    	// that backUpApk stored in dstPath.
    	iscancle=false;
    	AppInfo appInfo=appList.get(pos);
		if (appInfo != null){
			try {
	    		backUpApk(appInfo);	
		    	if(!iscancle){
		          showToast(getString(R.string.success_back)+appInfo.getAppName()+getString(R.string.to)+dstPath);
		          }
        	}catch (Exception e) { 
	    		 Toast.makeText(getApplicationContext(),
	    		 getText(R.string.backup_failed), Toast.LENGTH_LONG).show();
	    		 e.printStackTrace(); 
	    	}
		}
	} 

    /** 
    * launch app or game 
    */ 
    private void openActivity() {
    	// The launch intent is null for packages without a launcher entry, and then nothing
    	// happens.
    	Intent intent = getPackageManager().getLaunchIntentForPackage(appList.get(pos).getPackageName());  
    	if(intent!=null){
		     try {
		         startActivity(intent);
		     } catch (Exception e) {
		    	 Toast.makeText(this,R.string.act_not_found, Toast.LENGTH_LONG).show(); 
		     }
    	}
      } 
    
    private void openmarket() {
    	   	try {
    	   		// Opens the store's details page for the package at pos; a toast shows if no
    	   		// activity handles the market URI.
    	   		Uri marketUri = Uri.parse("market://details?id=" + appList.get(pos).getPackageName());
    	   		Intent viewIntent = new Intent(Intent.ACTION_VIEW);
    	   		viewIntent.setData(marketUri);
    	   		startActivity(viewIntent);
    	   	} catch (Exception e) {
        		Toast.makeText(manabackup_already.this,getText(R.string.no_market), Toast.LENGTH_LONG).show(); 
    	   	}
    }
     /** 
     * uninstall app or game 
     */ 
    private void  unInstall(final AppInfo appInfo){
    	 // Starts the system uninstall screen for a package: URI and sets the flag that onResume
    	 // checks when the user returns.
    	 Uri uri = Uri.fromParts(SCHEME, appInfo.getPackageName(), null);
         Intent intentuninstall=new Intent(Intent.ACTION_DELETE,uri);
         startActivity(intentuninstall);	
         isuninstallBoolean=true;
    }

/**
 * Managed dialogs: 0 is the action menu for the app at pos, PROGRESSDIALOG the batch progress
 * view, SUCCESSDIALOG the finish notice and PROGRESS the loading spinner.
 */
protected Dialog onCreateDialog(int id) {
    Dialog pdialog = null;
    switch (id) {
    case 0:	
    	 if(appList!=null){
	    	final CharSequence[] items=getResources().getStringArray(R.array.hava_app_items);    	
    		pdialog = new AlertDialog.Builder(this).setItems(items, 
    						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Item indices follow the order of R.array.hava_app_items: backup,
							// share, open, uninstall, market, details.
							switch (item) {
							case 0:
								StatHelper.addStat("5-2-1", manabackup_already.this);
								if(SettingHelper.isInnerSDcard(manabackup_already.this)&&YyPlatform.getSdcardState().equals(android.os.Environment.MEDIA_MOUNTED)
										 || (!SettingHelper.isInnerSDcard(manabackup_already.this) && YyPlatform.getexSdcardState().equals(android.os.Environment.MEDIA_MOUNTED))){
									diaBackupapk();
									if(adapter!=null)
									adapter.notifyDataSetChanged();
								}else {
                                 if (SettingHelper.isInnerSDcard(manabackup_already.this)){
 									if(YyPlatform.hasMotoExsd()){
 										showToast(getString(R.string.nomotosd));
 									}else{
 										showToast(getString(R.string.nosd));
 									}
 								}else{
 									if(YyPlatform.hasMotoExsd()){
 										showToast(getString(R.string.nomotoexsd));
 									}else{
 										showToast(getString(R.string.noexsd));
 									}
 								}				
								   }
  									
								break;
							case 1:
								StatHelper.addStat("5-2-2", manabackup_already.this);
								share(appList.get(pos));
								break;
							case 2:
								StatHelper.addStat("5-2-3", manabackup_already.this);
								openActivity();
								break;
							case 3:
								StatHelper.addStat("5-2-4", manabackup_already.this);
								unInstall(appList.get(pos));
								break;
							case 4:
								StatHelper.addStat("5-2-5", manabackup_already.this);								
								openmarket();
								break;
		                   case 5:
								StatHelper.addStat("5-2-6", manabackup_already.this);
								showInstalledAppDetails(manabackup_already.this,appList.get(pos).getPackageName());
		                	   break;
							}
						}
					}).setTitle(appList.get(pos).getAppName()).setIcon(appList.get(pos).getAppIcon())
					.setNegativeButton(getText(R.string.dialog_cancle_btn),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									  StatHelper.addStat("5-2-7", manabackup_already.this);
									// Activity keeps a created dialog per id, so removing dialog 0
									// on cancel and on dismiss makes the next tap rebuild it with
									// the title and icon of the new pos.
									removeDialog(0);
								}
					}).create();
					pdialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dialog) {
							removeDialog(0);
						}});
			  }
    	 break;
    	    case PROGRESSDIALOG:
         	    // Back and search are swallowed, so only the cancel button in its view stops the
         	    // batch.
         	    pdialog = new Dialog(this,R.style.dialog);
    	        dialogdismiss(pdialog,id);
		    	pdialog .setContentView(getprogressview());
    	   		dialogonkey(pdialog);
		    	break;
    	    case SUCCESSDIALOG:
    	        pdialog = new Dialog(this,R.style.dialog);
    	        dialogdismiss(pdialog,id);
		    	pdialog .setContentView(getsuceesview());
		    	break;
    	    case PROGRESS:
    	    	ProgressDialog   spinner=new ProgressDialog(this);
    	    	spinner.setTitle(null);
    	    	spinner.setCancelable(false);
    	    	spinner.setMessage(getText(R.string.pwait));
    	    	spinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	    	pdialog=spinner;
    	    	break;
	    default:
	        pdialog = super.onCreateDialog(id);
	        break;
	    }
    	return pdialog ;
    }
 
  /**
   * Inflates the "backup finished" view with its content line hidden; OK removes SUCCESSDIALOG.
   */
  private View getsuceesview() {
    	View dialogview =inflater.inflate(R.layout.dialog_backup_success, null);
        TextView dialog_title=(TextView) dialogview
		.findViewById(R.id.dialog_title);	
        dialog_title.setText(getString(R.string.backupfinish));
        TextView dialog_content=(TextView) dialogview
		.findViewById(R.id.dialog_content);
        dialog_content.setVisibility(View.GONE);
		Button dialog_ok=(Button) dialogview
		.findViewById(R.id.dialog_ok);
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeDialog(SUCCESSDIALOG);	
			}
		});
		return dialogview;
	}
  private void dialogonkey(Dialog dialog) {
	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Returning true consumes back and search presses, so they never close the dialog.
			return ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) 
					|| (event.getKeyCode() == KeyEvent.KEYCODE_BACK));
		}
	});
	}
  
  /**
   * Removes the dialog on dismiss so the next showDialog with this id builds a fresh one.
   */
  private void dialogdismiss(Dialog dialog,final int id) {
	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			removeDialog(id);
		}
	});
	  
  }

	/**
	 * Builds the batch progress view and assigns the progressBar and dialog_content_progress
	 * fields. FRESNDIALOG writes to them, so this dialog must exist before the first refresh.
	 */
	private View getprogressview() {
		View dialogview =inflater.inflate(R.layout.gnneral_dialog_now, null);
        TextView dialog_title=(TextView) dialogview
		.findViewById(R.id.dialog_title);	
        dialog_title.setText(getString(R.string.backupapp));
        dialog_content_progress=(TextView) dialogview
		.findViewById(R.id.dialog_content_progress);
        TextView dialog_content_all=(TextView) dialogview
		.findViewById(R.id.dialog_content_all);
        TextView dialog_content_lasttime=(TextView) dialogview
		.findViewById(R.id.dialog_content_lasttime);
        dialog_content_lasttime.setVisibility(View.GONE);
        dialog_content_all.setVisibility(View.GONE);
		progressBar=(YYProgressBar) dialogview.findViewById(R.id.progressbar);
		Button dialog_ok=(Button) dialogview
		.findViewById(R.id.dialog_now_negative);
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the flag halts copyFile mid-file and the batch loop before the next app.
				iscancle=true;
				removeDialog(PROGRESSDIALOG);	
				}
		});
		return dialogview;
	}

	@SuppressLint("NewApi")
	public static void showInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 9) { // 2.3 and above
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setData(uri);
		} else { // before 2.3
			final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22  : APP_PKG_NAME_21 );
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		} 
		context.startActivity(intent);
	}

	/**
	 * Copies an app's APK to backup path/package/versionName1.apk, creating the folder first. It
	 * marks the app backed up unless the copy was cancelled, and refreshes the list half a second
	 * later through mHandler, since it may run on a worker thread.
	 */
	private void backUpApk(AppInfo appInfo)
			throws InterruptedException,
			FileNotFoundException, IOException {

		if (appInfo != null) {
			StringBuilder builder = new StringBuilder();
			builder.append(FileOperate.getBackUpAppPath(this))
					.append(appInfo.getPackageName()).append("/");
			dstPath = builder.toString();
			File dstFile = new File(dstPath);
			dstFile.mkdirs();
			copyFile(new File(appInfo.getSourceDir()), new File(dstPath + appInfo.getVersionName1() + ".apk"));
			if (!iscancle) {
				appInfo.setmIsBackUp(true);
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			}, 500);
		}

	}
	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	/**
	 * Copies src to dst in 8 KB chunks after FileOperate confirms there is room for src's length.
	 * A 20000-byte APK is read as 8192, 8192 and 3616 bytes. On cancel the partial dst is deleted.
	 * Without room it sends SD10MSPACE and sets iscancle so a batch stops, then returns -1;
	 * otherwise it returns 0.
	 */
	private int copyFile(File src, File dst) throws InterruptedException,
    FileNotFoundException, IOException {
		int total = 0;
		if(FileOperate.isEnoughForDownload(src.length())){
			FileInputStream fIn = new FileInputStream(src);
			FileOutputStream fOut = new FileOutputStream(dst);
			BufferedInputStream in = new BufferedInputStream(fIn, BUFF_SIZE);
			BufferedOutputStream out = new BufferedOutputStream(fOut, BUFF_SIZE);
			byte[] bytes = new byte[BUFF_SIZE];
			int read = 0;
			// The cancel flag is checked between chunks, so a cancel stops a large copy early.
			while ((read = in.read(bytes)) != -1 && !iscancle) {
				out.write(bytes, 0, read);
			}
			out.flush();
			try {
				in.close();
				out.close();
                fIn.close();
                fOut.close();
				if(iscancle && dst.exists()){
					dst.delete();
				}
			}catch (IOException e) {
			    e.printStackTrace();
			}
		}else{
			mHandler.sendEmptyMessage(SD10MSPACE);
			iscancle=true;
			total=-1;
		}
		return total;
	}

    /**
     * Share Package info through Messages
     * limite the length to 140 charaters
     */
    private void share(AppInfo item){
    	if(item!=null){
    		StringBuilder builder = new StringBuilder();
    		builder.append(item.getAppName())
    		.append("\n").append(item.getVersionName())
    		.append("\n").append("http://market.android.com/details?id=")
    		.append(item.getPackageName());
    		String msg = builder.toString();
			// A message of MAX_NUM characters or more keeps only its first MAX_NUM-1: a
			// 150-character text becomes 139.
			if (msg != null && msg.length() >= MAX_NUM) { //need to cut the string
				msg = msg.substring(0, MAX_NUM-1);
			}
			if (YyPlatform.isOpChanel(this)){			
				Intent intentshare=new Intent(android.content.Intent.ACTION_SEND); 
				intentshare.setType("text/plain"); 
				intentshare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_subject)); 
				intentshare.putExtra(Intent.EXTRA_TEXT, msg);
				startActivity(Intent.createChooser(intentshare, getString(R.string.send_by)));
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setType("vnd.android-dir/mms-sms");
				intent.putExtra("sms_body", msg);
				startActivity(intent);
			}
    	}
    }
    /**
     * Share all apk info that is selected through Messages
     * The length may go above the 140 characters
     * Let user control the length of the message
     */
    private void share(ArrayList<AppInfo> items) {
    	// Shares all checked apps in one text, three newline-ended lines per app, with no length
    	// cut; an empty selection only shows a toast.
    	if(items!=null){
    		if(items.size()==0){
			   Toast.makeText(getApplicationContext(),
					   R.string.on_app, Toast.LENGTH_LONG).show();
    		}else{
		    	StringBuilder builder = new StringBuilder();
		    	String msg;
		    	for (AppInfo item : items) {
		    		builder.append(item.getAppName()).append("\n")
		    		.append(item.getVersionName()).append("\n")
		    		.append("http://market.android.com/details?id=")
		    		.append(item.getPackageName()).append("\n");
		    	}
		    	msg = builder.toString();
		    	if (YyPlatform.isOpChanel(this)){		
					Intent intentshare=new Intent(android.content.Intent.ACTION_SEND); 
					intentshare.setType("text/plain"); 
					intentshare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_subject)); 
					intentshare.putExtra(Intent.EXTRA_TEXT, msg);
					startActivity(Intent.createChooser(intentshare, getString(R.string.send_by)));
				}
				else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("vnd.android-dir/mms-sms");
					intent.putExtra("sms_body", msg);
					startActivity(intent);
				}
    		}
    	}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e("onItemClick","onItemClick   position =  "+position);
	    // pos must be set before showDialog(0), because the dialog's title, icon and every action
	    // read appList.get(pos).
	    pos=position;
        showDialog(0);
	}

	/**
	 * Treats the package as still present if its data folder exists in internal storage or under
	 * Android/data on either card.
	 */
	private boolean isInstallByread(String packageName) {
		return  new File("/data/data/" + packageName).exists()
				|| new File(YyPlatform.getExSdcardPath() + "/Android/data/" + packageName).exists()
				|| new File(YyPlatform.getSdcardPath() + "/Android/data/" + packageName).exists();
	}

}
