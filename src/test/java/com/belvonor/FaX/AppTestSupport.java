package com.belvonor.FaX;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import device.DeviceStandIn;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Common ground of the app's tests: a device stand-in on loopback, the app's static controllers
 * as new, settings stored where the Settings screen stores them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport
{
	protected DeviceStandIn device;
	protected Application app;

	@Before
	public void startDevice() throws IOException
	{
		app = RuntimeEnvironment.getApplication();
		device = DeviceStandIn.start(0, 0);
		// The app keeps its state in static controllers; each test starts from a fresh app.
		MainActivity.m_controller = new MainController();
		SettingsActivity.m_controller = new SettingsController();
		FaxFollowUpTabActivity.m_controller = new FollowUpController();
		FaxViewerActivity.m_controller = new FaxViewerController();
		NewFaxActivity.m_controller = new NewFaxController();
		SpotView.m_controller = new SpotController();
	}

	@After
	public void stopDevice()
	{
		device.stop();
	}

	/** Stores the settings as SettingsActivity saves them, pointing at the stand-in. */
	protected SettingsController saveSettings(String user, String password)
	{
		SettingsController settings = SettingsActivity.getController();
		settings.setAddress(device.address());
		settings.setUser(user);
		settings.setPassword(password);
		settings.save(app);
		return settings;
	}

	/** Saves the settings and logs in as the app does when started by another program. */
	protected Session login(String user, String password)
	{
		saveSettings(user, password);
		assertTrue(MainActivity.getController().login(app, true));
		return MainActivity.getController().getSession();
	}

	/** Runs what other threads posted to the UI thread until the condition holds (10 s at most). */
	protected void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for an alert dialog other than the given one to show, and returns it. */
	protected AlertDialog waitForDialog(AlertDialog previous)
	{
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != previous
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String messageOf(AlertDialog dialog)
	{
		return String.valueOf(shadowOf(dialog).getMessage());
	}
}
