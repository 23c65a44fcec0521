/*
 * A serializable pairing of a printer's display name and numeric id.
 */
package com.belvonor.FaX;

import java.io.Serializable;

public class Printer implements Serializable {
	private static final long serialVersionUID = -8578425843638910026L;
	public String m_strName;
	public int m_nId;
}
