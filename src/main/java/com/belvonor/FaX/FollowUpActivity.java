package com.belvonor.FaX;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.Date;

/// Activity for FollowUpActivity screen 
public abstract class FollowUpActivity extends Activity {
	/// Number of log to retrieve from device each time
	protected static final int g_nbItemsPerBlock = 50;
	/// Type of items for this list
	protected final FollowUpItemList.Type m_type;
	/// Root layout of the FollowUpActivity
	protected RelativeLayout m_rootLayout;
	/// List of items
	private ListView m_listView;
	/// Layout displayed when the list is empty
	private ViewGroup m_EmptyLayout;
	/// Wait cursor displayed while loading the log
	private ProgressDialog m_waitDlg;
	/// Position of the selected item
	private int m_selectedItemPosition;
	/// Position of the first item to be selected at the next activation
	private static int m_initialSelection = -1;
	/// Who is allowed to touch the items
	private final AreItemsTouchable m_areItemsTouchable;
	/// True if we can print items
	private final boolean m_areItemsPrintable;
	/// True is the activity has just been restarted
	private boolean m_restarted;
	/**
	 * Each field holds only the latest thread of its kind. Starting a new one replaces the
	 * reference, so onStop joins only that one.
	 */
	private PrintThread m_printThread;
	private DeleteListThread m_deleteListThread;
	private DeleteItemThread m_deleteItemThread;
	private PrintItemThread m_printItemThread;
	private DownloadThread m_downloadThread;
	private ReloadThread m_reloadThread;

	/**
	 * Class constructor
	 * @param type the type of managed item log (fax sent, fax received...)
	 * @param areItemsTouchable who is allowed to touch the items
	 * @param areItemsPrintable true if we can print the items
	 */
	public FollowUpActivity(final FollowUpItemList.Type type, final AreItemsTouchable areItemsTouchable, final boolean areItemsPrintable) {
		m_type = type;
		m_areItemsTouchable = areItemsTouchable;
		m_areItemsPrintable = areItemsPrintable;
		m_restarted = false;
	}

	/**
	 * Get the type of items managed by this activity
	 * @return a FollowUpItemList Type
	 */
	protected final FollowUpItemList.Type getType() {
		return m_type;
	}

	/**
	 * Loads enough items to reach the previous selection, unless just restarted
	 */
	@Override
	protected void onStart() {
		Log.v("F@X", "FollowUpActivity.onStart()");
		super.onStart();
		// onRestart sets the flag just before this call, so a return from a stopped state keeps
		// the list already shown. Only a first start reloads it.
		if(!m_restarted){
			// Forget the selection of the previous run. onStop then stores -1 unless an item is
			// viewed during this run.
			m_selectedItemPosition = -1;
			// With no remembered selection, one block is loaded.
			int nNbItem = g_nbItemsPerBlock;
			if (m_initialSelection != -1) {
				// Round the remembered position up to a whole number of blocks so the restored row
				// is loaded. For example, 73 gives (73 / 50 + 1) * 50 = 100 items, 49 gives 50,
				// and 50 gives 100.
				nNbItem = (m_initialSelection / g_nbItemsPerBlock + 1) * g_nbItemsPerBlock;
			}
			reloadFromDevice(nNbItem, new Runnable()
			{
				@Override
				public void run() {
					displayList();
				}
			});
		}
		// Clear the flag so that the next start without a restart reloads again.
		m_restarted = false;
	}
	
	@Override
	protected void onRestart(){
		Log.v("F@X", "FollowUpActivity.onRestart()");
		super.onRestart();
		m_restarted = true;
	}
	
	/**
	 * Waits for the running threads, closes the wait cursor and remembers the selection
	 */
	@Override
	protected void onStop() {
		Log.v("F@X", "FollowUpActivity.onStop()");

		// Each worker is joined in turn on the calling thread, so onStop does not return until
		// they end. An interruption skips the remaining joins.
		try {
			if (m_reloadThread != null) {
				m_reloadThread.join();
			}
			if (m_printThread != null) {
				m_printThread.join();
			}
			if (m_deleteListThread != null) {
				m_deleteListThread.join();
			}
			if (m_deleteItemThread != null) {
				m_deleteItemThread.join();
			}
			if (m_printItemThread != null) {
				m_printItemThread.join();
			}
			if (m_downloadThread != null) {
				m_downloadThread.join();
			}
		} catch (InterruptedException e) {
			Log.v("F@X", "FollowUpActivity.onStop() : Exception waiting for the end of a thread : " + e.getMessage());
		}
		
		if (m_waitDlg != null && m_waitDlg.isShowing()) {
			m_waitDlg.dismiss();
		}
		
		// m_initialSelection is static, so the position outlives this instance and is read by the
		// next onStart and displayList. A run without a viewed item resets it to -1.
		if(m_selectedItemPosition != -1){
			m_initialSelection = m_selectedItemPosition;
		}
		else{
			m_initialSelection = -1;
		}
		
		super.onStop();
	}

	/**
	 * Get the device controller into this activity
	 * @return FollowUpController object
	 */
	public static final FollowUpController getController() {
		return FaxFollowUpTabActivity.getController();
	}


	/**
	 * Re-load the item list
	 * @param maxNbItems the goal count of items to get from device (once loaded it is not discarded)
	 * @param action action to do after processing the device
	 */
	public void reloadFromDevice(final int maxNbItems, final Runnable action){
		// The previous reload thread, if any, is no longer referenced here.
		m_reloadThread = new ReloadThread(this, maxNbItems, action);
		m_reloadThread.start();
	}
	
	/**
	 * Really re-load the item list
	 * @param maxNbItems the count of items to get from device
	 */
	private boolean privateReloadFromDevice(final int maxNbItems) {
		boolean success = false;
	
		FollowUpItemList list = getController().getItemList(m_type);
		
		// startWait and stopWait post to the UI thread, so they may be called from the reload
		// thread. Every branch below calls stopWait before returning.
		startWait(R.string.loading_please_wait);
		
		int nItems; 
		// -1 means reload as many items as are already held, so a refresh keeps the count that was
		// scrolled to. With no list yet, -1 is passed on as is.
		if(maxNbItems == -1 && list != null){
			nItems = list.size();
		}
		else{
			nItems = maxNbItems;
		}
		
		// Without an open session the device is not queried, and an error is shown instead.
		Session session = MainActivity.getController().getSession();
		if(session == null){
			Log.e("F@X", "FaxFollowUpActivity.privateReloadFromDevice() : session is not open");
			stopWait();
			showError(R.string.session_not_open);
		}	
		else if (getController().loadItemList(this, m_type, nItems) == null) {
			Log.e("F@X", "FaxFollowUpActivity.privateReloadFromDevice() : Unable to retrieve item list");
			stopWait();
			showError(R.string.error_accessing_the_device);
		} 
		else {
			stopWait();
			success = true;
		}

		return success;

	}
	
	/**
	 * Display an empty view if no item in the list else the list with its items
	 */
	private void displayList(){
		Log.v("F@X", "FaxFollowUpActivity.displayList()");
		
		// Remove the views of a previous call so that repeated calls do not stack lists and empty
		// boxes.
		m_rootLayout.removeAllViews();
		
		FollowUpItemList list = getController().getItemList(m_type);
		if (list == null) {
			Log.v("F@X", "FaxFollowUpActivity.displayList() : list is null");
		}
		else{
			ItemListAdapter adapter = new ItemListAdapter();
			adapter.setActivity(this);
			adapter.setList(list);
			adapter.setTouchable(m_areItemsTouchable);
			m_listView = new ListView(this);
			// A transparent cache hint keeps the parent background visible while the list scrolls.
			m_listView.setCacheColorHint(Color.TRANSPARENT);
			m_listView.setAdapter(adapter);
			m_listView.setDividerHeight(0);
			
			MoreScrollListener scrollListener = new MoreScrollListener();
			// A Handler created here binds to the UI thread's looper, because displayList runs
			// from runOnUiThread.
			scrollListener.setHandler(new Handler());
		    m_listView.setOnScrollListener(scrollListener);
			
		    // Ids: 100 for the list, 200 and 201 for the empty box and its label (see
		    // displayEmptyView).
		    m_listView.setId(100);
		    LayoutParams listParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			m_rootLayout.addView(m_listView, listParams);
			
			// Scroll to the position remembered by onStop. onStart loaded enough blocks to contain
			// it.
			if(m_initialSelection != -1){
				m_listView.setSelection(m_initialSelection);
			}
			
			// The empty box is added after the list, so it is drawn on top of it. It is shown only
			// while the list has no item.
			m_EmptyLayout = displayEmptyView(m_rootLayout, 200);
			m_EmptyLayout.setVisibility( list.isEmpty() ? RelativeLayout.VISIBLE : RelativeLayout.GONE );

		}
	}
	
	/**
	 * Refresh the displayed list
	 */
	protected void refreshList() {
		Log.v("F@X", "FaxFollowUpActivity.refreshList()");
		
		
		if(m_listView == null){
			Log.e("F@X", "FaxFollowUpActivity.refreshList() : m_listView is null");
		}
		else{
			// This reuses the adapter built by displayList, so nothing happens until displayList
			// has run at least once.
			ItemListAdapter adapter = ((ItemListAdapter)m_listView.getAdapter());
			if( adapter == null ){
				Log.e("F@X", "FaxFollowUpActivity.refreshList() : Adpatater is null");
			}
			else{
				adapter.onChanged();
				
				FollowUpItemList list = getController().getItemList(m_type);
				if (list != null) {				
					// m_EmptyLayout is set together with m_listView in displayList, so it exists
					// whenever this point is reached.
					m_EmptyLayout.setVisibility( list.isEmpty() ? RelativeLayout.VISIBLE : RelativeLayout.GONE );
				}
			}
		}
	}
	
	/**
	 * Display "Empty" label at this view 
	 * @param parent view into which the label is added
	 * @param nId identifier of the first created view
	 * @return the layout holding the label
	 */
	private ViewGroup displayEmptyView(ViewGroup parent, int nId){
		
		// The box is 200 x 100 dp, centred in the parent. It uses ids nId and nId + 1.
		RelativeLayout EmptyView = new RelativeLayout(this);
		EmptyView.setId(nId);
		EmptyView.setBackgroundResource( R.drawable.green_box );
		EmptyView.setPadding(10, 10, 10, 10);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Utils.convertDipsToPixels(parent, 200),Utils.convertDipsToPixels(parent, 100));
	    params.addRule(RelativeLayout.CENTER_IN_PARENT);
	    parent.addView(EmptyView, params);
		
		TextView EmptyLabelView = new TextView(this);
		// The label is placed at the bottom centre of the box.
		EmptyLabelView.setId(++nId);
		EmptyLabelView.setTypeface(null, Typeface.BOLD);
		EmptyLabelView.setText( getResources().getString(R.string.empty) );
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		EmptyView.addView(EmptyLabelView, labelParams);
		
		return EmptyView;
	}
	
	/**
	 * Create menu into this activity
	 * @param menu menu to be populate
	 * @return true
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.follow_up_refresh, menu);
		return true;
	}

	
	/**
	 * Callback of selecting an item of the menu bar 
	 * @param item item pressed 
	 * @return true if menu is well handled, else false
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		Log.v("F@X", "FollowUpActivity.onOptionsItemSelected()");

		boolean result = false;
		try {
			switch (item.getItemId()) {
			case R.id.follow_up_menu_refresh:
				// Reload the number of items already held, then update the views in place.
				reloadFromDevice(-1, new Runnable(){
					@Override 
					public void run(){
						refreshList();
					}
				});
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
			}
		} catch (Exception e) {
			Log.e("F@X", "FollowUpActivity.onOptionsItemSelected() : " + e.getLocalizedMessage());
			result = false;
		}

		return result;
	}
	
	/**
	 * Callback of a long click into the list.
	 * @param v view which has been touched
	 * @param position relative position of the list which has been touched
	 * @param item relative item of the list which has been touched
	 * @param strCaption texdt of this item as displayed 
	 * @return true
	 */
	public boolean onLongClick(final View v, final int position, final FollowUpItem item, final String strCaption){
		Log.i("F@X", "FollowUpActivity.onLongClick()");
		
		final Context ctx = v.getContext();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(strCaption);
		
		final CharSequence[] menu_w_print = {
				getResources().getText(R.string.view),
				getResources().getText(R.string.print),
				getResources().getText(R.string.download),
				getResources().getText(R.string.delete),
				getResources().getText(R.string.back)
			};
		final CharSequence[] menu_wo_print = {
				getResources().getText(R.string.view),
				getResources().getText(R.string.download),
				getResources().getText(R.string.delete),
				getResources().getText(R.string.back)
			};
		
		// Print rights are read once, when the dialog is built. Clicks use this value, so the
		// indices always match the menu that was shown.
		final boolean isPrintAllowed = isPrintAllowedSession();
		
		// Without print, every entry after "view" moves up by one. The branches below test both
		// layouts: print 1, download 1 or 2, delete 2 or 3, back 3 or 4.
		final CharSequence[] menu = isPrintAllowed ? menu_w_print :menu_wo_print;
		builder.setIcon( 0 );
	    builder.setCancelable( true );
	    final FollowUpActivity activity = this;
	    
	    builder.setItems(menu, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int nItem)
	        {
	        	if(nItem == 0){
	        		Log.i("F@X", "FollowUpActivity.onLongClick() : View");
	        		FaxViewerActivity.getController().setItem(item);
	        		FaxViewerActivity.getController().setType(m_type);
	        		// Remember the viewed row so that onStop keeps it for the next start.
	        		m_selectedItemPosition = position;
	        		FaxViewerActivity.getController().setPrintAllowedForThisList(m_areItemsPrintable);
	        		startActivity(new Intent(v.getContext(), FaxViewerActivity.class));
	        	}
	        	else if(nItem == 1 && isPrintAllowed){
	        		Log.i("F@X", "FollowUpActivity.onLongClick() : Print");
	        		
					// Printer 0 is always used from this menu.
					printItem(item.m_strId,0);
					
	        	}
	        	else if((nItem == 1 && !isPrintAllowed) || (nItem == 2 && isPrintAllowed)){
	        		Log.i("F@X", "FollowUpActivity.onLongClick() : Download");
	        		// The success dialog is shown only when the download returns NoError.
	        		downloadItem(item.m_strId, item.m_date, new Runnable(){
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setMessage(getResources().getText(R.string.success_to_download));
							builder.setTitle(R.string.app_name);
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
	        		});
	        	}
	        	else if((nItem == 2 && !isPrintAllowed) || (nItem == 3 && isPrintAllowed)){
	        		Log.i("F@X", "FollowUpActivity.onLongClick() : Delete");
	        		deleteItem(m_type, item.m_strId, new Runnable(){
						@Override 
						public void run(){
							// After a deletion, reload the same number of items and refresh the
							// list in place.
							reloadFromDevice(-1, new Runnable(){
								@Override 
								public void run(){
									refreshList();
								}
							});
						}
	        		});
	        	}
	        	else if((nItem == 3 && !isPrintAllowed) || (nItem == 4 && isPrintAllowed)){
	        		Log.i("F@X", "FollowUpActivity.onLongClick() : Back");
	        	}
	        	else{
	        		Log.e("F@X", "FollowUpActivity.onLongClick() : Unmatched case " + nItem + " "+ isPrintAllowed);
	        	}
	        }
	    });
	    
	    Dialog dialog = builder.create();
		dialog.show(); 
		
		return true;
	}
	
	/**
	 * Create the graphique item of the "more" button and set its text
	 */
	protected View refreshLoadNextItem(ViewGroup parent, int nId) {
		// create a document layout AND associated wait cursor
		RelativeLayout LoadMoreView = new RelativeLayout(this);
		LoadMoreView.setId(nId);
		
		LoadMoreView.setPadding(5, 2, 5, 2);

		RelativeLayout loadMoreLayout = new RelativeLayout(this);
		loadMoreLayout.setId(++nId);
		loadMoreLayout.setPadding(5, 5, 5, 5);
		// ARGB black with an alpha of 0x10 out of 0xFF gives a faint grey band.
		loadMoreLayout.setBackgroundColor(0x10000000);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LoadMoreView.addView(loadMoreLayout, params);

		RelativeLayout wcLayout = new RelativeLayout(this);
		wcLayout.setId(++nId);

		params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.setMargins(5, 0, 5, 0);
		loadMoreLayout.addView(wcLayout, params);

		ProgressBar pBar = new ProgressBar(this);
		pBar.setId(++nId);

		params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		wcLayout.addView(pBar, params);

		// display the "Loading please wait..."
		RelativeLayout ldmGLayout = new RelativeLayout(this);
		ldmGLayout.setId(++nId);

		params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The text sits to the right of the spinner, both centred vertically.
		params.addRule(RelativeLayout.RIGHT_OF, wcLayout.getId());
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		loadMoreLayout.addView(ldmGLayout, params);

		TextView loadingView = new TextView(this);
		loadingView.setId(++nId);
		loadingView.setTypeface(null, Typeface.BOLD);
		loadingView.setText(getResources().getText(R.string.loading_please_wait));
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ldmGLayout.addView(loadingView, params);

		return LoadMoreView;
	}
	
	/**
	 * Activate a waiting cursor
	 * @param id text to be displayed
	 */
	protected void startWait(final int id){
		final FollowUpActivity activity = this;
		// Dialog creation is posted to the UI thread, so worker threads may call this. A later
		// stopWait from the same thread is queued after it and so dismisses this dialog.
		runOnUiThread(new Runnable() {
			public void run() 
			{
				try{		
					// The dialog cannot be cancelled by the user; only stopWait or onStop closes
					// it.
					m_waitDlg = ProgressDialog.show(activity, null, activity.getResources().getString(id), true);
				}catch (Exception e){
					Log.i("F@X", "FollowUpActivity.startWait() : Unable to create the wait dislaog : " + e.getMessage() );
					// On failure the field stays null, and stopWait then does nothing.
					m_waitDlg = null;
				}
	
			}
		});
	}
	
	/**
	 * Desactivate the waiting cursor
	 */
	protected void stopWait(){
		runOnUiThread(new Runnable() {
			public void run() 
			{
				// Only the last dialog created is dismissed, because each startWait overwrites
				// m_waitDlg.
				if( m_waitDlg != null && m_waitDlg.isShowing() ){
					m_waitDlg.dismiss();
				}
			}
		});
	}
	
	/**
	 * Display a message of error
	 * @param messageId identifier of the message
	 */
	private void showError(final int messageId){
		final FollowUpActivity activity = this;
		// Posted to the UI thread because privateReloadFromDevice calls this from the reload
		// thread.
		runOnUiThread(new Runnable() {
			public void run() 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(messageId);
				builder.setTitle(R.string.app_name);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	/**
	 * Start a thread to print the list
	 * @param type type of the list
	 * @param messageId error message if fails
	 */
	protected void printList(final FollowUpItemList.Type type, final int messageId) {
		m_printThread = new PrintThread(this, type, messageId);
		m_printThread.start();
	}
	
	/**
	 * Delete the list
	 * @param type type of the list
	 * @param action callback of post-action for the UI thread 
	 */
	protected void deleteList(final FollowUpItemList.Type type, final Runnable action) {
		m_deleteListThread = new DeleteListThread(this, type, action);
		m_deleteListThread.start();
	}
	
	/**
	 * Delete an item of this list
	 * @param type type of the list
	 * @param id identifier of the item to be deleted
	 * @param action callback of post-action for the UI thread 
	 */
	protected void deleteItem(final FollowUpItemList.Type type, final String id, final Runnable action) {
		m_deleteItemThread = new DeleteItemThread(this, type, id, action);
		m_deleteItemThread.start();
	}
	
	/**
	 * Print an item of this list
	 * @param id relative identifier of the list item to be printed
	 * @param printerID identifier of the printer
	 */
	private void printItem(final String id, final int printerID) {
		m_printItemThread = new PrintItemThread(this, id, printerID);
		m_printItemThread.start();
	}
	
	/**
	 * Download an item of this list
	 * @param id relative identifier of the list item to be downloaded
	 * @param date date of the downloaded file
	 * @param action runnable to be processed on success
	 */
	private void downloadItem(final String id, final Date date, final Runnable action) {

		m_downloadThread = new DownloadThread(this, id, date, action);
		m_downloadThread.start();
	}
	
	/**
	 * Check if the session and the user allow to print the items of this list
	 * @return true if print is allowed
	 */
	public boolean isPrintAllowedSession(){
		// No session means no printing, whatever the list allows.
		boolean rc = false;
		Session session = MainActivity.getController().getSession();
		if(session == null){
			Log.w("F@X", "FollowUpActivity.isPrintAllowed() : session is not open or already closed");
		}
		else{
			// Both the list and the session user must allow printing.
			if(m_areItemsPrintable && session.isUserAllowedToPrint()){
				rc = true;
			}
		}
		return rc;
	}
	
	/**
	 * Display the item at a sprecific position into the list
	 * @param position position to be displayed
	 * @param selected true if the relative position is selected
	 * @param item item to be displayed
	 * @param root parent into which the item is displayed
	 * @param nId identifier of the item
	 * @return a graphical item displaying the list item
	 */
	abstract protected View displayItem(int position, boolean selected, FollowUpItem item, ViewGroup root, int nId);
	
	/**
	 * This class is used to reload a FollowUpItemList
	 * The update of the UI is done by a caller's callback object of reloadListThread.
	 */
	private class ReloadThread extends Thread {
		private final FollowUpActivity activity;
		private final int maxNbItems;
		private final Runnable action;

		/**
		 * Class constructor
		 * @param activity activity related to the list to be reloaded
		 * @param maxNbItems the goal count of items to get from device
		 * @param action callback object to be run after processing
		 */
		public ReloadThread(final FollowUpActivity activity, final int maxNbItems, final Runnable action) {
			this.activity = activity;
			this.maxNbItems = maxNbItems;
			this.action = action;
		}

		/** 
		 * Processing into the thread
		 */
		@Override
		public void run() {
			privateReloadFromDevice(maxNbItems);
			// The action runs on the UI thread whether or not the reload succeeded, because the
			// result is not checked.
			activity.runOnUiThread(action);
		}
	}
	
	/**
	 * This class is used to print a list
	 */
	private class PrintThread extends Thread {
		private final FollowUpActivity activity;
		private final FollowUpItemList.Type type;
		private final int messageId;
		
		/**
		 * Class constructor
		 * @param activity activity related to the list of items to be printed
		 * @param type type of the list of items
		 * @param messageId message displayed if error
		 */
		public PrintThread(final FollowUpActivity activity, final FollowUpItemList.Type type, final int messageId) {
			this.activity = activity;
			this.type = type;
			this.messageId = messageId;
		}

		/** 
		 * Processing into the thread
		 */
		@Override
		public void run() {
			// Runs on this worker thread, so the wait dialog and the error alert are posted to the
			// UI thread.
			startWait(R.string.new_print_activity_waiting_message);
			Error error = FollowUpActivity.getController().printList(activity, type);
			stopWait();
			// On failure the caller's message is shown first, followed by the error's localized
			// text.
			if(error != Error.NoError){
				activity.runOnUiThread(new Runnable(){
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(m_rootLayout.getContext());
						builder.setMessage(getResources().getText(messageId) +"\n"+error.getLocalizedMessage(m_rootLayout.getContext()));
						builder.setTitle(R.string.app_name);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});	
						AlertDialog alert = builder.create();
						alert.show(); 
					}
				});
			}
		}
	}
	
	/**
	 * This class is used to delete a list
	 * The update of the UI is done by a caller's callback object of deleteListThread.
	 */
	private class DeleteListThread extends Thread {
		private final FollowUpActivity activity;
		private final FollowUpItemList.Type type;
		private final Runnable action;
		
		/**
		 * Class constructor
		 * @param activity activity related to the list of items to be deleted
		 * @param type type of the list of items
		 * @param action callback object to be run after processing
		 */
		public DeleteListThread(final FollowUpActivity activity, final FollowUpItemList.Type type, final Runnable action) {
			this.activity = activity;
			this.type = type;
			this.action = action;
		}

		/** 
		 * Processing into the thread
		 */
		@Override
		public void run() {
			// A Handler on the main looper lets this worker post UI work.
			Handler handler = new Handler(activity.getMainLooper());
			FollowUpActivity.this.startWait(R.string.processing_waiting_message);
			Error error = FollowUpActivity.getController().deleteList(activity, type);
			FollowUpActivity.this.stopWait();
			if (error != Error.NoError) {
				handler.post(new Runnable(){
					public void run(){
						AlertDialog.Builder builder = new AlertDialog.Builder(m_rootLayout.getContext());
						builder.setMessage(getResources().getText(R.string.failed_to_delete_log) + "\n" + error.getLocalizedMessage(m_rootLayout.getContext()));
						builder.setTitle(R.string.app_name);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {}});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			} 
			// The action always runs, 3000 ms after the posts above, even when the deletion
			// failed.
			handler.postDelayed(action, 3000);
		}
	}
	
	/**
	 * This class is used to delete an item
	 * The update of the UI is done by a caller's callback object of deleteItemThread.
	 */
	private class DeleteItemThread extends Thread {
		private final FollowUpActivity activity;
		private final FollowUpItemList.Type type;
		private final String id;
		private final Runnable action;

		/**
		 * Class constructor
		 * @param activity activity related to the item to be deleted
		 * @param type type of the list of items
		 * @param id identifier of the item to be deleted
		 * @param action callback object to be run after processing
		 */
		public DeleteItemThread(final FollowUpActivity activity, final FollowUpItemList.Type type, final String id, final Runnable action) {
			this.activity = activity;
			this.type = type;
			this.id = id;
			this.action = action;
		}

		/** 
		 * Processing into the thread
		 */
		@Override
		public void run() {
			Handler handler = new Handler(activity.getMainLooper());
			FollowUpActivity.this.startWait(R.string.processing_waiting_message);
			final Error error = getController().deleteItem(activity, type, id);
			FollowUpActivity.this.stopWait();
			// The error alert is posted before the action, so it is queued ahead of the reload.
			if (error != Error.NoError) {
				handler.post(new Runnable(){
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(getText(R.string.failed_to_delete_fax) + " " + id +"\n" + error.getLocalizedMessage(activity));
						builder.setTitle(R.string.app_name);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
						AlertDialog alert = builder.create();
						alert.show(); 
					}	
				});
			}
			// The action is posted on success and on failure alike.
			handler.post(action);
		}
	}
	
	/**
	 * This class is used to print an item in order to use a thread in parallel of the UI thread
	 */
	private class PrintItemThread extends Thread {
		private final FollowUpActivity activity;
		private final String itemId;
		private final int printerID;
		private Error error;
		
		/**
		 * @param activity activity related to the item to be printed
		 * @param itemId relative identifier of the list item to be printed
		 * @param printerID identifier of the printer
		 */
		public PrintItemThread(final FollowUpActivity activity, final String itemId, final int printerID) {
			this.activity = activity;
			this.itemId = itemId;
			this.printerID = printerID;
			this.error = Error.NoError;
		}

		/** 
		 * Processing into the thread
		 */
		@Override
		public void run() {
			startWait(R.string.new_print_activity_waiting_message);
			// The item type is the list type of the enclosing activity.
			error = FollowUpController.staticPrintItem(activity, m_type, itemId, printerID);
			stopWait();
			if (error != Error.NoError) {
				activity.runOnUiThread(new Runnable(){
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(getResources().getText(R.string.failed_to_print_fax) +" " + itemId +"\n" + error.getLocalizedMessage(activity));
						builder.setTitle(R.string.app_name);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
						
						AlertDialog alert = builder.create();
						alert.show(); 
					}
				});
			}
		}
		
	}	
	
	/**
	 * This class is used to download an item of a follow up list in order to use a thread in parallel of the UI thread
	 */
	private class DownloadThread extends Thread {
		private final FollowUpActivity activity;
		private final String itemId;
		private final Date date;
		private Error error;
		private Runnable action;
		
		/**
		 * @param activity activity related to the item to be downloaded
		 * @param itemId relative identifier of the list item to be downloaded
		 * @param date date of the downloaded file
		 * @param action runnable to be processed at the end of this thread on success
		 */
		public DownloadThread(final FollowUpActivity activity, final String itemId, final Date date, final Runnable action) {
			this.activity = activity;
			this.itemId = itemId;
			this.date = date;
			this.error = Error.NoError;
			this.action = action;
		}

		/** 
		 * Processing into the thread
		 */
		@Override
		public void run() {

			startWait(R.string.downloading_waiting_message);
			try{
				error = FollowUpController.staticDownloadItem(activity, m_type, itemId, date);
				stopWait();
			}
			catch(final Exception e){
				Log.e("F@X", "FollowUpActivity.downloadItem() : Exception writting the file : "+e.getLocalizedMessage());
				stopWait();
				activity.runOnUiThread(new Runnable(){
					public void run(){
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(getText(R.string.failed_to_download_fax) + " " + itemId + "\n" + e.getLocalizedMessage());
						builder.setTitle(R.string.app_name);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) { }
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
				return;
			}
		
			// The action runs only when the download reports NoError.
			if (error != Error.NoError) {
			
				activity.runOnUiThread(new Runnable(){
					public void run(){
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(getResources().getText(R.string.failed_to_download_fax) + " " + itemId + "\n" + error.getLocalizedMessage(activity));
						builder.setTitle(R.string.app_name);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) { }
						});
						AlertDialog alert = builder.create();
						alert.show();		
					}
				});
			} 
			else {
				activity.runOnUiThread(action);
			}
		}
	}
	
	/** 
	 * Types of rights for doing operation on items of a list
	 */
	public enum AreItemsTouchable {
		No,
		OnlyByOwner,
		/**
		 * OnlyByOwner and OwnerOrAdmin are handed to the list adapter through setTouchable.
		 */
		OwnerOrAdmin,
	}
}
