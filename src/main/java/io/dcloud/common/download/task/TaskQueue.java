/*
 * Runs tasks at most five at a time, using one background thread that moves tasks from
 * pendingTasks to runningTasks. start must be called to launch that thread. While the pending list
 * is empty the thread sleeps 100 ms between checks; otherwise, whenever fewer than five tasks run,
 * it takes the head of the list, links the task back to this queue and calls execute. dispose
 * stops the loop by clearing worker and releases every task, while removeTask takes one task out
 * of either list and cancels it.
 */
package io.dcloud.common.download.task;

import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;

public class TaskQueue
{

	protected volatile Thread worker;
	protected LinkedList<Task> runningTasks;

	protected LinkedList<Task> pendingTasks;

	/**
	 * Compares by priority difference, so a task with priority 3 against one with priority 1 gives
	 * 2 and sorts after it.
	 */
	class PriorityComparator implements Comparator
	{

		public  int compareTasks(Task task1, Task task2)
		{
			return task1.priority - task2.priority;
		}

		@Override
		public int compare(Object o1, Object o2)
		{
			return compareTasks((Task) o1, (Task) o2);
		}
	}

	private PriorityComparator comparator = new PriorityComparator();

	public TaskQueue()
	{
		pendingTasks = new LinkedList<Task>();
		runningTasks = new LinkedList<Task>();
	}
	
	private final int maxRunning = 5;

	public void start()
	{
		worker = new Thread()
		{
			public void run()
			{
				while (true)
				{
					try
					{
						// dispose sets this volatile field to null, which ends the loop on its
						// next pass.
						if (worker == null)
						{
							break;
						}
						if (pendingTasks.isEmpty())
						{
							Thread.sleep(100);
							continue;
						}
						
						synchronized(TaskQueue.this)
						{
							if (runningTasks.size() < maxRunning)
							{
								synchronized (pendingTasks)
								{
									// The queue itself is locked before pendingTasks; any other code
									// that takes both should follow the same order.
									final Task task = pendingTasks.get(0);
									runningTasks.add(task);
									pendingTasks.remove(task);
									startTask(task);
								}
							} 
						}
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			}
		};
		worker.start();
	}

	protected void startTask(Task task)
	{
		task.queue = this;
		task.execute();
	}

	public synchronized void dispose()
	{
		worker = null;
		try
		{

			if (runningTasks != null && runningTasks.size() > 0)
			{
				for (Task t : runningTasks)
				{
					t.release();
				}

				runningTasks.clear();
				runningTasks = null;
			}

			if (pendingTasks != null && pendingTasks.size() > 0)
			{
				for (Task t : pendingTasks)
				{
					t.release();
				}

				pendingTasks.clear();
				pendingTasks = null;
			}
		}
		catch (ConcurrentModificationException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 从队列中移除指定的任务并取消它。
	 * 
	* @param task
	 */
	public synchronized void removeTask(Task task)
	{
		try
		{
			if (pendingTasks.contains(task))
			{
				pendingTasks.remove(task);
			}

			if (runningTasks.contains(task))
			{
				runningTasks.remove(task);
			}
			task.cancel();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
