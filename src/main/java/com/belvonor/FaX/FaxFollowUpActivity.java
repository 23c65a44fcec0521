/*
 * Base class for the fax follow-up screens. It passes the list type, whether items react to touch
 * and whether they can be printed straight through to FollowUpActivity. At creation it gives the
 * screen an empty RelativeLayout as its content view. The layout is kept in the inherited
 * m_rootLayout so subclasses can add their views to it.
 */
package com.belvonor.FaX;

import android.os.Bundle;
import android.widget.RelativeLayout;

// --------------------------------------------------------------------------
// abstract class FaxFollowUpActivity
//
public abstract class FaxFollowUpActivity extends FollowUpActivity {

	// --------------------------------------------------------------------------
	// Constructor
	public FaxFollowUpActivity(FollowUpItemList.Type type,
					 		   FollowUpActivity.AreItemsTouchable areItemsTouchable,
					 		   boolean areItemsPrintable) {
		super(type,areItemsTouchable,areItemsPrintable);
	}
	// End of Constructor
	// --------------------------------------------------------------------------

	// --------------------------------------------------------------------------
	// onCreate()
	//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created after super.onCreate, as Android requires. It is replaced on each creation, so a
		// recreated activity starts with a fresh, empty root.
		m_rootLayout = new RelativeLayout(this);
		setContentView(m_rootLayout);
	}
	// End of onCreate()
	// --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// onStart()
	//
	@Override
	protected void onStart() {
		Log.v("F@X","FaxFollowUpActivity.onStart()");
		super.onStart();
	}
	// End of onStart()
	// --------------------------------------------------------------------------

}
// --------------------------------------------------------------------------
// End of abstract class FaxFollowUpActivity
