/*
 * Base for a polling client: subclasses supply the polling interval and an idle callback that
 * receives an ActivitiesReport, and the constructor fixes whether login is needed.
 */
package com.belvonor.FaX;

public abstract class PollingHandler {
	final boolean m_needLogin;

	public PollingHandler(boolean needLogin) {
		this.m_needLogin = needLogin;
	}

	public boolean isNeedLogin() {
		return m_needLogin;
	}

	public abstract int getPollingInterval();

	public abstract void onIdle(ActivitiesReport activitiesReport);
}
