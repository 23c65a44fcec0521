package com.belvonor.FaX;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SelectPrinterController extends Controller
{
	public List<Printer> getPrinterList(Context context)
	{
		List<Printer> printersList = null;
		
		Log.d("F@X", "SelectPrinterController.getPrinterList()");

		InputStream XmlStream = getClient(context).getPrintersList(MainActivity.getController().getSession().getId());
		if(XmlStream != null)
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			try
			{
				SAXParser sp = spf.newSAXParser();
				PrinterListXMLParser handler = new PrinterListXMLParser();
				sp.parse(XmlStream, handler);
				printersList = handler.getPrinterList();
			}
			catch(Exception e)
			{
				Log.e("F@X", "Error while parsing : " + e.getLocalizedMessage());
			}
		}

		return printersList;
	}

}
