/*
 * SAX handler that turns an activity report document into an ActivitiesReport. startElement picks
 * the current section from Print, Fax or User tags, characters collects text, and endElement
 * parses that text as a number and stores it in the counter matching both the tag and the current
 * section. The text buffer is created in startDocument, so the handler depends on SAX calling that
 * before any other callback.
 */
package com.belvonor.FaX;

import com.belvonor.FaX.Report.Type;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ActivityReportXMLParser extends DefaultHandler 
{
	private StringBuilder m_strBuilder;
	private ActivitiesReport m_report;
	/**
	 * Section that counters are stored into; it stays set until another Print, Fax or User start
	 * tag, and stays Unknown until the first one.
	 */
	private Type m_current;
	
	public ActivityReportXMLParser()
	{
		super();
		m_report = new ActivitiesReport();
		m_current = Type.Unknown;
	}
	
	public ActivitiesReport getActivitiesReport()
	{
		return m_report;
	}

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException 
    {
        super.characters(ch, start, length);
        m_strBuilder.append(ch, start, length);
    }
 
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException 
    {
    	super.endElement(uri, localName, name);
    	
    	// For <Fax><Waiting>3</Waiting></Fax>, m_current is fax when Waiting ends, so
    	// m_fax.setWaiting(3) runs; a Waiting tag before any section tag is ignored.
    	try
    	{
    		// For all activities
    		if(localName.equalsIgnoreCase("Waiting"))
    		{
    			if(m_current == Type.print)
	    			m_report.m_print.setWaiting(Utils.parseInteger(m_strBuilder));
    			
    			if(m_current == Type.fax)
    				m_report.m_fax.setWaiting(Utils.parseInteger(m_strBuilder));
    		}
    		else if(localName.equalsIgnoreCase("Processing"))
    		{
    			if(m_current == Type.print)
	    			m_report.m_print.setProcessing(Utils.parseInteger(m_strBuilder));
    			
    			if(m_current == Type.fax)
    				m_report.m_fax.setProcessing(Utils.parseInteger(m_strBuilder));
    		}
    		else if(localName.equalsIgnoreCase("Rejected"))
    		{
    			if(m_current == Type.print)
	    			m_report.m_print.setRejected(Utils.parseInteger(m_strBuilder));
    			
    			if(m_current == Type.fax)
    				m_report.m_fax.setRejected(Utils.parseInteger(m_strBuilder));
    		}

    		// For user activity only
    		else if(localName.equalsIgnoreCase("FaxReceivedNotRead"))
    		{
    			if(m_current == Type.user)
	    			m_report.m_user.setFaxReceivedNotRead(Utils.parseInteger(m_strBuilder));
    		}
    	}
    	catch(NumberFormatException e)
    	{
    		// A value that fails to parse is logged and the counter keeps its previous value;
    		// parsing continues with the next element.
    		Log.e("F@X", "ActivityReportXMLParser.endElement() : \"" + localName + "\" : Exception while formating number \"" + m_strBuilder.toString() + "\"");
    	}
    	
    	m_strBuilder.setLength(0);
    }
 
    @Override
    public void startDocument() throws SAXException 
    {
    	super.startDocument();
    	m_strBuilder = new StringBuilder();
    }
 
    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException 
    {
        super.startElement(uri, localName, name, attributes);
        
        if(localName.equalsIgnoreCase("Print"))
        	m_current = Type.print;
        else if(localName.equalsIgnoreCase("Fax"))
        	m_current = Type.fax;
        else if(localName.equalsIgnoreCase("User"))
        	m_current = Type.user;

        m_strBuilder.setLength(0);
    }
}
