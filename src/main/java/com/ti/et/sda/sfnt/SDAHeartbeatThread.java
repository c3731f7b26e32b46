/*
 * Keeps a licence valid in the background: after an initial sleep, it loops calling
 * lm.revalidateLicense once per period and records the outcome in lastCheck. A lifetime Timer runs
 * beside the loop, and each successful revalidation cancels it and arms a new one for
 * HEARTBEAT_LIFE ms. If the timer ever fires, SDAHeartbeatTimerTask reads isValidated and may
 * notify the registered listeners. shutdown stops the loop, and the last timer is cancelled on
 * exit. setKeyTime must be called before start for its value to take effect.
 */
package com.ti.et.sda.sfnt;

import com.ti.et.sda.activation.ActivationException;
import com.ti.et.sda.properties.SettingPreferences;
import com.ti.et.utils.TILogger;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Timer;

public final class SDAHeartbeatThread extends Thread {
	/**
	 * Read once, when the class loads; later changes to the preference are not seen by this class.
	 */
	private static final int HEARTBEAT_LIFE = SettingPreferences.getInstance()
			.getHeartbeatLife();
	private static final String THREAD_NAME = "sda-heartbeat";
	private static final String TIMER_NAME = "sda-lifetime";

	private boolean active = false;
	private final int allowed;
	private boolean lastCheck = false;

	private final List<SDAValidationListener> listeners;
	private final SDALicenseMgr lm;
	private int period = 0;
	private int keyTime = 0;

	public SDAHeartbeatThread(SDALicenseMgr lm, int period, int allowed) {
		super();
		this.listeners = new ArrayList<SDAValidationListener>();
		this.active = true;
		this.allowed = allowed;
		this.lm = lm;
		this.period = period;

		// Set thread name
		this.setName(THREAD_NAME);
	}

	@Override
	public void run() {

		// keyTime is read only here, so a positive value replaces period for the first sleep and
		// for every later sleep; calling setKeyTime after run has begun has no effect.
		if (keyTime > 0) {

			this.period = keyTime;
		}

		TILogger.logInfo(SDAHeartbeatThread.class.getSimpleName(),
				"Heartbeat will sleep for " + period
						+ " milliseconds");

		try {
			// An interrupt here only cuts the first wait short, and the first revalidation then
			// runs at once.
			Thread.sleep(period);
		} catch (InterruptedException ie) {

		}

		int numFailures = 0;
		final SDAHeartbeatTimerTask t = new SDAHeartbeatTimerTask(this);
		Timer timer = new Timer(TIMER_NAME);
		TILogger.logInfo(SDAHeartbeatThread.class.getSimpleName(),
								"Create lifetime timer expiring after "
										+ HEARTBEAT_LIFE + " milliseconds");
		// Armed before the first revalidation, so if no revalidation succeeds within
		// HEARTBEAT_LIFE ms the task fires.
		timer.schedule(t, HEARTBEAT_LIFE);

		// Hearbeat revalidation loop
		while (active) {
			TILogger.logInfo(SDAHeartbeatThread.class.getSimpleName(),
									"Attempt to revalidate license, active: "
											+ active);
			boolean revalidationResult = false;
			boolean connectionError = false;

			try {
				// Revalidate heartbeat and let connection failures fall through
				revalidationResult = lm.revalidateLicense();
			} catch (ActivationException ae) {
				connectionError = true;

			}

			if (connectionError) {
				// Connection to the server failed, increment numFailures

				TILogger.logInfo(SDAHeartbeatThread.class.getSimpleName(),
									"Connection failed while revalidating");

				// Counts consecutive connection errors; only a successful revalidation resets the
				// count.
				numFailures++;
				if (numFailures > allowed) {
					revalidationResult = false;
				}
			}

			if (!revalidationResult) {
				// Revalidation failed

				TILogger.logInfo(SDAHeartbeatThread.class.getSimpleName(),
						"Heartbeat revalidation failed");
				lastCheck = false;
				// Otherwise revalidation succeeded, no more failures
			} else {

				TILogger.logInfo(SDAHeartbeatThread.class.getSimpleName(),
						"Heartbeat revalidation succeeded");
				lastCheck = true;
				numFailures = 0;

				// Revalidation success means that we will reset the lifetime
				// timer
				TILogger.logInfo(SDAHeartbeatThread.class.getSimpleName(),
						"Cancel current lifetime timer");
				// A cancelled java.util.Timer cannot take new tasks, so a fresh Timer and task are
				// created for the next lifetime window.
				timer.cancel();
				TILogger.logInfo(SDAHeartbeatThread.class.getSimpleName(),
						"Start new lifetime timer");
				final SDAHeartbeatTimerTask n = new SDAHeartbeatTimerTask(this);
				timer = new Timer(TIMER_NAME);

				timer.schedule(n, HEARTBEAT_LIFE);
			}

			// Block for the heartbeat period
			TILogger.logInfo(SDAHeartbeatThread.class.getSimpleName(),
					"Heartbeat will sleep for " + period
							+ " milliseconds");

			try {
				// shutdown only clears active, so the loop ends after the current sleep has
				// finished, up to one period later.
				Thread.sleep(period);
			} catch (InterruptedException ie) {
				if (!active) {

				}
			}
		}

		if (timer != null) {
			timer.cancel();
			TILogger.logInfo(SDAHeartbeatThread.class.getSimpleName(),
					"Lifetime timer has stopped");
		}

		TILogger.logInfo(SDAHeartbeatThread.class.getSimpleName(),
				"Heartbeat has stopped");

	}

	public void addValidationListener(SDAValidationListener vl) {
		listeners.add(vl);
	}

	public void removeValidationListener(SDAValidationListener vl) {
		listeners.remove(vl);
	}

	public EventListener[] getValidationListeners() {
		return (SDAValidationListener[]) listeners
				.toArray(new SDAValidationListener[listeners.size()]);
	}

	public void shutdown() {
		TILogger.logInfo(SDAHeartbeatThread.class.getSimpleName(),
				"Shutdown heartbeat process");
		this.active = false;
	}

	boolean isValidated() {
		return lastCheck;
	}

	protected void fireValidationPerformed(SDAValidationEvent vevent) {
		Object[] listeners = this.listeners
				.toArray(new SDAValidationListener[this.listeners.size()]);

		// Walks a snapshot array, so a listener can remove itself during notification; listeners
		// are called newest first.
		for (int i = listeners.length - 1; i >= 0; i--) {
			((SDAValidationListener) listeners[i]).validationPerformed(vevent);
		}
	}

	public void setKeyTime(int keyTime) {
		TILogger.logInfo(SDAHeartbeatThread.class.getSimpleName(),
				"Set Key Time to  " + keyTime
						+ " milliseconds");

		this.keyTime = keyTime;
	}

}
