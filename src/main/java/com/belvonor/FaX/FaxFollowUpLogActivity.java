/*
 * Displays a fax send log or receive log as a list whose rows do not respond to touch and are not
 * printed one by one. Each row view is built in code. Entries whose result is "NL" or "SR" become
 * event rows; every other entry becomes a regular row with a state icon, the date, the document
 * name, the recipient or sender, and the page count. The options menu is chosen from the current
 * session's print and delete-log rights. Its actions reload, delete or print the whole log through
 * FollowUpActivity methods.
 */
package com.belvonor.FaX;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

// --------------------------------------------------------------------------
// class FaxFollowUpLogActivity
//
public class FaxFollowUpLogActivity extends FaxFollowUpActivity {

	// --------------------------------------------------------------------------
	// Members
	//
	// true for the send log (recipient shown), false for the receive log (sender shown)
	private boolean bOutput;
	// End Of Members
	// --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// Constructors
	//
	public FaxFollowUpLogActivity(FollowUpItemList.Type type) {
		// The base constructor must run first; only then does the list type decide which label the
		// F0 line of each regular row gets.
		super(type, 
			  FollowUpActivity.AreItemsTouchable.No, 
			  false);
		switch (type) {
			case send_fax_log : {
				bOutput = true;
				break;
			}
			case receive_fax_log : {
				bOutput = false;
				break;
			}
			default : {
				// Any other type is logged and treated like the send log, so its rows get the
				// recipient label.
				Log.e("F@X","FaxFollowUpLogActivity.FaxFollowUpLogActivity() : Unmatched type " + type.m_type);
				bOutput = true;
			}
		}
	}
	// End of Constructor
	// --------------------------------------------------------------------------
    
	// --------------------------------------------------------------------------
	// Methods
	@Override
	protected View displayItem(int position,
			                   boolean isEnabled,
			                   FollowUpItem item,
			                   ViewGroup parent,
			                   int nId) {
		View view = null;
		// Because compareTo is called on m_strResult, a null result throws NullPointerException.
		// Both "NL" and "SR" lead to an event row, and the label is chosen later in
		// refreshEventItem.
		if (item.m_strResult.compareTo("NL") == 0) {
			view = refreshEventItem(item,parent,nId);
		} else if (item.m_strResult.compareTo("SR") == 0) {
			view = refreshEventItem(item,parent,nId);
		} else {
			view = refreshRegularItem(item,parent,nId);
		}
		return view;
	}
	// End of displayItem()
    // --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	// refreshRegularItem
	//
	// Builds the view of a log entry : a state icon on the left, and on the right
	// the date/time, the document name, the recipient (or sender) and the page count
	//
	private View refreshRegularItem(FollowUpItem item,ViewGroup parent,int nId) {
		// Create the views for the "category" line and its content
		// R0
		RelativeLayout itemLayout0 = new RelativeLayout(this);
	    // IDs are handed out from nId upward. nId is a local copy, so the caller's counter does
	    // not move. A regular row uses nine IDs: with nId 100, R0 gets 100, R1 101, A0 102, B0
	    // 103, C0 104, D0 105, E0 106, F0 107 and G0 108. The caller must keep that range free so
	    // the RIGHT_OF, BELOW and LEFT_OF rules find the right siblings.
	    itemLayout0.setId(nId++);
	    itemLayout0.setPadding(5,2,5,2);
	    // R1
		RelativeLayout itemLayout = new RelativeLayout(this);
		itemLayout.setId(nId++);
		itemLayout.setPadding(5,5,5,5);
		// An ARGB colour with alpha 0x10, a faint translucent black tint behind the row. The outer
		// R0 padding leaves a gap between neighbouring rows.
		itemLayout.setBackgroundColor(0x10000000);
		{
			// R0 to r1
			RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
												                                      RelativeLayout.LayoutParams.MATCH_PARENT);
			itemLayout0.addView(itemLayout,itemParams);
		}

		// A0
		RelativeLayout leftLayout = new RelativeLayout(this);
		leftLayout.setId(nId++);
		{
			// The left column is as wide as the picto_pending drawable whichever icon is shown, so
			// the text columns line up across rows.
			RelativeLayout.LayoutParams stateIconParams = new RelativeLayout.LayoutParams(getResources().getDrawable(R.drawable.picto_pending).getIntrinsicWidth(),
					                                                                      RelativeLayout.LayoutParams.WRAP_CONTENT);
			stateIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			stateIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
			stateIconParams.setMargins(5,0,5,0);
			itemLayout.addView(leftLayout,stateIconParams);
		}
		
		// B0
		ImageView StateIconView = new ImageView(this);
		StateIconView.setId(nId++);
		{
			// Only a result exactly equal to "OK" gets picto_none. Any other code, including an
			// empty one, shows picto_rejected.
			if (item.m_strResult.compareTo("OK") != 0) {
			    StateIconView.setImageDrawable(getResources().getDrawable(R.drawable.picto_rejected));
			} else {
	            StateIconView.setImageDrawable(getResources().getDrawable(R.drawable.picto_none));
			}			
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
			        	                                                             RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				leftLayout.addView(StateIconView,params);
			}
		}
		
		// C0
		RelativeLayout rightLayout = new RelativeLayout(this);
		rightLayout.setId(nId++);
		{
			RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
																						  RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Refers to leftLayout by the ID set above, so that setId call must come before this
			// rule.
			rightLayoutParams.addRule(RelativeLayout.RIGHT_OF,leftLayout.getId());
			itemLayout.addView(rightLayout,rightLayoutParams);
		}
		
		// D0
		TextView DateTimeView = new TextView(this);
		DateTimeView.setId(nId++);
		{
		    DateTimeView.setTextColor(Color.BLACK);
		    DateTimeView.setTypeface(null,Typeface.BOLD);
			DateTimeView.setText(Utils.Date.formatDateTimeAsSystem(getApplicationContext(),item.m_date));
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				                                                                     RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rightLayout.addView(DateTimeView,params);
			}	
		}	
				
		// E0	
		TextView DocumentNameView = new TextView(this);
		DocumentNameView.setId(nId++);
		{
		    DocumentNameView.setTextColor(Color.BLACK);
		    DocumentNameView.setTypeface(null,Typeface.BOLD);
			DocumentNameView.setText(getResources().getString(R.string.doc_colon) + " " + item.m_strDocumentName);
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				       											                         RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
				// Keeps the document name to the left of the date, so a long name wraps instead of
				// running under the date and time.
				params.addRule(RelativeLayout.LEFT_OF,DateTimeView.getId());
				rightLayout.addView(DocumentNameView,params);
			}	
		}		
			
		// F0	
		TextView RecipientView = new TextView(this);
		RecipientView.setId(nId++);
		{
			RecipientView.setTextColor(Color.BLACK);
			// bOutput picks the label: recipient_colon for the send log, sender_colon for the
			// receive log, followed by the same m_strRecipient field.
			RecipientView.setText((bOutput ? getResources().getString(R.string.recipient_colon) : getResources().getString(R.string.sender_colon)) + " " + item.m_strRecipient);
			{
				RelativeLayout.LayoutParams recipientViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						                                                                      RelativeLayout.LayoutParams.WRAP_CONTENT);
				recipientViewParams.addRule(RelativeLayout.BELOW,DocumentNameView.getId());
				rightLayout.addView(RecipientView,recipientViewParams);
			}		
		}
		
		// G0	
		TextView NumberOfPagesView = new TextView(this);
		NumberOfPagesView.setId(nId++);
		{
			NumberOfPagesView.setTextColor(Color.BLACK);
			// Formats the count as a decimal, so an item with 3 pages shows the pages label
			// followed by " 3".
			NumberOfPagesView.setText(getResources().getString(R.string.pages_colon) + " " + String.format("%d",item.m_nNumberOfPages));
			{
				RelativeLayout.LayoutParams numberOfPagesViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						                                                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
				numberOfPagesViewParams.addRule(RelativeLayout.BELOW,RecipientView.getId());
				rightLayout.addView(NumberOfPagesView,numberOfPagesViewParams);		
			}			
		}
		
		// Return R0
		return itemLayout0;
	}
	// End of refreshRegularItem()
	// --------------------------------------------------------------------------
    
	// --------------------------------------------------------------------------
	// refreshEventItem()
	//
	// Builds the view of a log event ("NL" : new log, "SR" : reboot) :
	// the event label and its date/time, surrounded by blank lines
	//
	private View refreshEventItem(FollowUpItem item,ViewGroup parent,
			int nId) {
		// Create the views for the "category" line and its content
		// R0
		RelativeLayout itemLayout0 = new RelativeLayout(this);
		// An event row uses six IDs, nId to nId + 5 (for example 100 to 105). The same rule as for
		// regular rows applies: the caller must not reuse that range within the list item.
		itemLayout0.setId(nId++);
		itemLayout0.setPadding(5,2,5,2);
		// R1
		RelativeLayout itemLayout = new RelativeLayout(this);
		itemLayout.setId(nId++);
		itemLayout.setPadding(5,5,5,5);
		itemLayout.setBackgroundColor(0x10000000);
		{
			// R0 to r1
			RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
												                                      RelativeLayout.LayoutParams.MATCH_PARENT);
			itemLayout0.addView(itemLayout,itemParams);
		}

		// Margin
		TextView dummy1View = new TextView(this);
		dummy1View.setId(nId++);
		{	
			// A single space gives this text view one line of height, which serves as a top margin
			// above the label and the date.
			dummy1View.setText(" ");		
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						                                                             RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				itemLayout.addView(dummy1View,params);
			}
		}
		// B0
		TextView DateTimeView = new TextView(this);
		DateTimeView.setId(nId++);
		{
		    DateTimeView.setTextColor(Color.BLACK);
		    DateTimeView.setTypeface(null,Typeface.BOLD);
			DateTimeView.setText(Utils.Date.formatDateTimeAsSystem(getApplicationContext(),item.m_date));
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				                                                                     RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The date and the label both sit below the blank line, so they share one row.
				params.addRule(RelativeLayout.BELOW,dummy1View.getId());
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				itemLayout.addView(DateTimeView,params);
			}
		}
						
		// C0
		TextView EventLabelView = new TextView(this);
		EventLabelView.setId(nId++);
		{
			EventLabelView.setTextColor(Color.BLACK);
			EventLabelView.setTypeface(null,Typeface.BOLD);
			if (item.m_strResult.compareTo("NL") == 0) {
				EventLabelView.setText(getResources().getString(R.string.new_log));
			} else if (item.m_strResult.compareTo("SR") == 0) {
				EventLabelView.setText(getResources().getString(R.string.reboot));
			} else {
				// Not reached from displayItem, which sends only "NL" and "SR" here; any other
				// code would leave the label empty.
				Log.e("F@X","FaxFollowUpLogActivity.refreshEventItem() : Unmatched result : " + item.m_strResult);
			}
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				       											                         RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW,dummy1View.getId());
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
				params.addRule(RelativeLayout.LEFT_OF,DateTimeView.getId());
				itemLayout.addView(EventLabelView,params);
			}
		}
		
		TextView dummy2View = new TextView(this);
		dummy2View.setId(nId++);
		{
			// A second blank line below the label forms the bottom margin of the event row.
			dummy2View.setText(" ");
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						                                                             RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW,EventLabelView.getId());
				itemLayout.addView(dummy2View,params);
			}
		}
		return itemLayout0;
	}
	// End of refreshEventItem()
	// --------------------------------------------------------------------------

	// --------------------------------------------------------------------------
	// onCreateOptionsMenu()
	//
	// @param Menu menu : menu to be populated
	// @return boolean : true if successful false otherwise
	//
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		boolean bSuccess = true;
		// The rights are read from the session held by MainActivity's controller at the moment the
		// menu is built.
		Session session = MainActivity.getController().getSession();
		if (session == null) {
			Log.w("F@X","FaxFollowUpLogActivity.onCreateOptionsMenu() : Session in not open or already closed");
			// Returning false tells Android not to show the menu, so with no session there are no
			// refresh, delete or print actions.
			bSuccess = false;
		} else {
			// The two rights select one of four menus: print and delete, delete only, print only,
			// or refresh only when neither right is granted.
			if ((session.isUserAllowedToPrint()) && (session.isUserAllowedToDeleteLogs())) {
				inflater.inflate(R.menu.follow_up_refresh_delete_print, menu);
			} else if ((!session.isUserAllowedToPrint()) && (session.isUserAllowedToDeleteLogs())) {
				inflater.inflate(R.menu.follow_up_refresh_delete,menu);
			} else if ((session.isUserAllowedToPrint()) && (!session.isUserAllowedToDeleteLogs())) {
				inflater.inflate(R.menu.follow_up_refresh_print,menu);
			} else {
				inflater.inflate(R.menu.follow_up_refresh,menu);
			}

		}
		return bSuccess;
	}
	// End of onCreateOptionsMenu()
	// --------------------------------------------------------------------------

	// --------------------------------------------------------------------------
	// onOptionsItemSelected
	//
	// @param : item : menu item selected
	//
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bSuccess = true;
		Log.e("F@X","FaxFollowUpLogActivity.onOptionsItemSelected()");
		try {
			switch (item.getItemId()) {
			   case R.id.follow_up_log_menu_refresh : {
				   // Reloads with -1 as given. refreshList runs as the callback once the reload is
				   // done, so the list is redrawn from fresh data.
				   reloadFromDevice(-1,new Runnable() {
					   @Override
					   public void run() {
						   refreshList();
					   }
				   });
				   break;
			   }
			   case R.id.follow_up_log_menu_delete : {
				   // Deleting chains two callbacks: after deleteList finishes, the log is reloaded
				   // from the device, and only then is the list redrawn.
				   deleteList(m_type,new Runnable() {
					   @Override
					   public void run() {
						   reloadFromDevice(-1,new Runnable() {
							   @Override
							   public void run() {  
								   refreshList();
							   }
						   });
					   }
				   });
				   break;
			   }
			   case R.id.follow_up_log_menu_print : {
				   // Prints the whole log of this type; the string resource supplies the message
				   // shown if printing fails.
				   printList(m_type,R.string.failed_to_print_log);
				   break;
			   }
			   default : {
				   // Menu IDs not handled here go to FollowUpActivity, and its result becomes this
				   // method's result.
				   bSuccess = super.onOptionsItemSelected(item);
			   }
		   }
		} catch (Exception exception) {
			// Any exception from the handlers is logged and reported as false instead of
			// propagating.
			Log.e("F@X","FaxFollowUpLogActivity.onOptionsItemSelected() : " + exception.getLocalizedMessage());
			bSuccess = false;
		}
		return bSuccess;	
	}
	// End of onOptionsItemSelected()
	// --------------------------------------------------------------------------
}
// --------------------------------------------------------------------------
// End of class FaxFollowUpLogActivity
//
