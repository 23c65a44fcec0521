package com.belvonor.FaX;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills a FaxDescriptor from the answer of WsDownloadItem. Element names are
 * matched on the qualified name, ignoring case.
 */
public class DownloadItemXMLParser extends DefaultHandler {
	private StringBuilder m_strBuilder = new StringBuilder();
	private FaxDescriptor m_faxDesc = new FaxDescriptor();

	public FaxDescriptor getFaxDescriptor() {
		return m_faxDesc;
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
				m_faxDesc.setUri(m_strBuilder.toString().trim());
			else if (name.equalsIgnoreCase("TotalNumberOfPages"))
				m_faxDesc.setTotalNumberOfPages(Utils.parseInteger(m_strBuilder));
			else if (name.equalsIgnoreCase("Length"))
				m_faxDesc.setLength(Long.parseLong(m_strBuilder.toString().trim()));
		} catch (NumberFormatException e) {
			Log.e("F@X", "DownloadItemXMLParser.endElement() : \"" + name + "\" : Exception while formating number \"" + m_strBuilder.toString() + "\"");
		}
		m_strBuilder.setLength(0);
	}
}
