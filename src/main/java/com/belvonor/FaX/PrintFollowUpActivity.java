/*
 * Shows the print spooler's follow-up list, building each job's row in code with a state icon,
 * caption, date, owner and page count. Rows that are enabled get a long-click menu. Its Delete
 * item asks the shared controller to delete the job and shows an alert on failure. Three seconds
 * later it reloads the list from the device and redraws it.
 */
package com.belvonor.FaX;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PrintFollowUpActivity extends FollowUpActivity {
	public PrintFollowUpActivity() {
		// Gives the base class the print spooler list type and the OwnerOrAdmin touch rule.
		super(FollowUpItemList.Type.print_spooler, AreItemsTouchable.OwnerOrAdmin, false);
	}

	@Override
    public void onCreate(final Bundle savedInstanceState) {
     	super.onCreate(savedInstanceState);
     	// The content view must be set before the lookup, or findViewById cannot find the root and
     	// the inherited m_rootLayout stays null.
     	setContentView(R.layout.print_follow_up);
     	m_rootLayout = (RelativeLayout) findViewById(R.id.print_follow_up_root);
    }

    @Override
    protected void onStart() {
    	Log.v("F@X", "PrintFollowUpActivity.onStart()");
    	super.onStart();
    }

    @Override
    protected View displayItem(final int position, final boolean isEnabled, FollowUpItem item, final ViewGroup parent, int nId) {
    	// The same caption is reused as the title of the long-click dialog.
    	final String strCaption = getResources().getString(R.string.print_number) +" "+ item.m_strId;
    	// Create row layout
		final RelativeLayout row = new RelativeLayout(this);
		// Each view takes the next id from nId, so the nine views get nId to nId+8: with nId 100
		// the row is 100 and the page count 108. The RIGHT_OF and BELOW rules below rely on these
		// ids being distinct. The increments change only this local copy.
		row.setId(nId++);
		row.setPadding(5, 2, 5, 2);
		// Only enabled rows get the long-click menu. Disabled rows also keep the default text
		// color below instead of black.
		if(isEnabled) {
			row.setOnLongClickListener(new View.OnLongClickListener() {
			    @Override
			    public boolean onLongClick(View v) {
				    PrintFollowUpActivity.this.onLongClick(v, position, item, strCaption);
				    // Returning false reports the long click as not consumed. The menu has already
				    // been shown by then.
				    return false;
			    }
			});
		}

		// Create icon, name & time layout
		final RelativeLayout layout = new RelativeLayout(this);
		layout.setId(nId++);
		layout.setPadding(5,5,5,5);
		// ARGB black at alpha 0x10, about 6% opacity, gives a faint grey band behind each row.
		layout.setBackgroundColor(0x10000000);
		final RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		row.addView(layout, layoutParam);

		final RelativeLayout stateIconLayout = new RelativeLayout(this);
		stateIconLayout.setId(nId++);
		// The icon column is as wide as the pending pictogram, so each state icon is centred in a
		// column of the same width.
		RelativeLayout.LayoutParams pictoIconLayoutParam = new RelativeLayout.LayoutParams(getResources().getDrawable(R.drawable.picto_pending).getIntrinsicWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
		pictoIconLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		pictoIconLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		pictoIconLayoutParam.setMargins(5, 0, 5, 0);
		layout.addView(stateIconLayout, pictoIconLayoutParam);

		// Create state icon
		final ImageView StateIconView = new ImageView(this);
		StateIconView.setId(nId++);
		// Pending, the four in-progress states and Rejected have their own pictures. Any other
		// state falls back to picto_none.
		switch (item.m_printState) {
			case Pending:
				StateIconView.setImageDrawable(getResources().getDrawable(R.drawable.picto_pending));
				break;
			case Working:
			case Starting:
			case Printing:
			case Ending:
				StateIconView.setImageDrawable(getResources().getDrawable(R.drawable.picto_working));
				break;
			case Rejected:
				StateIconView.setImageDrawable(getResources().getDrawable(R.drawable.picto_rejected));
				break;
			default:
				StateIconView.setImageDrawable(getResources().getDrawable(R.drawable.picto_none));
				break;
		}
		final RelativeLayout.LayoutParams stateIconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		stateIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		stateIconLayout.addView(StateIconView, stateIconLayoutParams);

		// Create details
		final RelativeLayout detailLayout = new RelativeLayout(this);
		detailLayout.setId(nId++);
		final RelativeLayout.LayoutParams detailLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The detail block sits right of the icon column, which needs stateIconLayout to already
		// have its id.
		detailLayoutParam.addRule(RelativeLayout.RIGHT_OF, stateIconLayout.getId());
		layout.addView(detailLayout, detailLayoutParam);


		final TextView PrintIdView = new TextView(this);
		PrintIdView.setId(nId++);
		if(isEnabled) {
			PrintIdView.setTextColor(Color.BLACK);
		}
        PrintIdView.setTypeface(null, android.graphics.Typeface.BOLD);
		PrintIdView.setText(strCaption);
		final RelativeLayout.LayoutParams PrintIdViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		PrintIdViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		PrintIdViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		detailLayout.addView(PrintIdView, PrintIdViewLayoutParams);


		final TextView DateTimeView = new TextView(this);
		DateTimeView.setId(nId++);
		if(isEnabled) {
			DateTimeView.setTextColor(Color.BLACK);
		}
        DateTimeView.setTypeface(null, android.graphics.Typeface.BOLD);
		// The job date is shown in the system's date-time format.
		DateTimeView.setText(Utils.Date.formatDateTimeAsSystem(getApplicationContext(), item.m_date));
		final RelativeLayout.LayoutParams DateTimeViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		DateTimeViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		DateTimeViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		detailLayout.addView(DateTimeView, DateTimeViewLayoutParams);


		final TextView OwnerView = new TextView(this);
		OwnerView.setId(nId++);
		if(isEnabled) {
			OwnerView.setTextColor(Color.BLACK);
		}
		OwnerView.setText(getResources().getString(R.string.owner_colon) +" "+ item.m_strUserLogin);
		final RelativeLayout.LayoutParams OwnerViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The owner line goes under the caption and the page count under the owner. The date
		// shares the caption's top line but is pinned to the right.
		OwnerViewLayoutParams.addRule(RelativeLayout.BELOW, PrintIdView.getId());
		detailLayout.addView(OwnerView, OwnerViewLayoutParams);


		final TextView NumberOfPagesView = new TextView(this);
		NumberOfPagesView.setId(nId++);
		if(isEnabled) {
			NumberOfPagesView.setTextColor(Color.BLACK);
		}
		NumberOfPagesView.setText(getResources().getString(R.string.pages_colon) +" "+ String.format("%d", item.m_nNumberOfPages));
		final RelativeLayout.LayoutParams NumberOfPagesViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		NumberOfPagesViewLayoutParams.addRule(RelativeLayout.BELOW, OwnerView.getId());
		detailLayout.addView(NumberOfPagesView, NumberOfPagesViewLayoutParams);

		return row;
	}

    @Override
    public boolean onLongClick(final View v, final int position, final FollowUpItem item, final String strCaption) {
    	Log.i("F@X", "PrintFollowUpActivity.onLongClick()");
    	final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setTitle(strCaption);
		final CharSequence[] menu = { getResources().getText(R.string.delete),
									  getResources().getText(R.string.back) };

        builder.setIcon(0);
        builder.setCancelable(true);
		builder.setItems(menu, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int nItem) {
				// nItem is the index into menu, so 0 is Delete and 1 is Back. The array and these
				// cases must stay in the same order.
				switch(nItem) {
					case 0: {
						Log.i("F@X", "PrintFollowUpActivity.onLongClick() : Delete");
						// Perform action on click
						Error error = FollowUpActivity.getController().deleteItem(v.getContext(), m_type, item.m_strId);
						if(error != Error.NoError) {
							final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
							builder.setMessage(v.getContext().getText(R.string.failed_to_delete_print_job) +" "+ item.m_strId +"\n"+ error.getLocalizedMessage(v.getContext()));
							builder.setTitle(R.string.app_name);
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							});
							final AlertDialog alert = builder.create();
							alert.show();
						}

						// The reload is scheduled whether or not the delete failed, so the list
						// refreshes after 3000 ms in both cases. reloadFromDevice is given -1, and
						// refreshList runs as its completion callback.
						final Handler handler = v.getHandler();
						handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										PrintFollowUpActivity.this.reloadFromDevice(-1, new Runnable() {
											@Override
											public void run() {
												PrintFollowUpActivity.this.refreshList();
											}
										});
									}
								}, 3000);
					}
					break;
					// Back only logs. Picking either item closes the list dialog.
					case 1: {
						Log.i("F@X", "PrintFollowUpActivity.onLongClick() : Back");
					}
					break;
				}
			}
		});

        final Dialog dialog = builder.create();
        dialog.show();
        return true;
    }
}
