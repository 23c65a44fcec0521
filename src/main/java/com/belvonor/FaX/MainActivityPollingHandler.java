/*
 * Polling callback that pushes each activities report into the main screen, updating the spot
 * controller and view, the job counters and the button states. It takes its interval from the
 * settings controller.
 */
package com.belvonor.FaX;

import android.os.Handler;

public class MainActivityPollingHandler extends PollingHandler
{
	MainActivity activity;
	Handler handler;

	public MainActivityPollingHandler(Handler handler, MainActivity activity)
	{
		super(true);
		this.activity = activity;
		this.handler = handler;
	}
	
	/**
	 * A null report is treated as no connection: the buttons are disabled and the counters are
	 * left unchanged.
	 */
	@Override
	public void onIdle(ActivitiesReport report)
	{
		// 1- update at the 2nd level...
		SpotView.getController().update(report);
		
		// 2- ... then at the 1st level
		activity.m_spot.update(handler, activity);
		activity.refreshCounters(report, handler);
		activity.setEnabled(report != null, handler);
	}
	
	public int getPollingInterval()
	{
		return (SettingsActivity.getController().getPollingPeriod());
	}
}
