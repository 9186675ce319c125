/*
 * Background task that downloads the URL formed from its two parameters into game.apk under
 * GameActivity.resourcePath, with no progress reports, and then signals the handler.
 */
package com.alsatix.goddess.uc;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

// 下载新版本安装包到资源目录的 game.apk, 完成后 arg2=5 打开安装界面
public class loadAPKTask extends AsyncTask<String, Void, Void> {
	private Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			loadTask.download(params[0] + params[1], new File(GameActivity.resourcePath, "game.apk"), null);
			loadTask.send(handler, 5);
		} catch (IOException e) {
			// On failure only the trace is printed, and the handler receives nothing.
			e.printStackTrace();
		}
		return null;
	}
}
