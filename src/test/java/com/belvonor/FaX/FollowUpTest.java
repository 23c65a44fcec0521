/*
 * Drives the follow-up list screens against a running device: each test logs in, opens a list
 * activity, waits until its rows are loaded and laid out, then acts through long-click menus or
 * the options menu and checks both the rows and the device's own lists. Every activity started
 * through start is kept in screens and torn down after the test, and the default locale is put
 * back, so no screen or locale carries into the next test. The waiting helpers run the main looper
 * either frame by frame (laidOut) or in 100 ms steps (waitWithClock), the latter for work posted
 * with a delay.
 */
package com.belvonor.FaX;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import device.DeviceStandIn;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7, 8 and 10: the fax follow-up tabs, the print follow-up and downloads from a list. */
public class FollowUpTest extends AppTestSupport
{
	/**
	 * Controllers of every activity started by start, in start order; closeScreens tears them all
	 * down, and the tab test reads index 1 as its first tab's screen.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * Default locale as it was when the test object was built, restored after each test because
	 * one test switches to Arabic.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void closeScreens()
	{
		// Runs each started screen through pause, stop and destroy so none of them is still alive
		// when the next test builds its own.
		for (ActivityController<?> screen : screens)
			screen.pause().stop().destroy();
		Locale.setDefault(locale);
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent)
	{
		// setup carries the activity through create, start, resume and visible before it is
		// recorded for teardown.
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Starts a list screen and waits for its first load. */
	private <T extends FollowUpActivity> T open(Class<T> cls)
	{
		T screen = start(cls, null);
		// The list view only exists once the first load has built it, so rows returns null until
		// then.
		waitFor(() -> rows(screen) != null);
		laidOut(rows(screen));
		return screen;
	}

	/** Lets frames pass until the list's rows are laid out (the clock only moves when told). */
	private void laidOut(ListView rows)
	{
		waitFor(() -> {
			// Moves the main looper on by one frame delay per round; layout and drawing only
			// happen on those frames because the clock does not run by itself.
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
			// Done when no layout is pending and either the list is empty or at least one row view
			// exists; an empty list never gets children, so it must not wait for them.
			return !rows.isLayoutRequested() && (rows.getCount() == 0 || rows.getChildCount() > 0);
		});
	}

	/** FollowUpActivity.displayList: the list is view 100, then the "Empty" box (rows reuse its id 200). */
	static ListView rows(Activity screen)
	{
		return screen.findViewById(100);
	}

	static boolean showsEmpty(Activity screen)
	{
		// The list's parent holds the list at index 0 and the Empty box at index 1; the box counts
		// only when it is visible and its first child reads Empty.
		ViewGroup box = (ViewGroup) ((ViewGroup) rows(screen).getParent()).getChildAt(1);
		return box.getVisibility() == View.VISIBLE
				&& "Empty".equals(((TextView) box.getChildAt(0)).getText().toString());
	}

	static FollowUpItem item(ListView rows, int position)
	{
		return (FollowUpItem) rows.getAdapter().getItem(position);
	}

	private AlertDialog longClick(ListView rows, int position)
	{
		laidOut(rows);
		// getChildAt takes an index among the visible rows, so the adapter position is shifted by
		// the first visible one; position 5 with position 3 at the top is child 2.
		rows.getChildAt(position - rows.getFirstVisiblePosition()).performLongClick();
		// The long-click handler opens its menu as an AlertDialog, which the shadow records as the
		// latest alert.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static List<String> entries(AlertDialog menu)
	{
		List<String> entries = new ArrayList<>();
		for (CharSequence entry : shadowOf(menu).getItems())
			entries.add(entry.toString());
		return entries;
	}

	/** A shown alert that says the given text, or null. */
	static Dialog shown(String text)
	{
		// Several dialogs may have been shown during a test, so only those still showing and
		// saying exactly the text count, and the first such match is returned.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()
				&& text.equals(messageOf((AlertDialog) d))).findFirst().orElse(null);
	}

	/** Waits for an alert that says the given text, and closes it as OK would. */
	private void dialogSaying(String text)
	{
		waitFor(() -> shown(text) != null);
		shown(text).dismiss();
	}

	/** waitFor with the clock running, for what is posted with a delay (3 s reloads). */
	void waitWithClock(BooleanSupplier condition)
	{
		waitFor(() -> {
			// Each round moves the clock 100 ms, so a reload posted 3 s later runs after about 30
			// rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	static List<Integer> menuIds(Activity screen)
	{
		// A fresh menu is built on every call, so the ids follow the rights the screen sees right
		// now; the log test relies on this after turning the print right off.
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++)
			ids.add(menu.getItem(i).getItemId());
		return ids;
	}

	static void select(Activity screen, int id)
	{
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		// Builds the menu first so the id can be found, then selects it through
		// onOptionsItemSelected.
		screen.onOptionsItemSelected(menu.findItem(id));
	}

	/** The file Controller.staticDownloadItem saves: Uri file name, item date, Uri extension. */
	static File downloaded(DeviceStandIn.Item item, String extension)
	{
		// The name is fax, the item id, a dash, the item date as yyyyMMdd-HHmmss, a dot and the
		// extension; item 12 saved as jpg gives fax12-, then that date-time, then .jpg.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"fax" + item.id + "-" + DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss").format(item.date) + "." + extension);
	}

	static boolean has(List<DeviceStandIn.Item> items, int id)
	{
		return items.stream().anyMatch(i -> i.id == id);
	}

	@Test
	public void fiveTabsEachListTheirDeviceList()
	{
		login("alice", "secret");
		TabHost tabs = start(FaxFollowUpTabActivity.class, null).getTabHost();
		String[] labels = { "Waiting", "Memory in", "Memory out", "Log in", "Log out" };
		List<Class<? extends FollowUpActivity>> classes = List.of(FaxFollowUpWaitActivity.class,
				FaxFollowUpMIActivity.class, FaxFollowUpMOActivity.class, FaxFollowUpNIActivity.class,
				FaxFollowUpNOActivity.class);
		// Device list each tab must show, matched by index with labels and classes.
		int[] lists = { DeviceStandIn.FAX_SPOOLER, DeviceStandIn.RECEIVED_MEMORY, DeviceStandIn.SENT_MEMORY,
				DeviceStandIn.RECEIVED_LOG, DeviceStandIn.SENT_LOG };
		// the device reads ASCII digits, whatever the phone's language
		Locale.setDefault(new Locale("ar"));
		// Each tab's content is checked through the intent its tab spec holds, then the activity
		// is started from that same intent.
		for (int tab = 0; tab < 5; tab++)
		{
			tabs.setCurrentTab(tab);
			TabHost.TabSpec spec = shadowOf(tabs).getCurrentTabSpec();
			assertEquals(labels[tab], shadowOf(spec).getIndicatorLabel());
			Intent intent = shadowOf(spec).getContentAsIntent();
			assertEquals(classes.get(tab).getName(), intent.getComponent().getClassName());

			// under Robolectric the tab's activity is started from its intent
			FollowUpActivity screen = start(classes.get(tab), intent);
			waitFor(() -> rows(screen) != null);
			List<DeviceStandIn.Item> items = device.items(lists[tab]);
			// Row count and the Empty box must agree with the device list: a tab with no items has
			// no rows and shows Empty.
			assertEquals(items.size(), rows(screen).getCount());
			assertEquals(items.isEmpty(), showsEmpty(screen));
			for (int i = 0; i < items.size(); i++)
				assertEquals(String.valueOf(items.get(i).id), item(rows(screen), i).m_strId);
		}

		// a fax arrives in the empty Waiting tab: Refresh shows it and hides "Empty"
		FollowUpActivity waiting = (FollowUpActivity) screens.get(1).get();
		device.addItems(DeviceStandIn.FAX_SPOOLER, "alice", 1);
		select(waiting, R.id.follow_up_menu_refresh);
		// The refreshed list reaches the controller with a delay, so the wait runs the clock until
		// its spooler list holds the one new fax.
		waitWithClock(() -> FaxFollowUpTabActivity.getController().getItemList(FollowUpItemList.Type.fax_spooler).size() == 1);
		assertEquals(1, rows(waiting).getCount());
		assertFalse(showsEmpty(waiting));
	}

	@Test
	public void longListLoadsFiftyMoreWhenScrolledToItsEnd() throws InterruptedException
	{
		device.addItems(DeviceStandIn.RECEIVED_LOG, "alice", 120); // 123 with the seed
		login("alice", "secret");
		ListView rows = rows(open(FaxFollowUpNIActivity.class));
		assertEquals(51, rows.getCount()); // 50 items and the "load next" row

		// Scrolling down to the load-next row asks for the next block of 50.
		scrollToEnd(rows);
		// the next block arrives off the UI thread; the rows change only with its notification
		long end = System.currentTimeMillis() + 10000;
		// The block is fetched on another thread, so this polls the controller's list in real time
		// with a 10 s limit instead of running the looper; two blocks of 50 make 100.
		while (FaxFollowUpTabActivity.getController().getItemList(FollowUpItemList.Type.receive_fax_log).size() != 100)
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// Without running the main looper the adapter still counts 51 after 200 ms, showing the
		// rows only change once the notification is handled.
		Thread.sleep(200);
		assertEquals(51, rows.getAdapter().getCount());
		// waitFor runs the looper and delivers the notification: 100 items and the load-next row
		// make 101.
		waitFor(() -> rows.getCount() == 101);
		scrollToEnd(rows);
		// The third block holds 123 - 100 = 23 items and no load-next row follows, so the count is
		// 123 and row 122 is the device's last item.
		waitFor(() -> rows.getCount() == 123);
		assertEquals(String.valueOf(device.items(DeviceStandIn.RECEIVED_LOG).get(122).id), item(rows, 122).m_strId);
	}

	private void scrollToEnd(ListView rows)
	{
		laidOut(rows);
		// Scrolls half the list height at a time, at most 100 times, until the last row is
		// visible.
		for (int i = 0; i < 100 && rows.getLastVisiblePosition() < rows.getCount() - 1; i++)
			rows.scrollListBy(rows.getHeight() / 2);
	}

	@Test
	public void longClickOnOwnFaxViewsPrintsDownloadsAndDeletesIt() throws Exception
	{
		// The new fax goes to the top of received memory, so the logged-in user's own fax is row 0
		// and another user's fax is row 1.
		int id = device.receiveFax("alice", "0140000009", 3); // row 0, then bob's, then alice's two
		login("alice", "secret");
		FollowUpActivity screen = open(FaxFollowUpMIActivity.class);
		ListView rows = rows(screen);
		// another user's fax: no menu
		assertFalse(rows.getAdapter().isEnabled(1));
		assertFalse(rows.getChildAt(1).hasOnLongClickListeners());

		AlertDialog menu = longClick(rows, 0);
		assertEquals(List.of("View", "Print", "Download", "Delete", "Back"), entries(menu));
		// Item 0, View, starts the viewer, and the fax id is left in the viewer's controller for
		// the viewer to load.
		shadowOf(menu).clickOnItem(0);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(FaxViewerActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(String.valueOf(id), FaxViewerActivity.getController().getItemId());
		FaxViewerActivity viewer = start(FaxViewerActivity.class, view);
		// The viewer's page counter reads page 1 of the 3 pages the fax was received with.
		waitFor(() -> "1/3".equals(((TextView) viewer.findViewById(R.id.FaxViewerPageBrowserPageNumber)).getText().toString()));

		// Each action opens a new menu; with the print right the order is View, Print, Download,
		// Delete, Back, so item 1 prints, 2 downloads and 3 deletes.
		shadowOf(longClick(rows, 0)).clickOnItem(1);
		waitFor(() -> device.items(DeviceStandIn.PRINT_SPOOLER).size() == 1);
		assertEquals("Fax " + id, device.items(DeviceStandIn.PRINT_SPOOLER).get(0).document);

		shadowOf(longClick(rows, 0)).clickOnItem(2);
		dialogSaying("The file was saved in the Downloads folder");
		byte[] page = Files.readAllBytes(downloaded(device.items(DeviceStandIn.RECEIVED_MEMORY).get(0), "jpg").toPath());
		// Only the first two bytes of the saved page are compared.
		assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xd8 }, Arrays.copyOf(page, 2));

		shadowOf(longClick(rows, 0)).clickOnItem(3);
		// Deleting leaves 3 of the 4 rows, and the other user's fax moves up to row 0.
		waitFor(() -> rows.getCount() == 3);
		assertFalse(has(device.items(DeviceStandIn.RECEIVED_MEMORY), id));
		assertEquals("bob", item(rows, 0).m_strUserLogin);
	}

	@Test
	public void withoutThePrintRightTheMenuHasNoPrint()
	{
		login("bob", "pw");
		// Changes the date of the first received-memory item, the date the downloaded file's name
		// is built from.
		device.setDate(device.items(DeviceStandIn.RECEIVED_MEMORY).get(0).id, LocalDateTime.of(2024, 3, 5, 0, 30));
		ListView rows = rows(open(FaxFollowUpMIActivity.class)); // bob's fax, then alice's two
		DeviceStandIn.Item fax = device.items(DeviceStandIn.RECEIVED_MEMORY).get(0);
		assertFalse(rows.getAdapter().isEnabled(1));

		AlertDialog menu = longClick(rows, 0);
		// Without the print right the menu has four entries, so Download moves to index 1 and
		// Delete to 2.
		assertEquals(List.of("View", "Download", "Delete", "Back"), entries(menu));
		shadowOf(menu).clickOnItem(1);
		dialogSaying("The file was saved in the Downloads folder");
		assertTrue(downloaded(fax, "jpg").exists());

		shadowOf(longClick(rows, 0)).clickOnItem(2);
		waitFor(() -> rows.getCount() == 2);
		assertFalse(has(device.items(DeviceStandIn.RECEIVED_MEMORY), fax.id));
		// The fax was downloaded and deleted but never printed.
		assertTrue(device.items(DeviceStandIn.PRINT_SPOOLER).isEmpty());
	}

	@Test
	public void logMenusRefreshPrintAndDeleteByRights()
	{
		// bob: refresh only
		login("bob", "pw");
		FollowUpActivity log = open(FaxFollowUpNIActivity.class);
		// This user gets only the plain follow-up refresh item, whose id differs from the log
		// menu's refresh.
		assertEquals(List.of(R.id.follow_up_menu_refresh), menuIds(log));
		device.receiveFax("bob", "0140000009", 1);
		String id = String.valueOf(device.items(DeviceStandIn.RECEIVED_LOG).get(0).id);
		select(log, R.id.follow_up_menu_refresh);
		// Refresh reloads the log, so the newly received fax ends up at row 0.
		waitFor(() -> id.equals(item(rows(log), 0).m_strId));

		// alice: refresh and print
		login("alice", "secret");
		FollowUpActivity sent = open(FaxFollowUpNOActivity.class);
		assertEquals(List.of(R.id.follow_up_log_menu_refresh, R.id.follow_up_log_menu_print), menuIds(sent));
		select(sent, R.id.follow_up_log_menu_print);
		waitFor(() -> device.items(DeviceStandIn.PRINT_SPOOLER).size() == 1);
		// Printing the log queues one print job whose document names the list.
		assertEquals("list 4", device.items(DeviceStandIn.PRINT_SPOOLER).get(0).document);

		// admin: refresh, delete and print; log rows are never touchable
		login("admin", "admin");
		FollowUpActivity received = open(FaxFollowUpNIActivity.class);
		assertEquals(List.of(R.id.follow_up_log_menu_refresh, R.id.follow_up_log_menu_delete,
				R.id.follow_up_log_menu_print), menuIds(received));
		// Log rows stay disabled even for a user who may delete.
		assertFalse(rows(received).getAdapter().isEnabled(0));
		// menuIds rebuilds the menu on each call, so turning the session's print right off drops
		// the print item.
		MainActivity.getController().getSession().setUserIsAllowedToPrint(false); // an admin who may not print
		assertEquals(List.of(R.id.follow_up_log_menu_refresh, R.id.follow_up_log_menu_delete), menuIds(received));
		select(received, R.id.follow_up_log_menu_delete);
		// Deleting clears the device log, but the screen only shows Empty after a delayed reload,
		// so the clock has to run.
		waitWithClock(() -> showsEmpty(received));
		assertTrue(device.items(DeviceStandIn.RECEIVED_LOG).isEmpty());
	}

	@Test
	public void printQueueLongClickDeletesAJob()
	{
		device.addItems(DeviceStandIn.PRINT_SPOOLER, "bob", 1);
		device.addItems(DeviceStandIn.PRINT_SPOOLER, "alice", 2);
		login("alice", "secret");
		ListView rows = rows(open(PrintFollowUpActivity.class));
		assertEquals(3, rows.getCount());
		assertFalse(rows.getChildAt(0).hasOnLongClickListeners()); // bob's job

		int id = device.items(DeviceStandIn.PRINT_SPOOLER).get(1).id;
		AlertDialog menu = longClick(rows, 1);
		assertEquals(List.of("Delete", "Back"), entries(menu));
		// The device job is already gone when the click returns, but the rows only drop from 3 to
		// 2 with the delayed reload.
		shadowOf(menu).clickOnItem(0);
		assertFalse(has(device.items(DeviceStandIn.PRINT_SPOOLER), id));
		waitWithClock(() -> rows.getCount() == 2);
	}

	@Test
	public void deviceErrorsShowTheirFailureDialogs()
	{
		// no session: the list cannot load
		start(FaxFollowUpMIActivity.class, null);
		dialogSaying(app.getString(R.string.session_not_open));

		Session session = login("alice", "secret");
		device.addItems(DeviceStandIn.PRINT_SPOOLER, "alice", 1);
		ListView rows = rows(open(FaxFollowUpMIActivity.class));
		ListView queue = rows(open(PrintFollowUpActivity.class));
		// the items vanish from the device after the lists were loaded
		String fax = item(rows, 1).m_strId, job = item(queue, 0).m_strId;
		// Items are deleted straight on the device after both screens loaded them, so each later
		// action aims at an id the device no longer has.
		Controller.staticDeleteItem(app, FollowUpItemList.Type.receive_fax_memory, fax, 0);
		Controller.staticDeleteItem(app, FollowUpItemList.Type.print_spooler, job, 0);
		// Each failure message is the action's text, a space, the item id, then a newline and the
		// not-found text.
		String notFound = "\n" + app.getString(R.string.not_found);
		shadowOf(longClick(rows, 1)).clickOnItem(1);
		dialogSaying(app.getString(R.string.failed_to_print_fax) + " " + fax + notFound);
		shadowOf(longClick(rows, 1)).clickOnItem(2);
		dialogSaying(app.getString(R.string.failed_to_download_fax) + " " + fax + notFound);
		shadowOf(longClick(rows, 1)).clickOnItem(3);
		dialogSaying(app.getString(R.string.failed_to_delete_fax) + " " + fax + notFound);
		shadowOf(longClick(queue, 0)).clickOnItem(0);
		dialogSaying(app.getString(R.string.failed_to_delete_print_job) + " " + job + notFound);

		// the device closed the session: printing the log and refreshing fail
		FollowUpActivity log = open(FaxFollowUpNOActivity.class);
		// Logs the session out on the device itself, so the session id the app still holds is
		// refused.
		new FaXClientA4Station(app).logout(device.address(), session.getId());
		select(log, R.id.follow_up_log_menu_print);
		dialogSaying(app.getString(R.string.failed_to_print_log) + "\n" + app.getString(R.string.session_error));
		select(log, R.id.follow_up_log_menu_refresh);
		dialogSaying(app.getString(R.string.error_accessing_the_device));
	}
}
