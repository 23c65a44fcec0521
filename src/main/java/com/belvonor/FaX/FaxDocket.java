/*
 * Carries the recipients and the optional end-paper settings of one fax, and hands them with the
 * document to FaXClient.postFax. One post path opens the docket's content URI through the
 * ContentResolver and sends the stream with its file name, MIME type and size from Utils.Content.
 * The other post path sends a given File. Both turn the client's boolean result into an Error:
 * NoError on success, otherwise whatever the client last recorded.
 */
package com.belvonor.FaX;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

//--------------------------------------------------------------------------------
//class FaxDocket

public class FaxDocket extends Docket {

  private String m_strRecipients;
  private boolean m_bEndPaper;
  private String m_strEndPaperObject;
  private String m_strEndPaperComment;
	  
  // --------------------------------------------------------------------------
  // Constructors
  //
  public FaxDocket(Uri uri,
		  		   String strRecipients,
		  		   boolean bEndPaper,
		  		   String strEndPaperObject,
		  		   String strEndPaperComment) {
	// Passes the "Fax" label and the content URI up to Docket, which keeps the URI that the
	// stream-based post opens.
	super("Fax",uri);
	m_strRecipients = strRecipients;
	m_bEndPaper = bEndPaper;
    m_strEndPaperObject = strEndPaperObject;
	m_strEndPaperComment = strEndPaperComment;
  }
  /////////////////////////////////////
  // post()
  //
  /*
   * redefines virtual method
   */
  @Override
  public Error post(Context context,Session session,FaXClient client) {
    // Post the document content to the device
    boolean bReturn = true;
    // Only FileNotFoundException is caught. A URI that the resolver cannot open returns
    // Error.NotFound without contacting the client, and any other exception propagates to the
    // caller.
    try {
      //opens the content stream
      InputStream iStream = context.getContentResolver().openInputStream(m_uri);
      // retrieves file characteristics
      bReturn = client.postFax(session.getId(),
    		  	               m_strRecipients,
    		  	               m_bEndPaper,
    		  	               m_strEndPaperObject,
    		  	               m_strEndPaperComment,
    		  	               Utils.Content.getFileName(context,m_uri),
    		  	               Utils.Content.getMimeType(context,m_uri),
    		  	               iStream,
    		  	               Utils.Content.getSize(context,m_uri));
    } catch (FileNotFoundException e) {
      Log.e("F@X","FaxDocket.post() : openInputStream() failed : " + e.getLocalizedMessage());
      return Error.NotFound;
    }
    // On false the error comes from client.getLastError(), so a client must set its last error
    // before returning false.
    return bReturn ? Error.NoError : client.getLastError();
  }
  //---End of post()-------------------------------------------------------------
  
  /////////////////////////////////////
  // post()
  //
  /*
   * redefines virtual method
   */
  @Override
  public Error post(Context context,File file,Session session,FaXClient client) {
    // Post the file to the device
	boolean bReturn = client.postFax(session.getId(),
	  	               		  		 m_strRecipients,
	  	               		  		 m_bEndPaper,
	  	               		  		 m_strEndPaperObject,
	  	               		  		 m_strEndPaperComment,
	  	               		  		 file);
    // Uses the same result mapping as the stream path, but has no NotFound case because no URI is
    // opened here.
    return bReturn ? Error.NoError : client.getLastError();
  }
  //---End of post()-------------------------------------------------------------

  // --------------------------------------------------------------------------
  // log()
  //
  @Override
  public void log() {
	  Log.i("F@X","-------------------- Post " + m_strClass + " --------------------");
	  Log.i("F@X","m_strRecipients      : " + m_strRecipients);
	  Log.i("F@X","m_bEndPaper          : " + m_bEndPaper);
	  Log.i("F@X","m_strEndPaperObject  : " + m_strEndPaperObject);
	  // Only the fax-specific fields are logged here; the URI is not.
	  Log.i("F@X","m_strEndPaperComment : " + m_strEndPaperComment);
  }
  // End of log()
  // --------------------------------------------------------------------------
};
//---End of class FaxDocket-----------------------------------------------------
