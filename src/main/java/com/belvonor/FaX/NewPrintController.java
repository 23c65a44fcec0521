/*
 * Holds the settings chosen on the print screen: document URI, printer, orientation (true for
 * portrait) and copy count. postPrint packs them into a PrintDocket and posts it.
 */
package com.belvonor.FaX;

import android.content.Context;
import android.net.Uri;

public class NewPrintController extends Controller
{

	private	Uri		m_uri		= null;
	private Printer m_Printer   = null;
	private boolean m_bIsPortrait = true;
	private Context m_Context;
	private int		m_nCopies	= 1;
	
	public NewPrintController(Context ctx)
	{
		m_Context = ctx;
	}
	
	public void setDocumentUri(Uri uri)
	{
		m_uri = uri;
	}
	
	public Uri getDocumentUri()
	{
		return m_uri;
	}
	
	public void setPrinter(Printer printer)
	{
		m_Printer = printer;
	}
	
	public Printer getPrinter()
	{
		return m_Printer;
	}
	
	public void setOrientation(boolean isPortrait)
	{
		m_bIsPortrait = isPortrait;
	}
	
	public boolean getOrientation()
	{
		return m_bIsPortrait;
	}
	
	public void setCopies(int copies)
	{
		// Zero or negative counts become 1; setCopies(-3), for example, stores 1. Together with
		// the initial value of 1, this keeps the count at least 1.
		if (copies <= 0)
			m_nCopies = 1;
		else
			m_nCopies = copies;
	}
	
	public int getCopies()
	{
		return m_nCopies;
	}	
	
	public Error postPrint(Context context)
	{
		PrintDocket docket = new PrintDocket(m_uri, m_Printer,m_bIsPortrait, m_nCopies);
		
		// The client comes from the context given at construction, while the post itself uses the
		// context the caller passes in.
		return docket.post(context, getClient(m_Context));
	}
}
