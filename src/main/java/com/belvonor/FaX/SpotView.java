/*
 * Draws the fax logo, the status spot and the demo background from the static SpotController, and
 * blinks the spot while jobs are processing. update posts its UI work to the handler. For NoError
 * and Rejects it starts a blink when processing and stops it otherwise; for Error it always stops
 * it. A blink is a java.util.Timer that ticks every second on its own thread and posts each frame
 * back through the handler, switching between two drawables. onStop and onDestroy cancel the
 * timer.
 */
package com.belvonor.FaX;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class SpotView 
{
	///////////////////////////////////////////////////////////////////////////////
	// Members
	///////////////////////////////////////////////////////////////////////////////
    static protected SpotController m_controller = new SpotController();
    /**
     * Non-null only while a blink is scheduled.
     */
    protected Timer m_timer;
    /**
     * The status currently blinking; startBlink compares against it to ignore a repeated start for
     * the same status.
     */
    protected SpotController.status m_status;
	/**
	 * Chooses between the plain and the blink drawable on alternate ticks.
	 */
	protected boolean m_lToggle;
    protected boolean m_lBlinking = false;

    ///////////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////////
    public SpotView()
    {
    	// Launch controller OnViewConstructor
        m_controller.onViewConstructor();
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Blink management
    ///////////////////////////////////////////////////////////////////////////////
    private void startBlink( final SpotController.status status, final Handler handler, final MainActivity activity )
    {
    	// A second start with the status already blinking is ignored; another status replaces
    	// the running blink.
    	if( m_timer != null && m_status == status )
    	{
            Log.v("F@X", "Spot.startBlink() : Blink thread is already running" );
    	}
    	else
    	{
            // Any running timer is cancelled before a new one replaces it, so only one blink timer
            // exists per instance.
            stopBlink();
            m_timer = new Timer();
            m_lToggle = false;
            m_lBlinking = true;
            m_status = status;
            // The first tick comes after 1000 ms and then every 1000 ms; it runs on the timer
            // thread, so the image change is posted to the handler.
            m_timer.scheduleAtFixedRate( new TimerTask()
            {
            	public void run() 
            	{
            		handler.post( new Runnable() 
            		{
            			public void run() 
						{
							ImageView spotView = (ImageView) activity.findViewById(R.id.Spot);
							// Uses the status captured when the blink started, not the
							// controller's current value; Error shows one fixed image on every
							// tick.
							switch( status )
							{
							case NoError:
								spotView.setImageResource( m_lToggle ? R.drawable.point_no_activity_blink : R.drawable.point_no_activity );
								break;
							case Rejects:
								spotView.setImageResource( m_lToggle ? R.drawable.point_presence_fax_rejeted_blink : R.drawable.point_presence_fax_rejeted );
								break;
							case Error:
								spotView.setImageResource( R.drawable.point_error_communication );
								break;
							default:
							Log.e("F@X", "SpotView.Update() : Unmatched status : " + String.format("%d", status ) );
								break;
							}
							// Tick 1 shows the plain drawable with the flag false, then flips it,
							// so tick 2 shows the blink drawable.
							m_lToggle = !m_lToggle;
						}
					} );
            	}
            }, 1000, 1000 );
    	}
    }
    
    private void stopBlink()
    {
    	if( m_timer != null ) 
    	{
    		// cancel stops future ticks and purge removes cancelled tasks from the queue;
    		// Runnables already posted to the handler still run.
    		m_timer.cancel();
    		m_timer.purge();
    	}
    	m_timer = null;
    	m_lBlinking = false;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // OnViewXXX methods
    ///////////////////////////////////////////////////////////////////////////////
    protected void onStart( final Handler handler, final MainActivity activity )
    {
    	update( handler, activity );

        // The flag is read before the posted update runs. After onStop it is false, so blinking
        // resumes only when the posted update finds a job processing.
        if( m_lBlinking == true )
        	startBlink( m_status, handler, activity );
    }
    
    protected void onStop()
    {
    	stopBlink();
    }
    
    protected void onDestroy()
    {
    	stopBlink();
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Spot update
    ///////////////////////////////////////////////////////////////////////////////
    public void update( final Handler handler, final MainActivity activity )
    {
        handler.post( new Runnable() 
        {
            public void run()
            {
            	ImageView logoView = (ImageView) activity.findViewById(R.id.FaxLogo);
                ImageView spotView = (ImageView) activity.findViewById(R.id.Spot);
                ImageView demoView = (ImageView) activity.findViewById(R.id.SpotBackGround);

            	// Get status from controller view class and pilot view according
                SpotController.status status = m_controller.getStatus();
        		boolean lProcessing = m_controller.isProcessing();
        		// The demo background follows the settings flag on every update.
        		demoView.setVisibility( ( SpotController.isDemoMode() ) ? View.VISIBLE : View.INVISIBLE );

                switch( status )
            	{
                case NoError:
                	logoView.setImageResource( R.drawable.logo );
                	spotView.setImageResource( R.drawable.point_no_activity );

                	// Pilot of blink : background color
                	if( lProcessing == true )
                		activity.m_spot.startBlink( status, handler, activity );
                	else
                		activity.m_spot.stopBlink();
                	break;
                case Rejects:
                	logoView.setImageResource( R.drawable.logo_presence_fax_rejeted );
                	spotView.setImageResource( R.drawable.point_presence_fax_rejeted );
                	
                	// Pilot of blink : background color
                	if( lProcessing == true )
                		activity.m_spot.startBlink( status, handler, activity );
                	else
                		activity.m_spot.stopBlink();
                	break;
                case Error:
                	// Error never blinks.
                	activity.m_spot.stopBlink();
                	logoView.setImageResource( R.drawable.logo_error_communication );
                	spotView.setImageResource( R.drawable.point_error_communication );
                	break;
                default:
	            	Log.e( "F@X", "SpotView.update() : Unmatched status " + String.format( "%d", status ) );
                	break;
            	}
            }
        });
    }
	
	///////////////////////////////////////////////////////////////////////////////
    // Get methods
    ///////////////////////////////////////////////////////////////////////////////
	static final SpotController getController()
    {
        return( m_controller );
    }
}
