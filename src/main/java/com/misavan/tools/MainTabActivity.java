/*
 * Hosts MainActivity and MoreActivity as two tabs under a custom two-button bottom bar whose
 * images follow the selected tab. A "com.misavan.tomain" broadcast, which MainActivity sends from
 * onCreate, switches back to the first tab. At start it initialises the Bugly crash-reporting SDK.
 * It also sends one GET request on a background thread, and when that request does not return HTTP
 * 200 it shows a non-cancelable network dialog whose confirm action closes the activity.
 */
package com.misavan.tools;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;

import com.tencent.bugly.Bugly;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MainTabActivity extends TabActivity implements View.OnClickListener {
	public static final String TAB_1 = "1";
	public static final String TAB_2 = "2";
	private TabHost tabHost;
	private ImageView main_navbar_1;
	private ImageView main_navbar_2;
	/**
	 * Any "com.misavan.tomain" broadcast selects tab 1. The receiver is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setTab(TAB_1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Tab tags "1" and "2" map to MainActivity and MoreActivity, and setTab selects a tab by
		// these tags.
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_1).setIndicator(TAB_1).setContent(new Intent(this, MainActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_2).setIndicator(TAB_2).setContent(new Intent(this, MoreActivity.class)));
		main_navbar_1 = findViewById(R.id.main_navbar_1);
		main_navbar_2 = findViewById(R.id.main_navbar_2);
		findViewById(R.id.layout_navbar_1).setOnClickListener(this);
		findViewById(R.id.layout_navbar_2).setOnClickListener(this);
		// 获取Context
		Context context = getApplicationContext();
		// 初始化bugly
		Bugly.init(context, "YOUR_BUGLY_APP_ID", true);
		IntentFilter filter = new IntentFilter("com.misavan.tomain");
		registerReceiver(receiver, filter);

		setTab(TAB_1);

		// The connectivity check runs off the UI thread, and getURLResponse moves the dialog back
		// onto the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getURLResponse("http://www.baidu.com");
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 设置主页的下标样式 main_navbar_1
	 */
	public void setTab(String tag) {
		tabHost.setCurrentTabByTag(tag);
		// A non-empty WorkApp.currentBottomIcon overrides the cached icon string.
		String bottomUrl = WorkApp.getCacheProjectIcon();
		if (WorkApp.currentBottomIcon != null && WorkApp.currentBottomIcon.length() > 0) {
			bottomUrl = WorkApp.currentBottomIcon;
		}
		// The string is a comma-separated list of resource ids. Example: "12,34" gives tab 1 the
		// image 12 when it is selected and 34 when tab 2 is selected, while the second button
		// switches between fixed grey and light images.
		String[] icons = bottomUrl.split(",");
		if (tag.equals(TAB_1)) {
			main_navbar_1.setBackgroundResource(Integer.parseInt(icons[0]));
			main_navbar_2.setBackgroundResource(R.mipmap.icon_more_grey);
		} else if (tag.equals(TAB_2)) {
			main_navbar_1.setBackgroundResource(Integer.parseInt(icons[1]));
			main_navbar_2.setBackgroundResource(R.mipmap.icon_more_light);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_navbar_1:
			setTab(TAB_1);
			break;
		case R.id.layout_navbar_2:
			setTab(TAB_2);
			break;
		}
	}

	/**
	 * Returns the response body with one newline after each line, or an empty string when the
	 * request fails.
	 */
	private String getURLResponse(String url) {
		String response = "";
		int resuponseCode = 0;
		InputStream in = null;
		HttpURLConnection connection = null;
		try {
			URL urls = new URL(url);
			connection = (HttpURLConnection) urls.openConnection();
			connection.setDoInput(true);

			connection.setDoOutput(false);
			connection.setUseCaches(false);

			connection.setRequestMethod("GET");

			in = connection.getInputStream();
			// The code is read after getInputStream. If that call throws, the code stays 0, which
			// still counts as not OK below.
			resuponseCode = connection.getResponseCode();

			// 下面对获取到的输入流进行读取
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while ((line = reader.readLine()) != null) {
				response += line + "\n";
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		System.out.println("resuponseCode==" + resuponseCode);
		// Any code other than 200, including 0 after an exception, shows the network dialog on the
		// UI thread.
		if (resuponseCode != HttpURLConnection.HTTP_OK) {
			MainTabActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog();
				}
			});
		}
		return response;
	}

	private void showDialog() {
		// The dialog's done callback closes this activity, and cancel does nothing.
		MyDialog d = new MyDialog(this, "网络不可用，请先检查网络", false, new UICallBack() {
			@Override
			public void done() {
				finish();
			}

			@Override
			public void cancel() {
			}

		});
		// The dialog is made non-cancelable, so it stays until its buttons are used.
		d.setCancelable(false);
		d.show();
	}
}
