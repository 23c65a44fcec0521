package com.belvonor.FaX;

/**
 * Report specific to the logged-in user: the received faxes not read yet.
 */
public class UserReport extends Report {
	private int m_nFaxReceivedNotRead;

	public UserReport() {
		super(Type.user);
	}

	public int getFaxReceivedNotRead() {
		return m_nFaxReceivedNotRead;
	}

	public void setFaxReceivedNotRead(int nValue) {
		m_nFaxReceivedNotRead = nValue;
	}
}
