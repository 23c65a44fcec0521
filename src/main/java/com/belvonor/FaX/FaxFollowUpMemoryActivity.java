/*
 * Builds one list row for each fax held in memory, either outgoing or incoming depending on the
 * item-list type given to the constructor. The constructor fixes bOutput once, and displayItem
 * reads it to label the other party as recipient or sender. displayItem nests relative layouts: an
 * outer row, a tinted frame, a fixed-width left column and a description block. Each view gets a
 * fresh id from nId so that sibling layout rules can refer to it.
 */
package com.belvonor.FaX;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/***********************************************************************
 * 	FaxFollowUpMemoryActivity class
 * 	FAX Memory content in a specific tab
 * 
 ***********************************************************************/
public class FaxFollowUpMemoryActivity extends FaxFollowUpActivity {

	/**
	 * True for an outgoing memory list, false for an incoming one; set only in the constructor and
	 * read when labelling the second line of each row.
	 */
	private boolean bOutput;
	/*=======================================================================
	 * public FaxFollowUpMemoryActivity()
	 * 
	 *=======================================================================*/
	public FaxFollowUpMemoryActivity(FollowUpItemList.Type type) {
		super(type,
				FollowUpActivity.AreItemsTouchable.OwnerOrAdmin,
				true);

		// The direction comes from the type: send_fax_memory gives an output list and
		// receive_fax_memory an input list.
		switch (type) {
		case send_fax_memory :
			bOutput = true;
			break;
		case receive_fax_memory :
			bOutput = false;
			break;			
		// Any other type is logged as an error and treated as outgoing, so its rows are labelled
		// with the recipient.
		default :
			Log.e("F@X","FaxFollowUpMemoryActivity.FaxFollowUpMemoryActivity() : Unmatched type " + type.m_type);
			bOutput = true;
			break;			
		}
	}

	/*=======================================================================
	 * protected View displayItem()
	 * 
	 *=======================================================================*/
	@Override
	protected View displayItem(	int position,
			boolean isEnabled,
			final FollowUpItem item, 
			ViewGroup parent,
			int nId) {

		// Declared final so the long-click listener can capture it; it is both the bold title of
		// the row and the caption passed to the long-click handling. For example, a fax_number
		// string of "Fax no." and an m_strId of 17 give "Fax no. 17".
		final String strCaption = getResources().getString(R.string.fax_number) + " " + item.m_strId;

		RelativeLayout EventView = new RelativeLayout(this);

		// nId is a local copy, so these increments number this row's eight views one after another
		// but do not advance the caller's counter. Starting at 100 gives row 100, frame 101, state
		// column 102, description 103, date 104, caption 105, recipient 106 and pages 107.
		EventView.setId(nId++);

		/* Set padding */
		EventView.setPadding(5,2,5,2);

		/* Long click leads to a contextual menu if the item is enabled */
		if (isEnabled)
			EventView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					FaxFollowUpMemoryActivity.this.onLongClick(v, position, item, strCaption);
					// Returning false leaves the long click unconsumed, so the framework may still
					// handle it after the activity's own long-click logic runs.
					return false;
				}
			});

		/* Frame is to get a border around each event */
		RelativeLayout FrameView = new RelativeLayout(this);

		FrameView.setId(nId++);

		FrameView.setPadding(5,5,5,5);
		// ARGB colour with a small alpha and black colour channels, giving a faint dark tint
		// behind the row contents.
		FrameView.setBackgroundColor(0x10000000);

		RelativeLayout.LayoutParams FrameViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		EventView.addView(FrameView,FrameViewParams);

		/* Left side view, as wide as a state icon */
		RelativeLayout StateView = new RelativeLayout(this);

		StateView.setId(nId++);

		// The width is taken from the pending icon so this column lines up with the icon column of
		// the waiting list; here nothing is placed in it and it only reserves space.
		RelativeLayout.LayoutParams StateViewParams = new RelativeLayout.LayoutParams(this.getResources().getDrawable(R.drawable.picto_pending).getIntrinsicWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
		StateViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		StateViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		StateViewParams.setMargins(5,0,5,0);
		FrameView.addView(StateView,StateViewParams);

		/* Right side view to display date and time on first line and details on following lines */
		RelativeLayout DescriptionView = new RelativeLayout(this);

		DescriptionView.setId(nId++);

		RelativeLayout.LayoutParams DescriptionViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		DescriptionViewParams.addRule(RelativeLayout.RIGHT_OF, StateView.getId());
		FrameView.addView(DescriptionView,DescriptionViewParams);

		/* Views for the right side description */
		/* Date and time on first line */
		TextView DateTimeView = new TextView(this);

		DateTimeView.setId(nId++);

		// Black text is set only for enabled rows; disabled rows keep the TextView default colour,
		// which sets them apart.
		if (isEnabled)
			DateTimeView.setTextColor(Color.BLACK);
		DateTimeView.setTypeface(null,Typeface.BOLD);
		DateTimeView.setText(Utils.Date.formatDateTimeAsSystem(getApplicationContext(),item.m_date));

		RelativeLayout.LayoutParams DateTimeViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		DateTimeViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		DateTimeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		DescriptionView.addView(DateTimeView,DateTimeViewParams);	

		TextView FaxIdView = new TextView(this);

		FaxIdView.setId(nId++);

		if (isEnabled)
			FaxIdView.setTextColor(Color.BLACK);
		FaxIdView.setTypeface(null,Typeface.BOLD);
		FaxIdView.setText(strCaption);

		RelativeLayout.LayoutParams FaxIdViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		FaxIdViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		FaxIdViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// LEFT_OF the date keeps a long caption from running under the right-aligned timestamp.
		FaxIdViewParams.addRule(RelativeLayout.LEFT_OF, DateTimeView.getId());
		DescriptionView.addView(FaxIdView,FaxIdViewParams);


		/* Recipient on second line */
		TextView RecipientView = new TextView(this);

		RecipientView.setId(nId++);

		if (isEnabled)
			RecipientView.setTextColor(Color.BLACK);
		// bOutput chooses the label, recipient for outgoing memory and sender for incoming; the
		// name comes from m_strRecipient in both cases.
		RecipientView.setText((bOutput == true ? getResources().getString(R.string.recipient_colon) : getResources().getString(R.string.sender_colon)) + " " + item.m_strRecipient);

		RelativeLayout.LayoutParams RecipientViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RecipientViewParams.addRule(RelativeLayout.BELOW, FaxIdView.getId());
		DescriptionView.addView(RecipientView,RecipientViewParams);

		/* Number of pages on third line */
		TextView NumberOfPagesView = new TextView(this);

		NumberOfPagesView.setId(nId++);

		if (isEnabled)
			NumberOfPagesView.setTextColor(Color.BLACK);
		// The count is formatted with the default locale, so 3 pages shows the pages label, a
		// space and "3".
		NumberOfPagesView.setText(getResources().getString(R.string.pages_colon) + " " + String.format("%d", item.m_nNumberOfPages));

		RelativeLayout.LayoutParams NumberOfPagesViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		NumberOfPagesViewParams.addRule(RelativeLayout.BELOW, RecipientView.getId());
		DescriptionView.addView(NumberOfPagesView,NumberOfPagesViewParams);

		return EventView;
	}

}
