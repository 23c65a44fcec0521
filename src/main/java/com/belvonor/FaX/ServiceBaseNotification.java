package com.belvonor.FaX;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

public class ServiceBaseNotification extends Service
{
	static final String CHECK_NB_FAX = "Check fax counter";
	private int nPreviousFaxReceivedCounter;
	NotificationManager notificationManager;
	NotifyServiceReceiver notifyServiceReceiver;

	private static final int NEW_FAX_RECEIVED = 10;

	@Override
	public void onCreate() 
	{			
		// load the settings from the shared preferences if not already loaded
		SettingsActivity.getController().restoreSavedSettings(this);

		// Start automatically the timer
		MainActivity.getController().startNotificationsTimer(getBaseContext(), new ServiceNotifPollingHandler(this));
		notifyServiceReceiver = new NotifyServiceReceiver();			
	}		

	public class NotifyServiceReceiver extends BroadcastReceiver 
	{		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(CHECK_NB_FAX.equals(intent.getAction())) 
			{
				int faxReceivedCounter = intent.getIntExtra("NEW_FAX_RECEIVED", 0);
				startFaxNotificationManager(faxReceivedCounter, context);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onDestroy() 
	{
		// stop the notifications timer
		MainActivity.getController().stopNotificationsTimer(getBaseContext());
		try 
		{
			unregisterReceiver(notifyServiceReceiver);
		} 
		catch (Exception e) 
		{
			Log.i("F@X", "ServiceBaseNotification.onDestroy() : unregisterReceiver() throws exception : " + e.getMessage());
		}
		super.onDestroy();
	}

	@Override  
    public int onStartCommand(Intent intent, int flags, int startId) 
	{  
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CHECK_NB_FAX);
		registerReceiver(notifyServiceReceiver, intentFilter);

		nPreviousFaxReceivedCounter = -1;
		
		return super.onStartCommand(intent, flags, startId);  
	}  

	public void startFaxNotificationManager(int faxReceivedCounter, Context ctx) 
	{
		{
			if (faxReceivedCounter == 0)
			{
				Log.i("F@X", "ServiceBaseNotification.startFaxNotificationManager() : 0 new recieved fax -> no notification");
				nPreviousFaxReceivedCounter = 0;
			}
			else if (faxReceivedCounter == nPreviousFaxReceivedCounter)
			{
				Log.i("F@X", "ServiceBaseNotification.startFaxNotificationManager() : " + faxReceivedCounter + " recieved fax. Value does not change -> ignore");
			}
			else
			{
				Log.e("F@X", "ServiceBaseNotification.startFaxNotificationManager() : " + faxReceivedCounter + " new fax received");
				createNotification(ctx, NEW_FAX_RECEIVED, faxReceivedCounter);				
				nPreviousFaxReceivedCounter = faxReceivedCounter;
			}
		}
	}

	private void createNotification(Context ctx, int idNotification, int faxCount)
	{
		String notificationSubTitle = "";

		notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notify = new Notification(R.drawable.ic_launcher, ctx.getResources().getString(R.string.app_name), System.currentTimeMillis());
		notify.when = System.currentTimeMillis();

		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		notify.defaults |= Notification.DEFAULT_SOUND;

		Bundle bundle = new Bundle();
		bundle.putInt("TAB_ID", 1);
		bundle.putInt("NEED_LOGIN", 1);	//when clicking on notification, he need a valid login
		Intent notificationIntent = new Intent(this, FaxFollowUpTabActivity.class);
		notificationIntent.putExtras(bundle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pIn = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);	

		String notificationTitle = ctx.getResources().getString(R.string.app_name);

		switch (idNotification)
		{
		case NEW_FAX_RECEIVED:
			notificationSubTitle = String.valueOf(faxCount) + " " + ctx.getResources().getString(R.string.new_fax);
			break;

		default:
			break;
		}

		notify.setLatestEventInfo(ctx, notificationTitle, notificationSubTitle, pIn); 
		notificationManager.notify(idNotification, notify);
	}
}
