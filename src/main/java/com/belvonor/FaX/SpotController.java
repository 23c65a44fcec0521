/*
 * Turns an ActivitiesReport into a three-state status and a processing flag for the status spot;
 * SpotView reads these through getStatus and isProcessing when it redraws. The status starts at
 * Error and is reset to Error by onViewConstructor. update sets Error whenever there is no session
 * or no report, and in that case leaves m_lProcessing at its last value.
 */
package com.belvonor.FaX;

public class SpotController
{
    ///////////////////////////////////////////////////////////////////////////////
    // Member
    ///////////////////////////////////////////////////////////////////////////////
    protected boolean m_lProcessing = false;
    /**
     * Remains Error until an update happens with both a session and a report.
     */
    private status m_status = status.Error;

    ///////////////////////////////////////////////////////////////////////////////
    // Get methods
    ///////////////////////////////////////////////////////////////////////////////
    public boolean isProcessing() { return( m_lProcessing ); }
    
    public status getStatus()
    {
        return( m_status );
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Update status from the activities report
    ///////////////////////////////////////////////////////////////////////////////
    public void update( ActivitiesReport activities )
    {
        if( ( MainActivity.getController().getSession() == null ) || ( activities == null ) )
        {
        	m_status = status.Error;
        }
        else
        {
        	// A single rejected job of either kind is enough: fax rejected 1 and print rejected 0
        	// gives Rejects.
        	if( ( activities.m_fax.getRejected() > 0 ) || ( activities.m_print.getRejected() > 0 ) )
        	{
        		m_status = status.Rejects;
        	}
        	else
        	{
        		m_status = status.NoError;
        	}

        	// True if either fax or print has a job in progress; it is recomputed only on this
        	// branch.
        	m_lProcessing = ( ( activities.m_fax.getProcessing() > 0 ) || ( activities.m_print.getProcessing() > 0 ) );
        }
    }

    /**
     * Static, so SpotView can read the demo flag from the settings controller without holding an
     * instance.
     */
    static public boolean isDemoMode()
    {
    	return( SettingsActivity.getController().isDemoMode() );
    }

    ///////////////////////////////////////////////////////////////////////////////
    // OnViewXXX methods
    ///////////////////////////////////////////////////////////////////////////////
    public void onViewConstructor()
    {
    	// Every new SpotView calls this, which resets the shared controller to Error.
    	m_status = status.Error;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Public enumeration
    ///////////////////////////////////////////////////////////////////////////////
    public enum status 
	{
		NoError,
		Rejects,
		Error,
	}
}
