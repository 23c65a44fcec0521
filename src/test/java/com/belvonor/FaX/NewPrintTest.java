package com.belvonor.FaX;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import device.DeviceStandIn;
import phone.CameraStandIn;
import phone.MediaStandIn;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6 (New print) and 13 (a document shared by another program, print side). */
public class NewPrintTest extends AppTestSupport
{
	/**
	 * Only a PDF header and some text; the tests compare these bytes after upload, so the content
	 * needs to be nothing more.
	 */
	private static final byte[] PDF = "%PDF-1.4 report".getBytes();

	@Before
	public void registerGallery()
	{
		// Registers MediaStandIn for the authority media before each test, so content queries on
		// that authority reach it.
		Robolectric.setupContentProvider(MediaStandIn.class, "media");
	}

	private static NewPrintActivity open(Intent intent)
	{
		// setup() takes the activity through create, start and resume, and the given intent is the
		// one the screen reads as its own.
		return Robolectric.buildActivity(NewPrintActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The message of the dialog on screen, null when none shows. */
	private static String shownMessage()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only an AlertDialog that is still showing counts, so a dismissed dialog left as the
		// latest one gives null instead of an old message.
		return dialog instanceof AlertDialog && dialog.isShowing() ? messageOf((AlertDialog) dialog) : null;
	}

	/** Picks a document source in the document dialog and returns the intent the screen started. */
	private static Intent chooseSource(NewPrintActivity print, int item)
	{
		// Clicking the document row opens a list dialog; in these tests item 0 leads to the camera
		// and item 1 to an ACTION_PICK intent.
		print.findViewById(R.id.layoutNewPrintDocSelect).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		// Takes the next queued started intent from the shadow, so it must be read right after the
		// click that started it.
		return shadowOf(print).getNextStartedActivity();
	}

	private static void attachFromGallery(NewPrintActivity print, Uri document)
	{
		Intent picker = chooseSource(print, 1);
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// Robolectric does not run the picker, so its OK result with the URI as data is delivered
		// to the screen by hand.
		shadowOf(print).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
	}

	/** Clicks Print and waits until the screen closes or shows a dialog. */
	private void launch(NewPrintActivity print, String expectedMessage)
	{
		print.findViewById(R.id.btnNewPrintLaunch).performClick();
		// A null message means success is expected, which is the screen finishing; otherwise the
		// wait ends when a showing dialog has that exact text.
		waitFor(() -> expectedMessage == null ? print.isFinishing() : expectedMessage.equals(shownMessage()));
	}

	@Test
	public void printsAGalleryDocumentOnTheChosenPrinter() throws Exception
	{
		login("alice", "secret");
		NewPrintActivity print = open(new Intent());
		// The name shown comes from the display name given to MediaStandIn.
		attachFromGallery(print, MediaStandIn.add("report.pdf", "application/pdf", PDF));
		assertEquals("report.pdf", text(print, R.id.txtNewPrintDocName));

		// printer: the second of the device's list, chosen in SelectPrinterActivity
		print.findViewById(R.id.rowNewPrintSelectPrinter).performClick();
		Intent pick = shadowOf(print).getNextStartedActivity();
		// Built with the very intent the print screen started, so it sees whatever extras that
		// screen put in.
		SelectPrinterActivity select = Robolectric.buildActivity(SelectPrinterActivity.class, pick).setup().get();
		ListView printers = select.findViewById(R.id.listSelectPrintersPrinters);
		// The list fills from the device after setup returns, so the test waits for both rows
		// before clicking.
		waitFor(() -> printers.getCount() == 2);
		shadowOf(printers).performItemClick(1);
		assertTrue(select.isFinishing());
		// Activity results are not routed between Robolectric activities, so the code and data the
		// selector set are handed to the print screen by hand.
		shadowOf(print).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("Colour printer", text(print, R.id.txtNewPrintPrinterName));

		print.findViewById(R.id.rowNewPrintOrientation).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(print.getString(R.string.landscape), text(print, R.id.txtNewPrintOrientation));
		// Copies start at 1 here: three clicks up and one down give 1 + 3 - 1 = 3.
		for (int i = 0; i < 3; i++)
			print.findViewById(R.id.btnNewPrintCopiesUp).performClick();
		print.findViewById(R.id.btnNewPrintCopiesDown).performClick();
		assertEquals("3", text(print, R.id.txtNewPrintCopies));

		// A null message makes launch wait for the screen to finish, which is the sign that the
		// upload went through.
		launch(print, null);
		assertEquals(1, device.items(DeviceStandIn.PRINT_SPOOLER).size());
		DeviceStandIn.Item job = device.items(DeviceStandIn.PRINT_SPOOLER).get(0);
		assertEquals("alice", job.owner);
		assertEquals(2, job.printer);
		// 1 matches the landscape row, item 1 of the orientation dialog.
		assertEquals(1, job.format);
		assertEquals(3, job.copies);
		// The spooler keeps the uploaded file name, which is print.pdf and not the gallery name
		// report.pdf.
		assertEquals("print.pdf", job.documentName);
		assertArrayEquals(PDF, job.documentBytes);
	}

	@Test
	public void printsACameraPhoto() throws Exception
	{
		login("alice", "secret");
		NewPrintActivity print = open(new Intent());
		Intent capture = chooseSource(print, 0);
		// A short byte array; the test only checks that it reaches the spooler unchanged.
		byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		CameraStandIn.takePicture(capture, jpeg);
		shadowOf(print).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals("document.jpg", text(print, R.id.txtNewPrintDocName));

		launch(print, null);
		DeviceStandIn.Item job = device.items(DeviceStandIn.PRINT_SPOOLER).get(0);
		// A camera capture is shown as document.jpg but uploaded as print.jpg.
		assertEquals("print.jpg", job.documentName);
		assertArrayEquals(jpeg, job.documentBytes);
	}

	@Test
	public void needsADocumentAndAtLeastOneCopy()
	{
		login("alice", "secret");
		NewPrintActivity print = open(new Intent());
		// Down at one copy leaves the count at 1, so copies never fall below one.
		print.findViewById(R.id.btnNewPrintCopiesDown).performClick();
		assertEquals("1", text(print, R.id.txtNewPrintCopies));

		launch(print, print.getString(R.string.new_print_activity_error_no_doc_message));
		// Refused before sending: nothing reaches the spooler.
		assertTrue(device.items(DeviceStandIn.PRINT_SPOOLER).isEmpty());
	}

	@Test
	public void refusedPrintShowsTheErrorDialog() throws Exception
	{
		login("bob", "pw"); // bob may not print: the device answers 704
		NewPrintActivity print = open(new Intent());
		attachFromGallery(print, MediaStandIn.add("report.pdf", "application/pdf", PDF));

		launch(print, print.getString(R.string.new_print_activity_error_print_message));
		// A refused print keeps the screen open, unlike a successful one.
		assertFalse(print.isFinishing());
		assertTrue(device.items(DeviceStandIn.PRINT_SPOOLER).isEmpty());
	}

	@Test
	public void printerListFailureShowsItsDialog()
	{
		login("alice", "secret");
		// With the device stopped, the printer list request fails and the selector shows its
		// retrieval error; it is built without an intent.
		device.stop();
		SelectPrinterActivity select = Robolectric.buildActivity(SelectPrinterActivity.class).setup().get();
		waitFor(() -> select.getString(R.string.select_printer_activity_error_ret_prn_message).equals(shownMessage()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real PNG decoding and JPEG encoding
	public void sharedDocumentLogsInAndIsAttached() throws Exception
	{
		saveSettings("alice", "secret");
		// A fresh controller holds only what was saved, so the screen has to log in from saved
		// settings alone.
		SettingsActivity.m_controller = new SettingsController(); // as after a restart: only saved settings
		Uri shared = MediaStandIn.add("minutes.pdf", "application/pdf", PDF);

		NewPrintActivity print = open(new Intent(Intent.ACTION_VIEW, shared));
		assertEquals("minutes.pdf", text(print, R.id.txtNewPrintDocName));
		assertNotNull(MainActivity.getController().getSession());
		// Exactly one session was opened, and it is alice's.
		assertEquals(List.of("alice"), device.sessionUsers());
		assertNull(shownMessage()); // the format is accepted

		// a PNG shared under its name is printed as JPEG on the JPEG-only device
		launch(open(new Intent(Intent.ACTION_VIEW, MediaStandIn.share("scan.png", "image/png", NewFaxTest.png()))), null);
		assertEquals("print.jpg", device.items(DeviceStandIn.PRINT_SPOOLER).get(0).documentName);
	}

	@Test
	public void sharedUnsupportedDocumentClosesTheScreen() throws Exception
	{
		saveSettings("alice", "secret");
		Uri shared = MediaStandIn.add("notes.docx", "application/msword", PDF); // the device takes no docx

		NewPrintActivity print = open(new Intent(Intent.ACTION_VIEW, shared));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message names the refused extension, here docx.
		assertEquals(String.format(print.getString(R.string.format_not_supported), "docx"), shownMessage());
		// Confirming the dialog is what closes the screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(print::isFinishing);
	}
}
