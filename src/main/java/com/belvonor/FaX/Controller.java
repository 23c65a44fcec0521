/*
 * Static helpers that run item operations (download, print, delete) against the fax station for a
 * given list Type. Each call first requires an open session from the main controller, then creates
 * a fresh client, the demo-mode one or the station one, and maps its result to an Error. A
 * download takes two requests: the item's XML descriptor, parsed for the file URI, and then the
 * file itself, which is saved in the public Downloads directory.
 */
package com.belvonor.FaX;

import android.content.Context;
import android.os.Environment;

import com.belvonor.FaX.FollowUpItemList.Type;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public abstract class Controller 
{
	protected static FaXClient getClient(Context context)
	{
		// A new client is built on each call, so its last error reflects only the request made
		// through it here.
		return SettingsActivity.getController().isDemoMode() ? new FaXClientVirtual(context) : new FaXClientA4Station(context);
	}
	
    /**
     * Returns NoError once the file is saved, SessionError with no session, GenError when the
     * descriptor cannot be parsed, or the client's last error when either request returns null;
     * failures to open or write the output file are thrown. The date only stamps the saved file
     * name.
     */
    public static Error staticDownloadItem(Context context, Type type, String strItem, Date date) throws FileNotFoundException, IOException
    {
		Error retVal;
		Session session = MainActivity.getController().getSession();
		
		// The Session MUST be opened to be allowed to do this call
		if(session == null)
		{
			Log.e("F@X", "Controller.downloadItem() : Session is not open");
			retVal = Error.SessionError;
		}
		else
		{
			FaXClient client = getClient(context);
			InputStream XmlStream = client.downloadItem(session.getId(), type, strItem);
			if(XmlStream == null)
			{
				Log.e("F@X", "Controller.downloadItem() : downloadItem() returns null");
				retVal = client.getLastError();
			}
			else
			{
				// Do the parsing of the XML document. Only keep important information
				SAXParserFactory factory = SAXParserFactory.newInstance();
				DownloadItemXMLParser handler;
				FaxDescriptor faxDesc;
				try 
				{
					SAXParser parser = factory.newSAXParser();
					handler = new DownloadItemXMLParser();  		            
		            parser.parse(XmlStream, handler);
					faxDesc = handler.getFaxDescriptor();
				}
				catch(Exception e)
				{
					Log.e("F@X", "Controller.downloadItem() : Error while parsing : " + e.getLocalizedMessage());
					// The finally block still closes the descriptor stream before this return.
					return Error.GenError;
				}
				finally
				{
					try
					{
						XmlStream.close();
					}
					catch (IOException e)
					{
						Log.e("F@X", "Controller.downloadItem() : Error while closing the descriptor stream");
					}
				}

				if(faxDesc == null)
				{
					Log.e("F@X", "Controller.downloadItem() : faxDesc is null");
					return Error.GenError;
				}

				// Download separately the file referenced by the descriptor
				InputStream fileStream = client.getFile(faxDesc.getUri());
				if(fileStream == null)
				{
					Log.e("F@X", "Controller.downloadItem() : Unable to download the file");
					retVal = client.getLastError();
				}
				else
				{
					// We just have to write the fileStream into a file in the public repository
					File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			        // Make sure the path directory exists.
			        if (!downloadDir.exists()) 
			        {
			            // Make it, if it doesn't exit
			            if(!downloadDir.mkdir())
			            {
			            	// A failed mkdir is only logged; opening the output file below then
			            	// throws FileNotFoundException to the caller.
			            	Log.e("F@X", "Controller.downloadItem() : Unable to create " + downloadDir.getPath());
			            }
			        }

			        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");	            
			        // The date, formatted yyyyMMdd-HHmmss, is placed after a dash between the
			        // URI's base name and extension as returned by the Utils.File helpers.
			        File file = new File(downloadDir, Utils.File.getFileNameNoPathNoExt(faxDesc.getUri()) + "-" + format.format(date) + Utils.File.getFileExtensionWithDot(faxDesc.getUri()));
			        
			        FileOutputStream outputStream;
			        try 
			        {
						outputStream = new FileOutputStream(file);
					} 
			        catch (FileNotFoundException e1)
			        {
						Log.e("F@X", "Controller.downloadItem() : Unable to read file \"" + file.getAbsolutePath() + "\"");
						throw e1;
					}
			        
				    // Download the file
			        byte[] buffer = new byte[1024];
			        int len = 0;
					try 
					{
						// read returns -1 at the end of the stream, which ends the loop; bytes are
						// copied at most 1024 at a time.
						while((len = fileStream.read(buffer)) > 0)
								outputStream.write(buffer, 0, len); }
					catch (IOException e1) 
					{
						Log.e("F@X", "Controller.downloadItem() : Error in read/write");
						throw e1;
					}
					finally
					{
						// Closing runs whether the copy succeeded or threw; a close failure is
						// only logged.
						try 
						{
							outputStream.close();
							fileStream.close();
						} 
						catch (IOException e) 
						{
							Log.e("F@X", "FollowUpController.downloadItem() : Error while closing Output Stream");
						}
					}
			        
			        Log.i("F@X", "Controller.downloadItem() : " + file.getName() + " successfully saved in " + file.getPath());
			        retVal = Error.NoError;
				}
			}
		}
		
		return retVal;    	
    }    
    
    /**
     * Same session check as the download; the client's boolean result becomes NoError or, on
     * false, the error the client recorded.
     */
    protected static Error staticPrintItem(Context context, Type type, String strItem, int nPrinterID)
    {
    	Error retVal;

    	Session session = MainActivity.getController().getSession();

		// The Session MUST be opened to be allowed to do this call
		if(session == null)
		{
			Log.e("F@X", "Controller.printItem() : Session is not open");
			retVal = Error.SessionError;
		}
		else
		{
			FaXClient client = getClient(context);
			boolean bReturn = client.printItem(session.getId(), nPrinterID, type, strItem);						
			if(bReturn == false)
			{
				Log.e("F@X", "Controller.printItem() : printItem() failed");
				retVal = client.getLastError();
			}
			else
			{
				retVal = Error.NoError;
			}
		}

		return retVal;    	
    }

    /**
     * Follows the same pattern as staticPrintItem, passing the printer id and list type through to
     * the client's deleteItem.
     */
    public static Error staticDeleteItem(Context context, Type listType, String strItem, int nPrinterID)
    {
    	Error retVal;

    	Session session = MainActivity.getController().getSession();

		// The Session MUST be opened to be allowed to do this call
		if(session == null)
		{
			Log.e("F@X", "Controller.deleteItem() : Session is not open");
			retVal = Error.SessionError;
		}
		else
		{
			FaXClient client = getClient(context);
			boolean bReturn = client.deleteItem(session.getId(), nPrinterID, listType, strItem);						
			if(bReturn == false)
			{
				Log.e("F@X", "Controller.deleteItem() : printItem() failed");
				retVal = client.getLastError();
			}
			else
			{
				retVal = Error.NoError;
			}
		}

		return retVal;    	
    }    
}
