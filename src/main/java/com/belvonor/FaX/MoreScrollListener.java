/*
 * Loads the next block of list items when scrolling nears the list's end. A loading flag stops
 * repeat requests until the item count grows past the last seen total, then re-arms the check and
 * passes the handler given to setHandler to the adapter.
 */
package com.belvonor.FaX;

import android.os.Handler;
import android.widget.AbsListView;

/**
 * Scroll listener used to automatically load the next block item around the last item displayed.
 */
public class MoreScrollListener implements AbsListView.OnScrollListener 
{
    public MoreScrollListener() {
    }

    private int visibleThreshold = 0;
    private int previousTotal = 0;
    /**
     * Starting true means nothing loads until the list first reports more than zero items.
     */
    private boolean loading = true;
    private Handler handler = null;
    
    protected void setHandler(Handler handler) {
    	this.handler = handler;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, 
            int visibleItemCount, int totalItemCount) {
    	
    	if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: total 20, visible 8, first visible 12, threshold 0 gives 12 <= 12, so it loads.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))  {
			ItemListAdapter adapter = (ItemListAdapter)view.getAdapter();
			if(adapter == null) {
				Log.e("F@X", "MoreScrollListener.onScroll() : adpater is null");
				}
			else
				adapter.loadNextBlock(view.getContext(), handler);
			// Set even when the adapter is null, so no retry happens until the total grows.
			loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }	
}
