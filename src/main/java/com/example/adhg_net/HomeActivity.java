/*
 * Home screen that sends users to the app's other screens and shows a web banner chosen by user
 * type. It also manages a toggle between an empty and a loaded vehicle, and talks to a background
 * service through intents carrying an "iCmd" code. The service answers through onReceiveBro, keyed
 * by the "bmt" extra. Shared state is the userInfo object taken from the application, plus
 * m_iEmpty, m_iHuaGong and m_bInitUi. If the user is offline, setup waits for the "login" reply
 * while onResume shows a blocking spinner; otherwise the UI is built at once and only refreshed on
 * later resumes.
 */
package com.example.adhg_net;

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

import com.example.adhg_net.kprogresshud.KProgressHUD;
import com.example.testsocket.CompanyListActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HomeActivity extends MyActivity {

	private MyApp app;
	private Context context;
	private KProgressHUD hud;

	private WebView webview;
	private TextView m_txtTitle = null;
	private TextView m_txtNearVec = null;
	private TextView m_txtCompanySearch = null;
	private View m_btnSend = null;
	private View m_btnSearch = null;
	private View m_btnNearObject = null;
	private View m_btnNearVec = null;
	private View m_btnCompanySearch = null;
	private View m_btnMyTrans = null;

	private View m_btnEmptyVec = null;
	private View m_btnMall = null;
	private View m_btnMyUser = null;

	private Button m_btnEmptyLeft = null;
	private Button m_btnEmptyRight = null;
	private ImageView m_imgNearVec = null;

	/**
	 * Set from userInfo when the UI is built, from app.iEmptyVec on an "sdr" reply, and by the two
	 * toggle buttons; setEmptyVecState reads it to style the buttons.
	 */
	private int m_iEmpty = 0;		//0:重车, 1:空车
	private int m_iHuaGong = 0;     //是否化工行业，0:物流，1:化工
	/**
	 * Makes initUi run only once; after that, onResume calls the lighter repartUi.
	 */
	private boolean m_bInitUi = false;
	/**
	 * Taken from the application in onCreate; grade updates are written onto this object and
	 * pushed back with app.setUserInfo.
	 */
	ddtUserInfo userInfo = null;

	private String TAG = "===Client===";

	// 延时恢复空重车按钮的可点击状态
	Handler handler = new Handler();
	/**
	 * Posted 5 seconds after a switch command, so the toggle buttons come back even if the service
	 * never sends an "sdr" reply.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			m_btnEmptyLeft.setEnabled(true);
			m_btnEmptyRight.setEnabled(true);
		}
	};

	/**
	 * Receives the result of loadData. Code 0 carries a tab-separated reply, and code -100 means
	 * the SOAP call threw.
	 */
	private Handler handlerMsg = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 0:
					// The -1 limit keeps trailing empty fields; for example "d\t5" gives
					// ["d","5"], so the grade becomes 5 and callBackSendMsg runs.
					String[] sNames = msg.obj.toString().split("\t",-1);
					if(sNames.length > 0)
					{
						if(sNames[0].equals("d"))
						{
							if(userInfo != null)
							{
								userInfo.iUserGrade = Integer.parseInt(sNames[1]);
								app.setUserInfo(userInfo);

								callBackSendMsg();
							}
						}
						else
						{
							Toast.makeText(context, "用户状态异常", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case -100:
					Toast.makeText(context, "联网异常，请检查网络是否正常", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onReceiveBro(Context context, Intent intent) {
		if (intent.getAction().equals("hgddt.service.command"))
		{
			String sReturn = intent.getStringExtra("bmt");
			//返回空重车信息
			if (sReturn.equals("sdr")) {
				// A value other than 0 or 1 leaves the style and buttons untouched; the 5-second
				// runnable then re-enables them.
				if (app.iEmptyVec == 1) {		//1:空车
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
			}
			// 检查新版本
			else if(sReturn.equals("appn"))
			{
				// Only reacts while home is marked current (set in onCreate and ReadUserInfo), so
				// the update prompt is not shown over another screen.
				if (app.iCurrentActivity ==1)
				{
					WindowManager windowManager = getWindowManager();
					ddtUpdate ddtu = new ddtUpdate(context, windowManager);
					ddtu.checkUpdate(app.iUpdateNow, app.sUpdateMsg);
				}
			}
			else if (sReturn.equals("login")) {
				// Closes the spinner that onResume shows while the user is offline.
				hud.dismiss();
				// A positive online number counts as a successful login; otherwise the user is
				// sent back to the Client screen and this activity finishes.
				if (userInfo.iOnlineNum > 0) {
					m_iEmpty = userInfo.iEmptyVec;
					setEmptyVecState();
					m_btnEmptyLeft.setEnabled(true);
					m_btnEmptyRight.setEnabled(true);
				} else {
					Toast.makeText(context, "登录失败，请重新登录系统。", Toast.LENGTH_SHORT).show();
					Intent it = new Intent(this, Client.class);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
					startActivity(it);
					finish();
				}
			} else if (sReturn.equals("editmi")) {
				if (app.iCurrentActivity ==1)
				{
					// Reply to the "search\t" command sent by ReadUserInfo. It needs at least 17
					// fields, with the grade at index 16. Without the -1 limit, trailing empty
					// fields are dropped, so a reply ending in empty fields may count as too
					// short.
					String[] sNames = app.sEditMyInfoRtn.split("\t");
					if (sNames.length >= 2) {
						if (sNames[0].equals("search")) {
							if(sNames.length<17) {
								Toast.makeText(context, "获取资料失败。", Toast.LENGTH_SHORT).show();
							}
							else
							{
								if(userInfo.iOnlineNum > 0) {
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

		// Set before super.onCreate so the value is in place when MyActivity's onCreate runs.
		super.SetTabWindow(1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);

		app = (MyApp)this.getApplicationContext();
		// The "appn" and "editmi" branches of onReceiveBro check this marker.
		app.iCurrentActivity = 1;
		context = this;

		m_txtTitle = (TextView)findViewById(R.id.txt_title);
		m_txtCompanySearch = (TextView) findViewById(R.id.txt_company_search);
		hud = KProgressHUD.create(context);

		m_btnMyUser = findViewById(R.id.btn_my_user);
		m_btnSend = findViewById(R.id.btn_send);
		m_btnSearch = findViewById(R.id.btn_search);
		m_btnNearObject = findViewById(R.id.btn_near_object);
		m_btnNearVec = findViewById(R.id.btn_near_vec);
		m_btnCompanySearch = findViewById(R.id.btn_company_search);
		m_btnMyTrans = findViewById(R.id.btn_my_trans);
		m_btnMall = findViewById(R.id.btn_mall);
		m_btnEmptyVec = findViewById(R.id.div_empty_vec);
		m_btnEmptyLeft = (Button)findViewById(R.id.btn_empty_left);
		m_btnEmptyRight = (Button)findViewById(R.id.btn_empty_right);
		m_txtNearVec = (TextView)findViewById(R.id.txt_near_vec);
		m_imgNearVec = (ImageView) findViewById(R.id.img_near_vec);

		m_btnSend.setOnClickListener(new BtnSendOnClickListener());
		m_btnSearch.setOnClickListener(new BtnSearchOnClickListener());
		m_btnNearObject.setOnClickListener(new BtnNearObjectOnClickListener());
		m_btnNearVec.setOnClickListener(new BtnNearVecOnClickListener());
		m_btnCompanySearch.setOnClickListener(new BtnCompanySearchOnClickListener());
		m_btnMyTrans.setOnClickListener(new BtnMyTransOnClickListener());
		m_btnEmptyLeft.setOnClickListener(new BtnEmptyLeftOnClickListener());
		m_btnEmptyRight.setOnClickListener(new BtnEmptyRightOnClickListener());
		m_btnMall.setOnClickListener(new BtnMallOnClickListener());
		m_btnMyUser.setOnClickListener(new BtnMyUserOnClickListener());

		// The two literals differ, so this test is false and the label keeps its layout text.
		if("40127".equals("40130")) {
			m_txtCompanySearch.setText("物流公司");
		}

		webview = (WebView)findViewById(R.id.web_top);
		WebSettings wSet = webview.getSettings();
		// JavaScript and DOM storage are on for the banner pages loaded by initUi and repartUi.
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_DEFAULT);
		wSet.setDomStorageEnabled(true);

		userInfo = app.getUserInfo();
		// An online number of 0 means not logged in. A login command (5006) is sent only if the
		// app started more than 10 seconds ago; for example, at 4000 ms after start nothing is
		// sent here.
		if(userInfo.iOnlineNum == 0)  //未登录时
		{
			m_bInitUi = false;
			long now = System.currentTimeMillis();
			if(now - app.iAppCreateTime > 10000)   //应用启动已超过10秒
			{
				Intent i = new Intent(".hgddtService");
				i.setPackage(getPackageName());
				i.putExtra("iCmd", 5006);  //登录代码
				startService(i);
			}
		}
		else
		{
			m_bInitUi = true;
			initUi();
		}

	}

	/**
	 * Builds the UI from userInfo once the user is online; m_bInitUi keeps it to a single run.
	 */
	private void initUi()
	{
		m_iEmpty = userInfo.iEmptyVec;
		setEmptyVecState();
		m_txtTitle.setText(userInfo.sTitle );
		// Both literals are equal, so the title is always replaced by the fixed platform text,
		// overriding sTitle.
		if("2".equals("2")) {
			m_txtTitle.setText("示例平台：000-0000000");
		}

		if(!userInfo.sUserType.equals("H") && !userInfo.sUserType.equals("I") )
		{
			webview.loadUrl("http://www.app-host.example/wcom/top.html");
			m_iHuaGong=0;
		}
		else
		{
			webview.loadUrl("http://www.app-host.example/wcom/hg_top.html");
			m_txtNearVec.setText("洗罐企业");
			m_txtCompanySearch.setText("化工企业");
			m_imgNearVec.setImageResource(R.drawable.h_clean);
			m_iHuaGong=1;
		}

		// Role 0 shows the toggle; any other role hides it. INVISIBLE keeps its layout space.
		if(userInfo.iTransRole == 0)
			m_btnEmptyVec.setVisibility(View.VISIBLE);
		else
			m_btnEmptyVec.setVisibility(View.INVISIBLE);

		// Asks the service for the latest version (command 52); the answer arrives as an "appn"
		// broadcast.
		GetNewVerSoftware();
	}

	/**
	 * Refresh used on resume. It changes visibility only when it differs from the role: 0 shows, 1
	 * hides, and other roles leave it as is. It loads a banner only if the WebView has no URL yet.
	 */
	private void repartUi(ddtUserInfo uInfo)
	{
		int iVisible = m_btnEmptyVec.getVisibility();
		if(uInfo.iTransRole ==0 && iVisible != View.VISIBLE)
			m_btnEmptyVec.setVisibility(View.VISIBLE);
		else if(uInfo.iTransRole == 1 && iVisible != View.INVISIBLE)
			m_btnEmptyVec.setVisibility(View.INVISIBLE);

		if(webview.getUrl() == null)
		{
			if(!uInfo.sUserType.equals("H") && !uInfo.sUserType.equals("I") )
			{
				webview.loadUrl("http://www.app-host.example/wcom/top.html");

				m_iHuaGong=0;
			}
			else
			{
				webview.loadUrl("http://www.app-host.example/wcom/hg_top.html");
				m_txtNearVec.setText("洗罐企业");
				m_txtCompanySearch.setText("化工企业");
				m_imgNearVec.setImageResource(R.drawable.h_clean);
				m_iHuaGong=1;
			}
		}
	}

	/**
	 * Tells the user that location is off. The dialog is widened after show() to the screen width
	 * minus 20 pixels; for example, a 1080 px screen gives 1060 px.
	 */
	private void showNoticeDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("请打开定位功能");
		builder.setMessage("定位功能未开启！请到'服务'-'系统设置'中打开定位功能。");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		lp.width = dm.widthPixels - 20;
		dialog.getWindow().setAttributes(lp);
	}

	private void GetNewVerSoftware()
	{
		Intent i = new Intent(".hgddtService");
		i.setPackage(getPackageName());
		i.putExtra("iCmd", 52);  //获取最新版本
		i.putExtra("sCmd", "home");
		startService(i);
	}

	/**
	 * 显示正在等待审核对话框
	 */
	private void ShowWaitPassDialog(String sMsg,final String sPhone)
	{
		// sPhone is final so the click listener can read it; the call is placed only if the user
		// is still online when the button is pressed.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(sMsg);
		builder.setTitle("资料审核中");
		builder.setPositiveButton("立即拨打",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(userInfo.iOnlineNum >0)
				{
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sPhone));
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog dialog = builder.create();
		dialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		lp.width = dm.widthPixels-20;
		dialog.getWindow().setAttributes(lp);
	}



	/**
	 * Path taken by the send button. Command 8 with "search\t" asks the service for user data, and
	 * the reply comes back as an "editmi" broadcast. iCurrentActivity is reset to 1 so that branch
	 * acts on it.
	 */
	private void ReadUserInfo()
	{
		MyLog.i(TAG,"发送读取用户资料命令...");
		app.iCurrentActivity = 1;
		Intent i = new Intent(".hgddtService");
		i.setPackage(getPackageName());
		i.putExtra("iCmd", 8);  //编辑用户信息代码
		i.putExtra("sCmd", "search\t");  //区分是查询还是提交数据
		i.putExtra("Activity", "home");
		startService(i);
	}

	// 返回界面时更新数据
	@Override
	protected void onResume(){
		super.onResume();

		// Online: the first resume builds the UI and later ones only refresh it. Offline: stored
		// user info shapes the layout, and a spinner waits for the "login" reply.
		if(userInfo.iOnlineNum >0) {
			if(!m_bInitUi) {
				m_bInitUi = true;
				initUi();
			}
			else {
				repartUi(userInfo);
			}
		}
		else
		{
			ddtUserInfo dus = app.ReadUserInfo();
			repartUi(dus);
			// Not cancellable, so only the hud.dismiss in the "login" branch closes it.
			hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f).show();
		}
	}

	// 按用户资质等级决定发布前的处理
	private void callBackSendMsg()
	{
		// Grade below -10 shows the review dialog, -3 to -1 opens the profile editor, and above 0
		// opens the send screen. Grades -10 to -4 and 0 do nothing; for example, -2 opens
		// EditCustInfoActivity.
		if(userInfo.iUserGrade < -10)
		{
			ShowWaitPassDialog("请联系客服审核通过后才能使用。",userInfo.sServicePhone);
		}
		else if (userInfo.iUserGrade <=  -1 && userInfo.iUserGrade >= -3)
		{
			Intent it = new Intent(context, EditCustInfoActivity.class);
			AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
			startActivity(it);
		}
		else if (userInfo.iUserGrade > 0)
		{
			Intent it = new Intent(context, SendMsgActivity.class);
			AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
			startActivity(it);
		}
		return;
	}

	class BtnMyUserOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the company list titled as the user's recommendations.
			Intent it = new Intent(context, CompanyListActivity.class);
			it.putExtra("Title", "我推荐的");
			AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
			startActivity(it);

		}
	}

	class BtnSendOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Does not open the send screen directly; it first fetches the current grade, and
			// callBackSendMsg then decides.
			ReadUserInfo();
		}


	}

	class BtnSearchOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent it = new Intent(HomeActivity.this, SearchResultActivity.class);
			AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
			startActivity(it);
		}
	}


	class BtnMallOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent it = new Intent(HomeActivity.this, CompanyListActivity.class);
			it.putExtra("Title", "商城");
			AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
			startActivity(it);
		}
	}

	class BtnNearObjectOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// With location off, a notice appears instead; otherwise the nearby screen opens with
			// type 0 (the near-vehicle button uses type 1).
			if(app.iLocEnable == 0)
			{
				showNoticeDialog();
			}
			else
			{
				Intent it = new Intent(HomeActivity.this, NearObjectActivity.class);
				it.putExtra("iType", 0);
				AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
				startActivity(it);
			}
		}
	}

	class BtnNearVecOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			// Chemical users get the tank-cleaning company list, which needs no location;
			// logistics users need location enabled.
			if(m_iHuaGong ==1)
			{
				Intent it = new Intent(HomeActivity.this, CompanyListActivity.class);
				it.putExtra("Title", "洗罐企业");
				it.putExtra("UserName", "");
				AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
				startActivity(it);
			}
			else if(m_iHuaGong ==0)
			{
				if( app.iLocEnable == 0)
				{
					showNoticeDialog();
				}
				else
				{
					Intent it = new Intent(HomeActivity.this, NearObjectActivity.class);
					it.putExtra("iType", 1);
					AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
					startActivity(it);
				}
			}

		}
	}

	class BtnCompanySearchOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent it = null;

			// The literals differ, so the m_iHuaGong branches decide; if m_iHuaGong is neither 0
			// nor 1, it stays null and nothing opens.
			if("40127".equals("40130"))
			{
				it = new Intent(HomeActivity.this, CompanyListActivity.class);

			}
			else if(m_iHuaGong ==1)
			{
				it = new Intent(HomeActivity.this, CompanyListActivity.class);
				it.putExtra("Title", "化工企业");
				it.putExtra("UserName", "");
			}
			else if(m_iHuaGong ==0)
			{
				it = new Intent(HomeActivity.this, SearchCompanyResultActivity.class);
			}

			if(it != null)
			{
				AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
				startActivity(it);
			}
		}
	}

	class BtnMyTransOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent it = new Intent(HomeActivity.this, TransLineActivity.class);
			AnimCommon.set(R.anim.in_from_right,R.anim.out_to_left);
			startActivity(it);
		}
	}

	/**
	 * Stores the new state locally and in the app, then sends 1001 (empty) or 1002 (loaded). Both
	 * buttons stay disabled until an "sdr" reply or the 5-second runnable re-enables them.
	 */
	private void SwitchEmptyVec(int iEmptyVec)
	{
		m_iEmpty = iEmptyVec;

		//更新app数据
		app.iEmptyVec = m_iEmpty;
		if (iEmptyVec == 1)		//空车
		{
			Intent i = new Intent(".hgddtService");
			i.setPackage(getPackageName());
			i.putExtra("iCmd", 1001);  //切换空车代码
			startService(i);
		}
		else
		{
			Intent i = new Intent(".hgddtService");
			i.setPackage(getPackageName());
			i.putExtra("iCmd", 1002);  //切换重车代码
			startService(i);
		}
		// setEmptyVecState is not called here, so the highlight changes only when the "sdr" reply
		// arrives.
		m_btnEmptyLeft.setEnabled(false);
		m_btnEmptyRight.setEnabled(false);
		// 如果命令发出5秒后没有返回则容许再次点击
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 5000);

	}

	class BtnEmptyLeftOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SwitchEmptyVec(1);
		}
	}

	class BtnEmptyRightOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SwitchEmptyVec(0);
		}
	}

	/**
	 * Left means empty (1) and right means loaded; the active side is light blue and bold, the
	 * other dark gray and regular.
	 */
	private void setEmptyVecState()
	{
		// 设置空重车状态
		if(m_iEmpty == 1)		// 1:空车
		{
			m_btnEmptyLeft.setTextColor(getResources().getColor(R.drawable.light_blue));
			m_btnEmptyRight.setTextColor(getResources().getColor(R.drawable.dark_gray));

			//设置文字细体粗体
			m_btnEmptyLeft.getPaint().setFakeBoldText(true);
			m_btnEmptyRight.getPaint().setFakeBoldText(false);
		}
		else
		{
			m_btnEmptyLeft.setTextColor(getResources().getColor(R.drawable.dark_gray));
			m_btnEmptyRight.setTextColor(getResources().getColor(R.drawable.light_blue));

			m_btnEmptyLeft.getPaint().setFakeBoldText(false);
			m_btnEmptyRight.getPaint().setFakeBoldText(true);
		}
	}

	/**
	 * SOAP call to GetMyState with the online number and user name; the outcome goes to
	 * handlerMsg.
	 */
	private void loadData() {
		Message msg=new Message();

		try
		{
			//实例化SoapObject对象
			SoapObject so=new SoapObject("http://service-ns.example/",
					"GetMyState");

			so.addProperty("online_num", app.iOnlineNum);
			so.addProperty("user_name", app.sUserName);

			//创建SoapSerializationEnvelope 对象，同时指定soap版本号
			SoapSerializationEnvelope se=new SoapSerializationEnvelope(SoapEnvelope.VER10);
			se.bodyOut=so;
			//.NET开发的WebService要设置
			se.dotNet=true;

			String url = "http://203.0.113.10:56789/PubWebService.asmx";
			HttpTransportSE ht = new HttpTransportSE(url);

			//第一个参数为namespace+methodName，第二个参数为envelope对象
			ht.call("http://service-ns.example/GetMyState", se);
			if(se.getResponse()!=null)
			{
				//把返回值放入到SoapObject对象中
				SoapObject object=(SoapObject)se.bodyIn;

				// The first property of the response body is the tab-separated string that
				// handlerMsg case 0 parses.
				String sRtn = object.getProperty(0).toString();
				msg.obj = sRtn;
				msg.what = 0;

			}
		}
		catch(Exception ex)
		{
			msg.obj = ex.getMessage();
			msg.what = -100;
			return ;
		}
		finally
		{
			// Runs on every path, including after the return in the catch block, so the handler
			// always gets a message.
			handlerMsg.sendMessage(msg);
		}
	}


}
