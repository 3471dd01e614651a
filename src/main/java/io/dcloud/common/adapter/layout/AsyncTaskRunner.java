/*
 * Runs a callback's work on a background thread through AsyncTask. onStart runs before the work,
 * and onResult receives the returned value afterwards.
 */
package io.dcloud.common.adapter.layout;

import android.os.AsyncTask;

public class AsyncTaskRunner {
	public static interface TaskCallback {
		public Object work();

		public void onStart();

		public void onResult(Object result);
	}

	public static void executeTask(TaskCallback callback, String[] params) {
		// A new worker is built per call because an AsyncTask instance can run only once.
		new TaskWorker(callback).execute(params);
	}

	static class TaskWorker extends AsyncTask<String[], Integer, Object> {
		TaskCallback callback = null;

		TaskWorker(TaskCallback thread) {
			callback = thread;
		}

		/**
		 * The params are ignored and the callback takes no arguments.
		 */
		protected Object doWork(String[]... params) {
			return callback.work();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Skipped when the task is cancelled, because AsyncTask then calls onCancelled
			// instead.
			callback.onResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			callback.onStart();
		}

		@Override
		protected Object doInBackground(String[]... params) {
			return doWork(params);
		}

	}
}
