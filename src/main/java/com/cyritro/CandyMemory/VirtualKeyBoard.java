package com.cyritro.CandyMemory;

/**
 * The on-screen keyboard's callback. Memory never creates a keyboard (enableVirtualKey is false).
 */
public class VirtualKeyBoard {
	public interface KeyCallback {
		void onKeyEvent(int keyValue, int moveType);
	}
}
