package com.belvonor.FaX;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public abstract class Docket
{
	protected Uri m_uri; 	// File or content to send
	protected final String m_strClass; 	// Used to identify the child docket in logs
	
	public Docket(String strClass, Uri uri)
	{
		m_uri = uri;
		m_strClass = strClass;
	}
	
	// To be implemented by the child objects
	public abstract void log();
	public abstract Error post(final Context context, File file, final Session session, FaXClient client);
	public abstract Error post(final Context context, final Session session, FaXClient client);
	
	// Do the part which is common to all
	Error post(final Context context, FaXClient client)
	{
		Error retVal = Error.GenError;
		File fileToPost = null;
		boolean bTemporaryFile = false;
		
		Session session = MainActivity.getController().getSession();
		
		// The Session MUST be opened to be allowed to do this call
		if(session == null)
		{
			Log.e("F@X", "Docket.post() : Session is not open");
			retVal = Error.SessionError;
		}
		else
		{
			SupportedFormats supportedFormats = MainActivity.getController().getSupportedFormats();

			log();
			
			if(m_uri == null)
				Log.i("F@X", "m_uri                : null");
			else
			{
				// For debug purpose only
				Log.i("F@X", "m_uri.Scheme         : " + m_uri.getScheme());			
				Log.i("F@X", "m_uri.Path           : " + m_uri.getPath());

				// If this is a content:// path
				if(m_uri.getScheme().compareToIgnoreCase("content") == 0)
				{
					Log.i("F@X", "m_uri.FileName       : " + Utils.Content.getFileName(context, m_uri));
					Log.i("F@X", "m_uri.MimeType       : " + Utils.Content.getMimeType(context, m_uri));
					Log.i("F@X", "m_uri.Size           : " + Utils.Content.getSize(context, m_uri));
				}
			}
			
			if(m_uri == null)
			{
				Log.i("F@X", "Docket.post() : No document");

				retVal = post(context, (File)null, session, client);
			}
			else
			{
				if(m_uri.getScheme().compareToIgnoreCase("content") == 0 && Utils.Content.getSize(context, m_uri) != 0 && supportedFormats.notSupportedButCanBeConvertedFromMimeType(Utils.Content.getMimeType(context, m_uri)) == null)
				{
					Log.i("F@X", "Docket.post() : " + Utils.Content.getSize(context, m_uri) + " Bytes stream");

					retVal = post(context, session, client);
				}
				else if(m_uri.getScheme().compareToIgnoreCase("content") == 0 && supportedFormats.notSupportedButCanBeConvertedFromMimeType(Utils.Content.getMimeType(context, m_uri)) != null)
				{
					Log.i("F@X", "Docket.post() : Stream that needs conversion -> convert to file");

					fileToPost = Utils.convertPngStreamToJpeg(context, m_uri);
					if(fileToPost == null)
					{
						Log.e("F@X", "Docket.post() : convertPngStreamToJpeg() failed");
					}
					else
						bTemporaryFile = true;
				}
				// Content without a known size: download it to a file in order to be able to post it
				else if(m_uri != null && m_uri.getScheme().compareToIgnoreCase("content") == 0 && Utils.Content.getSize(context, m_uri) == 0)
				{
					Log.i("F@X", "Docket.post() : 0 bytes stream -> download to file");

					// Download the file
					fileToPost = Utils.Content.downloadFile(context, m_uri);
					if(fileToPost == null)
					{
						Log.e("F@X", "Docket.post() : downloadFileFromContent() failed");
					}
					else
						bTemporaryFile = true;
				}
				if(m_uri.getScheme().compareToIgnoreCase("file") == 0)
				{
					fileToPost = new File(m_uri.getPath());
				}
				
				if(fileToPost != null && supportedFormats.notSupportedButCanBeConvertedFromExtension(Utils.File.getFileExtensionWODot(fileToPost.getName())) == null)
				{		
					Log.i("F@X", "Docket.post() : Regular file");

					retVal = post(context, fileToPost, session, client);
				}
				if(fileToPost != null && supportedFormats.notSupportedButCanBeConvertedFromExtension(Utils.File.getFileExtensionWODot(fileToPost.getName())) != null)
				{
					Log.i("F@X", "Docket.post() : File that needs conversion");

					File fileJpeg = Utils.convertPngFileToJpeg(fileToPost.getPath());
					if(fileJpeg == null)
						Log.e("F@X", "Docket.post() : convertPngFileToJpeg() failed");
					else
					{
						retVal = post(context, fileJpeg, session, client);

						// Delete the file
						fileJpeg.delete();
					}
				}

				// If we had to download the file, delete it
				if(fileToPost != null && bTemporaryFile == true)
					fileToPost.delete();

				Log.v("F@X", "Docket.post() returns " + retVal);
			}
		}
		
		return retVal;
	}
}
