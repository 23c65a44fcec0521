/*
 * Shows each fax waiting in the spooler as one list row, with a state icon on the left and date,
 * caption, recipient and page count on the right. The constructor binds the activity to the
 * fax_spooler list type with the OwnerOrAdmin touch setting and a false superclass flag. onCreate
 * and onStart only delegate, with a trace on start. displayItem, which overrides the superclass
 * hook, nests relative layouts and numbers each view from nId so that layout rules can refer to
 * siblings by id.
 */
package com.belvonor.FaX;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/***********************************************************************
 * 	FaxFollowUpWaitActivity class
 * 	Displays fax in 'waiting' tab
 * 	Status are defined per each fax
 * 
 ***********************************************************************/
public class FaxFollowUpWaitActivity extends FaxFollowUpActivity {

	/*=======================================================================
	 * public FaxFollowUpWaitActivity()
	 * 
	 *=======================================================================*/
	public FaxFollowUpWaitActivity() {
		// Unlike the memory lists, this one passes false as the last superclass argument.
		super(FollowUpItemList.Type.fax_spooler,
				FollowUpActivity.AreItemsTouchable.OwnerOrAdmin,
				false);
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
		Log.v("F@X", "FaxFollowUpWaitActivity.onStart()");
		super.onStart();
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

		// Declared final so the long-click listener can capture it; it serves as the bold row
		// title and as the caption for the long-click handling.
		final String strCaption = getResources().getString(R.string.fax_number) + " " + item.m_strId;

		RelativeLayout EventView = new RelativeLayout(this);

		// nId is a local copy; the nine views here take consecutive ids. Starting at 100 gives row
		// 100, frame 101, state column 102, icon 103, description 104, date 105, caption 106,
		// recipient 107 and pages 108, and the caller's counter is unchanged.
		EventView.setId(nId++);

		/* Set padding */
		EventView.setPadding(5,2,5,2);

		/* Long click leads to a contextual menu if the item is enabled */
		if (isEnabled)
			EventView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					FaxFollowUpWaitActivity.this.onLongClick(v, position, item, strCaption);
					// Returning false leaves the long click unconsumed, so the framework may still
					// act on it after the activity's handler.
					return false;
				}
			});

		/* Frame is to get a border around each event */
		RelativeLayout FrameView = new RelativeLayout(this);

		FrameView.setId(nId++);

		FrameView.setPadding(5,5,5,5);
		// ARGB colour with a small alpha and black colour channels, a faint dark tint behind the
		// contents.
		FrameView.setBackgroundColor(0x10000000);

		RelativeLayout.LayoutParams FrameViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		EventView.addView(FrameView,FrameViewParams);

		/* Left side view to display state icon depending on fax state */
		RelativeLayout StateView = new RelativeLayout(this);

		StateView.setId(nId++);

		// The column width equals the pending icon's intrinsic width, so the description starts at
		// the same horizontal offset whatever state icon a row shows.
		RelativeLayout.LayoutParams StateViewParams = new RelativeLayout.LayoutParams(this.getResources().getDrawable(R.drawable.picto_pending).getIntrinsicWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
		StateViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		StateViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		StateViewParams.setMargins(5,0,5,0);
		FrameView.addView(StateView,StateViewParams);

		/* State icon view */
		ImageView StateIconView = new ImageView(this);

		StateIconView.setId(nId++);

		// Maps the fax state to an icon: Pending, Faxing (working pictogram) and Rejected get
		// their own, and any other value gets picto_none. A null state would throw
		// NullPointerException at the switch rather than reach default.
		switch (item.m_faxState) {
		case Pending :
			StateIconView.setImageDrawable(this.getResources().getDrawable(R.drawable.picto_pending));
			break;
		case Faxing :
			StateIconView.setImageDrawable(this.getResources().getDrawable(R.drawable.picto_working));
			break;		
		case Rejected :
			StateIconView.setImageDrawable(this.getResources().getDrawable(R.drawable.picto_rejected));
			break;		
		default :
			StateIconView.setImageDrawable(this.getResources().getDrawable(R.drawable.picto_none));
			break;			
		}

		RelativeLayout.LayoutParams StateIconViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centres the icon both horizontally and vertically inside the fixed-width column.
		StateIconViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		StateView.addView(StateIconView,StateIconViewParams);


		/* Right side view to display date and time on first line and details on following lines */
		RelativeLayout DescriptionView = new RelativeLayout(this);

		DescriptionView.setId(nId++);

		RelativeLayout.LayoutParams DescriptionViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Placing the block RIGHT_OF the state column relies on that column's id having been set
		// before this rule.
		DescriptionViewParams.addRule(RelativeLayout.RIGHT_OF, StateView.getId());
		FrameView.addView(DescriptionView,DescriptionViewParams);

		/* Views for the right side description */
		/* Date and time on first line */
		TextView DateTimeView = new TextView(this);

		DateTimeView.setId(nId++);

		// Black text only for enabled rows; disabled rows keep the default TextView colour.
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
		// LEFT_OF the date keeps a long caption from overlapping the right-aligned timestamp.
		FaxIdViewParams.addRule(RelativeLayout.LEFT_OF, DateTimeView.getId());
		DescriptionView.addView(FaxIdView,FaxIdViewParams);


		/* Recipient on second line */
		TextView RecipientView = new TextView(this);

		RecipientView.setId(nId++);

		if (isEnabled)
			RecipientView.setTextColor(Color.BLACK);
		// Here the label is always the recipient one, whereas the memory list switches to sender
		// for incoming faxes.
		RecipientView.setText(getResources().getString(R.string.recipient_colon) + " " + item.m_strRecipient);

		RelativeLayout.LayoutParams RecipientViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RecipientViewParams.addRule(RelativeLayout.BELOW, FaxIdView.getId());
		DescriptionView.addView(RecipientView,RecipientViewParams);

		/* Number of pages on third line */
		TextView NumberOfPagesView = new TextView(this);

		NumberOfPagesView.setId(nId++);

		if (isEnabled)
			NumberOfPagesView.setTextColor(Color.BLACK);
		// Formatted with the default locale; for example, 5 pages shows the pages label, a space
		// and "5".
		NumberOfPagesView.setText(getResources().getString(R.string.pages_colon) + " " + String.format("%d", item.m_nNumberOfPages));

		RelativeLayout.LayoutParams NumberOfPagesViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		NumberOfPagesViewParams.addRule(RelativeLayout.BELOW, RecipientView.getId());
		DescriptionView.addView(NumberOfPagesView,NumberOfPagesViewParams);

		return EventView;
	}

}
