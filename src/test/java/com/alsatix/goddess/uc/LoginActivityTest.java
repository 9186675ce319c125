/*
 * Robolectric tests of LoginActivity against GameServer. They cover the splash and version screen,
 * SDK init with a retry, the no-network dialog, failures reading the version list, server choice,
 * resource and app updates, and sign-in. Tests that need another version list serve a rewritten
 * copy from a temporary folder. Some tests seed SharedPreferences to play an install that has
 * already recorded its versions.
 */
package com.alsatix.goddess.uc;

import static com.alsatix.goddess.uc.Start.act;
import static com.alsatix.goddess.uc.Start.await;
import static com.alsatix.goddess.uc.Start.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.uc.gamesdk.UCGameSDK;

import gameserver.GameServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Serves stubs/data with the list's app version and the version of its one zip set to these. */
	private GameServer serve(int version, int zipVersion) throws Exception {
		for (File file : new File("stubs/data").listFiles()) {
			Files.copy(file.toPath(), new File(folder.getRoot(), file.getName()).toPath());
		}
		File list = new File(folder.getRoot(), "version_control.json");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(list.toPath()), "UTF-8"));
		json.put("version", version);
		// Only the first entry of zips changes, and it is ui.zip, so serve(1, 2) offers ui.zip at
		// version 2.
		json.getJSONArray("zips").getJSONObject(0).put("version", zipVersion);
		Files.write(list.toPath(), json.toString().getBytes("UTF-8"));
		// start points the SOCKS proxy properties at the new server, so the app's fixed addresses
		// reach this folder.
		return GameServer.start(folder.getRoot());
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Activity.MODE_PRIVATE);
	}

	/** An install that has already recorded its version and ui.zip at version 1. */
	private static void installed() {
		prefs("version_info").edit().putInt("version", 1).commit();
		prefs("resversion").edit().putInt("ui.zip", 1).commit();
	}

	@Test
	public void launchShowsSplashThenVersionAndStartsSdkInit() throws Exception {
		serve(1, 1);
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.uc, shadowOf(splash.getBackground()).getCreatedFromResId());
		// idleFor advances the main looper's clock by 2.5 s at once, which runs the delayed steps
		// without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("当前版本:  1.0", ((TextView) activity.findViewById(R.id.versionText)).getText().toString());
		assertEquals("正在初始化", shadowOf((ProgressDialog) ShadowDialog.getShownDialogs().get(0)).getMessage().toString());
	}

	@Test
	public void sdkInitFailureRetriesAndClosesItsDialog() throws Exception {
		serve(1, 1);
		// The first initSDK call answers -100, so reaching the start button shows the activity
		// tried again, and the init dialog text must be gone.
		UCGameSDK.initFailures = 1;
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		await(() -> texts(activity).contains("开始游戏"));
		assertFalse(texts(activity).contains("正在初始化"));
	}

	@Test
	public void noNetworkAsksForSettings() throws Exception {
		// offline clears the active network info, so ConnectivityManager reports no network.
		Start.offline();
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		await(() -> texts(activity).contains("网络未连接,请设置网络"));
		assertEquals("网络异常,请重起游戏", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(activity).contains("退出"));
		act(activity, "设置");
		// One step lets the click be handled before the started intent is read.
		Start.step();
		assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void versionListErrorShowsToast() throws Exception {
		// Nothing has been copied yet, so the folder is empty and the list request gets a 404.
		GameServer.start(folder.getRoot());
		Robolectric.setupActivity(LoginActivity.class);
		await(() -> "网络异常,请重起游戏".equals(ShadowToast.getTextOfLatestToast()));
		// a list that is no JSON, then a server that can't be reached
		ShadowToast.reset();
		Files.write(new File(folder.getRoot(), "version_control.json").toPath(), "not found".getBytes());
		Robolectric.setupActivity(LoginActivity.class);
		await(() -> "网络异常,请重起游戏".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// Binding port 0 and then closing it gives a local port whose listener is gone, so the
		// proxy connection fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("socksProxyPort", String.valueOf(closed.getLocalPort()));
		Robolectric.setupActivity(LoginActivity.class);
		await(() -> "网络异常,请重起游戏".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void serversFallBackToFirstAndPickOne() throws Exception {
		serve(1, 1);
		// Id 9 is not in the served list, so the activity falls back to the first server and
		// rewrites the id to 0.
		prefs("server_info").edit().putInt("id", 9).commit();
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		await(() -> texts(activity).contains("当前服务器:  测试一区"));
		assertEquals(0, prefs("server_info").getInt("id", -1));
		act(activity, "切换服务器");
		await(() -> texts(activity).contains("测试二区"));
		// act clicks the entry through its AdapterView, which returns true only when an item-click
		// listener was called.
		assertTrue(act(activity, "测试二区"));
		SharedPreferences server = prefs("server_info");
		assertEquals(1, server.getInt("id", -1));
		assertEquals("测试二区", server.getString("name", null));
		assertEquals("127.0.0.1", server.getString("ip", null));
		assertEquals("http://127.0.0.1/girl_server_1", server.getString("address", null));
		assertEquals("127.0.0.1", server.getString("socket", null));
		assertTrue(texts(activity).contains("当前服务器:  测试二区"));
		assertFalse(texts(activity).contains("测试一区"));
	}

	@Test
	public void firstStartRecordsVersionsAndUnpacksBundledResources() throws Exception {
		// No prefs are seeded, which makes this a first start, and the list offers ui.zip at
		// version 3.
		serve(1, 3);
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		await(() -> texts(activity).contains("开始游戏"));
		assertEquals(3, prefs("resversion").getInt("ui.zip", 0));
		assertEquals(1, prefs("version_info").getInt("version", 0));
		assertTrue(new File(GameActivity.resourcePath, "common/readme.txt").isFile());
	}

	@Test
	public void resourceUpdateDownloadsUnpacksAndRecords() throws Exception {
		serve(1, 2);
		installed();
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		// installed() records ui.zip at 1 while the list offers 2, which brings the update prompt.
		await(() -> texts(activity).contains("游戏准备更新系统资源"));
		act(activity, "确定");
		await(() -> texts(activity).contains("开始游戏"));
		assertEquals(2, prefs("resversion").getInt("ui.zip", 0));
		assertTrue(new File(GameActivity.resourcePath, "ui/readme.txt").isFile());
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.loadbar);
		// The bar's maximum follows the download's Content-Length, so it equals the size of the
		// served file.
		assertEquals(new File("stubs/data/ui.zip").length(), bar.getMax());
		assertEquals(bar.getMax(), bar.getProgress());
		// The label pairs the downloaded and total sizes in K, and both read 19 for this file once
		// it is done.
		assertEquals("19/19K", ((TextView) activity.findViewById(R.id.loadonText)).getText().toString());
		assertTrue(texts(activity).contains("当前服务器:  测试一区"));
	}

	@Test
	public void resourceUpdateRefusedCloses() throws Exception {
		serve(1, 2);
		installed();
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		await(() -> texts(activity).contains("取消"));
		act(activity, "取消");
		await(activity::isFinishing);
	}

	@Test
	public void appUpdateDownloadsPackageAndOpensInstaller() throws Exception {
		// List version 2 brings the new-version prompt, whereas 1 leads straight on in the other
		// tests.
		serve(2, 1);
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		await(() -> texts(activity).contains("游戏新版本"));
		act(activity, "确定");
		await(activity::isFinishing);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/gamer.zip").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void signInPostsSidAndServerErrorShowsLoginAgain() throws Exception {
		GameServer server = serve(1, 1);
		// With loginDown set, the server answers 500 to the sign-in post, which brings back the
		// login button.
		server.loginDown = true;
		// uid is static, so it is cleared first to show that a failed sign-in sets nothing.
		GameActivity.uid = null;
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		await(() -> texts(activity).contains("登录"));
		assertNull(GameActivity.uid);
		server.loginDown = false;
		act(activity, "登录");
		await(() -> texts(activity).contains("开始游戏"));
		assertFalse(texts(activity).contains("登录"));
		// On this new server the 500 answer records no user, so the first successful sid maps to
		// 10001.
		assertTrue(GameActivity.uid.matches("1000\\d"));
	}

	@Test
	public void signInNetworkErrorShowsLoginAgain() throws Exception {
		GameServer server = serve(1, 1);
		// loginDropped closes the connection without an answer, so the sign-in meets a network
		// error rather than a server error.
		server.loginDropped = true;
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		await(() -> texts(activity).contains("登录"));
		server.loginDropped = false;
		// Nothing is clicked after the flag is cleared, so the start button must come from a
		// sign-in the activity repeats by itself.
		await(() -> texts(activity).contains("开始游戏"));
	}
}
