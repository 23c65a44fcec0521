package com.belvonor.FaX;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

// --------------------------------------------------------------------------
// class FaXClientVirtual
//
// Demo implementation of FaXClient, answering from xml files stored in the assets
// 
// --------------------------------------------------------------------------
public class FaXClientVirtual extends FaXClient {

	// --------------------------------------------------------------------------
	// Constructor
	//
	public FaXClientVirtual(Context context) {
		super(context);
	}
	// End of Constructor
	// --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// readXml()
	//
	// Private method
	// Open an xml file and return inputstream
	//
	// @param	String strFileName : Name of the xml file to open
	// @param	Resources resources : resources giving access to the assets
	// 
	// @return	InputStream on an xml file, or null.
	//
    private InputStream readXml(String strFileName,Resources resources) {
    	// Every path through here sets the last error: NoError on success, NotFound if open()
    	// yields null, GenError on any exception. Callers return this result unchanged, so they
    	// rely on it.
    	Log.v("F@X","FaXClientVirtual.readXml()");
    	InputStream iStream = null;
		try {
	    	// A missing asset makes AssetManager.open() throw, so it ends in the catch with
	    	// GenError rather than in the NotFound branch.
	    	iStream = resources.getAssets().open(strFileName);
			if (iStream == null) {
				Log.e("F@X","FaXClientVirtual.readXml() : failed to open" + strFileName);
				setLastError(Error.NotFound);
			} else {
				setLastError(Error.NoError);
			}
		} catch (Exception exception) {
			Log.e("F@X","FaXClientVirtual.readXml() : exception on open" + strFileName);
			setLastError(Error.GenError	);
			iStream = null;
		}
		return iStream;
    }
	
	// --------------------------------------------------------------------------
	// login()
	//
	// Overrides FaxClient.login()
	//
	// @param	String strUser : user name
	// @param	String strPassword : user password
	// 
	// @return	InputStream on the login XML, or null
	//
	@Override
	public InputStream login(String strUser,String strPassword) {
		Log.v("F@X","FaXClientVirtual.Login()");
		// The user name and password are ignored; any credentials get the same login.xml answer.
		return readXml("login.xml",m_context.getResources());
	}
	// End of login()
    // --------------------------------------------------------------------------

	// --------------------------------------------------------------------------
	// logout()
	//
	// Overrides FaxClient.logout()
	//  
	// @param	String : address
	// @param	String strSession : session number
	// 
	// @return	boolean true if successful ; false otherwise.
	//
	@Override
	public boolean logout(String address,String strSession) {
		Log.v("F@X","FaXClientVirtual.Logout()");
		// No session is checked, so logout always succeeds, even for an unknown or empty session.
		setLastError(Error.NoError);
		return true;
	}
	// End of logout()
    // --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// getActivityReport()
	//
	// Overrides FaxClient.getActivityReport()
	// Request all the available information from the device
	//  
	// @param	String strUser : user name
	// @param	String strPassword : user password
	// 
	// @return	InputStream on XML coming from the server
	//          null if an error occurred. LastErrorCode is set to describe the error
	//
	@Override
	public InputStream getActivityReport(String strUser,String strPassword) {
		Log.v("F@X","FaXClientVirtual.getActivityReport()");
		// Credentials are ignored; the report always comes from the same asset.
		return readXml("globalActivityReport.xml",m_context.getResources());
	}
	// End of getActivityReport()
    // --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// postFax()
	//
	// Build and send a fax document on a device
	//
	// @param	String strSession : session number
	// @param	String strRecipients : Recipients of a fax
	// @param	boolean bEndPaper : request an opt-in end paper page
	// @param	String strEndPaperObject : object of the optional end paper
	// @param	String strEndPaperComment : comment of the optional end paper
	// @param	String strFileName : content-disposition: file name parameter
	// @param	String strMimeType : content-type: mime type parameter
	// @param	InputStream stream : body of the http push
	// @param	long nLength : length of the body content of the http push
	// 
	// @return	boolean true if successful ; false otherwise.
	//
	@Override
	public boolean postFax(String strSession,
            		 	   String strRecipients,
            		 	   boolean bEndPaper,
            		 	   String strEndPaperObject,
            		 	   String strEndPaperComment,
            		 	   String strFileName,
            		 	   String strMimeType,
            		 	   InputStream stream,
            		 	   long nLength) { 
		// Simulate the sending delay
		try {
			// Blocks the calling thread for 2000 ms. Recipients, end paper settings, the body
			// stream and its length are not read.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			// An interrupt ends the wait early and is only logged; the call still reports success.
			Log.e("F@X","FaXClientVirtual.postFax() : Exception in sleep() : " + e.getLocalizedMessage());
		}
		setLastError(Error.NoError);
		return true;
	}
	// End of postFax()
    // --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// postFax()
	//
	// Build and send a fax document on a device
	//
	// @param	String strSession : session number
	// @param	String strRecipients : Recipients of a fax
	// @param	boolean bEndPaper : request an opt-in end paper page
	// @param	String strEndPaperObject : object of the optional end paper
	// @param	String strEndPaperComment : comment of the optional end paper
	// @param	File file : the fax to be sent
	// 
	// @return	boolean true if successful ; false otherwise.
	//
	@Override
	public boolean postFax(String strSession,
            		 	   String strRecipients,
            		 	   boolean bEndPaper,
            		 	   String strEndPaperObject,
            		 	   String strEndPaperComment,
            		 	   File file) {
		// Simulate the sending delay
		try {
			// Same fixed 2000 ms delay as the stream variant; the file is not opened or read.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Log.e("F@X","FaXClientVirtual.postFax() : Exception in sleep() : " + e.getLocalizedMessage());
		}
		setLastError(Error.NoError);
		return true;
	}
	// End of postFax()
    // --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// getItemList()
	//
	// Overrides FaxClient.getItemList().
	// 
	//  
	// @param	String strSession : session number
	// @param	FollowUpItemList.Type type : spooler/memory/log array type
	// @param       int maxElementsRequired : max elements required
	// 
	// @return	InputStream on XML coming from the server
	//          null if an error occurred. LastErrorCode is set to describe the error
	//
	@Override
	public InputStream getItemList(String strSession,
			                       FollowUpItemList.Type type,
			                       int maxElementsRequired) {
		InputStream iStream = null;
		// Each list type maps to exactly one asset. readXml() sets the last error, so this method
		// does not set it for matched types.
		switch (type) {
			case print_spooler : {
				iStream = readXml("printSpooler.xml",m_context.getResources());
				break;
			}
			case fax_spooler : {
				iStream = readXml("faxspooler.xml",m_context.getResources());
				break;
			}
			case send_fax_memory : {
				iStream = readXml("faxsendmem.xml",m_context.getResources());
				break;
			}
			case send_fax_log :  {
				iStream = readXml("faxsendlog.xml",m_context.getResources());
				break;
			}
			case receive_fax_memory : {
				iStream = readXml("faxreceivemem.xml",m_context.getResources());
				break;
			}
			case receive_fax_log : {
			    iStream = readXml("faxreceivelog.xml",m_context.getResources());
				break;
			}
			default : {
				// Reached for any type without a case above. It returns null with
				// InvalidParameter. A null type throws a NullPointerException at the switch
				// instead.
				Log.e("F@X","FaXClientVirtual.getItemList() unmatched type = " + type.toString());
				setLastError(Error.InvalidParameter);
			}
		}
		return iStream;
	}
	// End of getItemList()
	// --------------------------------------------------------------------------
    
	// --------------------------------------------------------------------------
	// printItem()
	//
	// 
	// @param	String strSession : session number
	// @param       int nPrinterID : ID printer number where sent an item to print
	// @param	FollowUpItemList.Type type : spooler/memory/log array type
	// @param	String strItem : requested item
	// 
	// @return	true : successful ; false : otherwise
	// LastErrorCode is set to describe the error
	//
	@Override
	public boolean printItem(String strSession,
			                 int nPrinterID,
			                 FollowUpItemList.Type type,
			                 String strItem) {
		// Cannot work in live demo
		setLastError(Error.NotAvailableInDemoMode);
		// Always fails. NotAvailableInDemoMode lets the caller tell this apart from a real print
		// error.
		return false;
	}
	// End of printItem()
	// --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// deleteItem()
	//
	// 
	// @param	String strSession : session number
	// @param       int nPrinterID : ID printer number
	// @param	FollowUpItemList.Type type : spooler/memory/log array type
	// @param	String strItem : requested item
	// 
	// @return	true : successful ; false : otherwise
	// LastErrorCode is set to describe the error
	//
	@Override
	public boolean deleteItem(String strSession,
			                  int nPrinterID,
			                  FollowUpItemList.Type type,
			                  String strItem) {
		// Cannot work in live demo
		setLastError(Error.NotAvailableInDemoMode);
		// Always fails with NotAvailableInDemoMode; nothing is deleted.
		return false;
	}
	// End of deleteItem()
	// --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// getPrintersList()
	//
	// Overrides FaxClient.getPrintersList().
	// 
	//  
	// @param	String strSession : session number
	// 
	// @return	InputStream on XML coming from the server
	//          null if an error occurred. LastErrorCode is set to describe the error
	//
	@Override
	public InputStream getPrintersList(String strSession) {
		// One fixed printer list, whatever the session.
		return readXml("getprinterlist.xml",m_context.getResources());
	}
	// End of getPrintersList()
    // --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// getContactsList()
	//
	// Overrides FaxClient.getContactsList().
	// 
	//  
	// @param	String strSession : session number
	// 
	// @return	InputStream on contacts list XML coming from the server
	//          null if an error occurred. LastErrorCode is set to describe the error
	//
	@Override
	public InputStream getContactsList(String strSession) {
		// One fixed phone book, whatever the session.
		return readXml("remotePhoneBook.xml",m_context.getResources());
	}
	// End of getContactsList()
	// --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// getViewItem
	//
	// Overrides FaxClient.getViewItem()
	// 
	// @param	String strSession : session number
	// @param	FollowUpItemList.Type type : item type
	// @param	String strItem : requested item
	// @param	int nPage : requested page
	// @param	int nWidth : image width
	// @param	int nHeight : image height
	// @param	int nZoom : image zoom
	// @param	int nRotation : angle of rotation and mirror
	// 
	// @return	InputStream on XML coming from the server
	//          null if an error occurred. LastErrorCode is set to describe the error
	//  
	@Override
	public InputStream getViewItem(String strSession,
			FollowUpItemList.Type type,
			String strItem, 
			int nPage, 
			int nWidth,
			int nHeight,
			int nZoom,
			int nRotation) {
		// Page, size, zoom and rotation are all ignored; every request returns the same
		// viewitem.xml.
		return readXml("viewitem.xml",m_context.getResources());
	}
	// End of getViewItem()
    // --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// getFile
	//
	// Overrides FaxClient.getFile()
	// 
	// @param	String strUri : Http uri to the object in the device.
	// 
	// @return	InputStream on the requested file
	//          null if an error occurred. LastErrorCode is set to describe the error
	//  
	@Override
	public InputStream getFile(String strUri) {
		// Only the demo image is available
		if (strUri.contains("788778f4415ab9967/test.jpg") == true) {
			// Only a URI containing this fixed segment is served, always from the asset test.jpg.
			// The match is a substring test, so any prefix or query around it is accepted.
			InputStream iStream = null;
			try {
				// Reads from the same asset store as readXml(), through the context instead of its
				// Resources.
				iStream = m_context.getAssets().open("test.jpg");
				if (iStream == null) {
					Log.e("F@X","FaXClientVirtual.getFile() : open() returns null");
					setLastError(Error.NotFound);
				} else {
					setLastError(Error.NoError);
				}
			} catch (IOException e) {
				Log.e("F@X","FaXClientVirtual.getFile() : Exception openning \"test.jpg\"");
				setLastError(Error.GenError);
			}
			return iStream;
		} else {
			setLastError(Error.NotFound);
			return null;
		}	
	}
	// End of getFile()
	
	// --------------------------------------------------------------------------
	// downloadItem
	//
	// Download the requested item
	// 
	// @param	String strSession : session number
	// @param	FollowUpItemList.Type type : item type
	// @param	String strItem : requested item
	// 
	// @return	InputStream on XML coming from the server
	//          null if an error occurred. LastErrorCode is set to describe the error
	//  
	@Override
	public InputStream downloadItem(String strSession,FollowUpItemList.Type type,String strItem) {
		// Cannot work in live demo
		setLastError(Error.NotAvailableInDemoMode);
		// Always null with NotAvailableInDemoMode; the caller must not treat null as an empty
		// download.
		return null;
	}
	// End of downloadItem()
	// --------------------------------------------------------------------------

	// --------------------------------------------------------------------------
	// postPrint()
	//
	// Build and send a document to a printing device
	//
	// @param	String strSession : session number
	// @param       int nPrinterId : ID printer where to send the file
	// @param       boolean bLandscape : true if request Landscape ; false if request Portrait
	// @param	int nCopies: number of copies
	// @param	File file: file to print
	// 
	// @return	boolean true if successful ; false otherwise.
	//
	@Override
	public boolean postPrint(String strSession,
							 int nPrinterId,
							 boolean bLandscape,
							 int nCopies,
            		 	     File file) {
		// Simulate the printing delay
		try {
			// Blocks the calling thread for 2000 ms. Printer, orientation, copy count and file are
			// not used.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Log.e("F@X","FaXClientVirtual.postPrint() : Exception in sleep() : " + e.getLocalizedMessage());
		}
		setLastError(Error.NoError);
		return true;
	}
	// End of postPrint()
    // --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// postPrint()
	//
	// Build and send a document to a printing device
	//
	// @param	String strSession : session number
	// @param       int nPrinterId : ID printer where to send the file
	// @param       boolean bLandscape : true if request Landscape ; false if request Portrait
	// @param	int nCopies: number of copies
	// @param	String strFileName : content-disposition: file name parameter
	// @param	String strMimeType : content-type: mime type parameter
	// @param	InputStream stream : body of the http push
	// @param	long nLength : length of the body content of the http push
	// 
	// @return	boolean true if successful ; false otherwise.
	//
	@Override
	public boolean postPrint(String strSession,
							 int nPrinterId,
							 boolean bLandscape,
							 int nCopies,
            		 	     String strFileName,
            		 	     String strMimeType,
            		 	     InputStream stream,
            		 	     long nLength) { 
		// Simulate the printing delay
		try {
			// Same fixed delay as the file variant; the stream and length are not read.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Log.e("F@X","FaXClientVirtual.postPrint() : Exception in sleep() : " + e.getLocalizedMessage());
		}
		setLastError(Error.NoError);
		return true;
	}
	// End of postPrint()
    // --------------------------------------------------------------------------
}
// End of class FaXClientVirtual
// --------------------------------------------------------------------------
