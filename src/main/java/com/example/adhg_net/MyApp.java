package com.example.adhg_net;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * The app's shared state. The signed-in user is one ddtUserInfo that the screens keep and the
 * service fills in place; its account and profile are saved in SharedPreferences, its online
 * number is not, so every start begins signed out.
 */
public class MyApp extends Application {
	public static final String PREFS = "hgddt";
	public int iCurrentActivity = 0;
	public int iLastActivity = 0;
	public int iEmptyVec = 0;
	public int iOnlineNum = 0;
	public String sUserName = "";
	public int iUpdateNow = 0;
	public String sUpdateMsg = "";
	public String sEditMyInfoRtn = "";
	public int iLocEnable = 0;
	public long iAppCreateTime = 0;
	public int iAutoOpenEditMyInfo = 0;
	public IWXAPI wxApi;
	String sReturnMsg = "";
	private ddtUserInfo userInfo = null;
	private ArrayList<Activity> m_activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		iAppCreateTime = System.currentTimeMillis();
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		wxApi.registerApp("YOUR_WX_APP_ID");
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		iLocEnable = (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) ? 1 : 0;
	}

	public ddtUserInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = ReadUserInfo();
		}
		return userInfo;
	}

	public void setUserInfo(ddtUserInfo info) {
		userInfo = info;
		getSharedPreferences(PREFS, MODE_PRIVATE).edit()
				.putString("sUserName", info.sUserName)
				.putString("sPassword", info.sPassword)
				.putString("sTitle", info.sTitle)
				.putString("sUserType", info.sUserType)
				.putString("sServicePhone", info.sServicePhone)
				.putInt("iTransRole", info.iTransRole)
				.putInt("iEmptyVec", info.iEmptyVec)
				.putInt("iUserGrade", info.iUserGrade)
				.commit();
	}

	/** The saved user, as the last sign-in left it; signed out. */
	public ddtUserInfo ReadUserInfo() {
		SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
		ddtUserInfo info = new ddtUserInfo();
		info.sUserName = sp.getString("sUserName", "");
		info.sPassword = sp.getString("sPassword", "");
		info.sTitle = sp.getString("sTitle", "");
		info.sUserType = sp.getString("sUserType", "");
		info.sServicePhone = sp.getString("sServicePhone", "");
		info.iTransRole = sp.getInt("iTransRole", 0);
		info.iEmptyVec = sp.getInt("iEmptyVec", 0);
		info.iUserGrade = sp.getInt("iUserGrade", 0);
		return info;
	}

	public void addActivity(Activity activity) {
		if (!m_activityList.contains(activity)) {
			m_activityList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		m_activityList.remove(activity);
	}

	/** Finishes every screen that is still open. */
	public void exitClient() {
		for (Activity activity : new ArrayList<Activity>(m_activityList)) {
			activity.finish();
		}
		m_activityList.clear();
	}

	/** 1 for the chemical net (user types H and I), else 0. */
	public int GetNetType() {
		String sType = getUserInfo().sUserType;
		return ("H".equals(sType) || "I".equals(sType)) ? 1 : 0;
	}

	/** The last "payinfo" reply of the service. */
	public String getReturnMsg() {
		return sReturnMsg;
	}
}
