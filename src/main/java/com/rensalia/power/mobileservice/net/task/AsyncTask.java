/*
 * Adds one shared two-thread executor to the platform AsyncTask. Tasks passed to executeOnExecutor
 * with it run at most two at a time, and extra tasks wait in the pool's queue.
 */
package com.rensalia.power.mobileservice.net.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 系统 AsyncTask 加一个两线程的执行器，供上报任务并行使用 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

	public static final Executor DUAL_THREAD_EXECUTOR;

	static {
		ExecutorService pool = Executors.newFixedThreadPool(2);
		DUAL_THREAD_EXECUTOR = pool;
	}
}
