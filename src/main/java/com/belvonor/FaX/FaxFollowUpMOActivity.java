/*
 * Shows the send_fax_memory follow-up list. The type is fixed in the no-argument constructor and
 * passed to FaxFollowUpMemoryActivity. onCreate and onStart only delegate, with onStart logging at
 * verbose level first.
 */
package com.belvonor.FaX;

import android.os.Bundle;

// --------------------------------------------------------------------------
// classe FaxFollowUpMOActivity
//
public class FaxFollowUpMOActivity extends FaxFollowUpMemoryActivity {

    // --------------------------------------------------------------------------
	// Constructor
	//
    public FaxFollowUpMOActivity() {
    	// Because Android instantiates activities through a public no-argument constructor, the
    	// memory type is chosen here rather than passed in.
    	super(FollowUpItemList.Type.send_fax_memory);
    }
	// --------------------------------------------------------------------------
    
	// --------------------------------------------------------------------------
    // onCreate
    //
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	// End of onCreate()
	// --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// onStart()
	//
	@Override
	protected void onStart() {
		Log.v("F@X","FaxFollowUpMOActivity.onStart()");
		super.onStart();
	}
	// End of onStart()
	// --------------------------------------------------------------------------
}
// --------------------------------------------------------------------------
// End of classe FaxFollowUpMOActivity
