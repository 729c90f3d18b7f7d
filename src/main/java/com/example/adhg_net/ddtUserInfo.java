package com.example.adhg_net;

/** The signed-in user: iOnlineNum is the server's session number, 0 while signed out. */
public class ddtUserInfo {
	public int iOnlineNum = 0;
	public int iUserGrade = 0;
	public int iEmptyVec = 0;
	public int iTransRole = 0;
	public String sTitle = "";
	public String sUserType = "";
	public String sServicePhone = "";
	public String sUserName = "";
	public String sPassword = "";
}
