/*
 * SAX handler that turns a printer list document into Printer objects. Each Printer element starts
 * a new object, and its Id and Name children fill it in. Its end tag appends the object to the
 * list returned by getPrinterList. Element text collects in one shared buffer that every start tag
 * clears.
 */
package com.belvonor.FaX;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PrinterListXMLParser extends DefaultHandler {
    private static final String NODE_NAME_PRINTER = "Printer";
    private static final String NODE_NAME_ID = "Id";
    private static final String NODE_NAME_NAME = "Name";
    
	// ===========================================================
	// Fields
	// ===========================================================

	private StringBuilder m_strBuilder = new StringBuilder();

	private Printer m_CurPrinter;
	private ArrayList<Printer> m_Printers;

	// ===========================================================
	// Constructors
	// ===========================================================
	public PrinterListXMLParser() {
		this.m_Printers = new ArrayList<Printer>();
	}

	// ===========================================================
	// Overridden SAXDefaultHandler Methods
	// ===========================================================
	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		// SAX may split one text node across several calls, so text is appended, not assigned.
		m_strBuilder.append(ch, start, length);
	}

	@Override
	public void endElement(final String uri, final String localName, final String name) throws SAXException {
		// Tags match by qualified name, ignoring case. For example,
		// <Printer><Id>3</Id><Name>Lab</Name></Printer> yields a printer with id 3 and name Lab.
		if (name.equalsIgnoreCase(NODE_NAME_ID)) {
			m_CurPrinter.m_nId = Utils.parseInteger(m_strBuilder);
		} else if (name.equalsIgnoreCase(NODE_NAME_NAME)) {
			m_CurPrinter.m_strName = m_strBuilder.toString();
		} else if (name.equalsIgnoreCase(NODE_NAME_PRINTER)) {
			this.m_Printers.add(m_CurPrinter);
		} else {
			super.endElement(uri, localName, name);
		}
	}

	@Override
	public void startElement(final String uri, final String localName, final String name, final Attributes attributes) throws SAXException {
		m_strBuilder.setLength(0);
		if (name.equalsIgnoreCase(NODE_NAME_PRINTER)) {
			this.m_CurPrinter = new Printer();
		}
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public List<Printer> getPrinterList() {
		// Returns the live list, not a copy, so reusing this handler for another parse adds to the
		// same list.
		return this.m_Printers;
	}
}
