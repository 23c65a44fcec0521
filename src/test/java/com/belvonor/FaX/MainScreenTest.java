/*
 * Runs MainActivity against the device and checks what its polling shows: the counters, the
 * buttons each user's rights enable, and the status spot, plus Settings on first start and from
 * the menu, About, and login over HTTPS. Tests store settings, start the screen, and wait for a
 * button to become enabled as the sign that a login and a poll have completed. The single main
 * controller is destroyed after each test.
 */
package com.belvonor.FaX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import device.DeviceStandIn;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 1, 2, 3 and 14: the main screen polls the device, logs in, shows the counters and the
 * rights; Settings on first run and from the menu; About; the same over HTTPS.
 */
public class MainScreenTest extends AppTestSupport
{
	/**
	 * Controller of the screen started by startMain; closeMain skips teardown while it is null.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void closeMain()
	{
		if (main != null)
			main.pause().stop().destroy();
	}

	private MainActivity startMain()
	{
		main = Robolectric.buildActivity(MainActivity.class).setup();
		return main.get();
	}

	private boolean enabled(int id)
	{
		return ((ImageButton) main.get().findViewById(id)).isEnabled();
	}

	private String text(int id)
	{
		return ((TextView) main.get().findViewById(id)).getText().toString();
	}

	@Test
	public void logsInAndShowsTheDeviceCounters() throws InterruptedException
	{
		device.addItems(DeviceStandIn.FAX_SPOOLER, "alice", 3);
		// State 1 puts one of the three spooled faxes in work, leaving 2 pending and 1 working.
		device.setState(device.items(DeviceStandIn.FAX_SPOOLER).get(0).id, 1);
		device.addItems(DeviceStandIn.PRINT_SPOOLER, "alice", 2);
		saveSettings("bob", "pw").setPollingPeriod(1);

		startMain();
		// The fax button becomes enabled once a login and a poll have completed.
		waitFor(() -> enabled(R.id.fax_button));

		assertEquals("2", text(R.id.fax_pending_value));
		assertEquals("1", text(R.id.fax_working_value));
		assertEquals("2", text(R.id.print_pending_value));
		assertTrue(enabled(R.id.fax_eye_button));
		// bob may fax but not print
		assertFalse(enabled(R.id.print_button));
		assertFalse(enabled(R.id.print_eye_button));
		assertEquals(SpotController.status.NoError, SpotView.getController().getStatus());
		assertTrue(SpotView.getController().isProcessing());

		// a job rejected while another processes: the spot blinks the logo's status
		device.setState(device.items(DeviceStandIn.FAX_SPOOLER).get(1).id, 3);
		// State 3 on the second fax, while the first still works, must first switch the logo to
		// the rejected image.
		waitFor(() -> image(R.id.FaxLogo) == R.drawable.logo_presence_fax_rejeted);
		long end = System.currentTimeMillis() + 4000; // a tick of the old blink may paint in the first second
		// Over 4 s of real time the looper runs about every 20 ms; only the last 3 s are checked,
		// and each time the spot must show one of the two rejected images it blinks between.
		for (long now = 0; now < end; now = System.currentTimeMillis())
		{
			waitFor(() -> true);
			if (now > end - 3000)
				assertTrue(List.of(R.drawable.point_presence_fax_rejeted, R.drawable.point_presence_fax_rejeted_blink).contains(image(R.id.Spot)));
			Thread.sleep(20);
		}
	}

	private int image(int id)
	{
		// Images are compared by the resource id the drawable was created from.
		return shadowOf(((ImageView) main.get().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstStartOpensSettingsAndLogsInWithWhatIsEntered()
	{
		// With no saved settings, starting the main screen opens Settings first.
		Intent next = shadowOf(startMain()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, next).setup();
		// Extra text follows the address; the saved address must still equal the plain address, so
		// it is not kept.
		setText(settings.get(), R.id.SettingsServerAddressValue, device.address() + " .");
		setText(settings.get(), R.id.SettingsUserNameValue, "alice");
		setText(settings.get(), R.id.SettingsUserPasswordValue, "secret");
		// Leaving Settings saves what was entered and logs in with it; the print button becoming
		// enabled shows that login worked.
		settings.pause().stop().destroy();

		waitFor(() -> enabled(R.id.print_button));
		assertEquals(device.address(), app.getSharedPreferences("FAX_PREFERENCES", 0).getString("strAddress", null));
		// The device holds exactly one session, for the entered user.
		assertEquals("[alice]", device.sessionUsers().toString());
	}

	@Test
	public void settingsRefuseAShortPollingPeriodAndLogInAgainWhenLeft()
	{
		saveSettings("alice", "secret").setPollingPeriod(1);
		startMain();
		waitFor(() -> enabled(R.id.fax_button));

		shadowOf(main.get()).clickMenuItem(R.id.settings_menu_item);
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, next).setup();
		EditText polling = (EditText) settings.get().findViewById(R.id.SettingsServerPollingValue);
		polling.setText("3");
		// The period check runs when the field loses focus, so the listener is called directly.
		polling.getOnFocusChangeListener().onFocusChange(polling, false);
		AlertDialog refused = waitForDialog(null);
		// Period 3 is refused, and the message ends with the smallest value accepted, 5, which OK
		// then puts in the field.
		assertTrue(messageOf(refused), messageOf(refused).endsWith(" 5"));
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> polling.getText().toString().equals("5"));

		setText(settings.get(), R.id.SettingsUserNameValue, "carol");
		// A password holding & and + must reach the device unchanged for this login to succeed.
		setText(settings.get(), R.id.SettingsUserPasswordValue, "on & off+1");
		settings.pause().stop().destroy();

		// logged out of alice's session, logged in as carol, who may not print
		assertEquals("[carol]", device.sessionUsers().toString());
		assertEquals(5, SettingsActivity.getController().getPollingPeriod());
		waitFor(() -> enabled(R.id.fax_button) && !enabled(R.id.print_button));
	}

	@Test
	public void wrongPasswordLeavesTheButtonsDisabled() throws InterruptedException
	{
		device.addItems(DeviceStandIn.FAX_SPOOLER, "alice", 1);
		saveSettings("alice", "wrong").setPollingPeriod(1);
		startMain();
		// A pending count of 1 shows that polling goes on while the login is refused.
		waitFor(() -> text(R.id.fax_pending_value).equals("1"));
		Thread.sleep(1500); // a login attempt and the next poll

		// Runs what the last poll posted before the checks.
		waitFor(() -> true);
		assertEquals(null, MainActivity.getController().getSession());
		assertFalse(enabled(R.id.fax_button));
		assertFalse(enabled(R.id.print_eye_button));
		assertEquals(SpotController.status.Error, SpotView.getController().getStatus());
	}

	@Test
	public void lostDeviceShowsCommunicationError()
	{
		saveSettings("alice", "secret").setPollingPeriod(1);
		startMain();
		waitFor(() -> enabled(R.id.fax_button));

		// Once the device stops, the next poll fails: the buttons become disabled and the spot
		// shows the communication error.
		device.stop();
		waitFor(() -> !enabled(R.id.fax_button));
		assertEquals(SpotController.status.Error, SpotView.getController().getStatus());
		assertEquals(R.drawable.point_error_communication,
				shadowOf(((android.widget.ImageView) main.get().findViewById(R.id.Spot)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void encryptedConnectionLogsInOverHttps()
	{
		device.addItems(DeviceStandIn.PRINT_SPOOLER, "alice", 1);
		SettingsController settings = saveSettings("alice", "secret");
		// Encryption with the device's HTTPS address; save writes both so startMain reads them.
		settings.setEncryption(true);
		settings.setAddress(device.httpsAddress());
		settings.setPollingPeriod(1);
		settings.save(app);

		startMain();
		waitFor(() -> enabled(R.id.print_button));
		assertEquals("1", text(R.id.print_pending_value));
	}

	@Test
	public void aboutShowsNameAndVersion()
	{
		saveSettings("alice", "secret");
		shadowOf(startMain()).clickMenuItem(R.id.about_menu_item);
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		assertEquals("F@X - Version: 1.3", ((TextView) about.findViewById(R.id.AboutVersionLabel)).getText().toString());
	}

	private static void setText(SettingsActivity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}
}
