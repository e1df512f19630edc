/*
 * Static helpers that each pass a string to Unity's GameManager object and differ only in the
 * receiving method name. Java code can log, show tip windows or return the emulator check result
 * without holding an activity reference.
 */
package com.valtavik.mongking;

import com.unity3d.player.UnityPlayer;

public class UnityLogger {

	public static  void Log(final String msg)
	{
    	UnityPlayer.UnitySendMessage("GameManager", "AndroidLog", msg);

	}
	public static  void Err(final String msg)
	{
    	UnityPlayer.UnitySendMessage("GameManager", "AndroidErr", msg);
	}
	public static void WindowTips(final String msg)
	{
		UnityPlayer.UnitySendMessage("GameManager", "AndroidWindowTips", msg);
	}
	
	public static void SimulatorCheckResult(final String msg)
	{
		UnityPlayer.UnitySendMessage("GameManager", "AndroidSimulatorCheckResult", msg);
	}
}
