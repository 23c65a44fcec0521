package com.belvonor.FaX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Job 11: the notification service polls the device and posts "N new fax". */
public class NotificationTest extends AppTestSupport
{
	/**
	 * Kept in fields so close can destroy them; they stay null in tests that never create them.
	 */
	private ServiceController<ServiceBaseNotification> service;
	private ActivityController<MainActivity> main;

	@After
	public void close()
	{
		if (main != null)
			main.pause().stop().destroy();
		if (service != null)
			service.destroy();
	}

	/** Runs the service and has the phone report it running. */
	private void runService(Intent intent)
	{
		// Creates the service and sends one start command with flags 0 and start id 1.
		service = Robolectric.buildService(ServiceBaseNotification.class, intent).create().startCommand(0, 1);
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, ServiceBaseNotification.class);
		// Makes ActivityManager list this service as running, so code that checks the running
		// services sees it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
	}

	private List<Notification> notifications()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private String text()
	{
		List<Notification> all = notifications();
		// Null when nothing is posted; otherwise the text of the first notification.
		return all.isEmpty() ? null : String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Waits until the device has been polled and the answer of the poll before it delivered. */
	private void waitForPolls(int polls)
	{
		// Runs polls + 1 times, so waitForPolls(1) waits for two new reports.
		for (int i = 0; i <= polls; i++)
		{
			ActivitiesReport last = MainActivity.getController().getLastReport();
			// Compared by reference, so a new report counts as a poll even when its counts are
			// unchanged.
			waitFor(() -> MainActivity.getController().getLastReport() != last);
		}
		// Runs the work the last answer queued on the main looper, such as posting a notification,
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens Settings from the main screen, flips the notifications button and leaves. */
	private void toggleNotificationsInSettings()
	{
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		settings.get().findViewById(R.id.SettingsEnableNotificationsButton).performClick();
		// Pausing, stopping and destroying runs the screen's leave path.
		settings.pause().stop().destroy();
	}

	@Test
	public void notifiesNewFaxesAndOpensMemoryIn()
	{
		// admin has no unread fax at first
		SettingsController settings = saveSettings("admin", "admin");
		// Notifications are switched on with a polling period of 1 and saved before the service
		// starts.
		settings.enabledNotifications(true);
		settings.setNotificationsPollingPeriod(1);
		settings.save(app);
		runService(null);

		waitForPolls(1);
		assertTrue(notifications().isEmpty());

		// Raises admin's unread count in memory-in from 0 to 1.
		device.receiveFax("admin", "0145000003", 1);
		waitFor(() -> "1 new fax".equals(text()));
		Notification first = notifications().get(0);
		assertEquals("F@X", String.valueOf(first.extras.getCharSequence(Notification.EXTRA_TITLE)));
		waitForPolls(2);
		// The same Notification object means nothing was posted again while the count stayed the
		// same.
		assertSame("same count, no new notification", first, notifications().get(0));

		device.receiveFax("admin", "0146000004", 2);
		waitFor(() -> "2 new fax".equals(text()));
		// Still one notification: the new count replaces the old one instead of adding a second.
		assertEquals(1, notifications().size());

		// opening it logs in and shows Memory in
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(FaxFollowUpTabActivity.class.getName(), open.getComponent().getClassName());
		// TAB_ID 1 selects the memory-in tab and NEED_LOGIN 1 asks the screen to log in, which is
		// why no session exists until it opens.
		assertEquals(1, open.getIntExtra("TAB_ID", 0));
		assertEquals(1, open.getIntExtra("NEED_LOGIN", 0));
		assertNull(MainActivity.getController().getSession());
		ActivityController<FaxFollowUpTabActivity> tabs = Robolectric.buildActivity(FaxFollowUpTabActivity.class, open).setup();
		assertEquals(1, tabs.get().getTabHost().getCurrentTab());
		assertNotNull(MainActivity.getController().getSession());
		assertEquals(List.of("admin"), device.sessionUsers());
		tabs.pause().stop().destroy();
	}

	@Test
	public void settingsStartAndStopTheService()
	{
		saveSettings("admin", "admin");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// The main screen alone starts no service with these saved settings.
		assertNull(shadowOf(app).getNextStartedService());

		// The first flip queues a start intent for the service, and the second flip queues a stop
		// intent.
		toggleNotificationsInSettings();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ServiceBaseNotification.class.getName(), started.getComponent().getClassName());
		runService(started);

		toggleNotificationsInSettings();
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(ServiceBaseNotification.class.getName(), stopped.getComponent().getClassName());
	}
}
