package com.igexin.push.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrivo.controll.MyHttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 代替个推 SDK 与推送服务器的连接，推送服务器由后台替身代替：唯一的后台线程每 500 ms 把 clientId
 * 以表单 POST 到 MyHttpConnection.server_url + "pushPoll"，答复里 pushList 的每条（taskid, messageid, payload）
 * 在主线程以 SDK 的广播交给应用的接收器（action 10001）。连不上时不作声，下一次再试。
 */
public class h {
	private static Thread thread;

	private volatile Context context;
	private volatile String clientId;
	private final Set<String> delivered = Collections.synchronizedSet(new HashSet<String>());

	/* 连上：换成这个应用与 clientid，并把 clientid 交给接收器（action 10002） */
	public void a(Context context, String clientId) {
		this.context = context;
		this.clientId = clientId;
		Bundle extras = new Bundle();
		extras.putInt("action", 10002);
		extras.putString("clientid", clientId);
		send(context, extras);
	}

	/* 回执：这条消息由本连接送达且还没回执过 */
	public boolean b(String taskid, String messageid) {
		return delivered.remove(taskid + "/" + messageid);
	}

	/* 启动轮询线程（只启动一次） */
	public void c() {
		synchronized (h.class) {
			if (thread != null)
				return;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						f();
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}, "igexin-push");
			thread.setDaemon(true);
			thread.start();
		}
	}

	/* 心跳：向推送服务器取一次排队的消息 */
	public void f() {
		Context ctx = context;
		String cid = clientId;
		if (ctx == null)
			return;
		String answer;
		try {
			answer = poll(cid);
		} catch (IOException e) {
			g.o = false;
			return;
		}
		g.o = true;
		JSONArray list = JSON.parseObject(answer).getJSONArray("pushList");
		if (list == null)
			return;
		for (int k = 0; k < list.size(); k++) {
			JSONObject item = list.getJSONObject(k);
			Bundle extras = new Bundle();
			extras.putInt("action", 10001);
			extras.putByteArray("payload", item.getString("payload").getBytes(StandardCharsets.UTF_8));
			extras.putString("taskid", item.getString("taskid"));
			extras.putString("messageid", item.getString("messageid"));
			delivered.add(item.getString("taskid") + "/" + item.getString("messageid"));
			send(ctx, extras);
		}
	}

	private static String poll(String cid) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(MyHttpConnection.server_url + "pushPoll").openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(("clientId=" + URLEncoder.encode(cid, "UTF-8")).getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			String answer = new String(in.readAllBytes(), "UTF-8");
			in.close();
			return answer;
		} finally {
			conn.disconnect();
		}
	}

	/* 在主线程把 SDK 的广播发给应用的接收器 */
	private static void send(final Context ctx, final Bundle extras) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("com.igexin.sdk.action." + ctx.getPackageName());
				intent.setPackage(ctx.getPackageName());
				intent.putExtras(extras);
				ctx.sendBroadcast(intent);
			}
		});
	}
}
