package com.belvonor.FaX;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Viewer state for one follow-up item: the item, its list type and the descriptor of the last page
 * fetched. setItem and setType must be called before any page, delete, download or print call.
 */
public class FaxViewerController extends Controller
{
  // current item:
  private FollowUpItem  m_item                    = null;
  private FollowUpItemList.Type m_type              = FollowUpItemList.Type.invalid;

  // current item's information used during navigation
  private FaxPageDescriptor m_faxView                 = null;

  // flag to hide print button of FaxViewerActivity
  private boolean       m_bPrintAllowedFromThisList = true;

  /** Stores a copy of the item to display.
   **/
  public void setItem(FollowUpItem item)
  {
    // A copy is kept, so later changes to the caller's item do not change what is shown. The copy
    // still shares its Date with the source.
    m_item = new FollowUpItem(item);
  }
  public final FollowUpItem getItem()
  {
    return m_item;
  }
  public final String getItemId()
  {
    // Before setItem this gives an empty id and zero pages, so callers need no null check.
    return m_item == null ? "" : m_item.m_strId;
  }
  public int getNumberOfPages()
  {
    return m_item == null ? 0 : m_item.m_nNumberOfPages;
  }
  public void setType(FollowUpItemList.Type type)
  {
    m_type = type;
  }

  // For Print menu item to be displayed:
  //  1 print must be allowed for the current list (see setPrintAllowedForThisList())
  // AND
  //  2 a session must be open and its user must be allowed to print (checked by isPrintAllowedSession() below)
  public boolean isPrintAllowedFromThisList()
  {
    return m_bPrintAllowedFromThisList;
  }
  public boolean isPrintAllowedSession()
  {
    // True only when a session is open, this list allows printing and the session user may print.
    // False whenever no session is open.
    boolean bIsPrintAllowed = false;
    // -- 2 --
    Session  session = MainActivity.getController().getSession();
    if (session == null){
      Log.w("F@X", "FaxViewerController.isPrintAllowed() : session is not open or already closed");
    }
    // -- 1 --
    else if (m_bPrintAllowedFromThisList) {
      // -- 2 --
      if (session.isUserAllowedToPrint()){
        bIsPrintAllowed = true;
      }
    }
    return bIsPrintAllowed;
  }
  public void setPrintAllowedForThisList(boolean bPrintAllowed)
  {
    m_bPrintAllowedFromThisList = bPrintAllowed;
  }

  /** returns a page descriptor parsed from the XML code returned by the server
   * @pre @c m_item is valid
   **/
  public FaxPageDescriptor getFaxPageDescriptor(Context context, int nPage)
  {
    Log.v("F@X", "FaxViewerController.getFaxPageDescriptor()");
    FaxPageDescriptor faxView = null;

    // Cleared first so that a failed fetch leaves no stale descriptor. getFaxPage then reports a
    // missing page instead of showing the previous one.
    m_faxView = null; // cleanup previous descriptor and return faxView to report potential failures
    Session  session = MainActivity.getController().getSession();
    if (session == null){
      Log.e("F@X", "FaxViewerController.getFaxPageDescriptor() : Session is not open");
    }
    else
    {
      // get XML code
      FaXClient client = getClient(context);
      InputStream XmlStream = client.getViewItem(session.getId(), m_type, m_item.m_strId, nPage);
      if (XmlStream == null){
        Log.e("F@X", "FaxViewerController.getFaxPageDescriptor() : getViewItem() returns null");
      }
      else
      {
        // parse
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // If the parser rejects these features, the error is ignored and parsing goes on with its
        // defaults.
        try
        {
          // external entities are never needed to read the server's answer
          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception e)
        {
          // feature not supported by this parser
        }
        try
        {
          SAXParser parser           = factory.newSAXParser();
          ViewItemXMLParser  viewItemParser = new ViewItemXMLParser();
          parser.parse(XmlStream, viewItemParser);
          m_faxView = viewItemParser.getFaxView();
        }
        catch (Exception e)
        {
          Log.e("F@X", "FaxViewerController.getFaxPageDescriptor() : Error while parsing : " + e.getLocalizedMessage());
          // faxView is still null here, so callers see a parse error as a null descriptor.
          return faxView;
        }
        finally
        {
          try
          {
            XmlStream.close();
          }
          catch (IOException e)
          {
            Log.e("F@X", "FaxViewerController.getFaxPageDescriptor() : Error while closing the stream");
          }
        }
        faxView = m_faxView;
      }
    }
    return faxView;
  }

  /** returns the page referred by the current page descriptor, or null on failure
   * @pre @c m_faxView contains a valid descriptor
   **/
  public InputStream getFaxPage(Context context)
  {
    InputStream is = null;
    if (m_faxView == null){
      Log.e("F@X", "FaxViewerController.getFaxPage() : No descriptor for current page");
    }
    else
    {
      FaXClient client = getClient(context);
      is = client.getFile(m_faxView.getUri());
      if (is == null){
        Log.e("F@X", "FaxViewerController.getFaxPage() : Unable to get page");
      }
    }
    return is;
  }

  public Error deleteItem(Context context, int printerId)
  {
    // Acts on the current item and type; m_item must be set or this throws.
    return staticDeleteItem(context, m_type, m_item.m_strId, printerId);
  }

  public Error downloadItem(Context context)
      throws FileNotFoundException, IOException
  {
    // The item's date is passed along with its id.
    return staticDownloadItem(context, m_type, m_item.m_strId, m_item.m_date);
  }

  protected Error printItem(Context context, int printerID)
  {
    return staticPrintItem(context, m_type, m_item.m_strId, printerID);
  }

}
