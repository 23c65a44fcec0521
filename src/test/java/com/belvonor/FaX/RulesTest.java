/*
 * Checks rules on their own, without whole screens: which formats SupportedFormats accepts or
 * converts, what the two SAX parsers read, which rows ItemListAdapter enables under each touch
 * rule, the states of the status spot, and JPEG densities. parse runs any handler over an XML
 * string and returns it for reading. checkFormat and touchable turn app calls into values that can
 * be compared.
 */
package com.belvonor.FaX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the jobs rest on: accepted formats, the device's answers, who may touch an item, the status spot. */
public class RulesTest extends AppTestSupport
{
	private static <T extends org.xml.sax.helpers.DefaultHandler> T parse(String xml, T handler) throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace-aware parsing fills localName in the handler callbacks, which a plain SAX
		// parser may leave empty.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		return handler;
	}

	/** A one-entry TIFF whose Compression (tag 0x103, SHORT) is the given value. */
	private File tiff(boolean bigEndian, int compression) throws Exception
	{
		// Only the compression byte varies between calls; the cast keeps its low byte, so values
		// above 255 would be cut.
		byte[] le = { 'I', 'I', 42, 0, 8, 0, 0, 0, 1, 0, 3, 1, 3, 0, 1, 0, 0, 0, (byte) compression, 0, 0, 0, 0, 0, 0, 0 };
		byte[] be = { 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 3, 0, 3, 0, 0, 0, 1, 0, (byte) compression, 0, 0, 0, 0, 0, 0 };
		File file = File.createTempFile("scan", ".tif");
		Files.write(file.toPath(), bigEndian ? be : le);
		return file;
	}

	private String checkFormat(SupportedFormats formats, File file)
	{
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		formats.checkFormat(app, Uri.fromFile(file), null);
		AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
		// A refusal shows an AlertDialog, so a new latest dialog (compared by reference) gives its
		// message, and no new dialog means the file was accepted.
		return after == before ? null : messageOf(after);
	}

	@Test
	public void formatsAcceptAliasesConvertPngAndOnlyFaxTiff() throws Exception
	{
		SupportedFormats formats = new SupportedFormats();
		// JPG is given in capitals, and the .JPEG file below is still accepted.
		formats.add("JPG");
		formats.add("tiff-f");
		assertNull(checkFormat(formats, File.createTempFile("photo", ".JPEG")));
		// PNG goes out as JPEG when JPEG is accepted
		assertNull(checkFormat(formats, File.createTempFile("photo", ".png")));
		// Returns the MIME type itself to say that PNG can be converted, here because JPEG is
		// accepted.
		assertEquals("image/png", formats.notSupportedButCanBeConvertedFromMimeType("image/png"));
		assertEquals("Format \"doc\" is not supported", checkFormat(formats, File.createTempFile("letter", ".doc")));

		// "tiff-f" alone: only fax-compressed TIFF (group 3 or 4), whatever the byte order
		assertNull(checkFormat(formats, tiff(false, 4)));
		assertNull(checkFormat(formats, tiff(true, 3)));
		// Compression 5 is not a fax compression, so it is refused and the message names tif.
		assertTrue(checkFormat(formats, tiff(false, 5)).contains("tif"));

		formats.add("png");
		// Once PNG is accepted as it is, no conversion is reported and the result is null.
		assertNull(formats.notSupportedButCanBeConvertedFromExtension("png"));
	}

	@Test
	public void reportCountsGoToTheirSection() throws Exception
	{
		// Rejected x is not a number and gives 0, and " 4 " with spaces gives 4.
		ActivitiesReport report = parse("<Report><Fax><Waiting>2</Waiting><Processing>1</Processing><Rejected>x</Rejected></Fax>"
				+ "<Print><Waiting> 4 </Waiting><Rejected>3</Rejected></Print><User><FaxReceivedNotRead>5</FaxReceivedNotRead></User></Report>",
				new ActivityReportXMLParser()).getActivitiesReport();
		assertEquals(2, report.m_fax.getWaiting());
		assertEquals(1, report.m_fax.getProcessing());
		assertEquals(0, report.m_fax.getRejected());
		assertEquals(4, report.m_print.getWaiting());
		assertEquals(3, report.m_print.getRejected());
		assertEquals(5, report.m_user.getFaxReceivedNotRead());
	}

	@Test
	public void itemListReadsEachFieldAndSkipsBadValues() throws Exception
	{
		// The first item fills every field, with an empty Retry; the second has an unknown State
		// 12 and a non-numeric PageNumber.
		String items = "<ResultSet Length=\"120\"><Item><Id>7</Id><Document>a.pdf</Document><User>bob</User><PageNumber>3</PageNumber>"
				+ "<State>6</State><Type>4</Type><Recipient>01</Recipient><DateTime>24/12/2026 18:05</DateTime><Result>OK</Result>"
				+ "<Retry></Retry><Duration>40</Duration></Item><Item><Id>8</Id><State>12</State><PageNumber>two</PageNumber></Item></ResultSet>";
		FollowUpItemList fax = parse(items, new ItemListXMLParser(FollowUpItemList.Type.send_fax_log)).getItemList();
		// The Length attribute is the device's total of 120, while the list holds only the two
		// items sent.
		assertEquals(120, fax.getTotalNbItems());
		assertEquals(2, fax.size());
		FollowUpItem first = fax.get(0);
		assertEquals("bob", first.m_strUserLogin);
		assertEquals(3, first.m_nNumberOfPages);
		assertEquals(FaxFollowUpItem.State.Sent, first.m_faxState);
		assertEquals(FaxFollowUpItem.Type.MultiRecipientChild, first.m_faxType);
		// Both Dates are built in the default time zone, so the day/month/year value matches
		// whatever zone runs the test.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-24 18:05"), first.m_date);
		assertEquals(0, first.m_nRetry);
		assertEquals(40, first.m_nDuration);
		// an unknown state or a bad number keeps the default and the parse goes on
		assertEquals("8", fax.get(1).m_strId);
		assertEquals(FaxFollowUpItem.State.Unknown, fax.get(1).m_faxState);
		assertEquals(0, fax.get(1).m_nNumberOfPages);

		FollowUpItem job = parse(items, new ItemListXMLParser(FollowUpItemList.Type.print_spooler)).getItemList().get(0);
		// The same State 6 reads as Rejected under the print spooler, so what a state means
		// depends on the list type.
		assertEquals(PrintFollowUpItem.State.Rejected, job.m_printState);
	}

	private static FollowUpItem owned(String owner)
	{
		FollowUpItem item = new FollowUpItem();
		item.m_strUserLogin = owner;
		return item;
	}

	private boolean[] touchable(FollowUpActivity.AreItemsTouchable rule)
	{
		// The four owners are alice, bob, no owner, and the code 4321; the result gives isEnabled
		// for each row in that order.
		FollowUpItemList list = new FollowUpItemList();
		list.add(owned("alice"));
		list.add(owned("bob"));
		list.add(owned(""));
		list.add(owned("4321"));
		ItemListAdapter adapter = new ItemListAdapter();
		adapter.setList(list);
		adapter.setTouchable(rule);
		boolean[] result = new boolean[list.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = adapter.isEnabled(i);
		return result;
	}

	@Test
	public void itemsAreTouchedByTheirOwnerOrAnAdmin()
	{
		// Before any login, no row can be touched.
		assertEquals("[false, false, false, false]", java.util.Arrays.toString(touchable(FollowUpActivity.AreItemsTouchable.OwnerOrAdmin)));
		login("alice", "secret");
		// alice touches her own row and the row with no owner.
		assertEquals("[true, false, true, false]", java.util.Arrays.toString(touchable(FollowUpActivity.AreItemsTouchable.OwnerOrAdmin)));
		assertEquals("[false, false, false, false]", java.util.Arrays.toString(touchable(FollowUpActivity.AreItemsTouchable.No)));
		login("admin", "admin");
		assertEquals("[true, true, true, true]", java.util.Arrays.toString(touchable(FollowUpActivity.AreItemsTouchable.OwnerOrAdmin)));
		// Under OnlyByOwner, even admin touches only the row with no owner.
		assertEquals("[false, false, true, false]", java.util.Arrays.toString(touchable(FollowUpActivity.AreItemsTouchable.OnlyByOwner)));
		// a code login (no user name): the items of the code are the user's
		login("", "4321");
		// The code login touches the row with no owner and the row owned by its code 4321.
		assertEquals("[false, false, true, true]", java.util.Arrays.toString(touchable(FollowUpActivity.AreItemsTouchable.OwnerOrAdmin)));
	}

	@Test
	public void spotShowsErrorRejectsAndProcessing()
	{
		// The controller is shared, so each update below builds on the state left by the one
		// before.
		SpotController spot = SpotView.getController();
		ActivitiesReport report = new ActivitiesReport();
		report.m_print.setRejected(1);
		report.m_fax.setProcessing(2);
		spot.update(report);
		assertEquals(SpotController.status.Error, spot.getStatus()); // no session yet

		login("alice", "secret");
		spot.update(report);
		// With a session, one rejected print gives Rejects, and two fax jobs in processing make
		// isProcessing true.
		assertEquals(SpotController.status.Rejects, spot.getStatus());
		assertTrue(spot.isProcessing());
		spot.update(new ActivitiesReport());
		assertEquals(SpotController.status.NoError, spot.getStatus());
		assertFalse(spot.isProcessing());
		spot.update(null);
		// A null report, like a missing session, gives Error.
		assertEquals(SpotController.status.Error, spot.getStatus());
	}

	@Test
	public void pageDensitiesAreReadInDotsPerInch() throws Exception
	{
		File page = File.createTempFile("page", ".jpg");
		byte[] jfif = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 2, 2, 0, 118, 0, 59, 0, 0 };
		Files.write(page.toPath(), jfif);
		Jpeg.Size size = Jpeg.getDensities(page.getPath());
		// 118 dots per cm × 2.54 is 299.72, cut to 299; 59 × 2.54 is 149.86, cut to 149.
		assertEquals(299, size.x); // 118 dots per cm
		assertEquals(149, size.y);
		jfif[13] = 0; // no unit
		Files.write(page.toPath(), jfif);
		// With no unit the densities cannot be turned into dots per inch, so the result is null.
		assertNull(Jpeg.getDensities(page.getPath()));
	}
}
