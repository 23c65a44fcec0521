/*
 * SAX handler that collects fax contacts: each Fax start tag begins a new Contact, ContactName and
 * PhoneNumber end tags copy the collected text into it, and the Fax end tag appends it to the
 * list. Tags are matched case-insensitively on the qualified name.
 */
package com.belvonor.FaX;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContactListXMLParser extends DefaultHandler 
{
    private StringBuilder m_strBuilder;
    private ArrayList<Contact> m_Contacts;
    private Contact m_CurContact;

    private final static String NODE_NAME_PHONE_NUMBER  = "PhoneNumber";
    private final static String NODE_NAME_CONTACT_NAME = "ContactName";
    private final static String NODE_NAME_FAX = "Fax";
	
    public ContactListXMLParser()
	{
    	super();
    	m_strBuilder = new StringBuilder();
    	m_Contacts = new ArrayList<Contact>();
	}

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException 
    {
        m_strBuilder.append(ch, start, length);
    }
 
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException 
    {
        if(name.equalsIgnoreCase(NODE_NAME_PHONE_NUMBER))
            m_CurContact.m_strContactPhoneNumber = m_strBuilder.toString();
        else if(name.equalsIgnoreCase(NODE_NAME_CONTACT_NAME))
            m_CurContact.m_strContactName = m_strBuilder.toString();
        else if(name.equalsIgnoreCase(NODE_NAME_FAX))
        	m_Contacts.add(m_CurContact);
        else
        	super.endElement(uri, localName, name);
    }
    
    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException 
    {
        // The buffer is reset at every start tag, so an end tag reads only the text since the most
        // recent start tag; <ContactName>Sales</ContactName> yields "Sales".
        m_strBuilder.setLength(0);
        
        if(name.equalsIgnoreCase(NODE_NAME_FAX))
        	m_CurContact = new Contact();
    }
 
    /**
     * Returns the internal list itself, so later changes to it are seen by the caller.
     */
    public List<Contact> getContactList()
    {
    	return m_Contacts;
    }
}
