package com.belvonor.FaX;

import static com.belvonor.FaX.FollowUpTest.downloaded;
import static com.belvonor.FaX.FollowUpTest.has;
import static com.belvonor.FaX.FollowUpTest.menuIds;
import static com.belvonor.FaX.FollowUpTest.select;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import device.DeviceStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 9 and 10: the fax viewer pages through a fax, downloads, deletes and prints it. */
public class FaxViewerTest extends AppTestSupport
{
	private static final FollowUpItemList.Type MEMORY_IN = FollowUpItemList.Type.receive_fax_memory;
	private ActivityController<FaxViewerActivity> viewer;

	@After
	public void closeViewer()
	{
		// its prefetched pages are static: onStop drops them
		if (viewer != null)
			viewer.pause().stop().destroy();
		viewer = null;
	}

	/** Opens the viewer on a memory-in fax as FollowUpActivity's "View" does. */
	private FaxViewerActivity view(int id, boolean printableList)
	{
		closeViewer();
		choose(id, printableList);
		viewer = Robolectric.buildActivity(FaxViewerActivity.class).setup();
		return viewer.get();
	}

	/** Makes the memory-in fax the viewer's item. */
	private void choose(int id, boolean printableList)
	{
		for (FollowUpItem item : FaxFollowUpTabActivity.getController().loadItemList(app, MEMORY_IN, 50))
			if (item.m_strId.equals(String.valueOf(id)))
				FaxViewerActivity.getController().setItem(item);
		FaxViewerActivity.getController().setType(MEMORY_IN);
		FaxViewerActivity.getController().setPrintAllowedForThisList(printableList);
	}

	private void dialogSaying(String text)
	{
		waitFor(() -> FollowUpTest.shown(text) != null);
		FollowUpTest.shown(text).dismiss();
	}

	private static String text(FaxViewerActivity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void showsPage(FaxViewerActivity screen, String page)
	{
		waitFor(() -> page.equals(text(screen, R.id.FaxViewerPageBrowserPageNumber)));
	}

	private static boolean enabled(FaxViewerActivity screen, int id)
	{
		return screen.findViewById(id).isEnabled();
	}

	@Test
	public void showsThePagesAndBrowsesThem()
	{
		int id = device.receiveFax("alice", "0140000009", 3);
		login("alice", "secret");
		FaxViewerActivity screen = view(id, true);
		showsPage(screen, "1/3");
		assertEquals(String.valueOf(id), text(screen, R.id.FaxViewerCaptionText));
		assertFalse(enabled(screen, R.id.FaxViewerPageBrowserLeft));
		assertTrue(enabled(screen, R.id.FaxViewerPageBrowserRight));
		// the next two pages are fetched ahead
		File pages = app.getDir("Tmp", 0);
		waitFor(() -> new File(pages, "Fax2.jpg").exists() && new File(pages, "Fax3.jpg").exists());

		View next = screen.findViewById(R.id.FaxViewerPageBrowserRight);
		next.performClick();
		showsPage(screen, "2/3");
		assertTrue(enabled(screen, R.id.FaxViewerPageBrowserLeft));
		next.performClick();
		showsPage(screen, "3/3");
		assertFalse(enabled(screen, R.id.FaxViewerPageBrowserRight));
		screen.findViewById(R.id.FaxViewerPageBrowserLeft).performClick();
		showsPage(screen, "2/3");
	}

	@Test
	public void aPageAfterOneNotYetFetchedLoadsAndLaterLoadsGoOn()
	{
		int id = device.receiveFax("alice", "0140000009", 3);
		login("alice", "secret");
		choose(id, true);
		PagesPrefetch pages = new PagesPrefetch(app);
		assertEquals(1, pages.loadPage(app, 1).descriptor.getPage());
		// as after page 2 failed to load: page 3 comes first, then page 2
		assertEquals(3, pages.loadPage(app, 3).descriptor.getPage());
		assertEquals(2, pages.loadPage(app, 2).descriptor.getPage());
		assertEquals(2, pages.getPrefetchedPage(2).descriptor.getPage());
		pages.recycle();
	}

	@Test
	public void menuPrintsDownloadsAndDeletesTheFax() throws Exception
	{
		int id = device.receiveFax("alice", "0140000009", 3);
		DeviceStandIn.Item fax = device.items(DeviceStandIn.RECEIVED_MEMORY).get(0);
		login("alice", "secret");
		FaxViewerActivity screen = view(id, true);
		showsPage(screen, "1/3");
		assertEquals(List.of(R.id.fax_viewer_ex_menu_download, R.id.fax_viewer_ex_menu_delete,
				R.id.fax_viewer_ex_menu_print), menuIds(screen));

		select(screen, R.id.fax_viewer_ex_menu_print);
		waitFor(() -> device.items(DeviceStandIn.PRINT_SPOOLER).size() == 1);
		assertEquals("Fax " + id, device.items(DeviceStandIn.PRINT_SPOOLER).get(0).document);

		select(screen, R.id.fax_viewer_ex_menu_download);
		dialogSaying("The file was saved in the Downloads folder");
		byte[] file = Files.readAllBytes(downloaded(fax, "jpg").toPath());
		assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xd8 }, Arrays.copyOf(file, 2));

		select(screen, R.id.fax_viewer_ex_menu_delete);
		waitFor(screen::isFinishing);
		assertFalse(has(device.items(DeviceStandIn.RECEIVED_MEMORY), id));
	}

	@Test
	public void printNeedsTheUserRightAndAPrintableList()
	{
		login("alice", "secret");
		int alices = device.items(DeviceStandIn.RECEIVED_MEMORY).get(1).id;
		// the waiting tab's items are not printable, whoever looks
		assertEquals(List.of(R.id.fax_viewer_menu_download, R.id.fax_viewer_menu_delete), menuIds(view(alices, false)));
		login("bob", "pw");
		int bobs = device.items(DeviceStandIn.RECEIVED_MEMORY).get(0).id;
		FaxViewerActivity screen = view(bobs, true);
		assertEquals(List.of(R.id.fax_viewer_menu_download, R.id.fax_viewer_menu_delete), menuIds(screen));
		// download from the short menu
		select(screen, R.id.fax_viewer_menu_download);
		dialogSaying("The file was saved in the Downloads folder");
		assertTrue(downloaded(device.items(DeviceStandIn.RECEIVED_MEMORY).get(0), "jpg").exists());
	}

	@Test
	public void deviceErrorsShowTheirFailureDialogs()
	{
		int id = device.receiveFax("alice", "0140000009", 3);
		login("alice", "secret");
		FaxViewerActivity screen = view(id, true);
		showsPage(screen, "1/3");
		// the fax vanishes from the device while it is shown
		Controller.staticDeleteItem(app, MEMORY_IN, String.valueOf(id), 0);
		String notFound = " " + id + "\n" + app.getString(R.string.not_found);
		select(screen, R.id.fax_viewer_ex_menu_print);
		dialogSaying(app.getString(R.string.failed_to_print_fax) + notFound);
		select(screen, R.id.fax_viewer_ex_menu_download);
		dialogSaying(app.getString(R.string.failed_to_download_fax) + notFound);
		select(screen, R.id.fax_viewer_ex_menu_delete);
		dialogSaying(app.getString(R.string.failed_to_delete_fax) + notFound);
		assertFalse(screen.isFinishing());

		// its pages can no longer be fetched
		view(id, true);
		dialogSaying(app.getString(R.string.error_accessing_the_device));
	}
}
