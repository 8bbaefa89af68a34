/*
 * Pings a list of server entries and reports the one with the lowest combined delay to the
 * caller's Handler. ping() zeroes per-nettype counters, then starts five rounds of background
 * reachability checks for every entry with a remote address. Each PingTask adds its elapsed time
 * or a failure to the shared maps while holding synObject. Three seconds after the last launch,
 * the runnable scores each entry and sends the winner as a PingResult. The constructor must run on
 * a thread with a Looper, because the timer Handler binds to that thread.
 */
package com.quadatec.supervod.activity.login;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.quadatec.supervod.bean.IP;
import com.quadatec.supervod.bean.PingResult;
import com.quadatec.supervod.util.Verify;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Ping {
	/**
	 * Counters are keyed by nettype, not by address, so entries that share a nettype add into the
	 * same totals.
	 */
	private Map<String, Integer> pingFailCount = null;
	private Map<String, Integer> pingSucessCount = null;
	private Map<String, Integer> pingSucessTime = null;
	private List<IP> list = null;
	private PingResult okIP = null;
	private Handler timer = null;
	private Handler handler = null;
	private int pingCount = 5;
	private int pingTimeout = 2000;
	/**
	 * The 3000 ms scoring delay starts after the last check is launched, so even that check gets
	 * 1000 ms beyond its 2000 ms timeout.
	 */
	private int timeout = 3 * 1000;

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Drops any other pending post of this runnable, so a second ping() call does not make
			// it score twice.
			timer.removeCallbacks(runnable);
			int maxTime = Integer.MAX_VALUE;
			for (int i = 0; i < list.size(); i++) {
				IP ip = list.get(i);
				if (!Verify.isEmpty(ip.rcip)) {
					// each failed ping counts as a full ping timeout
					int totalTime;
					synchronized (synObject) {
						totalTime = pingSucessTime.get(ip.nettype)
								+ pingFailCount.get(ip.nettype) * pingTimeout;
					}
					// The strict test keeps the earlier entry on a tie. For example, 3 successes
					// totalling 120 ms plus 2 failures score 120 + 2 * 2000 = 4120, and the
					// smallest score wins.
					if (maxTime > totalTime) {
						maxTime = totalTime;
						// Fields are copied into the one okIP instance, so the same object is sent
						// in every message.
						okIP.boip = ip.boip;
						okIP.boport = ip.boport;
						okIP.nettype = ip.nettype;
						okIP.rcip = ip.rcip;
						okIP.rcport = ip.rcport;
					}
				}
			}
			// a list with no remote address gives no server to use
			okIP.isPingSuccess = okIP.rcip != null;
			Message msg = new Message();
			msg.obj = okIP;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Params are the address, the timeout in ms as a string, and the nettype key that picks which
	 * counters to update.
	 */
	private class PingTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			long time;
			String pingNetType = params[2];
			try {
				time = System.currentTimeMillis();
				// getByName resolves the name before the check, so lookup time is counted in the
				// elapsed milliseconds.
				if (InetAddress.getByName(params[0]).isReachable(
						Integer.valueOf(params[1]))) {
					time = System.currentTimeMillis() - time;
					synchronized (synObject) {
						int successCount = pingSucessCount.get(pingNetType);
						int successTime = pingSucessTime.get(pingNetType);
						successCount++;
						successTime += time;
						pingSucessCount.put(pingNetType, successCount);
						pingSucessTime.put(pingNetType, successTime);
					}

				} else {
					synchronized (synObject) {
						int failCount = pingFailCount.get(pingNetType);
						failCount++;
						pingFailCount.put(pingNetType, failCount);
					}
				}
			} catch (Exception e) {
				// An unknown host or an I/O error counts as a failure, exactly like a timeout.
				synchronized (synObject) {
					int failCount = pingFailCount.get(pingNetType);
					failCount++;
					pingFailCount.put(pingNetType, failCount);
				}
				e.printStackTrace();
			}
			return null;
		}
	}

	private Object synObject = new Object();

	public Ping(List<IP> totalList, Handler handler) {
		timer = new Handler();
		this.handler = handler;
		okIP = new PingResult();
		list = totalList;
		pingFailCount = new HashMap<String, Integer>();
		pingSucessCount = new HashMap<String, Integer>();
		pingSucessTime = new HashMap<String, Integer>();
	}

	public void ping() {
		// An empty or null list returns without posting the timer, so no message is ever sent.
		if (list == null || list.size() <= 0) {
			return;
		}
		int len = list.size();
		for (int k = 0; k < len; k++) {
			IP ip = list.get(k);
			if (!Verify.isEmpty(ip.rcip)) {
				// Counters are reset on every call, so a repeated ping starts from zero.
				pingFailCount.put(ip.nettype, 0);
				pingSucessCount.put(ip.nettype, 0);
				pingSucessTime.put(ip.nettype, 0);
			}
		}
		// all pings run at once, so each has answered or timed out when the timer reads them
		Executor executor = Executors.newCachedThreadPool();
		for (int i = 0; i < pingCount; i++) {
			// The 50 ms pause runs on the calling thread, so ping() blocks its caller for about
			// 250 ms in total.
			SystemClock.sleep(50);
			for (int j = 0; j < len; j++) {
				IP ip = list.get(j);
				if (!Verify.isEmpty(ip.rcip)) {
					// Since Honeycomb, execute() runs tasks one at a time; the cached pool lets
					// every check run in parallel.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new PingTask().executeOnExecutor(executor, ip.rcip,
								String.valueOf(pingTimeout), ip.nettype);
					} else {
						new PingTask().execute(ip.rcip, String.valueOf(pingTimeout),
								ip.nettype);
					}
				}
			}

		}
		// Scoring runs once, at this delay, whatever state the tasks are in.
		timer.postDelayed(runnable, timeout);
	}

}
