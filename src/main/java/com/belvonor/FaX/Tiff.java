/*
 * Reads just enough of a TIFF file to find the Compression tag in its first image directory, then
 * decides whether the file is CCITT Group 3 or Group 4 fax. isFaxCompression creates a fresh
 * instance for each call. getCompressionType reads the 8-byte header, which sets the byte order
 * and the first IFD offset, skips forward to that IFD, and scans its 12-byte entries for tag
 * 0x103. Every later read depends on the byte order from the header, so readHeader must run first.
 * Any read or format failure comes back as false.
 */
package com.belvonor.FaX;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Tiff
{
	/**
	 * Set only by readIFD, when it finds the Compression entry.
	 */
	private long lCompressionValue;
	/**
	 * Counts the bytes consumed so far, so the code can work out how far to skip to reach the
	 * first IFD.
	 */
	private long lCurrentOffset;
	private long lOffsetOftheFirstIFD;
    /**
     * False for an "II" header and true for an "MM" header; every multi-byte read depends on it.
     */
    private boolean  bBigEndian;

    /**
     * One 12-byte IFD entry: a 2-byte tag, a 2-byte type, a 4-byte count and a 4-byte value or
     * offset.
     */
    private class DirectoryEntry
    {
        protected int sTag;
        protected int sType;
        protected long nCount;
        protected long nOffset;
    }

	///////////////////////////////////////////////////////////////////////////////
	// Description:Read an unsigned short from a input stream.
	///////////////////////////////////////////////////////////////////////////////
	private int readUnsignedShort( InputStream input ) throws IOException
	{
        int sReturn;
        
        byte[] data = new byte[ 2 ];
        // A read that returns fewer than 2 bytes throws, which also covers end of file.
        if( input.read( data, 0, data.length ) != data.length )
        {
        	Log.e( "F@X", "Tiff.readUnsignedShort() : Unable to read " + data.length + " bytes" );
        	throw new IOException();
        }
        
		if( bBigEndian )
		{
            // For example, bytes 01 02 give 258 when big-endian and 513 when little-endian.
            sReturn = getUnsigned( data[0] ) * 256 + getUnsigned( data[1] );
		}
		else
		{
            sReturn = getUnsigned( data[1] ) * 256 + getUnsigned( data[0] );
        }
		return sReturn;
    }
	
	///////////////////////////////////////////////////////////////////////////////
	// Description:Read an unsigned int from a input stream.
	///////////////////////////////////////////////////////////////////////////////
	private long readUnsignedInt( InputStream input ) throws IOException
	{
	    long lReturn;

	    byte[] data = new byte[ 4 ];
        if( input.read( data, 0, data.length ) != data.length )
        {
        	Log.e( "F@X", "Tiff.readUnsignedInt() : Unable to read " + data.length + " bytes" );
        	throw new IOException();
        }
        
		if( bBigEndian )
		{
			// Casting to long before shifting keeps large values positive: FF FF FF FF gives
			// 4294967295.
			lReturn = ( ( ( ( long )getUnsigned( data[0] ) ) << 24 ) + ( ( ( long )getUnsigned( data[1] ) ) << 16 ) + ( ( ( long )getUnsigned( data[2] ) ) << 8 ) + getUnsigned( data[3] ) );
		}
		else
		{    
			lReturn = ( ( ( ( long )getUnsigned( data[3] ) ) << 24 ) + ( ( ( long )getUnsigned( data[2] ) ) << 16 ) + ( ( ( long )getUnsigned( data[1] ) ) << 8 ) + getUnsigned( data[0] ) );
		}
	    return lReturn;
	}
	
	private long getCompressionType( File file ) throws IOException, TiffException
	{
        FileInputStream input = new FileInputStream( file );
        
        lCurrentOffset = 0;
        
		try 
		{
			lCurrentOffset += readHeader( input );
		}
		catch( IOException e )
		{
			input.close();
			throw e;
		}
		catch( TiffException e )
		{
			input.close();
			throw e;
		}
        
		// Skips forward only; if the offset is 8 or less, the IFD is read from the current
		// position.
		if( lOffsetOftheFirstIFD > lCurrentOffset )
        {
        	// An offset beyond the file length is rejected before any skip is attempted.
        	if( lOffsetOftheFirstIFD > file.length() )
        	{
        		Log.e( "F@X", "Tiff.getCompressionType() : IFD offset " + lOffsetOftheFirstIFD + " is beyond end of file" );
        		input.close();
        		throw new TiffException();
        	}
        	try {
				// The value skip returns is added, so the counter records the bytes actually
				// skipped.
				lCurrentOffset += input.skip( lOffsetOftheFirstIFD - lCurrentOffset );
			} catch (IOException e) 
			{
				input.close();
				throw e;
			}
        }

		try
		{
			lCurrentOffset += readIFD( input );
		}
		catch( IOException e )
		{
			input.close();
			throw e;
		}
		catch( TiffException e )
		{
			input.close();
			throw e;
		}
        input.close();

		return lCompressionValue;
	}

	private long readHeader( InputStream input ) throws IOException, TiffException
	{
        byte[] header = new byte[ 2 ];
        if( input.read( header, 0, header.length ) != header.length )
        {
        	Log.e( "F@X", "Tiff.readHeader() : Unable to read " + header.length + " bytes" );
        	throw new IOException();
        }
        
		// In TIFF, "II" means little-endian and "MM" means big-endian.
		if( ( header[ 0 ] == 'I' ) && ( header[ 1 ] == 'I' ) )
		{
			this.bBigEndian = false;
		}
		else if( ( header[ 0 ] == 'M' ) && ( header[ 1 ] == 'M' ) )
		{
			this.bBigEndian = true;
		}
		else
		{
            Log.e( "F@X", "Tiff.getCompressionType() : wrong tiff header : missing \"II\" or \"MM\"" );
            throw new TiffException();
        }
		
		// Read with the byte order just chosen; a little-endian file stores 42 as bytes 2A 00.
		int nMagicNumber = readUnsignedShort( input );
		if( nMagicNumber != 42 )
		{
            Log.e( "F@X", "Tiff.getCompressionType() : wrong tiff header : missing 42 magic number : " + nMagicNumber );
            throw new TiffException();
        }
		
		lOffsetOftheFirstIFD = readUnsignedInt( input );
		
		// Byte order + magic number + IFD offset
		return( 2 + 2 + 4 );
	}

	private long readIFD( InputStream input ) throws  IOException, TiffException
	{
		int sNumberOfDirectoryEntries = readUnsignedShort( input );
		long bytesRead = 0;

		for( short i = 0; i < sNumberOfDirectoryEntries; i++ )
		{
			DirectoryEntry entry = readDirectoryEntry( input );
			bytesRead += 12;
			// In TIFF, tag 0x103 is Compression and type 3 is SHORT; with a count of 1 the value
			// is stored inside the entry itself.
			if( ( entry.sTag == 0x103 ) && ( entry.sType == 3 ) && ( entry.nCount == 1 ) )
			{
				// A SHORT value fills the first two of the four bytes, the high half when big-endian.
				lCompressionValue = bBigEndian ? entry.nOffset >> 16 : entry.nOffset;
				return( bytesRead );
			}
		}
		
        // Reached only when no entry in the first IFD matches; later IFDs are not searched.
        Log.e( "F@X", "Tiff.getCompressionType() : Unable to found compression tag" );
        throw new TiffException();
	}
	
	private DirectoryEntry readDirectoryEntry( InputStream input ) throws  IOException
	{
        DirectoryEntry entry = new DirectoryEntry();
        
        //Directory entry fields.
        entry.sTag = readUnsignedShort( input );
        entry.sType = readUnsignedShort( input );
        entry.nCount = readUnsignedInt( input );
        entry.nOffset = readUnsignedInt( input );
        
        return entry;
	}

	///////////////////////////////////////////////////////////////////////////////
	// Description: Function which know if the input file is related to fax
	///////////////////////////////////////////////////////////////////////////////
	public static boolean isFaxCompression( File file )
	{
		Tiff tiff = new Tiff();
		long lCompressionType;
		try 
		{
			lCompressionType = tiff.getCompressionType( file );
		} 
		catch ( IOException e ) 
		{
			Log.e( "F@X", "Tiff.isFaxCompression() : Exception in tiff.getCompressionType()" );
			return( false );
		}
		catch ( TiffException e) 
		{
			Log.e( "F@X", "Tiff.isFaxCompression() : Exception in tiff.getCompressionType()" );
			return( false );
		}

		boolean bReturn = false;
		// Only codes 3 and 4 return true; the cast is lossless because the value comes from a
		// 16-bit field.
		switch( ( int )lCompressionType )
		{
		case 3: // CCITT T.4  Fax group 3
			Log.v( "F@X", "Tiff.isFaxCompression() : Group 3 fax" );
			bReturn = true;
			break;
		case 4: // CCITT T.6  Fax group 4
			Log.v( "F@X", "Tiff.isFaxCompression() : Group 4 fax" );
			bReturn = true;
			break;
		case 1:
		case 5: // LZW Compression
			Log.v( "F@X", "Tiff.isFaxCompression() : " + ( ( lCompressionType == 1 ) ? "Uncompressed" : "LZW" ) );
			break;
		default:
			Log.v( "F@X", "Tiff.isFaxCompression() : No Fax compression : lCompressionType = " + ( int )lCompressionType );
			break;
		}
		
		return( bReturn );
	}
	
    //Interpret small byte as an unsigned value.
    private char getUnsigned( byte value )
    {
        // Maps a signed byte to the range 0..255, for example -1 to 255.
        return( value >= 0 ? ( char )value : ( char )( 256 + value ) );
    }

    /**
     * An inner, non-static class, so each instance is created from within an instance of Tiff.
     */
    public class TiffException extends Exception
    {
		private static final long serialVersionUID = 1948618306919138033L;
    }
}
