/*
 * Keeps one shared map of named tasks and drives them from a single java.util.Timer that fires at
 * once and then every mPeriod milliseconds, 60 seconds by default. Adding a task starts the timer
 * if it is not running. On each tick the dispatcher runs a task only when its notified count
 * equals its interval, so intervals are counted in ticks, not milliseconds. Adds, removes and the
 * dispatch pass all lock the same map, so it never changes in the middle of a pass.
 */
package com.tencent.ysdk.shell.framework.timertask;

import com.tencent.ysdk.libware.file.Logger;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

//定时任务管理器
public class TaskManager {

	private static final String LOG_TAG = "YSDK_TASK";
	private static final int PERIOD = 60 * 1000;

	protected Timer timer= null;
	protected boolean started= false;
	protected long mPeriod = PERIOD;

	//任务队列
	protected ConcurrentHashMap<String, BaseTask> mTaskList;


	private static volatile TaskManager instance= null;

	private TaskManager(){
		mTaskList = new ConcurrentHashMap<String, BaseTask>();
	}

	public static TaskManager getInstance() {
		if (instance == null) {
			synchronized (TaskManager.class) {
				if (instance == null) {
					instance = new TaskManager();
				}
			}
		}
		return instance;
	}

	public void startTimer() {
		if (started)
			return;
		// A new Timer is built on every start because a cancelled Timer cannot schedule again;
		// stopTimer nulls it and clears started so that a later start works.
		timer= new Timer();
		timer.schedule(new TaskDispatcher(), 0, mPeriod);
		started= true;
	}

	public void stopTimer() {
		if (timer != null && started) {
			timer.cancel();
			timer= null;
			started= false;
		}
	}

	//添加任务队列
	public int addTask(BaseTask task) {
		Logger.d(LOG_TAG, "add task:" + task.getTaskName());

		int ret= 0;
		// A duplicate name returns -1 and keeps the task already stored, but the timer is still
		// started below.
		if (mTaskList.containsKey(task.getTaskName())) {
			ret= -1;
		} else {
			synchronized (mTaskList) {
				mTaskList.put(task.getTaskName(), task);
				task.resetNotifiedTimes();
			}
		}

		if (!started) {
			startTimer();
		}
		return ret;
	}

	public BaseTask getTaskByName(String taskName){
		if(mTaskList.containsKey(taskName)){
			return mTaskList.get(taskName);
		}
		return null;
	}

	public Boolean removeTask(String taskName) {
		Logger.d(LOG_TAG, "remove task:" + taskName);

		if (taskName == null || !mTaskList.containsKey(taskName)) {
			return false;
		}

		synchronized (mTaskList) {
			mTaskList.remove(taskName);
		}
		return true;
	}

	//定时任务管理器子类实现
	private class TaskDispatcher extends TimerTask {
		@Override
		public void run() {
			synchronized(mTaskList) {
				for (Map.Entry<String, BaseTask> item : mTaskList.entrySet()) {
					BaseTask task= item.getValue();

					if(task.getNotifiedTimes()== task.getMyInterval()) {
						// A RuntimeException is caught here so that one failing task does not end
						// the Timer thread and stop all the others. The counter is reset after the
						// run either way.
						try {
							task.run();
						} catch (RuntimeException e) {
							Logger.d(LOG_TAG, "task run error:" + task.getTaskName() + " " + e);
						}
						task.resetNotifiedTimes();
					}
					task.increaseNotifiedTimes();
				}
			}
		}
	}
}
