package com.belvonor.FaX;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

/***********************************************************************
 * 	FaxFollowUpTabActivity class
 * 	Displays tabs for each fax folder
 * 
 ***********************************************************************/
public class FaxFollowUpTabActivity extends TabActivity {

	/* Unique controller managing the follow-up */
	protected static FollowUpController m_controller = new FollowUpController();
	
	/*=======================================================================
	 * 	public void onCreate()
	 * 
	 *=======================================================================*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fax_follow_up);

		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost();  // The activity TabHost
		TabHost.TabSpec spec;  // Reusable TabSpec for each tab
		Intent intent;  // Reusable Intent for each tab
		
		/* When a login is requested (e.g. activity started by a notification),
		 * settings are restored and the connection is recovered if there is no session. */
		Bundle MyBundle = getIntent().getExtras();
		// getInt returns 0 for a missing key, so extras without NEED_LOGIN skip this path.
		if ((MyBundle != null) && (MyBundle.getInt("NEED_LOGIN") != 0))
		{
			SettingsActivity.getController().restoreSavedSettings(this);
			Session session = MainActivity.getController().getSession();
			if (session == null)
			{
				Log.v("F@X","FaxFollowUpTabActivity.onCreate() : Reconnect in case of activity started by notification");
				// Runs only when there is no session; an existing session is reused as it is.
				MainActivity.getController().login(getBaseContext(), true);
			}
		}
		
		/* Create an Intent to launch the activity where appropriate views can be initiated */
		intent = new Intent().setClass(this, FaxFollowUpWaitActivity.class);
		/* Initialize a TabSpec for each tab and add it to the TabHost */
		spec = tabHost.newTabSpec("fax_wait").setIndicator(getText(R.string.waiting),
				res.getDrawable(R.drawable.ic_tab_fax_wait))
				.setContent(intent);
		// Tabs are indexed in the order they are added: 0 waiting, 1 memory in, 2 memory out, 3
		// log in, 4 log out. TAB_ID below selects by this index, so reordering these calls changes
		// which tab a caller opens.
		tabHost.addTab(spec);

		/* Create an Intent to launch the activity where appropriate views can be initiated */
		intent = new Intent().setClass(this, FaxFollowUpMIActivity.class);
		/* Initialize a TabSpec for each tab and add it to the TabHost */
		spec = tabHost.newTabSpec("fax_mi").setIndicator(getText(R.string.memory_in),
				res.getDrawable(R.drawable.ic_tab_fax_mi))
				.setContent(intent);
		tabHost.addTab(spec);
		
		/* Create an Intent to launch the activity where appropriate views can be initiated */
		intent = new Intent().setClass(this, FaxFollowUpMOActivity.class);
		/* Initialize a TabSpec for each tab and add it to the TabHost */
		spec = tabHost.newTabSpec("fax_mo").setIndicator(getText(R.string.memory_out),
				res.getDrawable(R.drawable.ic_tab_fax_mo))
				.setContent(intent);
		tabHost.addTab(spec);
		
		/* Create an Intent to launch the activity where appropriate views can be initiated */
		intent = new Intent().setClass(this, FaxFollowUpNIActivity.class);
		/* Initialize a TabSpec for each tab and add it to the TabHost */
		spec = tabHost.newTabSpec("fax_ni").setIndicator(getText(R.string.log_in),
				res.getDrawable(R.drawable.ic_tab_fax_ni))
				.setContent(intent);
		tabHost.addTab(spec);
		
		/* Create an Intent to launch the activity where appropriate views can be initiated */
		intent = new Intent().setClass(this, FaxFollowUpNOActivity.class);
		/* Initialize a TabSpec for each tab and add it to the TabHost */
		spec = tabHost.newTabSpec("fax_no").setIndicator(getText(R.string.log_out),
				res.getDrawable(R.drawable.ic_tab_fax_no))
				.setContent(intent);
		tabHost.addTab(spec);
		
		/* Set the tab given in the extras, or the default one when there are no extras */
		if (MyBundle != null)
		{
			// A missing TAB_ID reads as 0 and opens the waiting tab, the same as having no extras.
			int tab_id = MyBundle.getInt("TAB_ID");
			tabHost.setCurrentTab(tab_id);			
			Log.v("F@X","FaxFollowUpTabActivity.onCreate() : tabHost.setCurrentTab() = " + tab_id);			
		}
		else
		{
			tabHost.setCurrentTab(0);			
			Log.v("F@X","FaxFollowUpTabActivity.onCreate() : tabHost.setCurrentTab(0)");
		}
	}
	
	/*=======================================================================
	 * public static final FollowUpController getController()
	 * 
	 *=======================================================================*/
	public static final FollowUpController getController()
	{
		// Returns the single static controller, created when the class loads and shared by every
		// instance and caller.
		return m_controller;
	}
}
