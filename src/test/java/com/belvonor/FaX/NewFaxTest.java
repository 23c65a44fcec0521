/*
 * Exercises NewFaxActivity and SelectContactActivity end to end against the device and the phone's
 * content providers: recipients are typed or picked, a cover page and a document are set,
 * onSubmitFax sends, and each test reads the fax back from the device's fax spooler. Pickers are
 * handled by taking the intent the screen started for a result and answering it with
 * receiveResult, so no other app runs. Native graphics mode lets PNG decoding and JPEG encoding
 * really happen, which the conversion tests need.
 */
package com.belvonor.FaX;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import device.DeviceStandIn;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import phone.CameraStandIn;
import phone.ContactsStandIn;
import phone.MediaStandIn;

/** Jobs 4 (new fax), 5 (device phone book) and 13 (shared document, fax side). */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real PNG decoding and JPEG encoding
public class NewFaxTest extends AppTestSupport
{
	/**
	 * A short byte sequence used as a picture; tests compare what the device received with it byte
	 * for byte.
	 */
	private static final byte[] JPEG = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
	private ActivityController<NewFaxActivity> screen;
	private NewFaxActivity fax;

	@Before
	public void phoneProviders()
	{
		// Registers the media and contacts providers under these authorities so the content URIs
		// the tests build resolve.
		Robolectric.setupContentProvider(MediaStandIn.class, "media");
		Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
	}

	private NewFaxActivity openNewFax(Intent intent)
	{
		// The controller is kept so a test can recreate the screen or change its configuration.
		screen = Robolectric.buildActivity(NewFaxActivity.class, intent).setup();
		return fax = screen.get();
	}

	private String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String latestDialogMessage()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? messageOf((AlertDialog) d) : "";
	}

	private String string(int id)
	{
		return app.getString(id);
	}

	/** Types a number after what the field holds and presses Enter; the field is then empty. */
	private void type(String number)
	{
		EditText field = fax.findViewById(R.id.FaxPhoneBookContactValue);
		// append keeps whatever the field already holds in front of the number.
		field.append(number);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("", field.getText().toString());
	}

	/** Clicks an item of the menu the handler opens and returns the intent started for a result. */
	private Intent choose(Runnable openMenu, int item)
	{
		openMenu.run();
		// The handler opens an item menu; the chosen item starts an activity for a result, and its
		// intent is returned so the test can answer it later.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(fax).getNextStartedActivityForResult().intent;
	}

	private void pickDocument(Uri uri)
	{
		// Item 0 is the document picker when the phone reports no camera; with a camera the
		// capture takes that slot.
		Intent picker = choose(() -> fax.onSelectAttachedDocument(null), 0);
		shadowOf(fax).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private void coverPage(String object, String comment)
	{
		// Each click flips the toggle, so it is clicked only while off.
		if (!((ToggleButton) fax.findViewById(R.id.toggleEndPaper)).isChecked())
			fax.findViewById(R.id.toggleEndPaper).performClick();
		((EditText) fax.findViewById(R.id.FaxEndPaperObject)).setText(object);
		((EditText) fax.findViewById(R.id.FaxEndPaperComment)).setText(comment);
	}

	/** Sends and returns the fax that reached the device's fax spooler. */
	private DeviceStandIn.Item send()
	{
		fax.onSubmitFax(null);
		// The screen finishing marks the end of sending, after which exactly one spooled fax is
		// expected.
		waitFor(fax::isFinishing);
		List<DeviceStandIn.Item> spooler = device.items(DeviceStandIn.FAX_SPOOLER);
		assertEquals(1, spooler.size());
		return spooler.get(0);
	}

	private SelectContactActivity openPhoneBook(Intent intent)
	{
		return Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
	}

	static byte[] png()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An 8x8 bitmap compressed as PNG at quality 100 gives real image bytes for the
		// PNG-to-JPEG path.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void sendsFaxWithTypedAndDevicePhoneBookRecipientsCoverPageAndPicture() throws Exception
	{
		login("alice", "secret");
		openNewFax(null);
		type("0612345678");
		type("0633333333");

		// device phone book: the picker the app started, its result fed back
		Intent request = choose(() -> fax.onSelectRecipient(null), 1);
		// Menu item 1 is the device phone book; its request intent opens SelectContactActivity
		// directly.
		SelectContactActivity book = openPhoneBook(request);
		ListView list = book.findViewById(R.id.listContact);
		waitFor(() -> list.getAdapter().getCount() == 4);
		// Row 1 of the four device contacts is chosen, and the book's result answers the fax
		// screen's request.
		list.performItemClick(null, 1, 1);
		shadowOf(fax).receiveResult(request, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());

		coverPage("Quote", "Dear Sir,\nplease find our quote.");
		fax.findViewById(R.id.enableselectdoc).performClick();
		pickDocument(MediaStandIn.add("photo.jpg", "image/jpeg", JPEG));
		assertEquals("photo.jpg", text(fax, R.id.SelectDocument));

		DeviceStandIn.Item sent = send();
		// Each recipient is written as name, " <> ", number and a semicolon; typed numbers have an
		// empty name, so their entries start with a space.
		assertEquals(" <> 0612345678; <> 0633333333;Accounting <> 0140000002;", sent.recipients);
		assertTrue(sent.endpaper);
		assertEquals("Quote", sent.endpaperObject);
		assertEquals("Dear Sir,\nplease find our quote.", sent.endpaperComment);
		// The device gets the document as fax plus the picked file's extension, not under the
		// picked name.
		assertEquals("fax.jpg", sent.documentName);
		assertArrayEquals(JPEG, sent.documentBytes);
		assertEquals("alice", sent.owner);
	}

	@Test
	public void phoneContactAndCameraPhotoAreSentAndLongClickDeletesARecipient() throws Exception
	{
		// Reporting a camera puts the capture item first in the document menu.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		login("bob", "pw");
		openNewFax(null);
		// camera: the capture item comes first when the phone has a camera
		fax.findViewById(R.id.enableselectdoc).performClick();
		Intent capture = choose(() -> fax.onSelectAttachedDocument(null), 0);
		// the system recreates the screen while the camera runs: the photo still comes back to it
		fax = screen.recreate().get();
		CameraStandIn.takePicture(capture, JPEG);
		shadowOf(fax).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals("document.jpg", text(fax, R.id.SelectDocument));
		// the phone turns during the capture: the same screen goes on
		capture = choose(() -> fax.onSelectAttachedDocument(null), 0);
		Configuration landscape = new Configuration(fax.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// An orientation change must keep the same activity instance, so a capture started before
		// it finishes on that instance.
		screen.configurationChange(landscape);
		assertSame(fax, screen.get());
		CameraStandIn.takePicture(capture, JPEG);
		shadowOf(fax).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals("document.jpg", text(fax, R.id.SelectDocument));

		type("0622222222");
		Intent contacts = choose(() -> fax.onSelectRecipient(null), 0);
		shadowOf(fax).receiveResult(contacts, Activity.RESULT_OK, new Intent().setData(ContactsStandIn.add("Dana", "0611111111")));

		// long click on the typed recipient's row, then Delete
		ViewGroup table = fax.findViewById(R.id.tableLayout1);
		ArrayList<View> rows = new ArrayList<>();
		table.findViewsWithText(rows, "0622222222", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, rows.size());
		// A long click on the typed recipient's row opens a menu whose item 0 deletes it;
		// afterwards no view shows that number.
		rows.get(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		rows.clear();
		table.findViewsWithText(rows, "0622222222", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(rows.isEmpty());

		DeviceStandIn.Item sent = send();
		// Only the contact picked from the phone remains, and with no cover page set endpaper is
		// false.
		assertEquals("Dana <> 0611111111;", sent.recipients);
		assertFalse(sent.endpaper);
		assertEquals("fax.jpg", sent.documentName);
		assertArrayEquals(JPEG, sent.documentBytes);
	}

	@Test
	public void incompleteOrTooLongFaxShowsItsDialog() throws Exception
	{
		login("alice", "secret");
		openNewFax(null);
		// Checks come in order: recipients first, then a document or cover page, then the cover
		// page's limits.
		fax.onSubmitFax(null);
		assertEquals(string(R.string.ErrorRecipients), latestDialogMessage());

		type("0612345678");
		fax.onSubmitFax(null);
		assertEquals(string(R.string.documentOrFrontPageMissingMessage), latestDialogMessage());

		String line56 = "x".repeat(56);
		// An object of 129 characters is refused; the later calls use 128, which passes on to the
		// comment checks.
		coverPage("o".repeat(129), "");
		fax.onSubmitFax(null);
		assertEquals(string(R.string.tooLongObject), latestDialogMessage());

		// The second line has 57 characters, one over the 56 allowed per line.
		coverPage("o".repeat(128), line56 + "\n" + line56 + "y");
		fax.onSubmitFax(null);
		assertEquals(string(R.string.tooLongMessageLine), latestDialogMessage());

		// 24 lines of 56 characters are too many; the 23 lines used below pass.
		coverPage("o".repeat(128), (line56 + "\n").repeat(24));
		fax.onSubmitFax(null);
		assertEquals(string(R.string.tooLongMessageLines), latestDialogMessage());
		assertTrue(device.items(DeviceStandIn.FAX_SPOOLER).isEmpty());

		// a document picked and then switched off is not sent; at the limits the cover page goes
		fax.findViewById(R.id.enableselectdoc).performClick();
		pickDocument(MediaStandIn.add("contract.pdf", "application/pdf", JPEG));
		// The second click switches the document off, so the picked PDF is dropped from the fax.
		fax.findViewById(R.id.enableselectdoc).performClick();
		// 22 full lines plus a last one make 23 lines of 56 characters, and the object has 128:
		// both at their limits, so the fax goes out with no document.
		coverPage("o".repeat(128), (line56 + "\n").repeat(22) + line56);
		DeviceStandIn.Item sent = send();
		assertEquals("o".repeat(128), sent.endpaperObject);
		assertNull(sent.documentName);
	}

	@Test
	public void unsupportedDocumentIsRefusedAndPngIsSentAsJpeg() throws Exception
	{
		login("alice", "secret");
		openNewFax(null);
		type("0612345678");
		fax.findViewById(R.id.enableselectdoc).performClick();

		// An extension the device does not take is refused with a dialog naming it; after OK the
		// document label goes back to its default text.
		pickDocument(MediaStandIn.add("notes.xyz", "application/octet-stream", new byte[] { 1, 2, 3 }));
		assertEquals("Format \"xyz\" is not supported", latestDialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(fax, R.id.SelectDocument).equals(string(R.string.select_document)));

		pickDocument(MediaStandIn.add("scan.png", "image/png", png()));
		assertEquals("scan.png", text(fax, R.id.SelectDocument));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		DeviceStandIn.Item sent = send();
		assertEquals("fax.jpg", sent.documentName);
		// The PNG was re-encoded, so only the name and the first three bytes are checked, not the
		// whole content.
		assertEquals(0xFF, sent.documentBytes[0] & 0xFF);
		assertEquals(0xD8, sent.documentBytes[1] & 0xFF);
		assertEquals(0xFF, sent.documentBytes[2] & 0xFF);
	}

	@Test
	public void refusedSendShowsTheSendingError() throws Exception
	{
		login("alice", "secret");
		// the device restarts: the app's session is unknown to it
		int port = device.httpPort();
		// Restarting on the same port with a fresh state leaves the app's session unknown to the
		// device, so the send is refused.
		device.stop();
		device = DeviceStandIn.start(port, 0);

		openNewFax(null);
		type("0612345678");
		coverPage("Quote", "");
		fax.onSubmitFax(null);
		waitFor(() -> latestDialogMessage().equals(string(R.string.errorSending)));
		// After the error the screen stays open and nothing reaches the spooler.
		assertFalse(fax.isFinishing());
		assertTrue(device.items(DeviceStandIn.FAX_SPOOLER).isEmpty());
	}

	@Test
	public void sharedDocumentRestoresSettingsLogsInAndIsAttached() throws Exception
	{
		saveSettings("alice", "secret");
		// The settings controller is replaced, so the shared-document start has only what
		// saveSettings stored.
		SettingsActivity.m_controller = new SettingsController(); // a new process: only what was saved
		byte[] pdf = "%PDF-1.4 contract".getBytes();
		// A VIEW intent carrying a document URI logs in from the saved settings and attaches the
		// document without any dialog.
		openNewFax(new Intent(Intent.ACTION_VIEW, MediaStandIn.add("contract.pdf", "application/pdf", pdf)));

		assertEquals(List.of("alice"), device.sessionUsers());
		assertEquals("contract.pdf", text(fax, R.id.SelectDocument));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		type("0612345678");
		DeviceStandIn.Item sent = send();
		assertEquals("fax.pdf", sent.documentName);
		// A PDF passes unchanged, only renamed fax.pdf.
		assertArrayEquals(pdf, sent.documentBytes);

		// a shared document of a format the device does not take: told, and the screen closes
		openNewFax(new Intent(Intent.ACTION_VIEW, MediaStandIn.add("notes.xyz", "application/octet-stream", pdf)));
		// The refused shared document closes the whole screen once the alert is confirmed.
		assertEquals("Format \"xyz\" is not supported", latestDialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(fax::isFinishing);

		// a PNG shared under its name reaches the JPEG-only device as JPEG
		openNewFax(new Intent(Intent.ACTION_VIEW, MediaStandIn.share("scan.png", "image/png", png())));
		type("0612345678");
		fax.onSubmitFax(null);
		waitFor(fax::isFinishing);
		// Index 1, because the PDF fax sent earlier is still in the spooler.
		assertEquals("fax.jpg", device.items(DeviceStandIn.FAX_SPOOLER).get(1).documentName);
	}

	@Test
	public void devicePhoneBookListsContactsAndHandsBackTheChosenOne()
	{
		login("bob", "pw");
		SelectContactActivity book = openPhoneBook(new Intent(app, SelectContactActivity.class));
		ListView list = book.findViewById(R.id.listContact);
		waitFor(() -> list.getAdapter().getCount() == 4);
		// Each row reads the contact name, a newline and the number, in the device's order.
		assertEquals("Reception\n0140000001", list.getAdapter().getItem(0));
		assertEquals("Law office\n0146000004", list.getAdapter().getItem(3));

		// Choosing row 2 finishes with RESULT_OK and hands back the name and number as extras.
		list.performItemClick(null, 2, 2);
		assertTrue(book.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
		assertEquals("Supplier Ltd", shadowOf(book).getResultIntent().getStringExtra("CONTACT_NAME"));
		assertEquals("0145000003", shadowOf(book).getResultIntent().getStringExtra("CONTACT_PHONE_NUMBER"));
	}

	@Test
	public void emptyPhoneBookOrUnreachableDeviceTellsTheUser() throws Exception
	{
		// a device whose phone book is empty
		Path seed = Files.createTempFile("seed", ".properties");
		// Copies the device seed without its contact lines, so the restarted device has an empty
		// phone book.
		Files.write(seed, Files.readAllLines(DeviceStandIn.seedPath()).stream().filter(l -> !l.startsWith("contact.")).toList());
		device.stop();
		device = DeviceStandIn.start(0, 0, seed);
		login("alice", "secret");
		// First round: the empty phone book message; second round, after the device stops: the
		// access error. Each closes the book with RESULT_CANCELED once OK is pressed.
		for (int message : new int[] { R.string.info_empty_contact_list, R.string.error_accessing_the_device })
		{
			SelectContactActivity book = openPhoneBook(new Intent(app, SelectContactActivity.class));
			waitFor(() -> latestDialogMessage().equals(string(message)));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(book::isFinishing);
			assertEquals(Activity.RESULT_CANCELED, shadowOf(book).getResultCode());
			device.stop(); // next round: the device is unreachable
		}
	}
}
