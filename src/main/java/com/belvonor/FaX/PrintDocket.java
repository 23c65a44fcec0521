/*
 * Describes a print job and posts it to the server through FaXClient, either by streaming a
 * content Uri or by uploading a local File, then turns the boolean outcome into an Error. Both
 * post overloads send the session id, the chosen printer's id, an orientation flag and the copy
 * count. log writes those same settings.
 */
package com.belvonor.FaX;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class PrintDocket extends Docket {
	private Printer m_printer;
	private boolean m_bIsPortrait;
	private int m_nCopies;
	
	public PrintDocket(final Uri uri, final Printer printer, final boolean bIsPortrait, final int nCopies) {
		super("Print", uri);
		this.m_printer = printer;
		this.m_bIsPortrait = bIsPortrait;
		this.m_nCopies = nCopies;
	}
	
	@Override
    public Error post(Context context, Session session, FaXClient client) {
    	boolean bReturn;
    	
    	try {
    		InputStream inputStream = context.getContentResolver().openInputStream(m_uri);
    		
    		// File name, MIME type and size are all read from the same Uri through Utils.Content.
    		// A null printer is sent as id 0, and the flag is the inverse of m_bIsPortrait, so a
    		// portrait job with no printer posts 0 and false.
    		bReturn = client.postPrint(session.getId(),
					   				m_printer != null ? m_printer.m_nId : 0,
					   				!m_bIsPortrait,
					   				m_nCopies,
					   				Utils.Content.getFileName(context, m_uri),
					   				Utils.Content.getMimeType(context, m_uri),
					   				inputStream,
					   				Utils.Content.getSize(context, m_uri));
		} catch (FileNotFoundException e) {
			Log.e("F@X", "PrintDocket.post() : openInputStream() failed : "+ e.getLocalizedMessage());
			return Error.NotFound;
		}
    	
    	// On failure the client's own last error is returned, not a generic one.
    	return bReturn ? Error.NoError : client.getLastError();
	}
	
	@Override
    public Error post(Context context, File file, Session session, FaXClient client) {
		boolean bReturn = client.postPrint(session.getId(),
										m_printer != null ? m_printer.m_nId : 0,
										!m_bIsPortrait,
										m_nCopies,
										file);
		return bReturn ? Error.NoError : client.getLastError();
	}
	
	@Override
	public void log() {
		final String printerName = m_printer != null ? m_printer.m_strName : "default printer";
		
		Log.i("F@X", "-------------------- Post "+ m_strClass +" --------------------");
		Log.i("F@X", "m_Printer            : "+ printerName);
		Log.i("F@X", "m_bIsPortrait        : "+ (m_bIsPortrait ? "Portrait" : "Landscape"));
		Log.i("F@X", "m_nCopies            : "+ m_nCopies);
	}
}
