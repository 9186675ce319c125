/*
 * Hosts the Cocos2d-x game and connects it to the UC game SDK. During creation, it reads server
 * settings from the "server_info" preferences and passes them, with the user id, to native code.
 * It then shows the SDK float button on the UI thread. Native code can reach the instance through
 * getActivity and call buyGold to start an SDK payment, or closeGame to remove the float button
 * and exit the SDK.
 */
package com.alsatix.goddess.uc;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.Toast;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameActivity extends Cocos2dxActivity {
	public static String resourcePath;
	public static String uid;

	private static native void passUIN(String uin);
	private static native void passPath(String path, String address, String socket);
	private static native void passMove();

	private SensorManager sensorManager;
	private Vibrator vibrator;
	/**
	 * Holds the running instance once onCreate has set it, and is null before that.
	 */
	private static Object activity;

	public static Object getActivity()
	{
		return activity;
	};

	static {
		System.loadLibrary("game");
	}

	public void closeGame() {
		UCGameSDK.defaultSDK().destoryFloatButton(this);
		UCGameSDK.defaultSDK().exitSDK();
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	/**
	 * Only status codes -10 and -500 show a toast; every other code, including success, is ignored
	 * here.
	 */
	private UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>() {

		@Override
		public void callback(int statuscode, OrderInfo orderInfo) {
			if (statuscode == -10) {
				Toast.makeText(GameActivity.this, "没有初始化", Toast.LENGTH_LONG).show();
			}
			if (statuscode == -500) {
				Toast.makeText(GameActivity.this, "用户退出充值界面", Toast.LENGTH_LONG).show();
			}
		}
	};

	public void buyGold(String tag) {
		// split takes a regex, so the pipe must be escaped.
		String[] info = tag.split("\\|");
		// The first field must be an index from 0 to 8 into the parallel arrays below. For
		// example, "2|..." charges 20 and sends "215|ip|serverID" as custom info.
		int id = Integer.parseInt(info[0]);
		String[] desc = {"50钻石", "105钻石", "215钻石", "330钻石", "1100钻石", "2300钻石", "6000钻石", "12300钻石", "25000钻石"};
		String[] amount = {"50", "105", "215", "330", "1100", "2300", "6000", "12300", "25000"};
		float[] fAmount = {5, 10, 20, 30, 100, 200, 500, 1000, 2000};
		SharedPreferences userInfo = getSharedPreferences("server_info", Context.MODE_PRIVATE);
		// The defaults apply when no value has been stored under these keys.
		String ip = userInfo.getString("ip", "203.0.113.1");
		int serverID = userInfo.getInt("id", 0);
		// gold amount, server ip and server id are passed back with the order
		String customInfo =  amount[id] + "|" + ip + "|" + serverID;
		PaymentInfo paymentInfo = new PaymentInfo(); // 支付对象

		paymentInfo.setCustomInfo(customInfo);
		paymentInfo.setServerId(UCSdkConfig.serverId);
		paymentInfo.setRoleId(uid);
		paymentInfo.setAmount(fAmount[id]);

		try {
			UCGameSDK.defaultSDK().pay(getApplicationContext(), paymentInfo, payResultListener);
		} catch (UCCallbackListenerNullException e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		SharedPreferences userInfo = getSharedPreferences("server_info", Context.MODE_PRIVATE);
		String serverPath = userInfo.getString("address", "http://203.0.113.2/hero_server_0");
		String serverIp = userInfo.getString("socket", "203.0.113.3");

		// resourcePath is passed as it stands, which is null if it was never assigned.
		passPath(resourcePath, serverPath, serverIp);

		this.passUIN("uc" + uid);
		this.ucSdkFloatButton();
	}

	private void ucSdkFloatButton() {

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					UCGameSDK.defaultSDK().createFloatButton(GameActivity.this, new UCCallbackListener<String>() {
						@Override
						public void callback(int statuscode, String data) {
						}
					});
					// Shows the button at position (100, 50) once createFloatButton has returned
					// without throwing.
					UCGameSDK.defaultSDK().showFloatButton(GameActivity.this, 100, 50, true);
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				} catch (UCFloatButtonCreateException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
