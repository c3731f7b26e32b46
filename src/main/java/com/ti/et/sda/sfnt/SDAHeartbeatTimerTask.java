package com.ti.et.sda.sfnt;

import com.ti.et.utils.TILogger;

import java.util.TimerTask;

public final class SDAHeartbeatTimerTask extends TimerTask {
	private final SDAHeartbeatThread hbt;

	/**
	 * The heartbeat whose last check decides whether listeners are notified when this task runs.
	 */
	SDAHeartbeatTimerTask(SDAHeartbeatThread hbt) {
		this.hbt = hbt;
	}

	@Override
	public void run() {
		boolean acquired = false;

		TILogger.logInfo(SDAHeartbeatTimerTask.class.getSimpleName(),
				"Lifetime timer has expired");

		// The lifetime window passed without a new timer replacing this one, so isValidated now
		// gives the result of the latest revalidation.
		acquired = hbt.isValidated();

		if (!acquired) {
			TILogger.logWarning(SDAHeartbeatTimerTask.class.getSimpleName(),
					"Heartbeat did not revalidate license");
			TILogger.logWarning(SDAHeartbeatTimerTask.class.getSimpleName(),
								"Notify clients of invalidation");
			// The event carries this task as its source and the value 0.
			hbt.fireValidationPerformed(new SDAValidationEvent(this, 0));
		}
	}
}
