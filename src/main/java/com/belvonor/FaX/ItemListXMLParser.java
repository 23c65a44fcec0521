/*
 * A SAX handler that turns a GetItemList answer into a FollowUpItemList. startDocument creates a
 * new list, text buffer and item. characters gathers element text, endElement copies that text
 * into the field of the current item named by the closing tag, and a closing Item appends the item
 * to the list. The buffer is cleared at every start and end tag, so it holds only the text of the
 * innermost element. The list type passed to the constructor decides which state field a State
 * element fills.
 */
package com.belvonor.FaX;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// handler to process result of GetItemList
public class ItemListXMLParser extends DefaultHandler
{
  protected FollowUpItemList  m_list          = null;
  private StringBuilder   m_strBuilder    = null;
  protected FollowUpItem      m_currentItem   = null;
  protected FollowUpItemList.Type m_type       = null;

  public ItemListXMLParser(FollowUpItemList.Type type)
  {
    m_type = type;
  }

  FollowUpItemList getItemList()
  {
    return m_list;
  }

  /// @see DefaultHandler.characters
  @Override
  public void characters(char[] ch, int start, int length)
      throws SAXException
  {
    super.characters(ch, start, length);
    // SAX may split one element's text over several calls, so the chunks are appended rather than
    // assigned.
    m_strBuilder.append(ch, start, length);
  }

  @Override
  public void endElement(String uri, String localName, String name)
      throws SAXException
  {
    super.endElement(uri, localName, name);
    try
    {
      if (localName.equalsIgnoreCase("Item"))
      {
        // The same object is added; the next Item start creates a new one, so entries already in
        // the list are not overwritten.
        m_list.add(m_currentItem);
      }
      else if (localName.equalsIgnoreCase("Id"))
      {
        m_currentItem.m_strId = m_strBuilder.toString();
      }
      else if (localName.equalsIgnoreCase("Document"))
      {
        m_currentItem.m_strDocumentName = m_strBuilder.toString();
      }
      else if (localName.equalsIgnoreCase("User"))
      {
        m_currentItem.m_strUserLogin = m_strBuilder.toString();
      }
      else if (localName.equalsIgnoreCase("PageNumber"))
      {
        m_currentItem.m_nNumberOfPages = Utils.parseInteger(m_strBuilder);
      }
      else if (localName.equalsIgnoreCase("State"))
      {
        // For example, State text under print_spooler sets m_printState; under any of the five fax
        // lists it sets m_faxState.
        switch(m_type){
        case print_spooler:
          m_currentItem.m_printState = PrintFollowUpItem.State.fromInteger(Utils.parseInteger(m_strBuilder));
          break;
        case fax_spooler:
        case send_fax_memory:
        case send_fax_log:
        case receive_fax_memory:
        case receive_fax_log:
          m_currentItem.m_faxState = FaxFollowUpItem.State.fromInteger(Utils.parseInteger(m_strBuilder));
          break;
        default:
          Log.e("F@X", "ItemListXMLParser.endElement() : State : Unmatched type " + m_type.toString());
          break;
        }
      }
      else if (localName.equalsIgnoreCase("Type"))
      {
        m_currentItem.m_faxType = FaxFollowUpItem.Type.fromInteger(Utils.parseInteger(m_strBuilder));
      }
      else if (localName.equalsIgnoreCase("Recipient"))
      {
        m_currentItem.m_strRecipient = m_strBuilder.toString();
      }
      else if (localName.equalsIgnoreCase("DateTime"))
      {
        // The text must match day/month/year hours:minutes; if it does not, ParseException is
        // caught below and the item keeps its construction time.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        m_currentItem.m_date = df.parse(m_strBuilder.toString());
      }
      else if (localName.equalsIgnoreCase("Result"))
      {
        m_currentItem.m_strResult = m_strBuilder.toString();
      }
      else if (localName.equalsIgnoreCase("Retry"))
      {
        // An empty value keeps m_nRetry at 0 instead of producing a number error.
        if(m_strBuilder.toString().length() > 0) { // Retry may be empty
          m_currentItem.m_nRetry = Utils.parseInteger(m_strBuilder);
        }
      }
      else if (localName.equalsIgnoreCase("Duration"))
      {
        m_currentItem.m_nDuration = Utils.parseInteger(m_strBuilder);
      }
    }
    catch (NumberFormatException e)
    {
      Log.e("F@X", "ItemListXMLParser.endElement() : \"" + localName + "\" : Exception while formating number \"" + m_strBuilder.toString() + "\"");
    }
    catch (ParseException e)
    {
        Log.e("F@X", "ItemListXMLParser.endElement() : \"" + localName + "\" : Exception while parsing date \"" + m_strBuilder.toString() + "\"");
    }
    catch (Exception e) {
      Log.e("F@X", "ItemListXMLParser.endElement() : \"" + localName + "\" : Invalid value \"" + m_strBuilder.toString() + "\"");
    }
    // Clearing here keeps a parent element's text from absorbing the text of children that have
    // already closed.
    m_strBuilder.setLength(0);
  }

  @Override
  public void startDocument()
      throws SAXException
  {
    super.startDocument();

    m_strBuilder    = new StringBuilder();
    m_list          = new FollowUpItemList();
    m_currentItem   = new FollowUpItem();
  }

  @Override
  public void startElement(String uri, String localName, String name, Attributes attributes)
      throws SAXException
  {
    super.startElement(uri, localName, name, attributes);
    if (localName.equalsIgnoreCase("Item"))
    {
      // Fields that appear before the first Item go into the placeholder created by startDocument,
      // which is only added to the list if an Item closes.
      m_currentItem = new FollowUpItem();
    }
    else if (localName.equalsIgnoreCase("ResultSet"))
    {
      // A missing Length leaves the total at 0. A non-numeric value throws NumberFormatException,
      // which is not caught here, so the whole parse fails.
      String strValue = attributes.getValue("Length");
      if (strValue != null){
        m_list.setTotalNbItems(Integer.parseInt(strValue.trim(), 10)); // base 10
      }
    }
    m_strBuilder.setLength(0);
  }
}
