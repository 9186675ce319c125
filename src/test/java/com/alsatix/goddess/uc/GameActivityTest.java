/*
 * Robolectric tests of GameActivity, reached the way a player reaches it. GameServer serves
 * stubs/data, LoginActivity is signed in and its start button clicked, and the intent it starts
 * builds the game. The tests check the window and views, how buyGold's payment answers become
 * toasts, and that closeGame leaves the SDK uninitialised.
 */
package com.alsatix.goddess.uc;

import static com.alsatix.goddess.uc.Start.act;
import static com.alsatix.goddess.uc.Start.await;
import static com.alsatix.goddess.uc.Start.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.uc.gamesdk.UCGameSDK;
import gameserver.GameServer;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/** Signs in through LoginActivity and opens the game with its start button. */
	private static GameActivity startGame() throws Exception {
		GameServer.start(new File("stubs/data"));
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		await(() -> texts(login).contains("开始游戏"));
		act(login, "开始游戏");
		assertTrue(login.isFinishing());
		// The login activity only asks for the game to start, so the intent is taken from its
		// shadow and launched here by hand.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		// UC is the float button's text, and texts lists only visible views, so this waits until
		// the button was created and shown.
		await(() -> texts(game).contains("UC"));
		return game;
	}

	@Test
	public void startButtonOpensGameWithItsViewAndFloatButton() throws Exception {
		GameActivity game = startGame();
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		// The engine view is the content's first child, and the float button is added after it.
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void buyGoldShowsOnlyTheUnpaidAndUninitialisedAnswers() throws Exception {
		GameActivity game = startGame();
		game.buyGold("4|1100");
		await(() -> "用户退出充值界面".equals(ShadowToast.getTextOfLatestToast()));
		int toasts = ShadowToast.shownToastCount();
		// payResult is static, so the finally block restores the default -500.
		UCGameSDK.payResult = 0;
		try {
			game.buyGold("8|25000");
			// The pay answer is posted to the main looper, so one step delivers it before the
			// toast count is compared.
			Start.step();
			assertEquals(toasts, ShadowToast.shownToastCount());
		} finally {
			UCGameSDK.payResult = -500;
		}
	}

	@Test
	public void closeGameRemovesFloatButtonAndExitsSdk() throws Exception {
		GameActivity game = startGame();
		game.closeGame();
		assertFalse(texts(game).contains("UC"));
		// Once the SDK is no longer initialised, pay answers -10, which shows as this toast.
		game.buyGold("0|50");
		await(() -> "没有初始化".equals(ShadowToast.getTextOfLatestToast()));
	}
}
