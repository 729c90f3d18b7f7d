/*
 * Shows the message tab: one row per chat partner with the last message, its time, a head image
 * and an unread badge. ReadChatMsg rebuilds m_msgList from the database and notifies the adapter.
 * It runs on every resume, and whenever the service broadcasts a chm command while the screen is
 * not paused. Tapping a row opens that partner's chat and zeroes the row's unread count locally.
 * As a tab child it calls SetTabWindow(1), so MyActivity keeps its broadcast receiver registered
 * from onCreate to onDestroy.
 */
package com.example.adhg_net;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class MsgActivity extends MyActivity{
	private MyApp app;	
	private Context context;
	private ListView listView;
	private String[] listNames={"查找消息"};
	private ArrayList<ddtChatInfo> m_msgList;
	BaseAdapter ba;
	private boolean m_bPaused=false;
	@Override
	public void onReceiveBro(Context context, Intent data) 
	{
		// Only the service's command action is handled. The bmt extra is tab-separated with the
		// command first: chm, a tab and 0 splits into ["chm","0"] and triggers a reload. Values
		// with fewer than two fields are dropped, and the second field must parse as an int.
		if (data.getAction().equals("hgddt.service.command"))
        {
			String strReceiver=data.getStringExtra("bmt");
			String[] sVal=strReceiver.split("\t");
            if (sVal.length>=2)
            {
            	String sCmd=sVal[0];
            	int iSub=Integer.parseInt(sVal[1]);
            	if (sCmd.equals("chm"))
            	{
            		// Broadcasts that arrive while paused are skipped; onResume reloads the list
            		// anyway, so nothing is lost.
            		if (!m_bPaused)
            		{
            			ReadChatMsg();
            		}
            	}
            }
		}		
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			// Must come before super.onCreate, because MyActivity registers its receiver in
			// onCreate only when TabWindow is already 1, and onDestroy unregisters it on the same
			// test.
			super.SetTabWindow(1);			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.msg_activity);
			context=this;
			app=(MyApp)this.getApplicationContext();			
			m_msgList=new ArrayList<ddtChatInfo>();
			listView=(ListView)findViewById(R.id.msgListView);			
			ba=new BaseAdapter()
			{
				@Override
		    	public int getCount() 
		    	{
		    		// Rows and clicks read m_msgList by position directly, not through getItem or
		    		// getItemId.
		    		return m_msgList.size();
		    	}

		    	@Override
		    	public Object getItem(int arg0) 
		    	{
		    		return null;
		    	}

		    	@Override
		    	public long getItemId(int position) 
		    	{
		    		return 0;
		    	}

		    	@Override
		    	public View getView(int position, View convertView, ViewGroup parent) 
		    	{
		    		ViewHolder holder;
		    		// A recycled row keeps its ViewHolder, so the child views and the badge are
		    		// looked up and created once per row view rather than on every scroll.
		    		if(convertView  == null)
		    		{
		    			holder = new ViewHolder();			    						    		
		    			convertView = LayoutInflater.from(context).inflate(R.layout.msg_list, parent,false);
		    			holder.item_user_pic=(ImageView)convertView.findViewById(R.id.item_user_pic);
		    			holder.item_user_name=(TextView)convertView.findViewById(R.id.item_user_name);
		    			holder.item_last_msg=(TextView)convertView.findViewById(R.id.item_last_msg);
		    			holder.item_add_time=(TextView)convertView.findViewById(R.id.item_add_time);
		    			// The badge is attached to the head image view and is shown or hidden per
		    			// row below.
		    			holder.badge=new BadgeView(context,holder.item_user_pic);
		    			convertView.setTag(holder);
		    		}
		    		else
		    		{
		    			holder = (ViewHolder)convertView.getTag();
		    		}
		    		
		    		if (m_msgList.size()>0)
		    		{
		    			ddtChatInfo chatMsg=m_msgList.get(position);
		    			holder.item_user_name.setText(chatMsg.d_user);	
		    			holder.item_last_msg.setText(chatMsg.msg);	
		    			// A missing or undecodable head image falls back to the default drawable.
		    			// Padding is set on both paths because a recycled row may still carry the
		    			// previous row's image and padding.
		    			boolean bImgGood=false;
		    			if (chatMsg.imgHead!=null)
		    			{
		    				Bitmap bmp = BitmapFactory.decodeByteArray(chatMsg.imgHead, 0, chatMsg.imgHead.length);
		    				if (bmp!=null)
		    				{
		    					holder.item_user_pic.setImageBitmap(bmp);	
		    					holder.item_user_pic.setPadding(6, 6, 6, 6);
		    					bImgGood=true;
		    				}				    					
		    			}		
		    			if (!bImgGood)
		    			{
		    				holder.item_user_pic.setImageResource(R.drawable.chat_user);
		    				holder.item_user_pic.setPadding(0, 0, 0, 0);
		    			}
						// The badge is hidden for a zero count so that a recycled row does not
						// keep an old number.
						if (chatMsg.unRead_count>0)
						{
							holder.badge.setText(Integer.toString(chatMsg.unRead_count));
							holder.badge.show();
						}
						else
						{
							holder.badge.hide();
						}
		    			holder.item_add_time.setText(ddtFunction.FormatChatTime(chatMsg.add_time));			    			
		    		}
		    		return convertView;
		    	}
				class ViewHolder
				{
					ImageView item_user_pic;
					TextView item_user_name;
					TextView item_last_msg;
					TextView item_add_time;
					BadgeView badge;
				}
			};	
			listView.setAdapter(ba);
			listView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					ddtChatInfo chatMsg=m_msgList.get(position);
					Intent it=new Intent(context,ChatActivity.class);
					it.putExtra("Title", chatMsg.d_user);
					// Queues the slide animations that MainActivity.onPause reads from AnimCommon,
					// applies and clears.
					AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
					startActivity(it);
					// The count is cleared in the in-memory list only and the list is redrawn; the
					// next ReadChatMsg takes the count from the database's ct column again.
					if (chatMsg.unRead_count>0)
					{
						chatMsg.unRead_count=0;
						m_msgList.set(position, chatMsg);
						ba.notifyDataSetChanged();
					}
				}
			});
		}
		catch(Exception ex)
		{
			
		}
	}
	private void ReadChatMsg()
	{
		// Clearing first makes each call replace the list rather than append to it.
		m_msgList.clear();
		DBHelper dbHelper=new DBHelper(context);
		dbHelper.open();
		// Rows are filtered by the app's current net type. The ct column becomes the unread count,
		// and the head image is read from local storage by user name.
		Cursor cur=dbHelper.GetChatGroupMsg(app.GetNetType());
		while (cur.moveToNext())
		{
			ddtChatInfo theInfo=new ddtChatInfo();
			theInfo.d_user=cur.getString(cur.getColumnIndex("d_user"));
			theInfo.msg=cur.getString(cur.getColumnIndex("msg"));
			theInfo.msg_type=cur.getInt(cur.getColumnIndex("msg_type"));
			theInfo.is_sent=cur.getInt(cur.getColumnIndex("is_sent"));
			theInfo.is_read=cur.getInt(cur.getColumnIndex("is_read"));
			theInfo.add_time=cur.getString(cur.getColumnIndex("add_time"));
			theInfo.unRead_count=cur.getInt(cur.getColumnIndex("ct"));
			theInfo.imgHead=ddtFunction.ReadFriendLocalHeadImg(context, theInfo.d_user);
			m_msgList.add(theInfo);
		}
		// The cursor is closed before its helper, and the adapter is notified only after the whole
		// list is rebuilt.
		cur.close();
		dbHelper.close();
		ba.notifyDataSetChanged();
	}
	@Override
	protected void onPause() 
	{
		m_bPaused=true;
		super.onPause();
	}
	@Override
	protected void onResume() 
	{
		// Cleared before the reload so that broadcasts from now on refresh the list.
		m_bPaused=false;
		try
		{					
			ReadChatMsg();		
		}
		catch(Exception ex)
		{
			
		}
		super.onResume();
	}
	
}
