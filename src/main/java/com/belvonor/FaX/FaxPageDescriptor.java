/*
 * Holds a reference to one page of a fax: a URI string, the page number and the total page count,
 * each with a plain getter and setter. A new descriptor starts with an empty URI and both counts
 * at zero.
 */
package com.belvonor.FaX;

public class FaxPageDescriptor {
	protected String m_strUri;
	protected int m_nPage;
	protected int m_nTotalNumberOfPages;
	
	public FaxPageDescriptor() {
		m_strUri = "";
		m_nPage = 0;
		m_nTotalNumberOfPages = 0;
	}
	
	/**
	 * Copies all three fields; the URI reference is shared, which cannot cause changes to leak
	 * because Java strings are immutable.
	 */
	public FaxPageDescriptor(FaxPageDescriptor faxView) {
		m_strUri = faxView.m_strUri;
		m_nPage = faxView.m_nPage;
		m_nTotalNumberOfPages = faxView.m_nTotalNumberOfPages;
	}
	
	public void setUri(String strUri) {
		m_strUri = strUri;
	}
	
	public final String getUri() {
		return (m_strUri);
	}
	
	public void setPage(int nPage) {
		m_nPage = nPage;
	}
	
	public int getPage() {
		return (m_nPage);
	}
	
	public void setTotalNumberOfPages(int nTotalNumberOfPages) {
		m_nTotalNumberOfPages = nTotalNumberOfPages;
	}
	
	public int getTotalNumberOfPages() {
		return (m_nTotalNumberOfPages);
	}
}
