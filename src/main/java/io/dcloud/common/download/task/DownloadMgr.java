package io.dcloud.common.download.task;

import io.dcloud.common.adapter.layout.Logger;

/**
 * 下载管理器
 * 
 */
public class DownloadMgr
{
	private TaskQueue taskQueue = new TaskQueue();

	private static DownloadMgr instance;

	/**
	 * Creating the manager starts the queue's worker thread, so the first getInstance call begins
	 * polling for tasks.
	 */
	private DownloadMgr(){
		taskQueue.start();
	}

	/**
	 * 
	* @return DownloadMgr
	 */
	public static synchronized DownloadMgr getInstance()
	{
		// The check and assignment are synchronized, so only one manager and worker thread is built.
		if (instance == null)
		{
			instance = new DownloadMgr();
		}
		return instance;
	}

	/**
	 * 停止下载同时关闭下载队列
	 */
	public void dispose()
	{
		Logger.log("DownloadMgr: dispose");
		taskQueue.dispose();
		instance = null;
	}

}
