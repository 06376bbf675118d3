/*
 * Runnable that saves the home activity's carousel ad list through its SQLite helper when run on
 * the thread pool.
 */
package com.renrorio.zxj.activity;

class AddAdTask implements Runnable {
	final HomeActivity activity;

	AddAdTask(HomeActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// Reads the field when the task runs, not when it was queued, so it stores whatever list
		// the activity holds at that moment.
		activity.sqliteHelper.addAd(activity.advertisementBeans);
	}
}
