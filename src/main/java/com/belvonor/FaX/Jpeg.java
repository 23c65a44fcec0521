/*
 * Reads the horizontal and vertical pixel densities of a JPEG file from its JFIF APP0 header and
 * reports them in pixels per inch. getDensities opens the file and hands the stream to
 * readDensities. readDensities reads the header fields strictly in file order through the small
 * read helpers and stores the unit and densities in the instance fields. getDensities then
 * converts them according to the unit. Every failure yields null instead of an exception.
 */
package com.belvonor.FaX;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Jpeg
{
	/**
	 * Density pair returned by getDensities: x is horizontal and y is vertical, both in pixels per
	 * inch once returned.
	 */
	public static class Size
	{
		public int x;
		public int y;
	}
	public static class JpegException extends Exception
	{
		private static final long serialVersionUID = -1251437017846741849L;
	}

	/**
	 * Filled by readDensities from the header and read back by getDensities within the same call.
	 */
	protected byte unit;
	protected int xDensity;
	protected int yDensity;
	
	Jpeg()
	{}
	
	/**
	 * Maps a signed byte to its 0 to 255 value; for example (byte)0xFF, which is -1, becomes 255.
	 */
	private static char getUnsigned(byte b)
	{
		return (b>=0 ? (char)b : (char)(b+256));
	}
	
	/**
	 * Reads two bytes as a big-endian value from 0 to 65535; for example bytes 0x01 0x2C give
	 * 1*256+44 = 300. If the single read call returns fewer than two bytes, this throws
	 * IOException.
	 */
	private static int readUnsignedShort(InputStream is) throws IOException
	{
		byte[] data = new byte[2];

		int nbRead = is.read(data, 0, data.length);
		if (nbRead != data.length)
		{
			Log.e("F@X", "Jpeg.readUnsignedShort() : Unable to read "+ data.length + " bytes");
			throw new IOException();
		}
		int sReturn = (getUnsigned(data[0]) * 256 + getUnsigned(data[1]));
		return sReturn;
	}

	/**
	 * Consumes the five identifier bytes of the APP0 segment and throws JpegException unless they
	 * match the JFIF signature, so reading of a non-JFIF file stops here.
	 */
	private static void readIdentifier(InputStream is) throws IOException, JpegException
	{
		byte[] data = new byte[5];

		int nbRead = is.read(data, 0, data.length);
		if (nbRead != data.length)
		{
			Log.e("F@X", "Jpeg.readIdentifier() : Unable to read "+ data.length + " bytes");
			throw new IOException();
		}
		if (data[0] != (byte)0x004A ||
			data[1] != (byte)0x0046 ||
			data[2] != (byte)0x0049 ||
			data[3] != (byte)0x0046 ||
			data[4] != (byte)0x0000)
		{
			Log.e("F@X", "Jpeg.readIdentifier() : Invalid identifier");
			throw new JpegException();
		}
	}
	
	private static byte readUnit(InputStream is) throws IOException, JpegException
	{
		byte[] data = new byte[1];

		int nbRead = is.read(data, 0, data.length);
		if (nbRead != data.length)
		{
			Log.e("F@X", "Jpeg.readUnit() : Unable to read "+ data.length + " bytes");
			throw new IOException();
		}
		return data[0];
	}
	
	/**
	 * These reads must stay in this order, because each one advances the same stream past one
	 * header field.
	 */
	private void readDensities(InputStream is) throws IOException, JpegException
	{
		int APP0marker = readUnsignedShort(is);
		// The stream is accepted whether it starts with the start-of-image marker followed by APP0
		// or is already positioned at APP0.
		if (APP0marker == 0x0000FFD8) // Skip the start-of-image marker
			APP0marker = readUnsignedShort(is);
		if (APP0marker != 0x0000FFE0)
		{
			Log.v("F@X", "Jpeg.getDensities() : No 0xFFE0 marker");
			throw new JpegException();
		}
		readUnsignedShort(is); // Block length
		readIdentifier(is); // Identifier
		readUnsignedShort(is); // JFIF version
		unit = readUnit(is); // unit
		xDensity = readUnsignedShort(is); // xDensity
		yDensity = readUnsignedShort(is); // yDensity
	}
	
	/**
	 * Returns null on a missing file, a short read, a missing APP0 marker, a bad identifier or an
	 * unsupported unit. The finally block still closes the stream on every one of those returns,
	 * including the returns inside the switch.
	 */
	public static Size getDensities(String filePath)
	{
		Size size = new Size();
		FileInputStream is = null;
		Jpeg jpeg = new Jpeg();

		try
		{
			is = new FileInputStream(new File(filePath));
			jpeg.readDensities(is);
			size.x = jpeg.xDensity;
			size.y = jpeg.yDensity;
			switch (jpeg.unit)
			{
			case 0:
				Log.e("F@X", "Jpeg.getDensities() : No unit : not supported");
				return null;
			case 1: // Pixels per inches : OK
				break;
			// Integer division truncates: 118 pixels per centimetre gives 118*254/100 = 299.
			case 2: // Pixels per centimeter : convert to inches (* 254 / 100)
				size.x = (size.x * 254) / 100;
				size.y = (size.y * 254) / 100;
				break;
			default:
				Log.e("F@X", "Jpeg.getDensities() : Unmatched jpeg.unit "+ jpeg.unit);
				return null;
			}
		}
		catch (FileNotFoundException e)
		{
			Log.e("F@X", "Jpeg.getDensities() : Unable to found file "+ filePath);
			return null;
		}
		catch (IOException e)
		{
			Log.e("F@X", "Jpeg.getDensities() : Exception in Jpeg.getDensities()");
			return null;
		}
		catch (JpegException e)
		{
			Log.e("F@X", "Jpeg.getDensities() : Exception in Jpeg.getDensities()");
			return null;
		}
		finally
		{
			if (is!=null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					Log.e("F@X", "Jpeg.getDensities() : exception in close()");
				}
			}
		}
		return size;
	}
}
