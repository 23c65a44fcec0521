package com.belvonor.FaX;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills a FaxPageDescriptor from the answer of WsViewItem. Element names are
 * matched on the qualified name, ignoring case.
 */
public class ViewItemXMLParser extends DefaultHandler {
	private StringBuilder m_strBuilder = new StringBuilder();
	private FaxPageDescriptor m_faxView = new FaxPageDescriptor();

	public FaxPageDescriptor getFaxView() {
		return m_faxView;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		m_strBuilder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		m_strBuilder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		try {
			if (name.equalsIgnoreCase("Uri"))
				m_faxView.setUri(m_strBuilder.toString().trim());
			else if (name.equalsIgnoreCase("Page"))
				m_faxView.setPage(Utils.parseInteger(m_strBuilder));
			else if (name.equalsIgnoreCase("TotalNumberOfPages"))
				m_faxView.setTotalNumberOfPages(Utils.parseInteger(m_strBuilder));
		} catch (NumberFormatException e) {
			Log.e("F@X", "ViewItemXMLParser.endElement() : \"" + name + "\" : Exception while formating number \"" + m_strBuilder.toString() + "\"");
		}
		m_strBuilder.setLength(0);
	}
}
