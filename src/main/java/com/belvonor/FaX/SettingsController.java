/*
 * Holds the app's connection and notification settings in memory, writes them to a private
 * SharedPreferences file, and reads them back. save writes all eight fields plus a bSettingsWasSet
 * marker. restoreSavedSettings reads anything only when that marker is true, so on a first run the
 * field initializers stay in force. onChanged applies a change: it reads the notifications flag to
 * stop ServiceBaseNotification before the session is restarted through MainActivity's controller,
 * and to start it after login. The setters therefore have to run before onChanged.
 */
package com.belvonor.FaX;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class SettingsController  extends Controller
{
	private String m_strAddress = "";
	private String m_strUser = "user";
	/**
	 * The in-memory default is "user", but restoreSavedSettings supplies "password" when the
	 * marker exists and this key does not.
	 */
	private String m_strPassword = "user";
	/**
	 * Restore uses the same fallback of 10 when the key is missing.
	 */
	private int m_nPollingPeriod = 10; // 10 seconds
	private boolean m_lDemoMode = false;
	private boolean m_lEncrypt = false;
	private boolean m_lNotifications = false;
	/**
	 * Restore falls back to 10, not 300, when the marker exists but this key is missing.
	 */
	private int m_nNotificationsPollingPeriod = 300; // 5 mns

    ///////////////////////////////////////////////////////////////////////////////
    // Class methods
    ///////////////////////////////////////////////////////////////////////////////
    final String getAddress()
    {
        return m_strAddress;
    }

    void setAddress( String strAddress )
    {
        m_strAddress = strAddress;
    }

    final String getUser()
    {
        return m_strUser;
    }

    void setUser( String strUser )
    {
        m_strUser = strUser;
    }

    final String getPassword()
    {
        return m_strPassword;
    }
    void setPassword( String strPassword )
    {
        m_strPassword = strPassword;
    }

    int getPollingPeriod()
    {
    	return m_nPollingPeriod;
    }
    void setPollingPeriod( int nPollingPeriod )
    {
    	m_nPollingPeriod = nPollingPeriod;
    }


    boolean isDemoMode()
    {
    	return m_lDemoMode;
    }
    void setDemoMode(boolean lDemoMode)
	{
    	m_lDemoMode = lDemoMode;
	}

    boolean isEncryption()
    {
    	return m_lEncrypt;
    }
    void setEncryption(boolean lEncrypt)
    {
    	m_lEncrypt = lEncrypt;
    }

    boolean isNotificationsEnabled()
    {
    	return m_lNotifications;
    }
    /**
     * Stores the flag that onChanged reads twice, once to decide on stopping the service and once
     * on starting it.
     */
    void enabledNotifications(boolean lEnabled)
    {
    	m_lNotifications = lEnabled;
    }

    int getNotificationsPollingPeriod()
    {
    	return m_nNotificationsPollingPeriod;
    }
    void setNotificationsPollingPeriod( int nNotificationsPollingPeriod )
    {
    	m_nNotificationsPollingPeriod = nNotificationsPollingPeriod;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Apply changed settings : notification service and session
    ///////////////////////////////////////////////////////////////////////////////
    void onChanged( Context context, String strOldIp )
    {
        // The service is stopped only when notifications are off and it is running, and this
        // happens before the session is logged out and back in.
        if( this.isNotificationsEnabled() == false )
        {
            if( Utils.isServiceBaseNotificationRunning( context ) )
            {
            	Log.i("F@X", "SettingsController.onChanged() : Stop the notification service" );

                Intent BaseNotificationIntent = new Intent( context, ServiceBaseNotification.class);
                context.stopService(BaseNotificationIntent);
            }
        }

        // The caller passes the address that was in effect before the change, because m_strAddress
        // may already hold the new one.
        MainActivity.getController().logout( strOldIp, context );
        MainActivity.getController().restartTimer( context );
        MainActivity.getController().login( context, false );

        // The service is started only after the new login, so a started service runs alongside the
        // session that was just opened.
        if( this.isNotificationsEnabled() == true )
        {
        	// The running check means a service that is already up is left alone instead of being
        	// started again.
        	if( Utils.isServiceBaseNotificationRunning( context ) == false )
        	{
        		Log.i("F@X", "SettingsController.onChanged() : Start the notification service" );
        		Intent BaseNotificationIntent = new Intent(context, ServiceBaseNotification.class);
        		context.startService(BaseNotificationIntent);
        	}
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Save to preference xml file
    ///////////////////////////////////////////////////////////////////////////////
    public void save( Context context )
    {
        // By default : Activity.MODE_PRIVATE
	    SharedPreferences prefs = context.getSharedPreferences( MainActivity.Iconst.FAX_SETTINGS, Context.MODE_PRIVATE );
	    if( prefs != null )
	    {
	    	// Interface - Preferences Table
			SharedPreferences.Editor editor = prefs.edit();
			if( editor != null )
			{
				// Set values
				editor.putBoolean( "lEncrypt", this.isEncryption() ); // Boolean type
	            editor.putString( "strAddress", this.getAddress() );
	            editor.putInt( "PollingPeriod", this.getPollingPeriod() );
	            editor.putString( "strUser", this.getUser() );
	            editor.putString( "strPassword", this.getPassword() );
	            editor.putBoolean( "lDemoMode", this.isDemoMode() ); // Boolean type
	            editor.putBoolean( "bNotificationsEnabled", this.isNotificationsEnabled() ); // Boolean type
	            editor.putInt( "NotificationsPollingPeriod", this.getNotificationsPollingPeriod() );
	            // This marker is written on every save; restoreSavedSettings ignores every other
	            // key until it exists.
	            editor.putBoolean( "bSettingsWasSet", true ); // Boolean type

	            // commit writes synchronously before returning.
	            editor.commit();
			}
	    }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Get value in preferences
    ///////////////////////////////////////////////////////////////////////////////
    public void restoreSavedSettings( Context context )
    {
        // By default : Activity.MODE_PRIVATE
        SharedPreferences prefs = context.getSharedPreferences( MainActivity.Iconst.FAX_SETTINGS, Context.MODE_PRIVATE );
        if( prefs != null )
        {
            // Without the marker nothing is read, so the fields keep their initializers, for
            // example a polling period of 10 and a notification period of 300.
            boolean bSettingsWasSet = prefs.getBoolean( "bSettingsWasSet", false );
            if( bSettingsWasSet == true )
            {
                // default values
                String  strAddr = prefs.getString("strAddress", "0.0.0.0");
                boolean bDemoMode = prefs.getBoolean("lDemoMode", false);
                boolean bEncryption = prefs.getBoolean("lEncrypt", false);
                String  strPassword = prefs.getString("strPassword", "password");
                int     iPollingPeriod = prefs.getInt("PollingPeriod", 10);
                String  strUser = prefs.getString("strUser", "user");
                boolean bNotificationsEnabled = prefs.getBoolean("bNotificationsEnabled", false);
                int     iNotificationsPollingPeriod = prefs.getInt("NotificationsPollingPeriod", 10);

                this.setAddress( strAddr );
                this.setDemoMode( bDemoMode );
                this.setEncryption( bEncryption );
                this.setPassword( strPassword );
                this.setPollingPeriod( iPollingPeriod );
                this.setUser( strUser );
                this.setNotificationsPollingPeriod( iNotificationsPollingPeriod );
                this.enabledNotifications( bNotificationsEnabled );
            }
        }
    }
}
