/*
 * Named, process-wide task runners, each wrapping its own thread pool; one runner is created per
 * name and kept in a static map for the life of the process.
 */
package ch.brivato.android.core.util;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskRunner {

	private static Map<String, TaskRunner> instances = new ConcurrentHashMap<>();

	/**
	 * Core size 3, maximum 6, idle timeout 10 s; with an unbounded queue, ThreadPoolExecutor
	 * starts threads beyond the core size only when the queue is full, so at most 3 tasks run at
	 * once unless a configurator changes the core size.
	 */
	private ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(3, 6, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	public static TaskRunner getDefault() {
		return getInstance("default");
	}

	/**
	 * Double-checked creation: the lock on the map ensures concurrent first calls for one name
	 * create a single runner.
	 */
	public static TaskRunner getInstance(String name) {
		if (instances.get(name) == null) {
			synchronized (instances) {
				if (instances.get(name) == null) {
					instances.put(name, new TaskRunner());
				}
			}
		}
		return instances.get(name);
	}

	/**
	 * The configurator must not be null; it is applied to the shared executor on every call before
	 * the tasks are queued, so its changes also affect other callers' tasks.
	 */
	public void run(final ExecutorConfigurator configurator, Runnable... runs) {
		configurator.onConfigure(threadPoolExecutor);
		for (int i = 0; i < runs.length; i++) {
			threadPoolExecutor.execute(runs[i]);
		}
	}

	/**
	 * Polls every millisecond until the executor's task count and completed count match, which
	 * waits for all tasks on this runner, including those queued by other callers. An interrupt is
	 * logged and ends the wait early, with the thread's interrupt flag left cleared.
	 */
	public void runAwait(ExecutorConfigurator configurator, Runnable... runs) {
		try {

			this.run(configurator, runs);

			while (!isFinished()) {
				Thread.sleep(1);
			}
		} catch (InterruptedException e) {
			Log.d(TaskRunner.class.getSimpleName(), e.getMessage());
		}
	}

	public boolean isFinished() {
		return this.threadPoolExecutor.getTaskCount() == this.threadPoolExecutor.getCompletedTaskCount();
	}

	public interface ExecutorConfigurator {
		void onConfigure(ThreadPoolExecutor executor);
	}
}
