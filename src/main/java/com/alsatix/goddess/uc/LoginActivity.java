/*
 * Runs the game's launch and login screen: a splash layout shows for 2.5 seconds, then the main
 * layout is bound, the game SDK is initialised, and a version-control JSON is fetched on a worker
 * thread. From that JSON the activity picks a server, compares the APK version, and either
 * extracts the bundled resource archive on first run or downloads each changed zip one at a time
 * through loadNext. It then runs the SDK login, posts the session id to the game server, and
 * reveals the start button. Worker threads and async tasks report back through responseHandler,
 * whose arg2 value selects the UI step, so every view is touched on the main thread.
 */
package com.alsatix.goddess.uc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private ProgressBar dialog;
	private Button btnStart;
	private Button btnLogin;
	private Button btnChange;
	private TextView loadText;
	private TextView loadonText;
	private TextView serverText;
	private ProgressDialog pd;
	private ImageView imageServer;
	
	private LinearLayout lv;
	private GridView gv;
	
	/**
	 * Download base taken from the JSON "url" field; passed to both the resource download tasks
	 * and the APK download task.
	 */
	private String path;
	private String versionurl;
	private String resPath;
	/**
	 * Index of the next entry of zips to examine. loadNext increments it before starting a
	 * download, so by the time a download finishes it already points past that entry.
	 */
	private int count;
	/**
	 * Newest APK version code from the JSON, compared with the installed versionCode on message 4.
	 */
	private int verApk;
	private Handler responseHandler;
	private JSONArray servers;
	private JSONArray zips;
	private boolean hasres;
	/**
	 * Set once the user accepts the resource-update prompt, so later changed zips in the same run
	 * download without asking again.
	 */
	private boolean permission;
	
	/**
	 * Becomes true only on message 7, after the server returned a uid; it stops a later -600 login
	 * callback from showing the login button again.
	 */
	private boolean loged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Must return a JSON object with "version", "url", "zips" and "servers", or loadResource's
		// parse throws and only a toast is shown.
		versionurl = "http://source.example/resource/girl/uc/version_control.json";
		hasres = true;
		permission = false;
		loged = false;
		
		// Resources live in a hidden folder on external storage; the path is shared with
		// GameActivity through a static field, and update() looks for the APK in the same folder.
		File SDCardRoot = Environment.getExternalStorageDirectory();
		File picDirectory = new File(SDCardRoot, "/.girlResource");
		if (!picDirectory.exists()) {
			picDirectory.mkdirs();
		}
		resPath = picDirectory.getPath();
		GameActivity.resourcePath = resPath;
		
		// Created on the main thread, so handleMessage runs there. arg2 codes: 0 progress bytes in
		// arg1, 1 a zip finished (obj is its name, what its version), 2 total bytes, 3 show the
		// unzip dialog, 4 version data ready, 5 APK ready, 6 bundled archive done, 7 login
		// finished.
		responseHandler = new Handler() {
			
			// Created by a code 3 message; code 1 dismisses it without a null check, so each code
			// 1 expects a code 3 earlier.
			ProgressDialog unzipdialog;
			
			public void handleMessage(Message msg) {
				// Storing the finished zip's version under its name makes loadNext skip that zip
				// on later launches.
				if (msg.arg2 == 1) {
					unzipdialog.dismiss();
					SharedPreferences sf = getSharedPreferences("resversion", Activity.MODE_PRIVATE);
					SharedPreferences.Editor e = sf.edit();
					e.putInt(msg.obj.toString(), msg.what);
					e.commit();
					// count already points past the entry just finished, so with 3 zips the third
					// completion sees count 3 >= 3 and moves on to login.
					if (count >= zips.length()) {
						dialog.setVisibility(View.INVISIBLE);
						loadText.setVisibility(View.INVISIBLE);
						loadonText.setVisibility(View.INVISIBLE);
						ucSdkLogin();
						SharedPreferences serverInfo = getSharedPreferences("server_info", Activity.MODE_PRIVATE);
						String param = "当前服务器:  ";
						param += serverInfo.getString("name", "测试服务器");
						serverText.setText(param);
					} else {
						loadNext();
					}
				} else if (msg.arg2 == 0) {
					dialog.setProgress(msg.arg1);
					// Integer division into kilobytes: arg1 524288 with max 1048576 shows
					// "512/1024K".
					loadonText.setText(msg.arg1/1024+"/"+dialog.getMax()/1024+"K");
				} else if (msg.arg2 == 2) {
					dialog.setMax(msg.arg1);
				} else if (msg.arg2 == 3) {
					unzipdialog = ProgressDialog.show(LoginActivity.this, "", "正在解压,请耐心等待.", true);
					unzipdialog.setCancelable(false);
				} else if (msg.arg2 == 4) {
					try {
						// The grid rows follow the order of servers, so a grid position is also an
						// index into servers in the item click listener.
						List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
						for(int i = 0; i< servers.length(); i++){
							JSONObject jobj = servers.getJSONObject(i);
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("textItem", jobj.getString("name"));
							items.add(item);
						}
						SimpleAdapter adapter = new SimpleAdapter(LoginActivity.this, 
								items,
								R.layout.grid_item, 
								new String[] { "textItem" }, 
								new int[] { R.id.text_item });
						gv.setAdapter(adapter);
						btnChange.setVisibility(View.VISIBLE);
						imageServer.setVisibility(View.VISIBLE);
						
						PackageManager pm = getPackageManager();
						PackageInfo pinfo = pm.getPackageInfo("com.alsatix.goddess.uc", PackageManager.GET_CONFIGURATIONS);
						int versionCode = pinfo.versionCode;
						// An installed versionCode of 5 against verApk 6 opens the update prompt
						// and returns before any resource work starts.
						if(versionCode < verApk){
							doNewVersionUpdate();
							return;
						}
						
						SharedPreferences versionInfo = getSharedPreferences("version_info", Activity.MODE_PRIVATE);
						int version_tmp = versionInfo.getInt("version", 0);
						// A stored version of 0 (fresh install) or below the installed code means
						// a first run of this APK. Every zip is marked as current at its listed
						// version and the bundled resource.zip from assets is extracted instead,
						// so loadNext is not called on this path.
						if(versionCode > version_tmp){
							SharedPreferences.Editor editor = versionInfo.edit();
							editor.putInt("version", versionCode);
							editor.commit();
							
							SharedPreferences spinfo = getSharedPreferences("resversion", Activity.MODE_PRIVATE);
							SharedPreferences.Editor e = spinfo.edit();
							for(int i = 0; i < zips.length(); i++){
								JSONObject sobj = zips.getJSONObject(i);
								String sn = sobj.getString("name");
								int sv = sobj.getInt("version");
								e.putInt(sn, sv);
								e.commit();
							}
							//加载公共资源包
							Message tmpmsg = new Message();
							tmpmsg.arg2 = 3;
							responseHandler.sendMessage(tmpmsg);
							loadResourceTask loadtask = new loadResourceTask();
							loadtask.setHandler(responseHandler);
							loadtask.setManager(getAssets());
							loadtask.execute("resource.zip");
						}else{
							loadNext();
						}
					} catch (PackageManager.NameNotFoundException e) {
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				} else if (msg.arg2 == 5) {
		        	// Runs after the APK download reports completion, handing the file to the
		        	// installer.
		        	update();
		        } else if (msg.arg2 == 6) {
		        	// Ends the bundled-archive path: it skips loadNext and goes straight to login,
		        	// mirroring the end-of-list branch of code 1.
		        	if (unzipdialog != null) {unzipdialog.dismiss();}
		        	dialog.setVisibility(View.INVISIBLE);
					loadText.setVisibility(View.INVISIBLE);
					loadonText.setVisibility(View.INVISIBLE);
					ucSdkLogin();
					SharedPreferences serverInfo = getSharedPreferences("server_info", Activity.MODE_PRIVATE);
					String param = "当前服务器:  ";
					param += serverInfo.getString("name", "测试服务器");
					serverText.setText(param);
		        } else if (msg.arg2 == 7) {
		        	// Swapping the login button for the start button lets the user enter
		        	// GameActivity.
		        	loged = true;
		        	btnLogin.setVisibility(View.INVISIBLE);
					btnStart.setVisibility(View.VISIBLE);
		        }
			}
		};
		// Posting to a main-thread Handler keeps the splash layout visible for 2500 ms before
		// ucStart replaces it.
		Runnable runnable = new Runnable() {

			public void run() {
				ucStart();
			}

		};
		Handler handler = new Handler();
		handler.postDelayed(runnable, 2500);
	}

	/**
	 * Binds every view the handler later uses (progress bar, texts, grid, buttons) before
	 * ucSdkInit can lead to any handler message, then starts SDK initialisation.
	 */
	private void ucStart() {
		setContentView(R.layout.activity_main);
		btnStart = (Button)findViewById(R.id.startbtn);
		btnStart.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Leaving for the game finishes this activity, so back does not return to the
				// login screen.
				Intent intent = new Intent(LoginActivity.this, GameActivity.class);
				startActivity(intent);
				finish();
			}
		});
		btnLogin = (Button)findViewById(R.id.loginbtn);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ucSdkLogin();
			}
		});
		
		// lv holds the server grid; the change button shows it and picking a server hides it
		// again.
		lv = (LinearLayout) findViewById(R.id.linearView);
		imageServer = (ImageView) findViewById(R.id.btn_bg);
		btnChange = (Button) findViewById(R.id.changebtn);
		btnChange.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				lv.setVisibility(View.VISIBLE);
			}
		});
		
		gv = (GridView) findViewById(R.id.gridView);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
            	lv.setVisibility(View.INVISIBLE);
            	try {
					JSONObject first = servers.getJSONObject(position);
					SharedPreferences serverInfo = getSharedPreferences("server_info", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = serverInfo.edit();
					editor.putInt("id", first.getInt("id"));
					editor.putString("name", first.getString("name"));
					editor.putString("ip", first.getString("ip"));
					String address = "http://" + first.getString("ip") + "/girl_server_" + first.getInt("id");
					editor.putString("address", address);
					editor.putString("socket", first.getString("socket"));
					editor.commit();
					String param = "当前服务器:  ";
					param += first.getString("name");
					serverText.setText(param);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
          });
		
		dialog = (ProgressBar) findViewById(R.id.loadbar);
		// Stays hidden until loadNext starts a download.
		dialog.setVisibility(View.INVISIBLE);
		loadText = (TextView) findViewById(R.id.loadText);
		loadonText = (TextView) findViewById(R.id.loadonText);
		serverText = (TextView) findViewById(R.id.serverText);
		
		PackageInfo pinfo;
		try {
			// A missing package name ends the activity before the SDK is initialised.
			pinfo = getPackageManager().getPackageInfo("com.alsatix.goddess.uc", PackageManager.GET_CONFIGURATIONS);
			TextView versionText = (TextView) findViewById(R.id.versionText);
			String param = "当前版本:  ";
			param += pinfo.versionName;
			versionText.setText(param);
		} catch (PackageManager.NameNotFoundException e1) {
			finish();
		}
		ucSdkInit();
	}
	
	/**
	 * With no network, checkNetwork shows its own dialog and this adds a toast; nothing else
	 * starts. Otherwise a non-cancelable dialog stays up until the SDK callback fires.
	 */
	private void ucSdkInit() {
		// 检查网络，请确认网络畅通
		if(!checkNetwork()){
			Toast.makeText(LoginActivity.this, "网络异常,请重起游戏", Toast.LENGTH_LONG).show();
		}else{
	        final ProgressDialog adddialog = ProgressDialog.show(this, "", "正在初始化", true);
	        adddialog.setCancelable(false);
	        if(checkNetwork()){
				try {
					GameParamInfo gpi = new GameParamInfo();
					gpi.setCpId(UCSdkConfig.cpId);            // cpId必须设置，这个是cp在UC开放平台的ID
					gpi.setGameId(UCSdkConfig.gameId);           // gameID必须设置，这个是游戏在UC开放平台的ID
					gpi.setServerId(UCSdkConfig.serverId);        // 默认分区，如果有xml传入，用xml的
					gpi.setFeatureSwitch(new FeatureSwitch(true, true));
					UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
					UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_STANDARD);
					
					// Code 0 continues to loadResource; code -100 calls ucSdkInit again with no
					// retry limit. Any other code only dismisses the dialog, which leaves the flow
					// stopped.
					UCGameSDK.defaultSDK().initSDK(getApplicationContext(), UCLogLevel.DEBUG, UCSdkConfig.debugMode, gpi, new UCCallbackListener<String>() {
						@Override
						public void callback(int code, String msg) {
							adddialog.dismiss();
							switch (code) {
							case 0:
								loadResource();
								break;
							case -100:
								System.out.println("init failed");
								ucSdkInit();
								break;
							}
						}
						});
					} catch (UCCallbackListenerNullException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}

	/**
	 * Fetches and parses the version JSON off the main thread. The fields it writes are read on
	 * the main thread only after the code 4 message it sends.
	 */
	private void loadResource() {
		new Thread(){
			public void run(){
				HttpURLConnection conn = null;
				try {
					URL url = new URL(versionurl);
					conn = (HttpURLConnection)url.openConnection();
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(20000);
					int result = conn.getResponseCode(); 
					if (result == 200) {
						BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
						// available() only sets the starting capacity; the buffer grows as the
						// loop appends each byte until end of stream.
						ByteArrayBuffer baf = new ByteArrayBuffer(bis.available());
						int data;
						while ((data = bis.read()) != -1) {
							baf.append((byte) data);
						}
						conn.disconnect();
						String res = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
						JSONObject versions = new JSONObject(res);
						verApk = versions.getInt("version");
						path = versions.getString("url");
						zips = versions.getJSONArray("zips");
						servers = versions.getJSONArray("servers");
						//判断当前服务器是否存在,如果不存在取第一个
						SharedPreferences serverInfo = getSharedPreferences("server_info", Activity.MODE_PRIVATE);
						// -1 means no server was saved yet. A saved id that no longer appears in
						// the list is replaced by the first server. An empty list makes
						// getJSONObject(0) throw, which ends in the network toast.
						int id = serverInfo.getInt("id", -1);
						if (id != -1) {
							Boolean finded = false;
							for(int i = 0; i< servers.length(); i++){
								JSONObject jobj = servers.getJSONObject(i);
								if (id == jobj.getInt("id")) {
									finded = true;
								}
							}
							if (!finded) {
								SharedPreferences.Editor editor = serverInfo.edit();
								JSONObject first = servers.getJSONObject(0);
								editor.putInt("id", first.getInt("id"));
								editor.putString("name", first.getString("name"));
								editor.putString("ip", first.getString("ip"));
								String address = "http://" + first.getString("ip") + "/girl_server_" + first.getInt("id");
								editor.putString("address", address);
								editor.putString("socket", first.getString("socket"));
								editor.commit();
							}
						} else {
							SharedPreferences.Editor editor = serverInfo.edit();
							JSONObject first = servers.getJSONObject(0);
							editor.putInt("id", first.getInt("id"));
							editor.putString("name", first.getString("name"));
							editor.putString("ip", first.getString("ip"));
							String address = "http://" + first.getString("ip") + "/girl_server_" + first.getInt("id");
							editor.putString("address", address);
							editor.putString("socket", first.getString("socket"));
							editor.commit();
						}
						
						// Resetting count before code 4 makes a later loadNext start from the
						// first zip.
						count = 0;
						Message msg = new Message();
						msg.arg2 = 4;
	                	responseHandler.sendMessage(msg);
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(LoginActivity.this, "网络异常,请重起游戏", Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(LoginActivity.this, "网络异常,请重起游戏", Toast.LENGTH_LONG).show();
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();	
	}
	
	/**
	 * Accepting shows a spinner and starts loadAPKTask on path with "gamer.zip"; declining
	 * finishes the activity, so an outdated APK cannot reach login.
	 */
	private void doNewVersionUpdate(){
		try{
			new AlertDialog.Builder(LoginActivity.this)    
	          .setTitle("游戏新版本")
	          .setIcon(android.R.drawable.ic_dialog_info)
	          .setMessage("为了更好的体验,请立即更新.")
	          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) {
	                  pd = new ProgressDialog(LoginActivity.this);
                	  pd.setTitle("正在下载<女神降临>新版本");
                	  pd.setMessage("请耐心等待。。。");
                	  pd.setCancelable(false);
                	  pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                	  pd.show();
                	  loadAPKTask loadtask = new loadAPKTask();
                	  loadtask.setHandler(responseHandler);
                	  loadtask.execute(path, "gamer.zip");
	              }
	          })
	          .setNegativeButton("取消",
	            new DialogInterface.OnClickListener() {
	                
	              public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
	                finish();
	              }
	            })
	            .create().show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens resPath/game.apk with the APK MIME type so the system installer handles it, then
	 * closes this screen.
	 */
	public void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(resPath, "game.apk")),
                "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }
	
	/**
	 * Starts the SDK login UI. On code 0 a worker thread posts the SDK session id as "sid", stores
	 * the response body as GameActivity.uid and sends code 7. On a non-200 answer or an exception
	 * it calls ucSdkInit again, and a successful init runs loadResource and the whole resource
	 * check once more.
	 */
	private void ucSdkLogin(){
		try {
			UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {
	
				@Override
				public void callback(int code, String msg) {
					switch (code) {
					case 0:
						new Thread() {
							public void run() {
								try {
									String uriAPI = "http://203.0.113.10/girl_server_0/php/game/platform/getGirlUserInfo.php";
									HttpPost httpRequest = new HttpPost(uriAPI);

									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair(
											"sid", UCGameSDK.defaultSDK().getSid()));

									httpRequest.setEntity(new UrlEncodedFormEntity(params,
											"UTF-8"));

									HttpResponse httpResponse = new DefaultHttpClient()
											.execute(httpRequest);
									if (httpResponse.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
										String strResult = EntityUtils.toString(httpResponse.getEntity());
										GameActivity.uid = strResult;
										Message msg = new Message();
						            	msg.arg2 = 7;
						            	responseHandler.sendMessage(msg);
									} else
									{
										runOnUiThread(new Runnable() {
											public void run() {
												ucSdkInit();
												btnLogin.setVisibility(View.VISIBLE);
											}
										});
									}
								} catch (Exception e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										public void run() {
											ucSdkInit();
											btnLogin.setVisibility(View.VISIBLE);
										}
									});
								}
							}
						}.start();
						break;
					}
					// Runs after the switch for every code. -10 re-initialises the SDK and shows
					// the login button. -600 shows the button only while no uid has been received.
					if (code == -10) {
						ucSdkInit();
						btnLogin.setVisibility(View.VISIBLE);
					} else if (code == -600) {
						if (!loged) {
							btnLogin.setVisibility(View.VISIBLE);
						}
					}
				}
	
			};
			UCGameSDK.defaultSDK().login(this, loginCallbackListener);
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks zips[count] and advances count first. Any difference between the stored and listed
	 * version, not only a newer one, triggers a download. The first change asks permission;
	 * accepting steps count back by one so the same entry is retried. Unchanged entries recurse to
	 * the next one, and past the last one login starts. With 3 zips where only the third differs,
	 * count goes 1, 2, 3, the third downloads, and code 1 then sees 3 >= 3.
	 */
	protected void loadNext(){
		try {
			JSONObject obj = zips.getJSONObject(count);
			count++;
			String fileName = obj.getString("name");
			String content = obj.getString("content");
			loadText.setText(content);
			
			SharedPreferences sf = getSharedPreferences("resversion", Activity.MODE_PRIVATE);
			int version = sf.getInt(fileName, 0);
			int newversion = obj.getInt("version");
			if(newversion!=version){
				if(permission){
					dialog.setVisibility(View.VISIBLE);
				
					loadTask loadtask = new loadTask();
			  		loadtask.setHandler(responseHandler);
			  		// The listed version goes to the task; the code 1 handler stores msg.what as
			  		// the finished zip's version.
			  		loadtask.setNumber(newversion);
			  		loadtask.execute(path, fileName);
				}else{
					new AlertDialog.Builder(LoginActivity.this)    
	           		.setTitle("游戏准备更新系统资源")
	           		.setIcon(android.R.drawable.ic_dialog_info)
	           		.setMessage("更新内容可能较多，建议您使用稳定的网络环境，如WIFI或3G网络")
	           		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   	permission = true;
	            	   	count = count - 1;
	            	   	loadNext();
	               }
	           		})
	           		.setNegativeButton("取消",
	             	new DialogInterface.OnClickListener() {
	            	 	public void onClick(DialogInterface dialog, int which) {
	            	 		dialog.cancel();
	                		finish();
	               		}
	             	}
	           		).create().show();
				}
			}else{
				if(count >= zips.length()){
					dialog.setVisibility(View.INVISIBLE);
					loadText.setVisibility(View.INVISIBLE);
					loadonText.setVisibility(View.INVISIBLE);
					ucSdkLogin();
					SharedPreferences serverInfo = getSharedPreferences("server_info", Activity.MODE_PRIVATE);
					String param = "当前服务器:  ";
					param += serverInfo.getString("name", "测试服务器");
					serverText.setText(param);
				}else{
					loadNext();
				}
			}
				
		} catch (Exception e) {
			// An empty zips array or a malformed entry ends here, and the flow stops with no
			// login.
			e.printStackTrace();
		} 
	}
	
	/**
	 * Returns false and shows a dialog when no network is available. Its settings button opens
	 * system settings, and its exit button ends the whole process with System.exit.
	 */
	public boolean checkNetwork(){
		if(!APNUtil.isNetworkAvailable(this))
		{
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
		    ab.setMessage("网络未连接,请设置网络");
		    ab.setPositiveButton("设置", new DialogInterface.OnClickListener()
		    {
		    	public void onClick(DialogInterface dialog, int which)
		    	{
		    		Intent intent = new Intent("android.settings.SETTINGS");
		    		LoginActivity.this.startActivityForResult(intent, 0);
		    	}
		    });
		    ab.setNegativeButton("退出",
		    		new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	System.exit(0);
		                }
		              });
		    ab.show();
		    return false;
		}else{
			return true;
		}
	}
}
