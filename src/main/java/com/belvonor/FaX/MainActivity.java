/*
 * Main screen that shows fax and print job counters and the buttons that open the fax, print,
 * settings, about and follow-up screens. onCreate disables the four action buttons and registers
 * with the static MainController. onStart starts a controller timer whose
 * MainActivityPollingHandler calls refreshCounters and setEnabled with each report. Both of those
 * post their view work to a Handler created in onStart, so they can be called from the polling
 * side. A back key press marks the activity so that onDestroy may end the process.
 */
package com.belvonor.FaX;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainActivity extends Activity
{
	/**
	 * Set only by the back key; it lets onDestroy tell leaving the screen with back apart from any
	 * other destruction.
	 */
	private boolean bExit;
	
	/**
	 * Static, so a single controller is shared by every instance of this activity and outlives
	 * activity recreation while the process lives.
	 */
	protected static MainController m_controller = new MainController();
	
	public SpotView m_spot;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v("F@X", "MainActivity.onCreate()");
		super.onCreate(savedInstanceState);
		
		// Settings are restored before the layout and controller use them, including the
		// notification flag checked below.
		SettingsActivity.getController().restoreSavedSettings(this);

		setContentView(R.layout.main);

        // The buttons start disabled and are enabled only once a poll reports a connected session
        // with the matching right.
        ImageButton imgbtnFax = (ImageButton) findViewById(R.id.fax_button);
        imgbtnFax.setEnabled(false);
        ImageButton imgbtnFaxEye = (ImageButton) findViewById(R.id.fax_eye_button);
        imgbtnFaxEye.setEnabled(false);
        ImageButton imgbtnPrint = (ImageButton) findViewById(R.id.print_button);
        imgbtnPrint.setEnabled(false);
        ImageButton imgbtnPrintEye = (ImageButton) findViewById(R.id.print_eye_button);
        imgbtnPrintEye.setEnabled(false);

        MainActivity.getController().onActivityCreate(this);
    	m_spot = new SpotView();
    	
    	bExit = false;

    	// When settings were never saved, this opens the settings screen on top of this one.
    	checkPreferences();
    	
    	if (SettingsActivity.getController().isNotificationsEnabled() && !Utils.isServiceBaseNotificationRunning(this))
    	{
			Log.i("F@X", "MainActivity.onCreate() : Restarting ServiceBaseNotification Notification");
			Intent intentStartService = new Intent(getApplicationContext(), ServiceBaseNotification.class);
			getApplicationContext().startService(intentStartService);
    	}
	}
	
	/**
	 * Reads the bSettingsWasSet flag from the private preferences file named by
	 * Iconst.FAX_SETTINGS; a missing flag counts as false.
	 */
	private void checkPreferences()
	{
		SharedPreferences preferences = getSharedPreferences(MainActivity.Iconst.FAX_SETTINGS, MODE_PRIVATE);
		if (preferences != null)
		{
			final boolean bSettingsWasSet = preferences.getBoolean("bSettingsWasSet", false);
			if (!bSettingsWasSet)
			{
				startActivity(new Intent(this, SettingsActivity.class));
			}
		}
	}

	protected void onStart()
	{
		Log.v("F@X", "MainActivity.onStart()");
		super.onStart();

		Configuration configuration = getResources().getConfiguration();
		// On extra-large screens, every counter label is set to a fixed physical size of 3.5 mm.
		if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			TextView textView = (TextView) findViewById(R.id.fax_follow_up);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.5f);
			textView = (TextView) findViewById(R.id.fax_pending_text);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.5f);
			textView = (TextView) findViewById(R.id.fax_pending_value);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.5f);
			textView = (TextView) findViewById(R.id.fax_working_text);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.5f);
			textView = (TextView) findViewById(R.id.fax_working_value);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.5f);
			textView = (TextView) findViewById(R.id.fax_rejected);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.5f);
			textView = (TextView) findViewById(R.id.fax_rejected_value);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.5f);
			
			textView = (TextView) findViewById(R.id.print_follow_up);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.5f);
			textView = (TextView) findViewById(R.id.print_pending_text);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.5f);
			textView = (TextView) findViewById(R.id.print_pending_value);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.5f);
			textView = (TextView) findViewById(R.id.print_working_text);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.5f);
			textView = (TextView) findViewById(R.id.print_working_value);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.5f);
			textView = (TextView) findViewById(R.id.print_rejected);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.5f);
			textView = (TextView) findViewById(R.id.print_rejected_value);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, 3.5f);
		}
		if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			Display display = getWindowManager().getDefaultDisplay();
	
			Drawable dBtnPrint = getResources().getDrawable(R.drawable.button_print_out);
			int nButtonWidthWithoutPadding = (((BitmapDrawable)dBtnPrint).getBitmap().getWidth());
			// Splits the width left over by two buttons of the print button's width into four
			// equal parts and uses one part as both left and right padding. For example, a
			// 720-pixel display with 200-pixel buttons gives (720-400)/4 = 80.
			int nPadding = ((display.getWidth()-(nButtonWidthWithoutPadding*2))/4);
			RelativeLayout rl = (RelativeLayout)findViewById(R.id.FaxPrintRelativeLayout);
			rl.setPadding(nPadding, 0, nPadding, 0);
		}
		
		// Created here on the UI thread, so the runnables that refreshCounters and setEnabled post
		// to it run where views can be touched.
		final Handler handler = new Handler();
		
		// Shows the controller's last known report at once instead of waiting for the first poll.
		refreshCounters(getController().getLastReport(), handler);
		m_spot.onStart(handler, this);
		
		// Each onStart passes the controller a new polling handler bound to this activity and to
		// this handler.
		getController().startMainActivityTimer(this, new MainActivityPollingHandler(handler, this));
	}
	
	protected void onStop()
	{
		Log.v("F@X", "MainActivity.onStop()");
        m_spot.onStop();
		super.onStop();
	}
	
	public void onFax(View view)
	{
		Log.v("F@X", "MainActivity.onFax()");
		startActivity(new Intent(this, NewFaxActivity.class));
	}
	public void onPrint(View view)
	{
		Log.v("F@X", "MainActivity.onPrint()");
		startActivity(new Intent(this, NewPrintActivity.class));
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		//Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/**
	 * Any exception while starting the chosen screen is logged, and the item is reported as
	 * unhandled by returning false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bReturn = true;
		
		try
		{
			switch (item.getItemId())
			{
			case R.id.settings_menu_item:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case R.id.about_menu_item:
				startActivity(new Intent(this, AboutActivity.class));
				break;
			default:
				bReturn = super.onOptionsItemSelected(item);
				break;
			}
		}
		catch (Exception e)
		{
			Log.e("F@X", "MainActivity.onOptionsItemSelected() : "+ e.getLocalizedMessage());
			bReturn = false;
		}
		return (bReturn);
	}
	
	/**
	 * The process is ended only after a back press, and only when the notification service is not
	 * running, so a running service is not ended with it.
	 */
	protected void onDestroy()
	{
    	Log.v("F@X", "MainActivity.onDestroy()");
		m_spot.onDestroy();
		getController().onActivityDestroy(this);
    	super.onDestroy();
    	if (bExit)
    	{
    		if (!Utils.isServiceBaseNotificationRunning(this))
    		{
    			Log.v("F@X", "MainActivity.onDestroy() : exit()");
    			System.exit(0);
    		}
    	}
	}
	
    /**
     * Only records the back key; the event is still passed on to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        if (keyCode == KeyEvent.KEYCODE_BACK)
		{
        	Log.v("F@X", "MainActivity.onKeyDown() : KEYCODE_BACK");
            bExit = true;
		}

		return super.onKeyDown(keyCode, event);
	}

    /**
     * A null report posts nothing, so the counters keep their previous values. Each counter is
     * written as a plain decimal with %d.
     */
    public void refreshCounters(final ActivitiesReport report, Handler handler)
	{
    	if (report != null)
    	{
    		handler.post(new Runnable()
    		{
    			public void run()
				{
	    			TextView FaxPending = (TextView) findViewById(R.id.fax_pending_value);
	    			FaxPending.setText(String.format("%d", report.m_fax.getWaiting()));
	    			TextView FaxWorking = (TextView) findViewById(R.id.fax_working_value);
	    			FaxWorking.setText(String.format("%d", report.m_fax.getProcessing()));
	    			TextView FaxRejected = (TextView) findViewById(R.id.fax_rejected_value);
	    			FaxRejected.setText(String.format("%d", report.m_fax.getRejected()));
	    			TextView PrintPending = (TextView) findViewById(R.id.print_pending_value);
	    			PrintPending.setText(String.format("%d", report.m_print.getWaiting()));
	    			TextView PrintWorking = (TextView) findViewById(R.id.print_working_value);
	    			PrintWorking.setText(String.format("%d", report.m_print.getProcessing()));
	    			TextView PrintRejected = (TextView) findViewById(R.id.print_rejected_value);
	    			PrintRejected.setText(String.format("%d", report.m_print.getRejected()));
				}
    		});
    	}
	}

    public void onFaxFollowUp(View view)
	{
    	Log.v("F@X", "MainActivity.onFaxFollowUp()");
    	startActivity(new Intent(this, FaxFollowUpTabActivity.class));
	}
    public void onPrintFollowUp(View view)
	{
    	Log.e("F@X", "MainActivity.onPrintFollowUp()");
    	startActivity(new Intent(this, PrintFollowUpActivity.class));
	}
    
    /**
     * Static accessor through which this class and the polling code reach the shared controller.
     */
    final static MainController getController()
    {
    	return (m_controller);
    }
    
    /**
     * Reads the session on the calling thread. The posted runnable then enables each fax or print
     * button only when connected, a session exists and the user holds that right; a null session
     * disables all four buttons.
     */
    public void setEnabled(final boolean bConnected, Handler handler)
    {
		final Session session = getController().getSession(); 
	    
    	handler.post(new Runnable()
		{
			public void run()
			{
				 ImageButton imgbtnFax = (ImageButton) findViewById(R.id.fax_button);
				 imgbtnFax.setEnabled(bConnected && session != null && session.isUserAllowedToFax());
				 ImageButton imgbtnFaxEye = (ImageButton) findViewById(R.id.fax_eye_button);
				 imgbtnFaxEye.setEnabled(bConnected && session != null && session.isUserAllowedToFax());
				 ImageButton imgbtnPrint = (ImageButton) findViewById(R.id.print_button);
				 imgbtnPrint.setEnabled(bConnected && session != null && session.isUserAllowedToPrint());
				 ImageButton imgbtnPrintEye = (ImageButton) findViewById(R.id.print_eye_button);
				 imgbtnPrintEye.setEnabled(bConnected && session != null && session.isUserAllowedToPrint());
			}
		});
    }
	
	/**
	 * FAX_SETTINGS names the private SharedPreferences file that checkPreferences reads.
	 */
	public interface Iconst
	{
		final String FAX_SETTINGS = "FAX_PREFERENCES";
	}
}
