/*
 * Plain holder for one contact's name and phone number, both filled by ContactListXMLParser.
 */
package com.belvonor.FaX;

public class Contact 
{
	public String m_strContactName;
	public String m_strContactPhoneNumber;
}
