package com.belvonor.FaX;

public class Session
{
	protected enum Privilege
	{
		Regular, Powered, Admin
	}

	// Members.
	private String m_strSessionID     = "";
	private final String m_strUser    ;
	private final String m_strPassword;
	private boolean      m_printAllowed;
	private boolean      m_faxAllowed;
	private Privilege    m_privilege;

	/** Constructor. */
	public Session(String strUser, String strPassword)
	{
		m_strUser     = strUser;
		m_strPassword = strPassword;
		m_printAllowed = false;
		m_faxAllowed   = false;
		m_privilege    = Privilege.Powered;
	}

	/** Get user name. */
	public String getUser()
	{
		// demo mode uses the demo account
		if (SettingsActivity.getController().isDemoMode())
			return "demo";

		// return the normal mode account
		return m_strUser ;
	}

	/** Get password. */
	public String getPassword()
	{
		// demo mode uses the demo password
		if (SettingsActivity.getController().isDemoMode())
			return "demo";

		// return the normal mode password
		return m_strPassword;
	}

	/** Get session ID. */
	public String getId()
	{
		return m_strSessionID;
	}

	/** Check if user is allowed to print. */
	public final boolean isUserAllowedToPrint()
	{
		return m_printAllowed;
	}
	
	/** Check if user is allowed to fax. */
	public final boolean isUserAllowedToFax()
	{
		return m_faxAllowed;
	}
	
	/** Check if user is allowed to delete logs. */
	public final boolean isUserAllowedToDeleteLogs()
	{
		return m_privilege == Privilege.Powered || m_privilege == Privilege.Admin;
	}
	
	/** Get user privilege. */
	public final Privilege getPrivilege()
	{
		return m_privilege;
	}
	
	/** Check if user is super user. */
	public final boolean isAdmin()
	{
		return m_privilege == Privilege.Admin;
	}

	public void setId(String strSessionID)
	{
		m_strSessionID = strSessionID;
	}
	
	public void setUserIsAllowedToPrint(boolean allowed)
	{
		m_printAllowed = allowed;
	}
	
	public void setUserIsAllowedToFax(boolean allowed)
	{
		m_faxAllowed = allowed;
	}
	
	public void setPrivilege(Privilege privilege)
	{
		m_privilege = privilege;
	}
}
