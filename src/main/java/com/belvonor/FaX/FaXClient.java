/*
 * Abstract transport for the fax station's operations: login, lists, item view, print, delete,
 * download, and posting of faxes or print jobs. Callers such as Controller treat a null stream or
 * a false result as failure and then read getLastError for the reason, so the reason must be
 * recorded with setLastError for callers to see it.
 */
package com.belvonor.FaX;

import android.content.Context;

import com.belvonor.FaX.FollowUpItemList.Type;

import java.io.File;
import java.io.InputStream;

abstract class FaXClient 
{
	protected Context m_context;
	
	/**
	 * Starts as NoError and holds only the most recent error set; nothing here clears it between
	 * calls.
	 */
	private Error lastError;
	
	public FaXClient(Context context)	
	{
		m_context = context;
		
		lastError = Error.NoError;
	}

	protected void setLastError(Error error)
	{
		lastError = error;
	}

	protected Error getLastError()
	{
		return lastError;
	}
	
	/**
	 * Shorthand page view with width and height 0, zoom 100 and rotation 0, delegating to the full
	 * abstract overload.
	 */
	public InputStream getViewItem(String strSession, Type type, String strItem, int nPage)
	{
		return getViewItem(strSession, type, strItem, nPage, 0, 0, 100, 0);
	}
	
	public abstract InputStream login(String strLogin, String strPassword);
	public abstract boolean logout(String strAddress, String strSession);
	public abstract InputStream getPrintersList(String strSession);
	public abstract InputStream getActivityReport(String strUser, String strPassword);
	public abstract InputStream getContactsList(String strSession);
	public abstract InputStream getItemList(String strSession, Type listType, int nMaxItems);
	public abstract boolean printItem(String strSession, int nPrinterID, Type listType, String strItem);
	public abstract boolean deleteItem(String strSession, int nPrinterID, Type listType, String strItem);
	public abstract InputStream getViewItem(String strSession, Type listType, String strItem, int nPage, int nWidth, int nHeight, int nZoom, int nRotation);

	public abstract InputStream downloadItem(String strSession, Type listType, String strItem);
	public abstract InputStream getFile(String strUri);
	
	public abstract boolean postFax(String strSession, String strTel, boolean bCover, String strSubject, String strComment, String strFileName, String strMimeType, InputStream stream, final long nSize);
	public abstract boolean postFax(String strSession, String strTel, boolean bCover, String strSubject, String strComment, File file);
	public abstract boolean postPrint(String strSession, int nPrinterID, boolean bLandscape, int nCopies, String strFileName, String strMimeType, InputStream stream, final long nSize);
	public abstract boolean postPrint(String strSession, int nPrinterID, boolean bLandscape, int nCopies, File file);

}
