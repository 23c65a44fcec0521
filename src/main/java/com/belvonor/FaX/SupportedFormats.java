package com.belvonor.FaX;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;

/**
 * List of accepted file extensions. checkFormat shows a dialog for files it rejects and returns
 * silently otherwise. An empty list accepts every file, because each check requires a non-empty
 * list.
 */
public class SupportedFormats
{
	/**
	 * Entries are lowercase: add() lowercases them and the default list uses lowercase literals.
	 * isSupported depends on this.
	 */
	private ArrayList<String> m_formats = new ArrayList<String>();
	
	///////////////////////////////////////////////////////////////////////////////
	// Add a supported format
	///////////////////////////////////////////////////////////////////////////////
	public void add( String strFormat )
	{
        // A null argument throws here.
        strFormat = strFormat.toLowerCase();
		// Duplicates are skipped, so size() counts distinct extensions.
		if( m_formats.contains( strFormat ) == false )
		{
			m_formats.add( strFormat );
            Log.v( "F@X", "SupportedFormats.add() : Add supported format = " + strFormat );
		}

		// Add other possible keys of present supported formats.
		// JPG == JPEG, TIFF == TIF
		
		if( strFormat.equals( "jpg" ) )
		{
			// Aliases are added in both directions, so add("JPG") leaves both "jpg" and "jpeg" in
			// the list. The same holds for tif and tiff.
			if( m_formats.contains( "jpeg" ) == false )
			{
                m_formats.add( "jpeg" );
                Log.v( "F@X", "SupportedFormats.add() : Add supported jpeg format" );
            }
        }
		if( strFormat.equals( "jpeg" ) )
		{
			if( m_formats.contains( "jpg" ) == false )
			{
                m_formats.add( "jpg" );
                Log.v( "F@X", "SupportedFormats.add() : Add supported jpg format" );
            }
        }
		if( strFormat.equals( "tif" ) )
		{
			if( m_formats.contains( "tiff" ) == false )
			{
                m_formats.add( "tiff" );
                Log.v( "F@X", "v : Add supported tiff format" );
            }
        }
		if( strFormat.equals( "tiff" ) )
		{
			if( m_formats.contains( "tif" ) == false )
			{
                m_formats.add( "tif" );
                Log.v( "F@X", "SupportedFormats.add() : Add supported tif format" );
            }
        }
	}

	///////////////////////////////////////////////////////////////////////////////
	// Is the given format supported (case insensitive)
	///////////////////////////////////////////////////////////////////////////////
	private boolean isSupported( String strFormat )
	{
        // Matching is case-insensitive only because the stored entries are lowercase.
        strFormat = strFormat.toLowerCase();
		return( m_formats.contains( strFormat ) );
	}

	public int size()
	{
		return( m_formats.size() );
	}

	public boolean isEmpty()
	{
		return( m_formats.isEmpty() );
	}

	///////////////////////////////////////////////////////////////////////////////
	// List of supported extensions
	///////////////////////////////////////////////////////////////////////////////
	public void setDefaultSupportedFormats()
	{
		// Clear previous formats
		m_formats.clear();

		////////////////////////////////////////////////////
        // Documents                                      //
        ////////////////////////////////////////////////////
		m_formats.add( "pdf" ); // Portable Document Format
		m_formats.add( "txt" ); // plain text document

		m_formats.add( "rtf" );
		m_formats.add( "odt" ); // format OpenDocument Text
		m_formats.add( "sxw" ); // format StarOffice
		m_formats.add( "docx" ); // format Microsoft Word 2007
		m_formats.add( "doc" );

		m_formats.add( "odp" ); // format Impress OpenOffice
		m_formats.add( "sxi" ); // format Impress StarOffice
		m_formats.add( "pptx" ); // Microsoft PowerPoint 2007
		m_formats.add( "ppt" );

		m_formats.add( "csv" );
		m_formats.add( "sxc" ); // format OpenOffice.org Calc
		m_formats.add( "ods" ); // format OpenDocument Spreadsheet
		m_formats.add( "xlsx" ); // Microsoft Excel 2007/2010 XML
		m_formats.add( "xls" );

		////////////////////////////////////////////////////
		// Pictures                                       //
		////////////////////////////////////////////////////
		m_formats.add( "jpg" ); // format Joint Photographic Expert Group. extension technical name can be jpeg.
		m_formats.add( "jpeg" ); // format Joint Photographic Expert Group.
		m_formats.add( "bmp" ); // format Bitmap
		m_formats.add( "tif" ); 
		m_formats.add( "tiff" ); // format Tag Image File Format
		// checkFormat reads "tiff-f" without "tif" or "tiff" as "TIFF only with fax compression".
		// This default list contains both tif and tiff, so that check does not apply to it.
		m_formats.add( "tiff-f" ); // format Tag Image File Format with Fax compression 3 or 4
	}

    ///////////////////////////////////////////////////////////////////////////////
    // Check the format of the given file, show a dialog when it is not supported
    ///////////////////////////////////////////////////////////////////////////////
	public void checkFormat( Context context, Uri uri, android.content.DialogInterface.OnClickListener listener )
    {
	    // Without a file name, the unknown-format dialog is shown whatever the list holds.
	    String strFileName = Utils.File.getFileNameFromUri( context, uri );
		if( strFileName == null )
		{
			Log.e( "F@X", "SupportedFormats.checkFormat() : Unable to get file name" );
	        AlertDialog.Builder builder = new AlertDialog.Builder( context );
	    	builder.setMessage( R.string.unknown_format );
	        builder.setTitle( R.string.app_name );
	        builder.setPositiveButton("OK", listener );

	        AlertDialog alert = builder.create();
	        alert.show();
			return;
		}

		// Extension check, and after do others mime type check
        String extension = Utils.File.getFileExtensionWODot( strFileName );
        MimeTypeMap map = MimeTypeMap.getSingleton();

        // If the extension is not possible, ask to mime type
		if( ( m_formats != null ) && ( isEmpty() == false ) ) 
    	{
	        // With no extension, one is derived from the content MIME type; for example,
	        // "application/pdf" maps to "pdf".
	        if( extension.length() == 0 )
	        {
	        	String mimeType = Utils.Content.getMimeType( context, uri );
	        	if( mimeType != null )
	        	{
	        		// "application/vnd.oasis.opendocument.text"
        			extension = map.getExtensionFromMimeType( mimeType );
	        	}
	        	// If there is no MIME type, or the MIME type maps to no extension, the
	        	// unknown-format dialog is shown and the method returns.
	        	if( ( mimeType == null ) || ( extension == null ) )
	        	{
			        Log.w( "F@X", "SupportedFormats.checkFormat() : Unknown format for file \"" + strFileName + "\"" );
				    AlertDialog.Builder builder = new AlertDialog.Builder( context );
				    builder.setMessage( R.string.unknown_format );
				    builder.setTitle( R.string.app_name );
				    builder.setPositiveButton("OK", listener );
				
				    AlertDialog alert = builder.create();
				    alert.show();
					return;
	        	}
	        }
    	}
		
		// Print it possible format conversion need
		if( ( m_formats != null ) && ( isEmpty() == false ) )
        {
            if( extension.length() != 0 )
            {
                // A format that conversion could produce (png when jpg is supported) returns
                // without any dialog. No conversion is done here.
                if( isSupported( extension ) == false )
                {
                    // Specify if other conversion could supply needed file format 
                    String strconvertedFormat = notSupportedButCanBeConvertedFromExtension( extension );
                    if( strconvertedFormat != null )
                    {
                        Log.w( "F@X", "SupportedFormats.checkFormat() : Need conversion " + extension + " -> " + strconvertedFormat );
                        return;
                    }
                }
            }
        }

        // Check if the according extension is supported
        if( ( m_formats != null ) && ( isEmpty() == false ) && 
        	( ( extension.compareToIgnoreCase( "tiff" ) == 0 ) || ( extension.compareToIgnoreCase( "tif" ) == 0 ) ) && 
        	( isSupported( "tif" ) == false ) && ( isSupported( "tiff" ) == false ) && ( isSupported( "tiff-f" ) == true ) &&
        	( uri.getScheme().compareToIgnoreCase( "file" ) == 0 ) )
        {
			// Only file-scheme URIs are parsed, reading the TIFF header directly from the path.
			File file = new File( uri.getPath() );
			// isFaxCompression returns false for any read or header error as well, so an
			// unreadable TIFF gets the same dialog.
			if( Tiff.isFaxCompression( file ) == false )
			{
				Log.w( "F@X", "SupportedFormats.checkFormat() : Given TIFF file is not a Fax type. Only Fax type are supported" );
				AlertDialog.Builder builder = new AlertDialog.Builder( context );
            	String strMessage = String.format( context.getResources().getText(R.string.non_fax_tiff_is_not_supported).toString(), extension );
            	builder.setMessage( strMessage );
                builder.setTitle( R.string.app_name );
                builder.setPositiveButton("OK", listener );

                AlertDialog alert = builder.create();
                alert.show();
				return;
			}
        }
		else if( ( m_formats != null ) && ( isEmpty() == false ) && 
        		 ( ( extension.compareToIgnoreCase( "tiff" ) == 0 ) || ( extension.compareToIgnoreCase( "tif" ) == 0 ) ) && 
			     ( isSupported( "tif" ) == false ) && ( isSupported( "tiff" ) == false ) && ( isSupported( "tiff-f" ) == true ) &&
			     ( uri.getScheme().compareToIgnoreCase( "content" ) == 0 ) )
        {
    		// Content can not be parsed here : source parsing can be canceled by android on pause
        }
        // Check if the according extension is supported
        else if( ( m_formats != null ) && ( isEmpty() == false ) &&
        		 ( extension.length() != 0 ) && ( isSupported( extension ) == false ) )
        {
            // Remaining case: a known extension that is not in the list.
            Log.w( "F@X", "SupportedFormats.checkFormat() : Unsupported format for file \"" + strFileName + "\"" );
	        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        	// The localized message is a format string that takes the extension as its argument.
        	String strMessage = String.format( context.getResources().getText(R.string.format_not_supported).toString(), extension );
        	builder.setMessage( strMessage );
            builder.setTitle( R.string.app_name );
            builder.setPositiveButton("OK", listener );

            AlertDialog alert = builder.create();
            alert.show();
			return;
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    // Is the given format can be converted from another like png from jpeg ?
    ///////////////////////////////////////////////////////////////////////////////
    public String notSupportedButCanBeConvertedFromExtension( String extension )
    {
    	// png is the only convertible format, and only when png is absent and jpg is present. The
    	// result is the extension to convert to, or null. Example: list {pdf, jpg, jpeg} with
    	// "PNG" gives "png".
    	String strConverted = null;
    	if( extension == null )
    	{
            Log.e( "F@X", "SupportedFormats.notSupportedButCanBeConvertedFromExtension() : format is null" );
        } 
    	else 
    	{
	    	// png can be converted from jpeg if supported
	    	if( extension.compareToIgnoreCase( "png" ) == 0 )
	        {
	        	if( ( isSupported( "png" ) == false) && ( isSupported( "jpg" ) == true ) )
	        		strConverted = "png";
	        }
    	}
    	return( strConverted );
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    // Is the given format can be converted from a mime type ?
    ///////////////////////////////////////////////////////////////////////////////
    public String notSupportedButCanBeConvertedFromMimeType( String mimeType )
    {
    	// Maps the MIME type to an extension, applies the extension rule, then maps the result
    	// back; for example "image/png" gives "png", which gives "image/png". Any failed step
    	// gives null.
    	String strConverted = null;

    	if( mimeType == null )
    	{
            Log.e( "F@X", "SupportedFormats.notSupportedButCanBeConvertedFromMimeType() : mimeType is null" );
    	}
    	else
    	{
	    	MimeTypeMap map = MimeTypeMap.getSingleton();
	    	if( map == null )
	    	{
	            Log.e( "F@X", "SupportedFormats.notSupportedButCanBeConvertedFromMimeType() : MimeTypeMap.getSingleton() failed" );
	    	}
	    	else
	    	{
	    		String strExtension = map.getExtensionFromMimeType( mimeType );
	    		
	    		if( strExtension == null )
	    		{
		            Log.e( "F@X", "SupportedFormats.notSupportedButCanBeConvertedFromMimeType() : map.getExtensionFromMimeType() failed" );
	    		}
	    		else
	    		{
	    			// Get format conversion
	    			String strConvertedFormat = notSupportedButCanBeConvertedFromExtension( strExtension );
	    			if( strConvertedFormat != null )
	    				strConverted = map.getMimeTypeFromExtension( strConvertedFormat );
	    		}
	    	}
    	}
    	return( strConverted );
    }
}
