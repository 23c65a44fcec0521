package com.belvonor.FaX;

import android.content.Intent;

public class ServiceNotifPollingHandler extends PollingHandler
{
	protected ServiceBaseNotification m_service;

	public ServiceNotifPollingHandler(ServiceBaseNotification service)
	{
		super(false);
		m_service = service;
	}
	
	@Override
	public int getPollingInterval()
	{
		return SettingsActivity.getController().getNotificationsPollingPeriod();
	}

	@Override
	public void onIdle(ActivitiesReport report)
	{
		if (report != null)
		{
			Intent intent = new Intent();
			intent.setAction(ServiceBaseNotification.CHECK_NB_FAX);
			intent.putExtra("NEW_FAX_RECEIVED", report.m_user.getFaxReceivedNotRead());
			m_service.sendBroadcast(intent);
		}
	}
}
