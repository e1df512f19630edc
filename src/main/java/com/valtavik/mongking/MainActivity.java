/*
 * Serves as Unity's Android activity and exposes public methods that the Unity side calls by name:
 * an emulator check, Google Play billing, opening QQ links and clipboard access. Results go back
 * to Unity through UnityLogger or through UnitySendMessage to the GameManager object. Billing
 * state lives in mHelper, which GooglePayImplement creates when InitGooglePay runs, so
 * InitGooglePay must come before GooglePay. Billing activity results return through
 * onActivityResult, which routes them to mHelper. The static isForeground flag is set by onResume
 * and cleared by onPause.
 */
package com.valtavik.mongking;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.valtavik.mongking.googlepay.GooglePayImplement;
import com.valtavik.mongking.googlepay.IabHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    
	/**
	 * Static so that other code can read it without an activity reference; it is true from
	 * onResume until the next onPause.
	 */
	public static boolean isForeground = false;	//游戏是否处于前台
	
	private Context mContext = null;

	// 核心类(必须)
	private ClipboardManager clipboardManager;
////////////////Google支付相关/////////////////////
	//Google支付变量
	public IabHelper mHelper;
	GooglePayImplement	pay;
////////////////////////////////////////////////

	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		mContext = this;
        // 核心类(必须)
        clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
	}
//////////////////////模拟器检测/////////////////////////
	public void CheckIsSimulator(String msg){
		//检测 QEMU.prop文件
		// Unity receives "1" when the QEMU driver file check succeeds and "0" otherwise.
		if (SimulatorCheck.CheckQEmuDriverFile()) {
			 UnityLogger.SimulatorCheckResult("1");
		}else{
			UnityLogger.SimulatorCheckResult("0");
		}
	}
	
////////////////////Google Pay////////////////////////
	public void InitGooglePay(String key){
		pay = new GooglePayImplement(this, key+"+");
	}
	/**
	 * msg is the product id, which Pay also parses as the request code. pay is null until
	 * InitGooglePay has run, so calling this first throws a NullPointerException.
	 */
	public void GooglePay(final String msg){
		Log.e("Unity", "进入googlepay");
		pay.Pay(msg);
	}
////////////////打开QQ群//////////////////
	public void joinQQGroup(String key) {
		Log.e("Unity", "joinQQGroupPay");
		// Unity gets "Begin" before the launch is attempted, so it receives it even when QQ is
		// missing.
		UnityPlayer.UnitySendMessage("GameManager", "AlipayBegin", "Begin");

		Intent intent = new Intent();
		// The key is appended raw to an already URL-encoded query, so it is not encoded again
		// here.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try
		{
			// When no installed app handles this scheme, startActivity throws, and the catch shows
			// a tip window in Unity instead.
			startActivity(intent);
		}
		catch(Exception e1)
		{
			UnityLogger.WindowTips("未安装手Q或安装的版本不支持");
		}
	}
////////////////打开QQ//////////////////
	public void joinQQ(String key) {
		UnityPlayer.UnitySendMessage("GameManager", "AlipayBegin", "Begin");
		// The key becomes the uin parameter of the chat link, and a launch failure is handled the
		// same way as in joinQQGroup.
		String url="mqqwpa://im/chat?chat_type=wpa&uin="+key;
		try{
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
		}catch(Exception e) {
			UnityLogger.WindowTips("未安装手Q或安装的版本不支持");
		}
	}
	
	@Override
	public void onResume()
	{
		isForeground = true;
		super.onResume();
		Log.e("Unity", "Unity恢复!");
	}
	
	@Override
	public void onPause()
	{
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
/////////////////////////////////////////// 剪切板 ////////////////////////////////////////////////////
	  
    /**
     *
     * 1.获取剪切板的内容
     *
     */
    @SuppressLint("NewApi")
	public String getText() {
    	String clipTxt = "";
        // With no primary clip the method returns the empty string. Only the first item is read,
        // and coerceToText turns non-text items such as URIs into text.
        if (clipboardManager.hasPrimaryClip()) {
            // 获取剪切板的内容
            ClipData clipData = clipboardManager.getPrimaryClip();
            clipTxt = clipData.getItemAt(0).coerceToText(this).toString();
            Log.e("初始化剪切板 -----  " + clipTxt, "Unity剪切板");
        }
        return clipTxt;
    }
	
    /**
     *
     * 设置剪切板
     */
    @SuppressLint("NewApi")
	public void setText(String text) {
        // "text" is only the clip label. Setting the primary clip replaces whatever was on the
        // clipboard.
        ClipData mClipData = ClipData.newPlainText("text", text);
        // 核心类(必须)
        clipboardManager.setPrimaryClip(mClipData);
        Log.e("初始化剪切板 -----走进来了  CopyClipBoardContent ", "Unity剪切板");
    }
	
	
	private String buildTransaction(final String type) {
		// The result is the current millisecond time, prefixed by type when given; for example
		// "img" at time 12345 gives "img12345".
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();

	}
	
	//-------------------------------------------------------Google支付回调处理---------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        // Billing results go to mHelper first. super receives them only when the helper exists and
        // does not claim the request code, so with a null helper no result reaches the base class.
        if (mHelper != null)
        	{	
        		
		        if (!mHelper.handleActivityResult(requestCode, resultCode, data)){	        	
	    	        super.onActivityResult(requestCode, resultCode, data);		
		        }
        	}
    }
	
}
