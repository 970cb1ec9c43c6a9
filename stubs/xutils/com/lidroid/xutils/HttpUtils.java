/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no reachable registry serves: real HTTP over
 * HttpURLConnection on a thread pool, with every callback posted to the main thread. Only the
 * members this app calls are here.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs each send or download as a task on a pool built on first use, then posts the callbacks to
 * the main thread through one Handler; both methods return void, so unlike xUtils 2, whose send
 * and download return an HttpHandler, a request once started cannot be cancelled.
 */
public class HttpUtils {

	private final Handler main = new Handler(Looper.getMainLooper());
	private int poolSize = 3;
	private int timeout = 15000;
	private ExecutorService pool;

	/**
	 * The size is read only when the first request creates this instance's pool, so a later call
	 * changes nothing; xUtils 2 instead resizes a static executor that all instances share.
	 */
	public HttpUtils configRequestThreadPoolSize(int size) {
		poolSize = size;
		return this;
	}

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/** Sends the request; onSuccess gets the body as a String. */
	@SuppressWarnings("unchecked")
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		run(callBack, new Task() {
			@Override
			public void run() throws IOException, HttpException {
				HttpURLConnection conn = open(params == null ? url : params.appendTo(url), 0);
				conn.setRequestMethod(method.name());
				check(conn);
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(conn, body, 0, callBack);
				final String result = body.toString("UTF-8");
				post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(new ResponseInfo<T>((T) result));
					}
				});
			}
		});
	}

	/**
	 * Saves url to target. With autoResume and a partial target it asks for the rest and appends
	 * only when the server answers 206. autoRename (naming the file after the server's) is not
	 * supported: the app always passes false.
	 */
	public void download(final String url, final String target, final boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		run(callBack, new Task() {
			@Override
			public void run() throws IOException, HttpException {
				final File file = new File(target);
				File dir = file.getParentFile();
				if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
					throw new IOException("cannot create " + dir);
				}
				long have = autoResume && file.isFile() ? file.length() : 0;
				HttpURLConnection conn = open(url, have);
				check(conn);
				boolean append = have > 0
						&& conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
				OutputStream out = new FileOutputStream(file, append);
				try {
					copy(conn, out, append ? have : 0, callBack);
				} finally {
					out.close();
				}
				post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(new ResponseInfo<File>(file));
					}
				});
			}
		});
	}

	private interface Task {
		void run() throws IOException, HttpException;
	}

	private void run(final RequestCallBack<?> callBack, final Task task) {
		synchronized (this) {
			if (pool == null) {
				ThreadPoolExecutor executor = new ThreadPoolExecutor(poolSize, poolSize, 10,
						TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
				executor.allowCoreThreadTimeOut(true);
				pool = executor;
			}
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				HttpException error;
				try {
					task.run();
					return;
				} catch (HttpException e) {
					error = e;
				} catch (IOException e) {
					error = new HttpException(String.valueOf(e), e);
				}
				final HttpException failure = error;
				post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(failure, failure.getMessage());
					}
				});
			}
		});
	}

	private HttpURLConnection open(String url, long from) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		if (from > 0) {
			conn.setRequestProperty("Range", "bytes=" + from + "-");
		}
		return conn;
	}

	private static void check(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code >= 300) {
			String msg = code + " " + conn.getResponseMessage();
			conn.disconnect();
			throw new HttpException(msg, null);
		}
	}

	/** Copies the body to out, reporting progress from the offset already held. */
	private void copy(HttpURLConnection conn, OutputStream out, final long offset,
			final RequestCallBack<?> callBack) throws IOException {
		try {
			long length = conn.getContentLengthLong();
			final long total = length < 0 ? -1 : offset + length;
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[4096];
				long current = offset;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					final long done = current;
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(total, done, false);
						}
					});
				}
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void post(Runnable runnable) {
		main.post(runnable);
	}
}
