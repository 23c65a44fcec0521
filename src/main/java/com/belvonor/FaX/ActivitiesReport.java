/*
 * Groups the fax, print and user reports, created up front so parsers can fill them without null
 * checks.
 */
package com.belvonor.FaX;

public class ActivitiesReport 
{
	public FaxReport m_fax;
	public PrintReport m_print;
	public UserReport m_user;
	
	public ActivitiesReport()
	{
		m_fax = new FaxReport();
		m_print = new PrintReport();
		m_user = new UserReport();
	}	
}
