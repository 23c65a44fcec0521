/*
 * Holds three values describing a fax: a URI string, a total page count and a length. A descriptor
 * starts either with an empty URI and zero counts or as a field-by-field copy of another
 * descriptor. After that, each value is changed only through its setter and read through its
 * getter. The fields are protected, so subclasses can also use them directly.
 */
package com.belvonor.FaX;

//--------------------------------------------------------------------------------
//class FaxDescriptor
//
//This class is meant to provide a common interface to the a fax data
//--------------------------------------------------------------------------------
public class FaxDescriptor  {
	
	/**
	 * URI of the fax as a plain string; it stays empty until setUri is called.
	 */
	protected String m_strUri;
	protected int m_nTotalNumberOfPages;
	/**
	 * Kept as a long so that lengths beyond the int range fit.
	 */
	protected long m_lFileLength;
	// End of Members variables
	// --------------------------------------------------------------------------
	    
	// --------------------------------------------------------------------------
	// Constructors
	//
	public FaxDescriptor() {
		m_strUri = "";
		m_nTotalNumberOfPages = 0;
		m_lFileLength = 0;
	}
	// --------------------------------------------------------------------------
	  
	// --------------------------------------------------------------------------
	// Constructor by copy
	public FaxDescriptor(FaxDescriptor doc) {
		// A null source throws NullPointerException here. The URI string reference is shared with
		// the source, which is harmless because Java strings are immutable.
		m_strUri = doc.m_strUri;
		m_nTotalNumberOfPages = doc.m_nTotalNumberOfPages;
		m_lFileLength = doc.m_lFileLength;
	}
	// --------------------------------------------------------------------------
    
	// --------------------------------------------------------------------------
	// setUri
	//
	public void setUri(String strUri) { m_strUri = strUri; }
	// --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// getUri
	//
	public final String getUri() { return m_strUri; }
	// --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// setTotalNumberOfPages
	//
	public void setTotalNumberOfPages(int nTotalNumberOfPages) {
		// Stored as given, with no range check, so a negative count is kept as is.
		m_nTotalNumberOfPages = nTotalNumberOfPages;
	}
	// --------------------------------------------------------------------------
    
	// --------------------------------------------------------------------------
	// getTotalNumberOfPages
	//
	public int getTotalNumberOfPages() { return m_nTotalNumberOfPages; }
	// --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// setLength
	//
	public void setLength(long lFileLength) {
		m_lFileLength = lFileLength;
	}
	// --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// getLength
	//
	public long getLength() { return m_lFileLength; }
	// --------------------------------------------------------------------------
	
}
//End of class FaxDescriptor
//--------------------------------------------------------------------------------
