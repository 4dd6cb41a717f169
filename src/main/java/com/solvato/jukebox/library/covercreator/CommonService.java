package com.solvato.jukebox.library.covercreator;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the jobs put into the queue, first job first, one at a time on a daemon worker thread of
 * its own, never on the FX thread. Callers add jobs inside synchronized (queue) and call
 * queue.notify().
 */
public abstract class CommonService<T> {

	/** Jobs waiting to be served. */
	protected LinkedList<T> queue = new LinkedList<T>();

	protected Logger logger = Logger.getLogger(this.getClass().getName());

	public CommonService() {
		Thread worker = new Thread(this::serve, getClass().getSimpleName());
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Serves one job; runs on the worker thread.
	 */
	protected abstract void doService(T job);

	private void serve() {
		while (true) {
			T job;
			synchronized (queue) {
				while (queue.isEmpty()) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						logger.log(Level.WARNING, "", e);
						return;
					}
				}
				job = queue.removeFirst();
			}
			doService(job);
		}
	}
}
