/*
 * Builds a Session and a list of supported formats from a login XML response while a SAX parser
 * walks it. startDocument creates fresh objects from the stored credentials. startElement and
 * endElement clear a shared text buffer, which characters fills. endElement copies the buffered
 * text into the matching session field or into the format list. The getters return null until a
 * parse has started.
 */
package com.belvonor.FaX;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginXMLParser extends DefaultHandler
{
	private final String strLogin;
	private final String strPassword;

	private Session session;
	/**
	 * Holds the text of the element being closed; it is cleared at every start and end tag, so a
	 * parent element never sees its children's text.
	 */
	private StringBuilder m_strBuilder;
	private SupportedFormats formats;

	public LoginXMLParser(String strLogin, String strPassword)
	{
		this.strLogin = strLogin;
		this.strPassword = strPassword;
	}
	
	public final Session getSession()
	{
		return session;
	}

	public final SupportedFormats getSupportedFormats()
	{
		return formats;
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException
	{
		super.characters(ch, start, length);

		// SAX may deliver one text node in several chunks, so the chunks are appended rather than
		// assigned.
		m_strBuilder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException
	{
    	super.endElement(uri, localName, name);

    	// Tags are matched by local name, ignoring case. Unmatched tags, including container tags,
    	// are otherwise ignored but still clear the buffer below.
    	if (localName.equalsIgnoreCase("Session"))
    	{
    		session.setId(m_strBuilder.toString());
    		Log.v("F@X", "LoginXMLParser.endElement() : strSession = "+ session.getId());
    	}
    	else if (localName.equalsIgnoreCase("Fax"))
    	{
    		// Any nonzero integer grants the right and zero denies it. Admin is mapped the same
    		// way to the Admin or Regular privilege.
    		session.setUserIsAllowedToFax(Utils.parseInteger(m_strBuilder) != 0);
    		Log.v("F@X", "LoginXMLParser.endElement() : Fax = " + session.isUserAllowedToFax());
    	}
    	else if (localName.equalsIgnoreCase("Print"))
    	{
    		session.setUserIsAllowedToPrint(Utils.parseInteger(m_strBuilder) != 0);
    		Log.v("F@X", "LoginXMLParser.endElement() : Print = " + session.isUserAllowedToPrint());
    	}
    	else if (localName.equalsIgnoreCase("Admin"))
    	{
    		session.setPrivilege(Utils.parseInteger(m_strBuilder) != 0 ? Session.Privilege.Admin : Session.Privilege.Regular);
    		Log.v("F@X", "LoginXMLParser.endElement() : Admin = " + session.getPrivilege());
    	}
        else if (localName.equalsIgnoreCase("item"))
        {
        	// Each item element adds one format, so repeated items accumulate in document order.
        	formats.add(m_strBuilder.toString());
        }
    	m_strBuilder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		m_strBuilder = new StringBuilder();
		// Recreated for each document, so a reused parser does not carry over results from an
		// earlier parse.
		session = new Session(strLogin, strPassword);
		formats = new SupportedFormats();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);
    	m_strBuilder.setLength(0);
	}
}
