/*
 * Adds waiting, processing and rejected job counters to a Report; each counter is a plain int that
 * reads 0 until its setter is called.
 */
package com.belvonor.FaX;

public abstract class ActivityReport extends Report 
{
	private int m_nWaiting;
	private int m_nProcessing;
	private int m_nRejected;
	
	public ActivityReport(Type type)
	{
		super(type);
	}
	
	public int getWaiting()
	{
		return m_nWaiting;
	}
	
	public void setWaiting(int nValue)
	{
		m_nWaiting = nValue;
	}
		
	public int getProcessing()
	{
		return m_nProcessing;
	}
	
	public void setProcessing(int nValue)
	{
		m_nProcessing = nValue;
	}
	
	public int getRejected()
	{
		return m_nRejected;
	}
	
	public void setRejected(int nValue)
	{
		m_nRejected = nValue;
	}
}
