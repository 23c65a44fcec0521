package com.belvonor.FaX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import phone.MediaStandIn;

/** Job 12: in demo mode every screen answers from the demo assets, nothing reaches the device. */
public class DemoModeTest extends AppTestSupport
{
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void demoMode()
	{
		SettingsActivity.getController().setDemoMode(true);
		saveSettings("demo", "demo");
	}

	@After
	public void closeScreens()
	{
		for (ActivityController<?> screen : started)
			screen.pause().stop().destroy();
		assertTrue(device.sessionUsers().isEmpty());
	}

	private <T extends Activity> T start(Class<T> type, Intent intent)
	{
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		started.add(screen);
		return screen.get();
	}

	/** Starts a follow-up list and returns its list once loaded. */
	private ListView list(Class<? extends FollowUpActivity> type)
	{
		Activity activity = start(type, null);
		waitFor(() -> activity.findViewById(100) != null);
		return activity.findViewById(100);
	}

	/** One mark per row: T when the row answers a long click (touchable), - otherwise. */
	private static String touchable(ListView list)
	{
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			marks.append(list.getAdapter().getView(i, null, list).isLongClickable() ? 'T' : '-');
		return marks.toString();
	}

	private AlertDialog longClick(ListView list, int row)
	{
		waitFor(() -> list.getChildCount() > row);
		list.getChildAt(row).performLongClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String entries(int listId, Activity activity, int count)
	{
		ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
		waitFor(() -> adapter.getCount() == count);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < count; i++)
			texts.add(String.valueOf(adapter.getItem(i)));
		return String.join(", ", texts);
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void mainScreenShowsTheDemoReport()
	{
		MainActivity main = start(MainActivity.class, null);
		waitFor(() -> main.findViewById(R.id.print_button).isEnabled());

		assertEquals(View.VISIBLE, main.findViewById(R.id.SpotBackGround).getVisibility());
		assertTrue(main.findViewById(R.id.fax_button).isEnabled());
		int[] counters = { R.id.fax_pending_value, R.id.fax_working_value, R.id.fax_rejected_value,
				R.id.print_pending_value, R.id.print_working_value, R.id.print_rejected_value };
		StringBuilder shown = new StringBuilder();
		for (int id : counters)
			shown.append(text(main, id)).append(' ');
		assertEquals("3 1 1 2 4 1 ", shown.toString());
	}

	@Test
	public void listsViewerAndPickersShowTheDemoData()
	{
		assertTrue(MainActivity.getController().login(app, true));

		// only the demo user's items may be touched
		assertEquals("TTT--", touchable(list(FaxFollowUpWaitActivity.class)));
		assertEquals("TTT-----", touchable(list(PrintFollowUpActivity.class)));
		ListView received = list(FaxFollowUpMIActivity.class);
		assertEquals("TTT--", touchable(received));

		// View opens the viewer on the demo page
		shadowOf(longClick(received, 0)).clickOnItem(0);
		Intent view = shadowOf((Activity) received.getContext()).getNextStartedActivity();
		FaxViewerActivity viewer = start(FaxViewerActivity.class, view);
		waitFor(() -> text(viewer, R.id.FaxViewerPageBrowserPageNumber).equals("1/1"));
		assertEquals("501", text(viewer, R.id.FaxViewerCaptionText));

		assertEquals("Office Laser, Colour Printer, Reception Printer",
				entries(R.id.listSelectPrintersPrinters, start(SelectPrinterActivity.class, null), 3));
		assertTrue(entries(R.id.listContact, start(SelectContactActivity.class, null), 5)
				.startsWith("ACME Supplies\n0140001122, Globex\n0388776655"));
	}

	@Test
	public void sendsAfterTheDelayAndRefusesPrintDownloadDelete() throws Exception
	{
		Robolectric.setupContentProvider(MediaStandIn.class, "media");
		Uri document = MediaStandIn.add("page.jpg", "image/jpeg", new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF });

		// a shared document logs in, from the demo answers
		NewFaxActivity fax = start(NewFaxActivity.class, new Intent(Intent.ACTION_VIEW, document));
		EditText number = fax.findViewById(R.id.FaxPhoneBookContactValue);
		number.setText("0140001122");
		number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		fax.onSubmitFax(null);
		NewPrintActivity print = start(NewPrintActivity.class, new Intent(Intent.ACTION_VIEW, document));
		print.findViewById(R.id.btnNewPrintLaunch).performClick();
		waitFor(() -> fax.isFinishing() && print.isFinishing());

		// Print, Download and Delete of a received fax: each refused with its message
		ListView received = list(FaxFollowUpMIActivity.class);
		int[] failed = { R.string.failed_to_print_fax, R.string.failed_to_download_fax, R.string.failed_to_delete_fax };
		for (int action = 1; action <= 3; action++)
		{
			shadowOf(longClick(received, 0)).clickOnItem(action);
			String message = app.getString(failed[action - 1]) + " 501\n" + app.getString(R.string.not_available_in_demo_mode);
			waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(
					d -> d instanceof AlertDialog && message.equals(messageOf((AlertDialog) d))));
		}
	}
}
