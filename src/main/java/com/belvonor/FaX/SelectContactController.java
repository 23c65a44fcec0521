/*
 * Fetches the open session's contacts as an XML stream from the client and parses them with SAX
 * into Contact objects. The session comes from the controller held by MainActivity. Errors are
 * logged, not thrown, so callers get null when there is no session, no stream or a failed parse.
 */
package com.belvonor.FaX;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SelectContactController extends Controller {

	public List<Contact> getContactList(Context context) {
		Log.d( "F@X", "SelectContactController.getContactList()");

		Session session = MainActivity.getController().getSession();
    	if (session == null) 
    	{
    		Log.e( "F@X", "NewFaxActivity.sendFax() : Session is not open");
    		return null;
    	}
		List<Contact> contacts = null;
		// The session id keys the request, and a null stream skips parsing, so contacts stays
		// null.
		InputStream stream = getClient(context).getContactsList(MainActivity.getController().getSession().getId());

		if (stream != null) {
			/* Get a SAXParser from the SAXParserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			/* Refuse external entities where the parser supports it. */
			try {
				// If the parser does not support these features, the exception is ignored and
				// parsing still goes ahead.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			try {
				SAXParser sp = spf.newSAXParser();

				ContactListXMLParser xmlHandler = new ContactListXMLParser();
				/* Parse the xml-data from the returned stream. */
				sp.parse(stream, xmlHandler);

				// This runs only if parse returns normally.
				contacts = xmlHandler.getContactList();

			} catch (Exception e) {
				Log.e( "F@X", "Error while parsing : " + e.getLocalizedMessage());
			} finally {
				// The stream is closed on both the success and the failure path.
				try {
					stream.close();
				} catch (IOException e) {
					Log.e( "F@X", "Error while closing the stream : " + e.getLocalizedMessage());
				}
			}
		}		
		return contacts;
	}
}
