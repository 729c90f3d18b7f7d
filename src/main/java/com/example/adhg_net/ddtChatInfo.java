package com.example.adhg_net;

/** One chat message, or one conversation's newest message with its unread count. */
public class ddtChatInfo {
	public String d_user;
	public String msg;
	public int msg_type;
	public int is_sent;
	public int is_read;
	public String add_time;
	public int unRead_count;
	public byte[] imgHead;
}
