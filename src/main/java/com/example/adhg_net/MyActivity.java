/*
 * Base activity that forwards the service's hgddt.service.command broadcasts to the subclass's
 * onReceiveBro and registers each instance with MyApp until onDestroy. TabWindow must be set
 * through SetTabWindow before onCreate, and it picks the mode. With 0, the receiver is registered
 * only between onResume and onPause, and keys get default handling. With 1, used by tab children,
 * the receiver is kept from onCreate to onDestroy and Back goes to the home screen.
 */
package com.example.adhg_net;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

public abstract class MyActivity extends Activity {
	private int TabWindow=0;
	public abstract void onReceiveBro(Context context, Intent data);
	public void SetTabWindow(int i)
    {
    	this.TabWindow=i;
    }
	/**
	 * Sends command 2 to the service, stops the service, then lets MyApp run its exit.
	 */
	public void AppExit()
	{
		Intent intent;	
		intent=new Intent(".hgddtService");
		intent.setPackage(getPackageName());
        intent.putExtra("iCmd",2);
        startService(intent);
        this.stopService(intent);
        MyApp app=(MyApp)(this.getApplicationContext());	
        app.exitClient();
	}	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  
	{
		boolean b=false;
        // In tab mode Back launches the home screen instead of finishing, so the tab activity
        // stays alive; returning true consumes the key.
        if (TabWindow==0)
        {
        	b=super.onKeyDown(keyCode, event);
        }
        else
        {
        	b=false;
    		if (keyCode==KeyEvent.KEYCODE_BACK
    			&& event.getAction()== KeyEvent.ACTION_DOWN)
    		{       			
    			Intent intent = new Intent(); 
    			intent.setAction(Intent.ACTION_MAIN); 
    			intent.addCategory(Intent.CATEGORY_HOME); 
    			startActivity(intent);  		
    			b=true;   
    		}
    		else
    		{	
    			b=super.onKeyDown(keyCode, event);
    		}
        }
		return b;
	}
	
    private void registerBroadcastReceiver() 
    {    
		IntentFilter myIntentFilter = new IntentFilter();   
		myIntentFilter.addAction("hgddt.service.command");  		
		//注册广播        
		registerReceiver(m_broReceiver, myIntentFilter);    
    }	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {		
        super.onCreate(savedInstanceState);      
        // Tab children register once here; the others register in onResume.
        if (TabWindow==1)
        {
			registerBroadcastReceiver();	        
        }
        MyApp app=(MyApp)this.getApplicationContext();
        app.addActivity(this);
    }
	@Override
	protected void onDestroy() {
		if (TabWindow==1)
		{
			unregisterReceiver(m_broReceiver);// 取消广播     
		}
		MyApp app=(MyApp)this.getApplicationContext();
        app.removeActivity(this);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		if (TabWindow==0)
		{
			registerBroadcastReceiver();
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		if (TabWindow==0)
		{
			unregisterReceiver(m_broReceiver);
		}
		super.onPause();
	}	
	
	/**
	 * Created with the instance, so it exists before onCreate or onResume registers it; the same
	 * object is passed to unregisterReceiver.
	 */
	private BroadcastReceiver m_broReceiver = new BroadcastReceiver() {    
        @Override    
        public void onReceive(Context context, Intent data) 
        {    
            onReceiveBro(context, data);  
        }  
    };
}
