package com.example.adhg_net;

/**
 * A screen transition stored just before startActivity; MainActivity.onPause applies it once and
 * clears it.
 */
public class AnimCommon {
	public static int in = 0;
	public static int out = 0;

	public static void set(int inAnim, int outAnim) {
		in = inAnim;
		out = outAnim;
	}

	public static void clear() {
		in = 0;
		out = 0;
	}
}
