/*
 * Keeps the state of a fax being composed. Recipients are added to or removed from a list as "name
 * <> number" strings, and set_strRecipients then flattens that list into one semicolon-terminated
 * string. sendFax packs that string with the end-paper fields and the attached URI into a
 * FaxDocket and posts it. set_strRecipients must run after the last list change and before
 * sendFax, because sendFax reads only the flattened string, never the list.
 */
package com.belvonor.FaX;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public class NewFaxController extends Controller
{
	private String m_strRecipients = "";
	private boolean m_bEndPaper = false;
	private String m_strEndPaperObject = "";
	private String m_strEndPaperComment = "";
	private Uri m_uri;
	private ArrayList<String> 	recipientsList = new  ArrayList<String>();
	
	void resetRecipientsList()
	{
		 recipientsList.clear();
	}
	void addRecipientsToList(String strRecipientName,String strRecipientNumber)
	{
		Log.v("F@X", "ADD => strRecipientName = "+strRecipientName+" <> "+strRecipientNumber);
		String recipient = strRecipientName+" <> "+strRecipientNumber;
		recipientsList.add(recipient);
	}
	void removeRecipientsFromList(String strRecipientName,String strRecipientNumber)
	{
		String recipientToBeDeleted = strRecipientName+" <> "+strRecipientNumber;
		Log.v("F@X", "REMOVE => strRecipientName = "+strRecipientName+" <> "+strRecipientNumber);
		
		 // Matching ignores case and removes only the first hit. The break right after remove is
		 // needed, because continuing the for-each over a modified ArrayList would throw
		 // ConcurrentModificationException.
		 for (String strRecipient : recipientsList) 
		 {
			 if (recipientToBeDeleted.equalsIgnoreCase(strRecipient))
			 {
				 recipientsList.remove(strRecipient);
				 Log.v("F@X", strRecipient+"=> REMOVED");
				 break;
			 }
		 }
	}
	void set_strRecipients()
	{
		// The string is rebuilt from empty on each call: "A <> 1" and "B <> 2" give "A <> 1;B <>
		// 2;", and an empty list gives "".
		m_strRecipients="";
		for (String strRecipient : recipientsList) 
		{
			m_strRecipients = m_strRecipients.concat(strRecipient+";");
		}
		Log.v("F@X", "m_strRecipients = "+m_strRecipients);
	}
	
	int  getRecipientsCount()
	{
		return recipientsList.size();
	}
	
	void setEndPaperParameters(boolean bEndPaper, String strEndPaperObject, String strEndPaperComment)
	{
		m_bEndPaper = bEndPaper;
		m_strEndPaperObject = strEndPaperObject;
		m_strEndPaperComment = strEndPaperComment;
	}
	
	void setAttachedUri(Uri uri)
	{
		m_uri = uri;
	}
	
	boolean isDemoMode()
	{
		return SettingsActivity.getController().isDemoMode();	
	}
	Error sendFax(	Context context)
	{
		FaxDocket docket = new FaxDocket(m_uri,m_strRecipients,m_bEndPaper,m_strEndPaperObject,m_strEndPaperComment);
		return docket.post(context, getClient(context));
	}
}
