/*
 * Shows the outgoing fax log tab. The constructor binds the inherited log activity to the
 * send_fax_log list type, and onCreate and onStart only delegate, the latter after a verbose
 * trace.
 */
package com.belvonor.FaX;

import android.os.Bundle;

public class FaxFollowUpNOActivity extends FaxFollowUpLogActivity {

	public FaxFollowUpNOActivity()
	{
		// This type is the only functional difference from FaxFollowUpNIActivity.
		super(FollowUpItemList.Type.send_fax_log);
	}
	/*=======================================================================
	 * public void onCreate()
	 * 
	 *=======================================================================*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*=======================================================================
	 * protected void onStart()
	 * 
	 *=======================================================================*/
	@Override
	protected void onStart() {
		Log.v("F@X", "FaxFollowUpNOActivity.onStart()");
		super.onStart();
	}

}
