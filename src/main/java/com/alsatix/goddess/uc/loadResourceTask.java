/*
 * Background task that unpacks a zip from the app's assets, named by its first parameter, into
 * GameActivity.resourcePath and then signals the handler.
 */
package com.alsatix.goddess.uc;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;

// 解压游戏自带的公共资源包到资源目录, 完成后 arg2=6
public class loadResourceTask extends AsyncTask<String, Void, Void> {
	private Handler handler;
	/**
	 * Set this together with the handler before execute, because doInBackground reads both.
	 */
	private AssetManager manager;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setManager(AssetManager manager) {
		this.manager = manager;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			loadTask.unzip(manager.open(params[0]), GameActivity.resourcePath);
			loadTask.send(handler, 6);
		} catch (IOException e) {
			// If opening or unpacking fails, the signal is skipped.
			e.printStackTrace();
		}
		return null;
	}
}
