/*
 * Runs one ApkPatchWorker patch on a given PatchTaskInfo2, printing rather than propagating any
 * exception.
 */
package com.tencent.yybsdk.apkpatch;

class TaskRunnable implements Runnable {

	final ApkPatchWorker worker;
	private PatchTaskInfo2 task;
	
	TaskRunnable(ApkPatchWorker worker, PatchTaskInfo2 task) {
		this.worker = worker;
		this.task = task;
	}
	
	@Override
	public void run() {
		try {			
			worker.startPatch(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
