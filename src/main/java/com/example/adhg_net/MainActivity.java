/*
 * Hosts the app's four main screens as tabs of a TabActivity, each tab backed by its own activity,
 * and keeps a bottom RadioGroup in step with the shown tab. onCreate builds the tabs, starts the
 * polling service and calls doOpenActivity. onNewIntent also calls doOpenActivity, which routes a
 * notification's extras to a tab or a follow-up screen. onStop and onDestroy reset MyApp's
 * iLastActivity to 0, and onResume reads it to choose which commands to send to the service.
 */
package com.example.adhg_net;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

public class MainActivity extends TabActivity implements OnCheckedChangeListener{
	private long exitTime=0;
	private RadioGroup mainTab;
	private TabHost tabHost;		
	private MyApp app;	
	private Context context;
	private String TAG="===Client===1";
	@Override
	protected void  onPause()
	{
		// Applies the animation pair queued in AnimCommon (MsgActivity queues one before opening a
		// chat), only when both ids are non-zero, and clears it so it is used once.
		if (AnimCommon.in != 0 && AnimCommon.out != 0)
		{
			super.overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}
		super.onPause();
	}
	
	@SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The translucent status bar flag exists from API 19, so older devices skip it.
        if (Build.VERSION.SDK_INT>=19)
        {
        	Window window = getWindow();  
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS; 
            window.setFlags(bits, bits); 
        }
        app=(MyApp)this.getApplicationContext();
        context=this;
        app.addActivity(this);        
        mainTab=(RadioGroup)findViewById(R.id.main_tab);
        mainTab.setOnCheckedChangeListener(this);
        tabHost=getTabHost();
        TabHost.TabSpec tsSpec;
        // These tab tags must match the strings used in onCheckedChanged.
        Intent intent=new Intent().setClass(this, HomeActivity.class);        
        tsSpec=tabHost.newTabSpec("Home").setIndicator("Home").setContent(intent);
        tabHost.addTab(tsSpec);        
        intent=new Intent().setClass(this, FriendActivity.class);        
        tsSpec=tabHost.newTabSpec("Friend").setIndicator("Friend").setContent(intent);
        tabHost.addTab(tsSpec); 
        intent=new Intent().setClass(this, MsgActivity.class);        
        tsSpec=tabHost.newTabSpec("Msg").setIndicator("Msg").setContent(intent);
        tabHost.addTab(tsSpec); 
        intent=new Intent().setClass(this, ServiceActivity.class);       
        tsSpec=tabHost.newTabSpec("Service").setIndicator("Service").setContent(intent);
        tabHost.addTab(tsSpec);     
        tabHost.setCurrentTabByTag("Home");
        // 5*60*1000 is 300000 ms, five minutes; onDestroy stops the same service.
        ddtFunction.startPollingService(this, 5*60*1000, hgddtService.class, ".hgddtService",1);
        this.doOpenActivity();
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		// Ids other than the four buttons leave the current tab unchanged.
		switch (checkedId)
		{
			case R.id.radio_button1:
				tabHost.setCurrentTabByTag("Home");	
				break;
			case R.id.radio_button2:
				tabHost.setCurrentTabByTag("Friend");
				break;	
			case R.id.radio_button3:
				tabHost.setCurrentTabByTag("Msg");
				break;
			case R.id.radio_button4:
				tabHost.setCurrentTabByTag("Service");
				break;					
		}
	}	
	private void doOpenActivity()
	{	
		Intent intent;		
		ddtUserInfo userInfo=app.getUserInfo();
		// With iOnlineNum at 0 the notification extras are ignored and only command 5005 is sent
		// to the service.
		if (userInfo.iOnlineNum==0)
		{
			intent=new Intent(".hgddtService");
			intent.setPackage(getPackageName());
	        intent.putExtra("iCmd",5005);
	        startService(intent);
		}
		else
		{
			intent=this.getIntent();
			// NoticeType defaults to 0 when absent, which matches no branch, so nothing changes.
			// Tabs are switched by checking a radio button, which fires onCheckedChanged, so the
			// buttons and the shown tab stay in sync.
			int noticeType=intent.getIntExtra("NoticeType", 0);
			String sFromUser=intent.getStringExtra("FromUser");
			// 1 opens the Msg tab and a chat titled with FromUser; 2 opens the Friend tab only; 3
			// opens the Home tab plus TransLineActivity.
			if (noticeType==1)
			{
				RadioButton button = (RadioButton)mainTab.findViewById(R.id.radio_button3);
				button.setChecked(true);
				Intent it=new Intent(this,ChatActivity.class);
				it.putExtra("Title", sFromUser);
				startActivity(it);
			}
			else if (noticeType==2)
			{
				RadioButton button = (RadioButton)mainTab.findViewById(R.id.radio_button2);
				button.setChecked(true);
			}
			else if (noticeType==3)
			{
				RadioButton button = (RadioButton)mainTab.findViewById(R.id.radio_button1);
				button.setChecked(true);
				Intent it=new Intent(this,TransLineActivity.class);				
				startActivity(it);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent;	
		MyLog.i(TAG, "last activty="+app.iLastActivity);
		try
		{
			// onStop and onDestroy set iLastActivity to 0, so this command is sent on a resume
			// that follows a stop.
			if (app.iLastActivity==0)
			{
				intent=new Intent(".hgddtService");
				intent.setPackage(getPackageName());
		        intent.putExtra("iCmd",1006);
		        intent.putExtra("sCmd","skchk");
		        startService(intent);	
			}
			ddtUserInfo userInfo=app.getUserInfo();	
			if (app.iOnlineNum>0)
			{
				// Grades -9 through -1 open the profile editor on the Service tab, and only while
				// iAutoOpenEditMyInfo is 0; grades of 0 or -10 and below do not.
				if (userInfo.iUserGrade<0 && userInfo.iUserGrade>-10 && app.iAutoOpenEditMyInfo==0)
				{
					RadioButton button = (RadioButton)mainTab.findViewById(R.id.radio_button4);
					button.setChecked(true);
					Intent it=new Intent(this,EditCustInfoActivity.class);						
					startActivity(it);
				}
			}
			else
			{
				// Offline with iLastActivity above 0, command 5006 is sent instead.
				if (app.iLastActivity>0)
				{
					intent=new Intent(".hgddtService");
					intent.setPackage(getPackageName());
			        intent.putExtra("iCmd",5006);
			        startService(intent);
											
				}
			}
		}
		catch (Exception ex)
		{
			
		}		
	}
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so that doOpenActivity, which reads getIntent, sees the new
		// notification's extras rather than those of the launch intent.
		setIntent(intent);
		this.doOpenActivity();		                        
    }
	@Override
	protected void onStop() {			
		try
		{
			app.iLastActivity=0;
			super.onStop();
		}catch(Exception ex)
		{
			
		}
	}
	@Override
	protected void onDestroy() {	
		try
		{
			app.iLastActivity=0;
			ddtFunction.stopPollingService(this, hgddtService.class, ".hgddtService");				
		}catch(Exception ex)
		{
			
		}
		super.onDestroy();
	}
}
