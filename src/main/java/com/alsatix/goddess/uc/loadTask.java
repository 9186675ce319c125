/*
 * Background task that fetches a resource zip from a base URL plus a file name, saves it under
 * GameActivity.resourcePath, unpacks it there and deletes it. It reports each stage to one Handler
 * as messages told apart by arg2. The static helpers are shared with loadAPKTask and
 * loadResourceTask. The handler must be set before execute.
 */
package com.alsatix.goddess.uc;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载资源包 url+fileName 并解压到资源目录。通过 handler 报告: arg2=2 总大小, arg2=0 已下载大小,
 * arg2=3 开始解压, arg2=1 完成 (obj 为包名, what 为 setNumber 给出的版本号)。
 */
public class loadTask extends AsyncTask<String, Void, Void> {
	private Handler handler;
	private int number;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			File file = new File(GameActivity.resourcePath, params[1]);
			download(params[0] + params[1], file, handler);
			// This is sent after the whole file is on disk and before unpacking starts.
			send(handler, 3);
			unzip(new FileInputStream(file), GameActivity.resourcePath);
			// The zip is removed only after its contents are written, so a failure keeps it.
			file.delete();
			Message msg = new Message();
			msg.arg2 = 1;
			msg.obj = params[1];
			msg.what = number;
			handler.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 下载到 file; progress 不为空时报告总大小 (arg2=2) 和进度 (arg2=0)
	static void download(String url, File file, Handler progress) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The timeout bounds connecting only, so reads may wait without limit.
		conn.setConnectTimeout(20000);
		if (progress != null) {
			// In obtainMessage(what, arg1, arg2), arg1 is the Content-Length header, which is -1
			// when the server sends none.
			progress.sendMessage(progress.obtainMessage(0, conn.getContentLength(), 2));
		}
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int total = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			total += n;
			if (progress != null) {
				// arg1 is the running total, so reads of 8192 and then 3000 bytes report 8192 and
				// then 11192.
				progress.sendMessage(progress.obtainMessage(0, total, 0));
			}
		}
		out.close();
		in.close();
		conn.disconnect();
	}

	static void unzip(InputStream in, String dir) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		byte[] buffer = new byte[8192];
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			File out = new File(dir, entry.getName());
			if (entry.isDirectory()) {
				out.mkdirs();
				continue;
			}
			// Parents are created here too, because a file entry may come without a directory
			// entry before it.
			out.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(out);
			int n;
			// read returns -1 at the end of the current entry, not at the end of the archive.
			while ((n = zip.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
			os.close();
		}
		zip.close();
	}

	static void send(Handler handler, int arg2) {
		Message msg = new Message();
		msg.arg2 = arg2;
		handler.sendMessage(msg);
	}
}
