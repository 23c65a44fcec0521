/*
 * Fetches fax pages one at a time from the FaxViewerActivity controller, writes each page image to
 * a private temporary folder, and caches the resulting Page (descriptor plus file path) by page
 * number. Page numbers start at 1, so page n sits at list index n-1. loadPage serialises fetches
 * with a one-permit semaphore and fills the cache, getPrefetchedPage only reads the cache, and
 * basicLoadPage does the fetch and the file write. recycle deletes the folder's files and then the
 * folder itself.
 */
package com.belvonor.FaX;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class PagesPrefetch 
{
	public static class Page 
	{
		public 	FaxPageDescriptor	descriptor	= null; 

		String filePath         = null;
	}
	
	final Context m_context;
	private File tempDirectory;
	private ArrayList<Page> 	m_pages;
	private Semaphore			sem;
	
	
	public PagesPrefetch(Context context)
	{
		// getDir creates the private "Tmp" folder if it does not exist yet, and every page file is
		// written there.
		tempDirectory = context.getDir("Tmp", Context.MODE_PRIVATE);
		m_context = context;
		 
		m_pages = new ArrayList<Page>();
		sem = new Semaphore(1);				
	}
	
	public void recycle()
	{
		// Runs only once: tempDirectory is set to null afterwards, so later calls do nothing. The
		// files are deleted first because File.delete cannot remove a directory that still has
		// files in it.
		if (null != tempDirectory)
		{
			String[] children = tempDirectory.list();
			
			if (children != null) 
	        {
	            for (int i = 0; i < children.length; i++) 
	            {
	            	File file = new File(tempDirectory, children[i]);
	            	Log.v("F@X", "PagesPrefetch.finalize() : delete file " + file.getAbsolutePath());
	            	file.delete();
	            }
	        }
			
			this.tempDirectory.delete();
			Log.v("F@X", "PagesPrefetch.finalize() : delete directory " + tempDirectory);
			
			tempDirectory = null;
		}
    }
	
	public Page getPrefetchedPage(int nPage)
	{
		Page page = null;
		
		// Page 3, for example, is read from index 2. Nothing is fetched here and the semaphore is
		// not taken, so a page beyond the cache gives null.
		if (nPage <= m_pages.size())
			page = m_pages.get(nPage - 1);
		
		return page;
	}
	
	public Page loadPage(final Context context,  int nPage)
	{
		Page page = null;

		Log.v("F@X", "PagesPrefetch.loadPage() : nPage = " + nPage);
		
		try
		{
			// With one permit, only one load runs at a time, so two callers cannot fetch and
			// insert the same page together. An interrupt while waiting returns null and caches
			// nothing.
			sem.acquire();
		}
		catch (InterruptedException e)
		{
			Log.e("F@X", "PagesPrefetch.loadPage() : Unable to acquire semaphone");
			return null;
		}
		
		try
		{
			// Pages are cached in order. A page beyond the next uncached one (after an earlier
			// page failed to load) is returned but not cached, since add() at index nPage-1
			// needs size >= nPage-1.
			if (nPage <= m_pages.size())
			{
				page = m_pages.get(nPage - 1);
			}
			else
			{
				// A null result is not cached, so a later call for the same page tries the fetch
				// again.
				page = basicLoadPage(context, nPage);
				
				if (null != page && nPage - 1 <= m_pages.size())
				{
					m_pages.ensureCapacity(nPage);
					m_pages.add((nPage - 1), page);
				}
			}
		}
		finally
		{
			sem.release();
		}
		
		return page;
	}

	private Page basicLoadPage(Context context,  int nPage) 
	{
		Page page = new Page();
		Log.v("F@X", "PagesPrefetch.basicLoadPage() : nPage = " + String.format("%d", nPage));
		
		page.descriptor = FaxViewerActivity.getController().getFaxPageDescriptor(context, nPage);
		
		// A missing descriptor, or one that describes a page other than nPage, rejects the page
		// with null before any image is requested.
		if (null == page.descriptor)
		{
			Log.e("F@X", "PagesPrefetch.basicLoadPage() : Failed to retrieve fax page descriptor");
			page = null;
		}
		else if (page.descriptor.getPage() != nPage)
		{
				Log.e("F@X", "PagesPrefetch.basicLoadPage() : " + String.format("This is not the expected page %d (expected /%d)", page.descriptor.getPage(), nPage));
				
				page = null;
		}
		else
		{						
			// getFaxPage is given no page number; it is called only after the descriptor for nPage
			// has been fetched and checked.
			InputStream inputStream = FaxViewerActivity.getController().getFaxPage(context);
			
			if (null == inputStream)
			{
				Log.e("F@X", "PagesPrefetch.basicLoadPage() : Unable to get fax page");
				page = null;
			}
			else
			{
				// Each page gets its own file; page 3, for example, goes to Fax3.jpg. A page
				// fetched again overwrites its file, because createNewFile does not fail on an
				// existing file and FileOutputStream truncates it.
				File file = new File(this.tempDirectory, String.format("Fax%d.jpg", nPage));
				
				try
				{
					file.createNewFile();
				}
				catch (IOException e)
				{
					Log.e("F@X", "PagesPrefetch.basicLoadPage() : Unable to create the file \"" + file.getAbsolutePath() + "\"");
					return null;
				}
				
				// The path is set before the copy. On any failure below, null is returned, so a
				// Page whose file is only partly written never reaches the cache.
				page.filePath = file.getAbsolutePath();
				
				FileOutputStream outputStream = null;
				
				try
				{
					outputStream = new FileOutputStream(file);
				}
				catch (FileNotFoundException e)
				{
					Log.e("F@X", "PagesPrefetch.basicLoadPage() : Unable to create output stream");
					return null;
				}
				
				try
				{
					Utils.copy(inputStream, outputStream);
				} 
				catch (IOException e)
				{
					Log.e("F@X","PagesPrefetch.basicLoadPage() : Unable to copy stream");
					return null;
				} 
				finally
				{
					// The streams are closed even when the copy fails.
					try
					{
						outputStream.close();
						inputStream.close();
					} 
					catch (IOException e)
					{
						Log.e("F@X", "PagesPrefetch.basicLoadPage() : Error while closing output stream");
					}
				}
				
				Log.v("F@X", "PagesPrefetch.basicLoadPage() : " + String.format("%d/%d", page.descriptor.getPage(), page.descriptor.getTotalNumberOfPages()) + " completed");
			}
		}

		return page;
	}		
}
