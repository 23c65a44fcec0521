/*
 * Fetches follow-up item lists from the server through the session held by MainActivity's
 * controller, parses each XML answer with ItemListXMLParser, and caches the result in one field
 * per list type. getItemList only reads that cache, so it returns a non-null list for a type only
 * after loadItemList has succeeded for it. A failed load leaves the earlier cached list in place.
 * printList and deleteList act on a whole list by passing 0 and a null item to the client, and
 * return the client's last error when the call fails.
 */
package com.belvonor.FaX;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class FollowUpController extends Controller
{
  // singleton data members:

  // storage of retrieved items by result type
  private FollowUpItemList print_spooler        = null;
  private FollowUpItemList fax_spooler          = null;
  private FollowUpItemList send_fax_memory      = null;
  private FollowUpItemList send_fax_log         = null;
  private FollowUpItemList receive_fax_memory   = null;
  private FollowUpItemList receive_fax_log      = null;

  // accessor used by FollowUpActivity
  public final FollowUpItemList  getItemList(FollowUpItemList.Type type)
  {
    // Stays null for a type that has not been loaded yet, and for invalid, which has no cache
    // field and is logged below.
    FollowUpItemList itemList = null;
    switch (type)
    {
      case print_spooler     : itemList = print_spooler;    break;
      case fax_spooler       : itemList = fax_spooler;      break;
      case send_fax_memory   : itemList = send_fax_memory;  break;
      case send_fax_log      : itemList = send_fax_log;     break;
      case receive_fax_memory: itemList = receive_fax_memory;break;
      case receive_fax_log   : itemList = receive_fax_log;   break;
      default:
        Log.e("F@X", "FollowUpController.getItemList() : Unmatched type "+type.toString());
        break;
    }
    return itemList;
  }

  /**
   * Loads the list of @c type from the server, stores it and returns it; returns @c null on failure
   **/
  protected FollowUpItemList loadItemList(Context context, FollowUpItemList.Type type, int nbRequiredItems)
  {
    FollowUpItemList itemList = null;
    Session  session = MainActivity.getController().getSession();
    if (session == null){
      Log.e("F@X", "FaxFollowUpActivity.loadItemList() : Session is not open");
    }
    else
    {
      FaXClient client = getClient(context);
      // nbRequiredItems is sent to the server as the number of items wanted, so a larger value
      // reloads the list from its start with more entries.
      InputStream XmlStream = client.getItemList(session.getId(), type, nbRequiredItems);
      if (XmlStream == null)
      {
        Log.e("F@X", "FollowUpController.loadItemList() : getItemList() returns null");
      }
      else
      {
        // parse
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The handler matches tags by localName, which a SAX parser may leave empty when namespace
        // processing is off.
        factory.setNamespaceAware(true);
        // A parser that does not support these features throws here; the error is ignored so that
        // parsing still runs, only without those settings.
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
          SAXParser         parser           = factory.newSAXParser();
          ItemListXMLParser itemListParser = new ItemListXMLParser(type);
          parser.parse(XmlStream, itemListParser);

          // store the retrieved list
          switch (type)
          {
            // Only a parse that completes reaches this switch, so a malformed answer never
            // replaces a cached list. For invalid nothing is cached, but the parsed list is still
            // returned below.
            case print_spooler     : print_spooler    = itemListParser.getItemList(); break;
            case fax_spooler       : fax_spooler      = itemListParser.getItemList(); break;
            case send_fax_memory   : send_fax_memory  = itemListParser.getItemList(); break;
            case send_fax_log      : send_fax_log     = itemListParser.getItemList(); break;
            case receive_fax_memory: receive_fax_memory= itemListParser.getItemList(); break;
            case receive_fax_log   : receive_fax_log   = itemListParser.getItemList(); break;
            default:
              Log.e("F@X", "FollowUpController.loadItemList() : Unmatched type "+type.toString());
              break;
          }

          // A non-null result signals a complete load; ItemListAdapter's ReloadThread swaps in the
          // cached list only in that case.
          itemList = itemListParser.getItemList();
        }
        catch (Exception e)
        {
          // SAXException from bad XML, and NumberFormatException from a non-numeric Length
          // attribute that ItemListXMLParser does not catch, both end here and make the method
          // return null.
          Log.e("F@X", "FollowUpController.loadItemList() : Error while parsing : " + e.getLocalizedMessage());
        }
      }
    }
    return itemList;
  }

  /////////// Printing

  /** prints all items of the list @c type
   **/
  public Error printList(Context context, FollowUpItemList.Type type)
  {
    Error ret;
    Session  session = MainActivity.getController().getSession();
    if (session == null){
      Log.e("F@X", "FaxFollowUpActivity.printList() : Session is not open");
      ret = Error.SessionError;
    }
    else
    {
      FaXClient client = getClient(context);
      // The call covers the whole list of this type; no single item is named.
      boolean bReturn = client.printItem(session.getId(), 0, type, null);
      if (!bReturn){
        Log.e("F@X", "FollowUpController.printList() : printItem() failed");
        // The client's own error code is returned, so the caller sees why the request failed
        // instead of a generic failure.
        ret = client.getLastError();
      }
      else{
        ret = Error.NoError;
      }
    }
    return ret;
  }

  /////////////// Deleting

  /** deletes all items of the list @c type
   **/
  public Error deleteList(Context context, FollowUpItemList.Type type)
  {
    Error ret;
    Session  session = MainActivity.getController().getSession();
    if (session == null){
      Log.e("F@X", "FaxFollowUpActivity.deleteList() : Session is not open");
      ret = Error.SessionError;
    }
    else
    {
      FaXClient client = getClient(context);
      boolean bReturn = client.deleteItem(session.getId(), 0, type, null);
      if (!bReturn){
        Log.e("F@X", "FollowUpController.deleteList() : printItem() failed");
        ret = client.getLastError();
      }
      else{
        ret = Error.NoError;
      }
    }
    return ret;
  }

  public Error deleteItem(Context context, FollowUpItemList.Type type, String strItem)
  {
    // Passes 0 as the last argument, the same value that printList and deleteList give the client.
    return staticDeleteItem(context, type, strItem, 0);
  }



}
