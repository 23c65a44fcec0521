/*
 * Shows the incoming fax log tab. The constructor binds the inherited log activity to the
 * receive_fax_log list type, and onCreate and onStart only delegate, the latter after a verbose
 * trace.
 */
package com.belvonor.FaX;

import android.os.Bundle;

public class FaxFollowUpNIActivity extends FaxFollowUpLogActivity {

	public FaxFollowUpNIActivity()
	{
		// This type is the only functional difference from FaxFollowUpNOActivity.
		super(FollowUpItemList.Type.receive_fax_log);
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
		Log.v("F@X", "FaxFollowUpNIActivity.onStart()");
		super.onStart();
	}

}
