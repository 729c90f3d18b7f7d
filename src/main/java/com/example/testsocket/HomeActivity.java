/*
 * Drives the home screen. onCreate binds the buttons and a WebView, then either builds the
 * user-dependent UI at once through initUi when userInfo.iOnlineNum is above zero, or leaves it
 * for onResume. Requests go to the ".ddtService" service as Intents carrying an iCmd number.
 * Replies come back through onReceiveBro as "ddt.service.command" broadcasts whose "bmt" extra
 * picks the branch. m_iEmpty is painted by setEmptyVecState onto the two empty-state buttons,
 * which SwitchEmptyVec disables until an "sdr" reply or a 5-second timer enables them again;
 * m_iHuaGong, set from the user type, decides where the near and company buttons lead.
 */
package com.example.testsocket;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adhg_net.AnimCommon;
import com.example.adhg_net.CustomDialog;
import com.example.adhg_net.EditCustInfoActivity;
import com.example.adhg_net.MyActivity;
import com.example.adhg_net.MyApp;
import com.example.adhg_net.MyLog;
import com.example.adhg_net.NearObjectActivity;
import com.example.adhg_net.R;
import com.example.adhg_net.SearchCompanyResultActivity;
import com.example.adhg_net.SearchResultActivity;
import com.example.adhg_net.SendMsgActivity;
import com.example.adhg_net.TransLineActivity;
import com.example.adhg_net.ddtUpdate;
import com.example.adhg_net.ddtUserInfo;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HomeActivity extends MyActivity {
	private TextView                    m_txtTitle = null;
	private TextView                    m_txtNearVec = null;
	private TextView                    m_txtCompanySearch = null;
	private View                        m_btnSend = null;
	private View                        m_btnSearch = null;
	private View                        m_btnNearObject = null;
	private View                        m_btnNearVec = null;
	private View                        m_btnCompanySearch = null;
	private View                        m_btnMyTrans = null;
	private View                        m_btnEmptyVec = null;
	private Button                      m_btnEmptyLeft = null;
	private Button                      m_btnEmptyRight = null;
	private ImageView                   m_imgNearVec = null;
	/**
	 * Only the value 1 paints the left button as selected; any other value paints the right one.
	 * SwitchEmptyVec writes the same value to app.iEmptyVec, and it is reloaded from app.iEmptyVec
	 * or userInfo.iEmptyVec when broadcasts arrive.
	 */
	private int                         m_iEmpty = 0;
	private int                         m_iHuaGong = 0;
	
	/**
	 * Ensures initUi runs at most once per activity instance; after that, onResume only calls
	 * repartUi.
	 */
	private boolean                     m_bInitUi = false;
	private WebView                     webview;
	
	private MyApp                       app;
	ddtUserInfo                         userInfo = null;
	private Context                     context;
	
	private String                      TAG = "===Client===";
	/**
	 * Created with the activity on the main thread, so the runnable below touches the buttons on
	 * the UI thread.
	 */
	Handler handler = new Handler();
	// 5秒后恢复空车切换按钮
	Runnable runnable=new Runnable(){
		// Fallback that re-enables both buttons when no "sdr" broadcast has done it within 5 s of
		// the last switch.
		public void run() {
			m_btnEmptyLeft.setEnabled(true);
			m_btnEmptyRight.setEnabled(true);
		}
	};

	// 处理服务发来的广播
	@Override
	public void onReceiveBro(Context context, Intent intent) {
		if (intent.getAction().equals("ddt.service.command")) {
			String sReturn = intent.getStringExtra("bmt");

			// The empty-state change was confirmed: the panel is repainted from app.iEmptyVec and
			// both buttons are enabled before the 5 s runnable would do it. Values other than 0 or
			// 1 leave the panel and the buttons as they are.
			if (sReturn.equals("sdr")) {
				// 空车状态设置返回，刷新空车面板
				if (app.iEmptyVec == 1) {
					m_iEmpty = 1;
	    			setEmptyVecState();
		            m_btnEmptyLeft.setEnabled(true);
		            m_btnEmptyRight.setEnabled(true);
				} else if (app.iEmptyVec == 0) {
					m_iEmpty = 0;
	    			setEmptyVecState();
		            m_btnEmptyLeft.setEnabled(true);
		            m_btnEmptyRight.setEnabled(true);
				}
			} else if (sReturn.equals("appn")) {
				// Acted on only while app.iCurrentActivity is 1, the value this activity sets in
				// onCreate and ReadUserInfo.
				if (app.iCurrentActivity == 1) {
					// 检查新版软件
					WindowManager windowManager = getWindowManager();
					ddtUpdate dialog = new ddtUpdate(context, windowManager);
					dialog.checkUpdate(app.iUpdateNow, app.sUpdateMsg);
				}
			} else if (sReturn.equals("login")) {
				// With iOnlineNum still 0 the panel keeps its state and the buttons stay as they
				// are.
				if (userInfo.iOnlineNum > 0) {
		  			// 读取空载信息，重载司机两头面板
		  			m_iEmpty = userInfo.iEmptyVec;
	    			setEmptyVecState();
		            m_btnEmptyLeft.setEnabled(true);
		            m_btnEmptyRight.setEnabled(true);
				}			
			} else if (sReturn.equals("editmi")) {
				if (app.iCurrentActivity == 1) {
		    		// The reply to ReadUserInfo is a tab-separated record in app.sEditMyInfoRtn.
		    		// Its first field must be "search", and at least 17 fields are needed because
		    		// the grade sits at index 16. For example, a 17-field record ending in "5"
		    		// sets grade 5.
		    		String[] sNames = app.sEditMyInfoRtn.split("\t");
		    		if (sNames.length >= 2) {
		    			if (sNames[0].equals("search")) {
		            		if (sNames.length < 17) {
		            			Toast.makeText(context, "获取资料失败。", Toast.LENGTH_SHORT).show();
		            		} else {
		            			// 更新用户等级，再按等级决定发布流程
		            			if (userInfo.iOnlineNum > 0) {
			            			// The grade is stored in userInfo and pushed back to the app
			            			// before callBackSendMsg reads userInfo.iUserGrade to pick the
			            			// next screen.
			            			userInfo.iUserGrade = Integer.parseInt(sNames[16]);
			            			app.setUserInfo(userInfo);
			            		   	callBackSendMsg();
		            			}
		            		}
		    			}
		    		}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.SetTabWindow(1);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.home_activity);		// 设置布局
	    app = (MyApp)getApplicationContext();
	    // Marks this screen for the "appn" and "editmi" broadcast branches, which act only when
	    // this value is 1.
	    app.iCurrentActivity = 1;

	    // Used by toasts, dialogs and the Intents in callBackSendMsg, where the code refers to the
	    // activity through this field.
	    context = this;

	    // 取控件对象
	    m_txtTitle = (TextView)findViewById(R.id.txt_title);
	    m_txtCompanySearch = (TextView)findViewById(R.id.txt_company_search);

	    m_btnSend = findViewById(R.id.btn_send);
	    m_btnSearch = findViewById(R.id.btn_search);
	    m_btnNearObject = findViewById(R.id.btn_near_object);
	    m_btnNearVec = findViewById(R.id.btn_near_vec);
	    m_btnCompanySearch = findViewById(R.id.btn_company_search);
	    m_btnMyTrans = findViewById(R.id.btn_my_trans);
	    m_btnEmptyVec = findViewById(R.id.div_empty_vec);
	    m_btnEmptyLeft = (Button) findViewById(R.id.btn_empty_left);
	    m_btnEmptyRight = (Button) findViewById(R.id.btn_empty_right);
	    m_txtNearVec = (TextView)findViewById(R.id.txt_near_vec);
	    m_imgNearVec = (ImageView)findViewById(R.id.img_near_vec);
	    
	    // 设置监听
	    m_btnSend.setOnClickListener(new BtnSendOnClickListener());
	    m_btnSearch.setOnClickListener(new BtnSearchOnClickListener());
	    m_btnNearObject.setOnClickListener(new BtnNearObjectOnClickListener());
	    m_btnNearVec.setOnClickListener(new BtnNearVecOnClickListener());
	    m_btnCompanySearch.setOnClickListener(new BtnCompanySearchOnClickListener());
	    m_btnMyTrans.setOnClickListener(new BtnMyTransOnClickListener());
	    m_btnEmptyLeft.setOnClickListener(new BtnEmptyLeftOnClickListener());
	    m_btnEmptyRight.setOnClickListener(new BtnEmptyRightOnClickListener());

	    if ("40127".equals("40130")) {
	    	m_txtCompanySearch.setText("物流公司");
	    }
	    
	    // 设置Web展示模式
	    webview = (WebView)findViewById(R.id.web_top);
	    // JavaScript, default caching and DOM storage are set before any page loads; initUi or
	    // repartUi later picks the page from the user type.
	    WebSettings wSet = webview.getSettings();
	    //设置支持Javascript
	    wSet.setJavaScriptEnabled(true);
	    //LOAD_DEFAULT：按默认策略使用缓存
	    wSet.setCacheMode(WebSettings.LOAD_DEFAULT);
	    //支持DOM存储
	    wSet.setDomStorageEnabled(true);
	    
	    // 显示用户信息
	    userInfo = app.getUserInfo();
	    
	    // Not online: the UI stays unbuilt. onResume, which always follows onCreate, then calls
	    // repartUi with freshly read user data.
	    if (userInfo.iOnlineNum == 0) {
	      m_bInitUi = false;
	      // 未登录：距离程序启动超过10秒时向服务发送命令
	      long now = System.currentTimeMillis();
	      // Command 5006 is sent only when more than 10000 ms have passed since
	      // app.iAppCreateTime. Created at t, a screen opened at t+12000 sends it, while one
	      // opened at t+8000 does not.
	      if (now - app.iAppCreateTime > 10000) {
	        Intent intent = new Intent(".ddtService"); 
	        intent.putExtra("iCmd", 5006); 
	        startService(intent);
	      }
	    } else {
	      m_bInitUi = true;
	      // 已登录，直接初始化控件
	      initUi();
	    }
	}

	// 首次进入画面，读本地资料、并初始化控件
	private void initUi() {
		// 读取空载信息，重载司机两头面板
	    m_iEmpty = userInfo.iEmptyVec;
	    // setEmptyVecState reads only m_iEmpty, so the field must be assigned first.
	    setEmptyVecState();

	    m_txtTitle.setText(userInfo.sTitle);
	    
	    if ("1".equals("2")) {
	    	m_txtTitle.setText("示例平台：000-0000000");	    	
	    }
	    
	    // 化工用户
	    if (userInfo.sUserType.equals("H") || userInfo.sUserType.equals("I")) {
	    	webview.loadUrl("http://portal.example/wcom/hg_top.html");
	    	m_txtNearVec.setText("洗罐企业");
		    m_txtCompanySearch.setText("化工企业");
	    	m_imgNearVec.setImageResource(R.drawable.h_clean);
	    	m_iHuaGong = 1;
	    } else {
	    	webview.loadUrl("http://portal.example/wcom/top.html");
	    	m_iHuaGong = 0;
	    }
	    
	    // 根据运输角色显示空车面板
	    if (userInfo.iTransRole == 0) {
	      m_btnEmptyVec.setVisibility(View.VISIBLE);//设置可视
	    } else {
	      m_btnEmptyVec.setVisibility(View.INVISIBLE);//设置为不可视，但占位
	    }

	    GetNewVerSoftware();
	}
	
	// 根据二次资料对UI进行重新布局
	private void repartUi(ddtUserInfo info) {
		// Unlike initUi, only roles 0 and 1 change the panel here; any other role keeps its
		// current visibility. Visibility is set only when it differs.
		int i = m_btnEmptyVec.getVisibility();
	    if (info.iTransRole == 0) {
	        if (i != View.VISIBLE) {
	        	m_btnEmptyVec.setVisibility(View.VISIBLE);//设置可视
	        }
	    } else if(info.iTransRole == 1) {
	      if (i != View.INVISIBLE) {
	    	  m_btnEmptyVec.setVisibility(View.INVISIBLE);//设置为不可视，但占位
	      }
	    }
	    
	    // Page, labels and m_iHuaGong are applied only while the WebView has no URL yet, so a page
	    // loaded earlier is not reloaded on each resume.
	    if (webview.getUrl() == null) {
	    	if (info.sUserType.equals("H") || info.sUserType.equals("I")) {
	    		webview.loadUrl("http://portal.example/wcom/hg_top.html");
		    	m_txtNearVec.setText("洗罐企业");
			    m_txtCompanySearch.setText("化工企业");
		    	m_imgNearVec.setImageResource(R.drawable.h_clean);
		    	m_iHuaGong = 1;
		    } else {
		    	webview.loadUrl("http://portal.example/wcom/top.html");
		    	m_iHuaGong = 0;
		    }
	    }
	}

	// 提示打开定位功能
	private void showNoticeDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("请打开定位功能");
		builder.setMessage("定位功能未开启！请到'服务'-'系统设置'中打开定位功能。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// The width is changed after show() to the display width minus 20 pixels; a 1080-pixel
		// screen gives a 1060-pixel dialog.
		final CustomDialog dialog = builder.create();
		dialog.show();

		// 使对话框宽度接近屏幕宽度
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// 获取窗口的属性
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		// 获取手机屏幕的分辨率
		display.getMetrics(dm);
		lp.width = dm.widthPixels - 20; //设置宽度
		dialog.getWindow().setAttributes(lp);
	}
	
	// 点击发布按钮，先读取个人资料
	class BtnSendOnClickListener implements View.OnClickListener {
		
		/**
		 * No screen opens here. The user data is requested first, and the "editmi" branch of
		 * onReceiveBro then routes by grade through callBackSendMsg.
		 */
		public void onClick(View v) {
	    	ReadUserInfo();
		}
	}
	
	// 点击搜索按钮
	class BtnSearchOnClickListener implements View.OnClickListener {
		
		public void onClick(View v) {
			Intent it = new Intent(HomeActivity.this, SearchResultActivity.class);
			AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
  			startActivity(it);
		}
	}
	
	// 点击附近货源按钮
	class BtnNearObjectOnClickListener implements View.OnClickListener {
		
		public void onClick(View v) {
			// 检查GPS定位功能是否打开
			if (app.iLocEnable == 0) {
				showNoticeDialog();
			} else {
				Intent it = new Intent(HomeActivity.this, NearObjectActivity.class);
				// 附近货源
				it.putExtra("iType", 0);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
	  			startActivity(it);
			}
		}
	}
	
	// 点击附近按钮
	class BtnNearVecOnClickListener implements View.OnClickListener {
		
		public void onClick(View v) {
			Intent it;
			// m_iHuaGong 1 opens CompanyListActivity without a location check. With 0, location
			// must be enabled, and NearObjectActivity opens with iType 1 rather than the 0 sent by
			// the near-object button.
			if (m_iHuaGong == 1) {
				it = new Intent(HomeActivity.this, CompanyListActivity.class);
	  			it.putExtra("Title", "洗罐企业");
	  			it.putExtra("UserName", "");
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
	  			startActivity(it);
			} else if (m_iHuaGong == 0) {
				// 检查GPS定位功能是否打开
				if (app.iLocEnable == 0) {
					showNoticeDialog();
				} else {
					it = new Intent(HomeActivity.this, NearObjectActivity.class);
					it.putExtra("iType", 1);
					AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
		  			startActivity(it);
				}
			}
		}
	}

	// 点击企业查询按钮
	class BtnCompanySearchOnClickListener implements View.OnClickListener {
		
		public void onClick(View v) {
			Intent it = null;
			if ("40127".equals("40130")) {
				it = new Intent(HomeActivity.this, CompanyListActivity.class);
			} else {
				if (m_iHuaGong == 1) {
					it = new Intent(HomeActivity.this, CompanyListActivity.class);
		  			it.putExtra("Title", "化工企业");
		  			it.putExtra("UserName", "");
				} else if (m_iHuaGong == 0) {
					it = new Intent(HomeActivity.this, SearchCompanyResultActivity.class);
				}
			}
			// it stays null when m_iHuaGong matched neither branch, and then nothing is started.
			if (it != null) {
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
	  			startActivity(it);
			}
		}
	}

	// 点击我的运力按钮
	class BtnMyTransOnClickListener implements View.OnClickListener {
		
		public void onClick(View v) {
			Intent it = new Intent(HomeActivity.this, TransLineActivity.class);
			AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
  			startActivity(it);
		}
	}
	
	// 点击左侧按钮，设为空车
	class BtnEmptyLeftOnClickListener implements View.OnClickListener {
		
		/**
		 * The left button requests state 1 and the right button state 0; both go through
		 * SwitchEmptyVec, which also locks the pair.
		 */
		public void onClick(View v) {
			// 切换空车状态
			SwitchEmptyVec(1);
		}
	}
	
	// 点击右侧按钮，取消空车
	class BtnEmptyRightOnClickListener implements View.OnClickListener {
		
		public void onClick(View v) {
			// 切换空车状态
			SwitchEmptyVec(0);
		}
	}
	
	// 检查服务器是否有新版软件更新
	private void GetNewVerSoftware() {
		// startService returns at once, and this method reads no result.
		Intent intent = new Intent(".ddtService");
		intent.putExtra("iCmd", 52);
		intent.putExtra("sCmd", "home");
		startService(intent);
	}
	
	/**
	 * Shows sMsg with a call button that dials sPhone through ACTION_CALL only while the user is
	 * online. Both buttons dismiss the dialog, and the width is stretched as in showNoticeDialog.
	 */
	private void ShowWaitPassDialog(String sMsg, final String sPhone) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(sMsg);
		builder.setTitle("资料审核中");

	    builder.setPositiveButton("立即拨打", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	        // 手机拨号
	        if (userInfo.iOnlineNum > 0) {
	          Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sPhone));
	          startActivity(intent);
	        }
	        dialog.dismiss();
	      }
	    });

	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	        dialog.dismiss();
	      }
	    });

	    final CustomDialog dialog = builder.create();
	    dialog.show();

	    // 使对话框宽度接近屏幕宽度
	    WindowManager windowManager = getWindowManager();
	    Display display = windowManager.getDefaultDisplay();
	    // 获取窗口的属性
	    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	    DisplayMetrics dm = new DisplayMetrics();
	    // 获取手机屏幕的分辨率
	    display.getMetrics(dm);
	    lp.width = dm.widthPixels - 20; //设置宽度
	    dialog.getWindow().setAttributes(lp);
	}
	
	// 读取用户资料
	private void ReadUserInfo() {
		MyLog.i(TAG, "发送读取用户资料命令...");
  		 
  		// Reset to 1 before the request because the "editmi" branch ignores replies unless
  		// iCurrentActivity is 1.
  		app.iCurrentActivity = 1;
  		
		// 请求服务读取个人资料
		Intent intent = new Intent(".ddtService"); 
		intent.putExtra("iCmd", 8);
		// The "editmi" branch accepts only replies whose first tab field is "search".
		intent.putExtra("sCmd", "search\t");
		intent.putExtra("Activity", "home");
		startService(intent);
	}
	
	// 根据用户等级决定发布流程
	private void callBackSendMsg(){
	    // Grades below -10 show the waiting dialog, -3 to -1 open EditCustInfoActivity and above 0
	    // open SendMsgActivity. Grades 0 and -10 to -4 do nothing; for example, -2 edits the
	    // profile, 5 publishes and -5 stays here.
	    if (userInfo.iUserGrade < -10) {
	    	ShowWaitPassDialog("请联系客服审核通过后才能使用。", userInfo.sServicePhone);
	    } else if (userInfo.iUserGrade <= -1 && userInfo.iUserGrade >= -3) {
	    	Intent it = new Intent(context, EditCustInfoActivity.class);
	  		AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
	        startActivity(it);
	    } else if (userInfo.iUserGrade > 0) {
	      Intent it = new Intent(context, SendMsgActivity.class);
	  		AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
	      startActivity(it);
	    }
	}
	
	// 切换空车状态
	private void SwitchEmptyVec(int i) {
		// app.iEmptyVec is set before the service replies, so the "sdr" branch repaints from the
		// requested value. Value 1 sends command 1001, and any other value sends 1002.
		m_iEmpty = i;
		app.iEmptyVec = m_iEmpty;
		if (i == 1) {
        	Intent intent = new Intent(".ddtService"); 
        	intent.putExtra("iCmd", 1001); 
        	startService(intent);
		} else {
        	Intent intent = new Intent(".ddtService"); 
        	intent.putExtra("iCmd", 1002); 
        	startService(intent);
		}

        // Both buttons stay disabled until the "sdr" reply or the 5 s runnable, whichever comes
        // first, so a second command cannot be sent meanwhile. Each switch restarts the runnable,
        // so an earlier switch's runnable cannot enable them early.
        m_btnEmptyLeft.setEnabled(false);
        m_btnEmptyRight.setEnabled(false);
        
        // 5秒后恢复按钮
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 5000);		
	}
	
	private void setEmptyVecState() {
    	// The selected button gets light blue with fake bold and the other dark gray; any value
    	// but 1 shows as the right state. The colors are read from R.drawable ids through
    	// getColor.
    	if (m_iEmpty == 1) {
  			m_btnEmptyLeft.setTextColor(getResources().getColor(R.drawable.light_blue));
  			m_btnEmptyRight.setTextColor(getResources().getColor(R.drawable.dark_gray));
  			m_btnEmptyLeft.getPaint().setFakeBoldText(true);  
  			m_btnEmptyRight.getPaint().setFakeBoldText(false);
    	} else {
  			m_btnEmptyLeft.setTextColor(getResources().getColor(R.drawable.dark_gray));
  			m_btnEmptyRight.setTextColor(getResources().getColor(R.drawable.light_blue));
  			m_btnEmptyLeft.getPaint().setFakeBoldText(false);  
  			m_btnEmptyRight.getPaint().setFakeBoldText(true);
    	}
	}

	private Handler handlerMsg = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
        		String[] sNames = msg.obj.toString().split("\t", -1);
        		if (sNames.length > 0) {
        			if (sNames[0].equals("d")) {
        			  if (userInfo != null) {
        			    userInfo.iUserGrade = Integer.parseInt(sNames[1]);
                  app.setUserInfo(userInfo);
                  callBackSendMsg();
        			  }
        			} else {
        				Toast.makeText(context, "用户状态异常", Toast.LENGTH_SHORT).show();
        			}
        		}
        		break;
            case -100:
   		 		Toast.makeText(context, "联网异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
        		break;
            }
        }
    };

	// 返回页面时按用户资料刷新界面
	@Override
	protected void onResume() {
		super.onResume();

		// Online and not yet built runs initUi once. Online and built only adjusts through
		// repartUi. Offline, repartUi gets app.ReadUserInfo() while the field userInfo keeps the
		// object read in onCreate.
		if (userInfo.iOnlineNum > 0) {
		  if (!m_bInitUi) {
			// 完成用户的初始化动作
  			m_bInitUi = true;
  			// 首次进入画面，读本地资料、并初始化控件
  			initUi();
		  } else {
  		    // 根据二次资料对UI进行重新布局
  		    repartUi(userInfo);
		  }
		} else {
      // 使用重新读取的用户资料刷新
	   repartUi(app.ReadUserInfo());
		}
	}
	 
	 private void loadData() {
	     Message msg = new Message();
	        try {
	        	//绑定命名空间和方法名
	            SoapObject so = new SoapObject("http://service.example/", "GetMyState");
	            //绑定参数
	            so.addProperty("online_num", app.iOnlineNum);
	            so.addProperty("user_name", app.sUserName);
	            //声明SOAP版本
	            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
	            envelope.bodyOut = so;
	            //调用的是dotNet开发的WebService
	            envelope.dotNet = true;
	            //服务地址
	            String url = "http://203.0.113.10:56789/PubWebService.asmx";
	            
	            new HttpTransportSE(url).call("http://service.example/GetMyState", envelope);
	            
	            //接收返回值
	            if (envelope.getResponse() != null) {
		            // 返回的是String类型数据
		            SoapObject sInfo = (SoapObject)envelope.bodyIn;
		            String sRtn = sInfo.getProperty(0).toString();
		            msg.obj = sRtn;
		            msg.what = 0;
	            }
	        } catch (Exception ex) {
	            msg.obj = ex.getMessage();
	            msg.what = -100;
	        	return;
	        } finally {
	            // 一定要发送
	            handlerMsg.sendMessage(msg);
	        }
	    }
	
}
