/*
 * Stand-in for the UC game SDK (not the real SDK, which no registry serves): a plain sign-in and
 * payment service that lets the app run. Answers come on the main thread, as the SDK's do:
 * initSDK answers 0 (-100, init failed, while a test has set initFailures above 0); login and pay
 * before initSDK (or after exitSDK) answer -10; login signs in at once and answers 0, after which
 * getSid() gives that session's id; pay answers payResult, unpaid (-500, the user left the payment
 * screen) unless a test sets it. The float button is a plain "UC" button laid over the activity's
 * content.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

public class UCGameSDK {
	public static int payResult = -500;
	public static int initFailures;

	private static UCGameSDK sdk = new UCGameSDK();

	private boolean inited;
	private String sid;
	private Button floatButton;

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	public void setOrientation(UCOrientation orientation) {
	}

	public void setLoginUISwitch(UCLoginFaceType type) {
	}

	public void initSDK(Context context, UCLogLevel level, boolean debugMode, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		if (initFailures > 0) {
			initFailures--;
			answer(listener, -100, "初始化失败");
			return;
		}
		inited = true;
		answer(listener, 0, "初始化成功");
	}

	public void login(Context context, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		if (!inited) {
			answer(listener, -10, "没有初始化");
			return;
		}
		sid = UUID.randomUUID().toString();
		answer(listener, 0, "登录成功");
	}

	public String getSid() {
		return sid;
	}

	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		System.out.println("UC SDK stand-in: pay " + info);
		answer(listener, inited ? payResult : -10, null);
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		check(listener);
		if (!inited) {
			throw new UCFloatButtonCreateException("没有初始化");
		}
		floatButton = new Button(activity);
		floatButton.setText("UC");
		floatButton.setVisibility(View.GONE);
		activity.addContentView(floatButton, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public void showFloatButton(Activity activity, double x, double y, boolean visible) {
		if (floatButton != null) {
			floatButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void destoryFloatButton(Activity activity) {
		if (floatButton != null) {
			((ViewGroup) floatButton.getParent()).removeView(floatButton);
			floatButton = null;
		}
	}

	public void exitSDK() {
		inited = false;
		sid = null;
	}

	private static void check(UCCallbackListener<?> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException("listener is null");
		}
	}

	private static <T> void answer(final UCCallbackListener<T> listener, final int code, final T data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.callback(code, data);
			}
		});
	}
}
