/*
 * Shows the pages of one fax item one at a time in a ViewFlipper that is placed under the caption
 * bar, and runs page loading, printing, deleting and downloading on worker threads that post their
 * results back with runOnUiThread. Page loads go through a static PagesPrefetch cache. LoadThread
 * takes a cached page, or loads it behind a progress dialog, then hands it to a LoadRunnable that
 * builds a TouchImageView and updates the navigation bar, and finally loads the next two pages
 * ahead. The current page number is kept in m_nPage and is saved in the instance bundle. onStop
 * joins the worker threads and drops the cache unless onSaveInstanceState flagged a recreation.
 */
package com.belvonor.FaX;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class FaxViewerActivity extends Activity 
{
	/**
	 * One-based number of the page on screen. It starts at 1 or at the saved value, then
	 * displayNavigationBar sets it from each displayed page's descriptor, so it follows what is
	 * shown rather than what was requested.
	 */
	private int m_nPage;

	/**
	 * Static, so every instance of this activity shares one controller, including an instance
	 * recreated after rotation; the worker threads and menu handlers reach it through
	 * getController().
	 */
	static protected FaxViewerController m_controller = new FaxViewerController();

	/**
	 * onCreate loads only one group of four animations, chosen by orientation: left/right in
	 * portrait, top/bottom in landscape. The other four stay null, and the click handlers choose a
	 * group with the same orientation test.
	 */
	private Animation m_slideInLeft;
	private Animation m_slideOutRight;
	private Animation m_slideOutLeft;
	private Animation m_slideInRight;
	private Animation m_slideOutBottom;
	private Animation m_slideInTop;
	private Animation m_slideOutTop;
	private Animation m_slideInBottom;
	/**
	 * After a page flip the trimming loops leave at most two TouchImageViews here, the shown page
	 * and the one before it. onDestroy sets it to null, and the load callbacks check for that.
	 */
	private ViewFlipper m_switcher;
	/**
	 * Holds the most recently started load; each new LoadThread captures the value held here at
	 * construction as its predecessor.
	 */
	private LoadThread m_loadThread;
	/**
	 * Created on the UI thread by startWait and dismissed by stopWait, or by onStop if it is still
	 * showing.
	 */
	private ProgressDialog m_waitDlg;
	private PrintThread m_printThread;
	private DeleteThread m_deleteThread;
	private DownloadThread m_downloadThread;
	private static final String m_bundleKeyPage = "page";
	// Flag indicating that the activity is being recreated because of a configuration change (eg. rotation)
	private boolean m_configurationChanges;
	/**
	 * Static so that prefetched pages outlive an activity instance that is destroyed and recreated
	 * for a configuration change; onStart creates it when null and onStop recycles it otherwise.
	 */
	private static PagesPrefetch m_pagePrefetch;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.v("F@X", "FaxViewerActivity.onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fax_viewer);

		RelativeLayout rootView = (RelativeLayout)findViewById(R.id.FaxViewerMainRelativeLayout);

		// Built in code so that its layout rules can depend on the current orientation.
		m_switcher = new ViewFlipper(this);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		// In landscape the page browser sits to the right of the image, in portrait below it; the
		// caption is above in both cases.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			lp.addRule(RelativeLayout.BELOW, R.id.FaxViewerCaptionRelativeLayout);
			lp.addRule(RelativeLayout.LEFT_OF, R.id.FaxViewerPageBrowserRelativeLayout);

			m_slideInTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_top); 
			m_slideOutBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom); 
			m_slideInBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
			m_slideOutTop = AnimationUtils.loadAnimation(this, R.anim.slide_out_top); 
		}
		else
		{
			lp.addRule(RelativeLayout.BELOW, R.id.FaxViewerCaptionRelativeLayout);
			lp.addRule(RelativeLayout.ABOVE, R.id.FaxViewerPageBrowserRelativeLayout);

			m_slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left); 
			m_slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right); 
			m_slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
			m_slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left); 
		}
			
		rootView.addView(m_switcher,  lp);

		// A recreated activity resumes on the saved page; a fresh start shows page 1.
		if (savedInstanceState != null)
		{
			m_nPage = savedInstanceState.getInt(m_bundleKeyPage);
			
			Log.v("F@X", "FaxViewerActivity.onCreate() : savedInstanceState : page " + m_nPage);
		}
		else
			m_nPage = 1;
	}
	
	protected void onStart()
	{
		Log.v("F@X", "FaxViewerActivity.onStart()");
		super.onStart();
		
		// The cache is null on a first start or after a normal stop. After a configuration change
		// the earlier cache is reused, so pages that were already loaded show without a wait
		// dialog.
		if (m_pagePrefetch == null)
		{
			Log.v("F@X", "FaxViewerActivity.onStop() : new prefetched pages");
			m_pagePrefetch = new PagesPrefetch(this);
		}
		else
			Log.v("F@X", "FaxViewerActivity.onStop() : reuse prefetched pages");

		// Clean up the images if any
		m_switcher.removeAllViews();
	
		// Emptying the flipper first makes the reloaded page its only child, so no animation is
		// needed for it.
		final FaxViewerActivity activity = this;
		// Load the page
		loadPage(m_nPage, new LoadRunnable(){
		    public void run() 
		    {
				// Runs on the UI thread once the load finishes; m_switcher is null if onDestroy
				// ran in the meantime.
				if (m_switcher != null && page != null)
				{

					TouchImageView imageView = new TouchImageView(activity);
					m_switcher.addView(imageView);
					// Set the image
					displayNavigationBar(activity, page);
					createBitmap(activity, imageView, page);
				}
		    }});
	}

	protected void onStop()
	{
		Log.v("F@X", "FaxViewerActivity.onStop()");

		// Wait for the end of the different activities ...
		try
		{
			// Blocks the UI thread until each started worker thread has ended its run; join on a
			// thread that has already finished returns at once. One InterruptedException skips the
			// remaining joins because they share a single try.
			if (m_loadThread != null)
				m_loadThread.join();
			if (m_printThread != null)
				m_printThread.join();
			if (m_deleteThread != null)
				m_deleteThread.join();
			if (m_downloadThread != null)
				m_downloadThread.join();
		}
		catch (InterruptedException e) 
		{
			Log.v("F@X", "FaxViewerActivity.onStop() : Exception waiting for the end of a thread : " + e.getMessage());
		}

		// Destroy the wait message box, if any
		if (m_waitDlg != null && m_waitDlg.isShowing())
			m_waitDlg.dismiss();

		// If activity restarts after configurations changes -> DO NOT destroy prefetched pages
		if (! m_configurationChanges)
		{
			Log.v("F@X", "FaxViewerActivity.onStop() : Destroy prefetched pages");
			m_pagePrefetch.recycle();
			m_pagePrefetch = null;
		}
		else
		{
			Log.v("F@X", "FaxViewerActivity.onStop() : Configuration changes -> do not destroy prefetched pages");
			// Cleared so that the next stop that is not preceded by a save recycles the cache.
			m_configurationChanges = false;
		}

		super.onStop();
		
	}
	
	protected void onDestroy()
	{
		Log.v("F@X", "FaxViewerActivity.onDestroy()");

		// Detaching and nulling the flipper lets a late load callback see null through
		// getSwitcher() and skip adding views.
		m_switcher.removeAllViews();
		RelativeLayout rootView = (RelativeLayout)findViewById(R.id.FaxViewerMainRelativeLayout);
		rootView.removeView(m_switcher); 
		m_switcher = null;

		super.onDestroy();
	}

	static public final FaxViewerController getController()
	{
		return m_controller;
	}

	public void onClickPrev(View v) 
	{
		Log.v("F@X", "FaxViewerActivity.onClickPrev()");

		// Pages are numbered from 1; displayNavigationBar also disables this button on page 1.
		if (m_nPage <= 1)
			Log.w("F@X", "FaxViewerActivity.onClickPrev() : This is the first page");
		else
		{
			final FaxViewerActivity activity = this;
			// The new view is appended after the current one and shown with showNext, so the
			// flipper's child order is the viewing order, not the page order. The animations
			// (slide in from the left, or from the top in landscape) make the move look backward.
			loadPage(m_nPage - 1, new LoadRunnable(){
			    public void run() 
			    {
			    	ViewFlipper flipper = activity.getSwitcher();
					if (flipper == null)
						Log.w("F@X", "FaxViewerActivity.onClickPrev() : loadPage() : run() : flipper is null");
					else
					{
						if (page != null)
						{
							TouchImageView imageView = new TouchImageView(activity);
							// Set the image
							displayNavigationBar(activity, page);
							createBitmap(activity, imageView, page);
							flipper.addView(imageView);
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
							{
								flipper.setOutAnimation(activity.getSlideOutBottom());
								flipper.setInAnimation(activity.getSlideInTop());
							}
							else
							{
								flipper.setOutAnimation(activity.getSlideOutRight());
								flipper.setInAnimation(activity.getSlideInLeft());
							}
							flipper.showNext();
							// Example: children [p4, p5] showing p5; going back appends p4 and
							// shows it, giving three children, so p4's old view at index 0 is
							// removed. The view gets a small resource bitmap before removal so it
							// no longer references the page bitmap, which is then recycled.
							while (flipper.getChildCount() > 2)
							{
								TouchImageView oldImageView = (TouchImageView)flipper.getChildAt(0);
								Bitmap bitmap = oldImageView.getImageBitmap();
								createSmallDummyBitmap(activity, oldImageView);
								flipper.removeView(oldImageView);
								if (bitmap != null)
									bitmap.recycle();
								
							}
						}
					}
			    }});
		}
	}

	public void onClickNext(View v) 
	{
		Log.v("F@X", "FaxViewerActivity.onClickNext()");

		// Compared with the controller's page count; displayNavigationBar also disables this
		// button on the last page.
		if (m_nPage == getController().getNumberOfPages())
			Log.w("F@X", "FaxViewerActivity.onClickNext() : This is the last page");
		else
		{
			final FaxViewerActivity activity = this;
			loadPage(m_nPage + 1, new LoadRunnable(){
			    public void run() 
			    {
			    	ViewFlipper flipper = activity.getSwitcher();
					if (flipper == null)
						Log.w("F@X", "FaxViewerActivity.onClickNext() : loadPage() : run() : flipper is null");
					else
					{
						// Here a null page raises the device-access error dialog, while the
						// previous-page handler does nothing in that case.
						if (page == null)
							showError(R.string.error_accessing_the_device);
						else
						{
							TouchImageView imageView = new TouchImageView(activity);
							// Set the image
							displayNavigationBar(activity, page);
							createBitmap(activity, imageView, page);
							flipper.addView(imageView);
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
							{
								flipper.setOutAnimation(activity.getSlideOutTop());
								flipper.setInAnimation(activity.getSlideInBottom());
							}
							else
							{
								flipper.setOutAnimation(activity.getSlideOutLeft());
								flipper.setInAnimation(activity.getSlideInRight());
							}
							flipper.showNext();
							while (flipper.getChildCount() > 2)
							{
								TouchImageView oldImageView = (TouchImageView)flipper.getChildAt(0);
								Bitmap bitmap = oldImageView.getImageBitmap();
								createSmallDummyBitmap(activity, oldImageView);
								flipper.removeView(oldImageView);
								if (bitmap != null)
									bitmap.recycle();
								
							}
						}
					}
			    }});
		}
	}

	/**
	 * Every load replaces m_loadThread. Each load first waits for the one before it, so onStop,
	 * joining the most recent one, waits for them all.
	 */
	private void loadPage(int nPage, LoadRunnable action)
	{
		m_loadThread = new LoadThread(this, nPage, action);
		m_loadThread.start();
	}
 
	/**
	 * LoadThread fills in page just before posting the runnable to the UI thread, so run() reads
	 * the loaded page through this field.
	 */
	private abstract class LoadRunnable implements Runnable
	{
		protected PagesPrefetch.Page page;
	}

	private class LoadThread extends Thread
	{
		private final FaxViewerActivity activity;
		private final int nPage;
		private final LoadRunnable action;
		/**
		 * Initialized while the constructor runs, which is before loadPage stores the new thread,
		 * so this captures the load started before this one.
		 */
		private final LoadThread previous = m_loadThread;

		public LoadThread(FaxViewerActivity activity, int nPage, LoadRunnable action)
	    {
			this.activity = activity;
	    	this.nPage = nPage;
	    	this.action = action;
	    }
 
	    public void run()
	    {
	    	try
	    	{
	    		// Waiting here makes loads, including the prefetch loop at their end, run one
	    		// after another in the order requested. If the wait is interrupted, the load goes
	    		// ahead anyway.
	    		if (previous != null)
	    			previous.join();
	    	}
	    	catch (InterruptedException e)
	    	{
	    		Log.v("F@X", "LoadThread.run() : Exception waiting for the end of the previous load : " + e.getMessage());
	    	}
	    	// The cache is tried first; the wait dialog appears only on a miss.
	    	PagesPrefetch.Page page = m_pagePrefetch.getPrefetchedPage(nPage);

	    	if (page == null)
	    	{
		    	// Load the page
				startWait(R.string.loading_please_wait);
				page = m_pagePrefetch.loadPage(activity, nPage);
				stopWait();
	    	}

			if (page == null)
			{
				Log.e("F@X", "LoadThread.run() : page is null");
				showError(R.string.error_accessing_the_device);
			}
			else
			{
				// Update the main view
				action.page = page;
				activity.runOnUiThread(action);

				// Pre-fetch the two next pages
				for (int k=0; k<2; k++)
				{
					// Example: nPage 3 of 4 prefetches page 4 only, because page 5 exceeds the
					// count. This runs after the display is posted and on this thread, so the next
					// requested load waits for it.
					if (nPage+k+1 <= getController().getNumberOfPages())
						m_pagePrefetch.loadPage(activity, nPage+k+1);
				}
			}
	    }
 
	}

	/**
	 * Decodes the page file in two passes: first the bounds only, then the pixels as RGB_565. If
	 * the image's x and y densities differ, it stretches the height to even them out. It then sets
	 * the bitmap and page number on imageView and returns the bitmap, or null if decoding or
	 * scaling fails.
	 */
	private Bitmap createBitmap(Context context, TouchImageView imageView, PagesPrefetch.Page page)
	{
		// Get the dimensions of the bitmap
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		// With inJustDecodeBounds no pixels are allocated; only outWidth and outHeight are filled,
		// and the height is reused for the scaling below.
		BitmapFactory.decodeFile(page.filePath, option);
		Log.v("F@X", "FaxViewerActivity.setBitmap() : " + String.format("%dx%d", option.outWidth, option.outHeight));

		// Decode the bitmap
		option.inPurgeable = true;
		option.inInputShareable = true;
		option.inDither = true;
		option.inJustDecodeBounds = false;
		option.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(page.filePath, option);
		if (bitmap == null)
		{
			Log.e("F@X", "FaxViewerActivity.createBitmap() : Unable to decode bitmap");
			bitmap = null;
		}
		else
		{
			Jpeg.Size imageSize = Jpeg.getDensities(page.filePath);
			if (imageSize != null)
			{
				Log.v("F@X", "FaxViewerActivity.setBitmap() : resolutions "+ String.format("%dx%d", imageSize.x, imageSize.y));
				// Scaling is skipped when the densities are equal, or when the width is exactly
				// 1728 and the height is between 2300 and 2350 inclusive.
				if ((option.outWidth != 1728 || option.outHeight < 2300 || option.outHeight > 2350)
					&& imageSize.x != imageSize.y)
				{
					// Example: 1728x1100 with densities 200x100 gives 1100 * 200 / 100 = 2200; the
					// multiplication comes before the integer division so the truncation happens
					// only once.
					option.outHeight = option.outHeight * imageSize.x / imageSize.y;	    		
					Bitmap oldBitmap = bitmap;
					bitmap = Bitmap.createScaledBitmap(bitmap, option.outWidth, option.outHeight, false);
					// createScaledBitmap produced a separate bitmap, so the unscaled one is freed
					// at once.
					oldBitmap.recycle();
					if (bitmap == null)
					{
						Log.e("F@X", "FaxViewerActivity.createBitmap() : Unable to scale the bitmap");
						return null;
					}
				}
			}
		
			Log.v("F@X", "FaxViewerActivity.createBitmap() : " + String.format("%dx%d : %d bytes", bitmap.getWidth(), bitmap.getHeight(), bitmap.getRowBytes() * bitmap.getHeight()));
			imageView.setImageBitmap(bitmap);
			imageView.nPage = page.descriptor.m_nPage;
		}
		return bitmap;
	}
	
	/**
	 * Swaps the view's image for a small drawable resource so the view drops its reference to the
	 * large page bitmap before the caller recycles it.
	 */
	private Bitmap createSmallDummyBitmap(Context context, TouchImageView imageView)
	{
		// Decode the bitmap
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inPurgeable = true;
		option.inInputShareable = true;
		option.inDither = true;
		option.inJustDecodeBounds = false;
		option.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button_out, option);
		if (bitmap == null)
		{
			Log.e("F@X", "FaxViewerActivity.createSmallDummyBitmap() : Unable to decode reource bitmap");
			bitmap = null;
		}
		else
			imageView.setImageBitmap(bitmap);
		return bitmap;
	}
	
	/**
	 * Must run on the UI thread. It is the only place after onCreate that changes m_nPage, so the
	 * page number changes only when a page is actually displayed.
	 */
	private void displayNavigationBar(Context context, PagesPrefetch.Page page) 
	{
		Log.v("F@X", "FaxViewerActivity.displayNavigationBar() : " + String.format("%d/%d", page.descriptor.getPage(), page.descriptor.getTotalNumberOfPages()));

		// Set the page number of the current page
    	m_nPage = page.descriptor.getPage();

		TextView caption = (TextView)findViewById(R.id.FaxViewerCaptionText);
		caption.setText(getController().getItemId());

		// Set the text of the page browser
		TextView pageNumber = (TextView)findViewById(R.id.FaxViewerPageBrowserPageNumber);
		pageNumber.setText((String.format("%d/%d", page.descriptor.getPage(), page.descriptor.getTotalNumberOfPages())));

		// Previous page
		ImageButton buttonPrev = (ImageButton)findViewById(R.id.FaxViewerPageBrowserLeft);
		// Example: page 1 of 1 disables both buttons; page 2 of 3 enables both.
		buttonPrev.setEnabled(page.descriptor.getPage() > 1);
		// Next page
		ImageButton buttonNext = (ImageButton)findViewById(R.id.FaxViewerPageBrowserRight);
		buttonNext.setEnabled(page.descriptor.getPage() < page.descriptor.getTotalNumberOfPages());
	}

	/**
	 * Create the menu of the activity
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		
		// The print entry exists only in the fax_viewer_ex menu, so printing is offered only when
		// the controller allows it for the session.
		if (getController().isPrintAllowedSession())
						inflater.inflate(R.menu.fax_viewer_ex, menu);
		else
						inflater.inflate(R.menu.fax_viewer, menu);
		
		return true;
	}

	/**
	 * Process a select on the menu items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		try 
		{
			// Handle item selection
		    switch (item.getItemId())
		    {
		    case R.id.fax_viewer_menu_download:
		    case R.id.fax_viewer_ex_menu_download:
		    	if (true) // block scope for the local variable
		    	{
			    	Log.i("F@X", "FaxViewerActivity.onOptionsItemSelected() : Download");

					// Download the item
			    	final FaxViewerActivity activity = this;
					// This callback runs on the UI thread only after a successful download;
					// DownloadThread reports failures itself.
					downloadItem(new Runnable(){
					    public void run() 
					    {
			    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    			builder.setMessage(getResources().getText(R.string.success_to_download)); 
			    			builder.setTitle(R.string.app_name);
			    			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			    			{
			    				public void onClick(DialogInterface dialog, int id) 
			    				{
			    				}
			    			});
			    	
			    			AlertDialog alert = builder.create();
			    			alert.show();
					    }});
			    	return true;
		    	}

		    case R.id.fax_viewer_menu_delete:
		    case R.id.fax_viewer_ex_menu_delete:
		    	if (true) // block scope for the local variable
		    	{
			    	Log.i("F@X", "FaxViewerActivity.onOptionsItemSelected() : Delete");
	
					// Delete the item
			    	final FaxViewerActivity activity = this;
			    	// On successful deletion the viewer closes, since its item no longer exists;
			    	// printer id 0 is passed.
			    	deleteItem(0, new Runnable(){
					    public void run() 
					    {
							activity.finish();
					    }});
			    	return true;
		    	}
		    	
		    case R.id.fax_viewer_ex_menu_print:
		    	// After the print thread starts, break falls through to the return false below,
		    	// unlike the download and delete cases, which return true.
		    	printItem(0);
		    	break;
		    	
		    default:
		        return super.onOptionsItemSelected(item);
		    }
		}
		catch (Exception e)
		{
			// An exception thrown while handling any item is logged and the method returns false.
			Log.e("F@X", "FaxViewerActivity.onOptionsItemSelected() : " + e.getLocalizedMessage());
		}
		return false;
	}
	
	/**
	 * Called from worker threads, so the dialog is created through runOnUiThread. A later stopWait
	 * from the same thread is queued behind this runnable and so dismisses the dialog created
	 * here.
	 */
	protected void startWait(final int id)
	{
		final FaxViewerActivity activity = this;
		runOnUiThread (new Runnable() {
		    public void run() 
		    {
		    	m_waitDlg = ProgressDialog.show(activity, null, activity.getResources().getString(id), true);
		    }});
	}
	
	protected void stopWait()
	{
		runOnUiThread (new Runnable() {
		    public void run() 
		    {
	    		if (m_waitDlg != null && m_waitDlg.isShowing())
	    			m_waitDlg.dismiss();
		    }});
	}

	/**
	 * Can be called from any thread; the dialog is built on the UI thread.
	 */
	private void showError(final int messageId)
	{
		final FaxViewerActivity activity = this;
		runOnUiThread(new Runnable(){
		    public void run() 
		    {
    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    			builder.setMessage(messageId); 
    			builder.setTitle(R.string.app_name);
    			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
    			{
    				public void onClick(DialogInterface dialog, int id) 
    				{
    				}
    			});
    	
    			AlertDialog alert = builder.create();
    			alert.show();
		    }});
	}
	
	/**
	 * This and the following animation getters return null for the group that onCreate did not
	 * load for the current orientation.
	 */
	public Animation getSlideInLeft() {
		return m_slideInLeft;
	}
	
	public Animation getSlideOutLeft() {
		return m_slideOutLeft;
	}
	
	public Animation getSlideInRight() {
		return m_slideInRight;
	}

	public Animation getSlideOutRight() {
		return m_slideOutRight;
	}

	public Animation getSlideInTop() {
		return m_slideInTop;
	}

	public Animation getSlideOutTop() {
		return m_slideOutTop;
	}

	public Animation getSlideInBottom() {
		return m_slideInBottom;
	}

	public Animation getSlideOutBottom() {
		return m_slideOutBottom;
	}

	protected ViewFlipper getSwitcher() {
		return m_switcher;
	}

	/**
	 * Downloads the current item through the controller. On success it posts action to the UI
	 * thread. An exception shows a dialog with the exception text and ends the run; a returned
	 * Error value other than NoError shows that error's localized message.
	 */
	private class DownloadThread extends Thread
	{
		private final FaxViewerActivity activity;
		private Error error;
		private Runnable action;

		public DownloadThread(FaxViewerActivity activity, Runnable action)
	    {
			this.activity = activity;
			this.error = Error.NoError;
			this.action = action;
	    }
 
	    public void run()
	    {
			startWait(R.string.downloading_waiting_message);

			// Download the item
			try 
			{
				error = FaxViewerActivity.getController().downloadItem(activity);
				// stopWait is called on both paths before any result dialog, so the progress
				// dialog never stays open behind an error.
				stopWait();
			} 
			catch (Exception e)
			{
				Log.e("F@X", "FaxViewerActivity.downloadItem() : Exception writting the file : " + e.getLocalizedMessage());
				stopWait();
				final String message = getText(R.string.failed_to_download_fax) + " " + FaxViewerActivity.getController().getItemId() + "\n" + e.getLocalizedMessage();
				// Dialogs must be created on the UI thread
				activity.runOnUiThread(new Runnable(){
				    public void run() 
				    {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(message); 
						builder.setTitle(R.string.app_name);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int id) 
							{
							}
						});
				
						AlertDialog alert = builder.create();
						alert.show();
				    }});
				return;
			}

			if (error != Error.NoError)
			{
				activity.runOnUiThread(new Runnable(){
				    public void run() 
				    {
		    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    			builder.setMessage(getResources().getText(R.string.failed_to_download_fax) + " " + getController().getItemId() + "\n"
		    					+ error.getLocalizedMessage(activity)); 
		    			builder.setTitle(R.string.app_name);
		    			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		    			{
		    				public void onClick(DialogInterface dialog, int id) 
		    				{
		    				}
		    			});
		    	
		    			AlertDialog alert = builder.create();
		    			alert.show();
				    }});
			}
			else
			{
				activity.runOnUiThread(action);
			}
	    }
	}

	/**
	 * printItem, deleteItem and downloadItem each replace their thread field, so onStop joins only
	 * the latest thread of each kind.
	 */
	private void printItem(int printerID) 
	{
		m_printThread = new PrintThread(this, printerID);
		m_printThread.start();
	}

	private void deleteItem(int printerID, Runnable action) 
	{
		m_deleteThread = new DeleteThread(this, printerID, action);
		m_deleteThread.start();
	}

	private void downloadItem(Runnable action) 
	{
		m_downloadThread = new DownloadThread(this, action);
		m_downloadThread.start();
	}

	private class PrintThread extends Thread
	{
		private final FaxViewerActivity activity;
		private Error error;
		private final int printerID;

		public PrintThread(FaxViewerActivity activity, int printerID)
	    {
			this.activity = activity;
			this.printerID = printerID;
			this.error = Error.NoError;
	    }
 
	    public void run()
	    {
			startWait(R.string.new_print_activity_waiting_message);

			// Print the item
			error = FaxViewerActivity.getController().printItem(activity, printerID);
			stopWait();

			if (error != Error.NoError)
			{
				activity.runOnUiThread(new Runnable(){
				    public void run() 
				    {
		    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    			builder.setMessage(getResources().getText(R.string.failed_to_print_fax) + " " + getController().getItemId() + "\n"
		    					+ error.getLocalizedMessage(activity)); 
		    			builder.setTitle(R.string.app_name);
		    			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		    			{
		    				public void onClick(DialogInterface dialog, int id) 
		    				{
		    				}
		    			});
		    	
		    			AlertDialog alert = builder.create();
		    			alert.show();
				    }});
			}
	    }
	}
	
	private class DeleteThread extends Thread
	{
		private final FaxViewerActivity activity;
		private Error error;
		private final int printerID;
		private Runnable action;

		public DeleteThread(FaxViewerActivity activity, int printerID, Runnable action)
	    {
			this.activity = activity;
			this.printerID = printerID;
			this.error = Error.NoError;
			this.action = action;
	    }
 
	    public void run()
	    {
			startWait(R.string.processing_waiting_message);

			// Delete the item
			error = FaxViewerActivity.getController().deleteItem(activity, printerID);
			stopWait();

			if (error != Error.NoError)
			{
				activity.runOnUiThread(new Runnable(){
				    public void run() 
				    {
		    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    			builder.setMessage(getResources().getText(R.string.failed_to_delete_fax) + " " + getController().getItemId() + "\n"
		    					+ error.getLocalizedMessage(activity)); 
		    			builder.setTitle(R.string.app_name);
		    			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		    			{
		    				public void onClick(DialogInterface dialog, int id) 
		    				{
		    				}
		    			});
		    	
		    			AlertDialog alert = builder.create();
		    			alert.show();
				    }});
			}
			else
			{
				activity.runOnUiThread(action);
			}
	    }
	}

	/**
	 * The flag set here tells onStop to keep the prefetch cache, and the page saved under
	 * m_bundleKeyPage is read back in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		Log.v("F@X", "FaxViewerActivity.onSaveInstanceState()");

		m_configurationChanges = true;
		outState.putInt(m_bundleKeyPage, m_nPage);
	}

}
