/*
 * Wraps a print-and-fax device's servlet interface over HTTP, or HTTPS when the controller
 * settings ask for encryption. Read calls build a GET URI from the controller address, the session
 * and the version string, and get the response body from getHttp as a stream, or null on failure.
 * Submit calls build a multipart form and send it through postHttp, which returns a boolean. Both
 * helpers record the outcome with setLastError, so after each call the last error describes that
 * request. login and getActivityReport take user credentials, while the other calls take a session
 * string.
 */
package com.belvonor.FaX;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FaXClientA4Station extends FaXClient
{
	/**
	 * Sent as the "version" query value or form field in every request, including logout.
	 */
	private final String s_strVersion = "1.00/1.3";

	/**
	 * Charset for every text part of the multipart forms, so non-ASCII recipients or cover-page
	 * text reach the device as UTF-8 bytes.
	 */
	private static final Charset httpPostCodePage = Charset.forName("UTF-8");

	public FaXClientA4Station(Context context)
	{
		super(context);
	}

	/**
	 * Default request with 10 s to connect and 10 s of socket inactivity.
	 */
	private InputStream getHttp(String strUri)
	{
		return getHttp(strUri, 10000, 10000);
	}
	
	/**
	 * Returns the response body stream only for a 200 status with non-null content, and null in
	 * every other case. The reason is left in the last error, and the caller is left to read the
	 * returned stream.
	 */
	private InputStream getHttp(String strUri, int nConnectTimeout, int nSocketTimeout)
	{		
		InputStream inputStream = null;

		// Mask the password so it doesn't end up in the log
		String strLogUri = strUri == null ? null : strUri.replaceAll("password=[^&]*", "password=***");

		try
		{
			// Each call builds its own parameters and client, so the timeouts passed in apply only
			// to this request.
			HttpGet httpget = new HttpGet(strUri);			
			HttpParams httpParameters = new BasicHttpParams();
	
			HttpConnectionParams.setConnectionTimeout(httpParameters, nConnectTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, nSocketTimeout);
	
			HttpClient httpclient = new A4StationHttpClient(httpParameters);
			BasicHttpResponse response = (BasicHttpResponse) httpclient.execute(httpget);
			
			int nCode = response.getStatusLine().getStatusCode();
			
			// The status is mapped first so that a non-200 reply keeps its specific error. For
			// example, 701 becomes SessionError and the method returns null. A 200 reply is then
			// set again below, depending on whether there is content.
			setLastError(httpErrorToError(nCode));
			
			if (nCode != HttpStatus.SC_OK)
				Log.e ("F@X", "FaXClientA4Station.getHttp() : Failed executing " + strLogUri + " status = " + String.format("%d", nCode));
			else
			{
				inputStream = response.getEntity().getContent();
				if (inputStream == null)
				{
					Log.e ("F@X", "FaXClientA4Station.getHttp() : getContent() returns null");
					setLastError(Error.GenError);
				}
				else
				{
					setLastError(Error.NoError);
					Log.v ("F@X", "FaXClientA4Station.getHttp() : Success executing " + strLogUri);
				}
			}
			
		}
        catch (ConnectTimeoutException e)
        {
        	Log.e ("F@X", "FaXClientA4Station.getHttp() : ConnectTimeoutException while executing " + strLogUri);
            setLastError(Error.ConnectTimeout);
        }
        catch (NoHttpResponseException e)
        {
        	Log.e ("F@X", "FaXClientA4Station.postHttp() : NoHttpResponseException while executing " + strLogUri);
            setLastError(Error.NoResponse);
        }
        catch (Exception e)
        {
        	Log.e ("F@X", "FaXClientA4Station.getHttp() : Exception while executing " + strLogUri + " : " + e.getLocalizedMessage());
            setLastError(Error.GenError);
        }
        
		return inputStream;
	}

	/**
	 * Treats the call as successful when the body stream is non-null. The body itself is not read.
	 */
	private boolean getHttpSimpleSchema(String strUri)
	{
		InputStream is = getHttp(strUri);
		if (is == null)
			return false;
		return true;
	}

	/**
	 * Builds the URI with the single-string URI constructor, which does no escaping, so values are
	 * percent-encoded by encodeQueryValue first.
	 */
	@Override
	public InputStream login(String strUser, String strPassword)
	{
		InputStream inputStream = null; 
		Log.v ("F@X", "FaXClientA4Station.login()");
		
		try
		{
			// An empty user name sends the password as the user too. For example, user "" with
			// password "a&b" gives user=a%26b&password=a%26b.
			URI uri = new URI(getScheme() + "://" 
					+ SettingsActivity.getController().getAddress() 
					+ "/servlet/WsLogin?"
					+ "user=" + encodeQueryValue(strUser.length() == 0 ? strPassword : strUser) 
					+ "&password=" + encodeQueryValue(strPassword)
					+ "&version=" + s_strVersion);

			inputStream = getHttp(uri.toString());
		}
		catch (URISyntaxException e)
		{		
			Log.e ("F@X", "FaXClientA4Station.login() : URISyntaxException");
		}
		catch (UnsupportedEncodingException e)
		{		
			Log.e ("F@X", "FaXClientA4Station.login() : UnsupportedEncodingException");
		}
		
		return inputStream;
	}

	/**
	 * Targets the address passed in, not the controller address used by the other calls. The
	 * (scheme, ssp, fragment) URI constructor quotes illegal characters but leaves "&" and "=" in
	 * the session value as they are.
	 */
	@Override
	public boolean logout(String strIP, String strSession)
	{
		boolean bSuccess = false;
		Log.v ("F@X", "FaXClientA4Station.logout()");
		
		try
		{
			URI uri = new URI(getScheme(), 
					"//" + strIP 
					+ "/servlet/WsLogout?"
					+ "session=" + strSession
					+ "&version=" + s_strVersion,
					null);

			bSuccess = getHttpSimpleSchema(uri.toString());
		}
		catch (URISyntaxException e)
		{
			Log.e ("F@X", "FaXClientA4Station.logout() : URISyntaxException");
		}
		return bSuccess;
	}

	/**
	 * Short 3 s connect and socket timeouts, in contrast to the 10 s default of the other GETs. No
	 * password is sent with this request.
	 */
	@Override
	public InputStream getActivityReport(String strUser, String strPassword)
	{
		InputStream inputStream = null; 
		Log.v ("F@X", "FaXClientA4Station.getActivityReport()");

		try
		{
			URI uri = new URI(getScheme() + "://" 
					+ SettingsActivity.getController().getAddress() 
					+ "/servlet/WsGetActivityReport?"
					+ "user=" + encodeQueryValue(strUser.length() == 0 ? strPassword : strUser) 
					+ "&version=" + s_strVersion);

			inputStream = getHttp(uri.toString(), 3000, 3000);
		}
		catch (URISyntaxException e)
		{		
			Log.v ("F@X", "FaXClientA4Station.getActivityReport() : URISyntaxException");
		}
		catch (UnsupportedEncodingException e)
		{		
			Log.v ("F@X", "FaXClientA4Station.getActivityReport() : UnsupportedEncodingException");
		}
		
		return inputStream;
	}

	/**
	 * Returns true only when the device answers 200. Every exception is caught here and turned
	 * into false with a matching last error.
	 */
	private boolean postHttp(String strUri, MultipartEntity post)
	{
		boolean bSuccess = true;

		try
		{
			HttpPost httppost = new HttpPost(strUri);
	
			HttpParams httpParameters = new BasicHttpParams();
			
			// A 3 s connect timeout with a 60 s socket timeout, which allows time for a large
			// document upload and the device's reply.
			int nConnectTimeout = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, nConnectTimeout);
			
			int nSocketTimeout = 60000;
			HttpConnectionParams.setSoTimeout(httpParameters, nSocketTimeout);
			
			// A NameNotFoundException from the package lookup falls into the generic catch below,
			// so the request is not sent and the error becomes GenError.
			PackageInfo packInfo = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
			// The user agent has the form "F@X <versionName> (Android <codename> <release>)".
			String strFaXUA = "F@X " + packInfo.versionName + 
							" (Android " + android.os.Build.VERSION.CODENAME + 
							" " + android.os.Build.VERSION.RELEASE + ")"; 
			httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, strFaXUA);

			HttpClient httpclient = new A4StationHttpClient(httpParameters);

			httppost.setEntity(post);
	
			BasicHttpResponse response = (BasicHttpResponse) httpclient.execute(httppost);

			int nCode = response.getStatusLine().getStatusCode();
			
			// The status is mapped before branching, so a failure keeps its specific error, such
			// as 404 giving NotFound.
			setLastError(httpErrorToError(nCode));
			
			if (nCode != HttpStatus.SC_OK)
			{
				Log.e ("F@X", "FaXClientA4Station.postHttp() : Failed executing " + strUri + " status = "
			            + String.format("%d", response.getStatusLine().getStatusCode()));
				bSuccess = false;
			}
			else
			{
				Log.v ("F@X", "FaXClientA4Station.postHttp() : Success executing " + strUri);
				setLastError(Error.NoError);
			}
		}
        catch (ConnectTimeoutException e)
        {
        	Log.e ("F@X", "FaXClientA4Station.postHttp() : ConnectTimeoutException while executing " + strUri);
            setLastError(Error.ConnectTimeout);
            bSuccess = false;
        }
        catch (NoHttpResponseException e)
        {
        	Log.e ("F@X", "FaXClientA4Station.postHttp() : NoHttpResponseException while executing " + strUri);
            setLastError(Error.NoResponse);
            bSuccess = false;
        }
		catch (Exception e)
        {
        	Log.e ("F@X", "FaXClientA4Station.postHttp() : Error while executing " + strUri + 
        			" : " + e.getLocalizedMessage());
            setLastError(Error.GenError);
			bSuccess = false;
        }

		return bSuccess;
	}

	/**
	 * Sends a fax whose document comes from a stream of known length.
	 */
	@Override
	public boolean postFax(String strSession, String strRecipients, boolean bAddCoverPage,
			String strCoverPageObject, String strCoverPageMessage, String strFileName, String strMimeType, InputStream stream, long nLength)
	{
		Log.v ("F@X", "FaXClientA4Station.PostFax()");

		URI uri = null;

		try
		{
			uri = new URI(getScheme(),
					"//" + SettingsActivity.getController().getAddress() 
					+ "/servlet/WsSubmitFaxRequest",
					null);
		}
		catch (URISyntaxException e)
		{
			Log.e ("F@X", "FaXClientA4Station.PostFax() : URISyntaxException");
			return false;
		}

		MultipartEntity post = new MultipartEntity();

		try
		{
			post.addPart("session", new StringBody(strSession, httpPostCodePage));
			post.addPart("version", new StringBody(s_strVersion, httpPostCodePage));			
			post.addPart("recipients", new StringBody(strRecipients, httpPostCodePage));
			post.addPart("endpaper", new StringBody(bAddCoverPage ? "1" : "0", httpPostCodePage));
			// A null cover-page object or message is sent as an empty field, so the form always
			// has the same six text parts.
			post.addPart("endpaperObject", new StringBody(strCoverPageObject == null ? "" : strCoverPageObject, httpPostCodePage));
			post.addPart("endpaperComment", new StringBody(strCoverPageMessage == null ? "" : strCoverPageMessage, httpPostCodePage));

			// The document part is added only when the stream, name and MIME type are present and
			// the length is non-zero. Otherwise the form carries the text fields alone.
			if (stream != null && strFileName != null && strMimeType != null && nLength != 0)
			{
				// The original name is replaced by "fax" plus an extension taken from it or from
				// the MIME type.
				strFileName = getFakeFileName(false, strFileName, strMimeType);
				
				final long fileLength = nLength;
				Log.v ("F@X", "FaXClientA4Station.postFax() : stream : " + strFileName + " " + strMimeType + " " + fileLength + " bytes");
				
				// The override reports the caller's nLength as the part length, so the multipart
				// entity can compute its size from it.
				InputStreamBody inputStreamBody = new InputStreamBody(stream, strMimeType, strFileName)
				{
					@Override
					public long getContentLength()
					{
						return fileLength;
					}
				};
				post.addPart("document", inputStreamBody);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			Log.e ("F@X", "FaXClientA4Station.postFax() : Encoding Exception");
			return false;
		}

		return postHttp(uri.toString(), post);
	}

	/**
	 * Same form as the stream variant, with the document taken from a file.
	 */
	@Override
	public boolean postFax(String strSession, String strRecipients, boolean bAddCoverPage,
			String strCoverPageObject, String strCoverPageMessage, File file)
	{
		Log.v ("F@X", "FaXClientA4Station.PostFax()");

		URI uri = null;

		try
		{
			uri = new URI(getScheme(), 
					"//" + SettingsActivity.getController().getAddress() 
					+ "/servlet/WsSubmitFaxRequest", 
					null);
		}
		catch (URISyntaxException e)
		{
			Log.e ("F@X", "FaXClientA4Station.PostFax() : URISyntaxException");
			return false;
		}

		MultipartEntity post = new MultipartEntity();

		try {
			post.addPart("session", new StringBody(strSession, httpPostCodePage));
			post.addPart("version", new StringBody(s_strVersion, httpPostCodePage));			
			post.addPart("recipients", new StringBody(strRecipients, httpPostCodePage));
			post.addPart("endpaper", new StringBody(bAddCoverPage ? "1" : "0", httpPostCodePage));
			post.addPart("endpaperObject", new StringBody(strCoverPageObject == null ? "" : strCoverPageObject, httpPostCodePage));
			post.addPart("endpaperComment", new StringBody(strCoverPageMessage == null ? "" : strCoverPageMessage, httpPostCodePage));

			if (file != null)
			{
				// This first FileBody is used only to get the MIME type and charset for the
				// renamed body built next.
				FileBody fileBody = new FileBody(file);
				
				FileBody namedFileBody = new FileBody(file, getFakeFileName(false, file.getName(), fileBody.getMimeType()), 
								fileBody.getMimeType(), fileBody.getCharset());
				
				Log.v ("F@X", "FaXClientA4Station.postFax() : file : " + namedFileBody.getFilename());
				post.addPart("document", namedFileBody);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			Log.e ("F@X", "FaXClientA4Station.postFax() : Encoding Exception");
			return false;
		}

		return postHttp(uri.toString(), post);
	}

	/**
	 * The list type is sent as its numeric value and the printer is fixed at 0. Locale.US
	 * formatting keeps the digits ASCII in any device locale.
	 */
	@Override
	public InputStream getItemList(String strSession, FollowUpItemList.Type eType, int nNumber)
	{
		InputStream inputStream = null;
		Log.v ("F@X", "FaXClientA4Station.getItemList()");

		try
		{
			URI uri = new URI(getScheme(),
					"//" + SettingsActivity.getController().getAddress() 
					+ "/servlet/WsGetItemList?version=" + s_strVersion + "&session=" + strSession 
					+ "&list=" + String.format(Locale.US, "%d", eType.getValue()) + "&printer=0&size="
					+ String.format(Locale.US, "%d", nNumber), 
					null);
        	
			inputStream = getHttp(uri.toString());
		}
		catch (URISyntaxException e)
		{
			Log.e ("F@X", "FaXClientA4Station.getItemList() : URISyntaxException");
		}
		
		return inputStream;
	}

	/**
	 * Same query as deleteItem, sent to the print servlet. A null item is sent as an empty value,
	 * and success means a 200 reply with a body.
	 */
	@Override
	public boolean printItem(String strSession, int nPrinterID, FollowUpItemList.Type eType, String strItem)
	{
		boolean bSuccess = false;
		Log.v ("F@X", "FaXClientA4Station.printItem()");

		try
		{
			URI uri = new URI(getScheme(), 
					"//" + SettingsActivity.getController().getAddress() 
					+ "/servlet/WsPrintItem?"
					+ "session=" + strSession + "&"
					+ "version=" + s_strVersion + "&"
					+ "list=" + String.format(Locale.US, "%d", eType.getValue()) + "&"
					+ "printer=" + String.format(Locale.US, "%d", nPrinterID) + "&"
					+ "item=" + (strItem == null ? "" : strItem), 
					null);

			bSuccess = getHttpSimpleSchema(uri.toString());
		}
		catch (URISyntaxException e)
		{
			Log.e ("F@X", "FaXClientA4Station.printItem() : URISyntaxException");
		}
		return bSuccess;
	}

	/**
	 * A null item is sent as an empty value. The item and session strings go through the URI
	 * constructor's quoting, not URL encoding.
	 */
	@Override
	public boolean deleteItem(String strSession, int nPrinterID, FollowUpItemList.Type eType, String strItem)
	{
		boolean bSuccess = false;
		Log.v ("F@X", "FaXClientA4Station.deleteItem()");

		try 
		{
			URI uri = new URI(getScheme(),
					"//" + SettingsActivity.getController().getAddress()
					+ "/servlet/WsDeleteItem?"
					+ "session=" + strSession + "&"
					+ "version=" + s_strVersion + "&"
					+ "list=" + String.format(Locale.US, "%d", eType.getValue()) + "&"
					+ "printer=" + String.format(Locale.US, "%d", nPrinterID) + "&"
					+ "item=" + (strItem == null ? "" : strItem),
					null);

			bSuccess = getHttpSimpleSchema(uri.toString());
		}
		catch (URISyntaxException e)
		{
			Log.e ("F@X", "FaXClientA4Station.deleteItem() : URISyntaxException");
		}

		return bSuccess;
	}

	/**
	 * Returns the printer list body as a stream, or null with the last error set.
	 */
	@Override
	public InputStream getPrintersList(String strSession)
	{
		InputStream inputStream = null;
		Log.v ("F@X", "FaXClientA4Station.getPrintersList()");

		try
		{
			URI uri = new URI(getScheme(), 
					"//" + SettingsActivity.getController().getAddress() 
					+ "/servlet/WsGetPrinterList?"
					+ "session=" + strSession + "&"
					+ "version=" + s_strVersion,
					null);
	
			inputStream = getHttp(uri.toString());
		}
		catch (URISyntaxException e)
		{
			Log.e ("F@X", "FaXClientA4Station.getPrintersList() : URISyntaxException");
		}
		return inputStream;
	}

	/**
	 * Returns the remote phone book body as a stream, or null with the last error set.
	 */
	@Override
	public InputStream getContactsList(String strSession)
	{
		InputStream inputStream = null;
		Log.v ("F@X", "FaXClientA4Station.getContactsList()");

		try
		{
			URI uri = new URI(getScheme(),
					"//" + SettingsActivity.getController().getAddress() 
					+ "/servlet/WsGetRemotePhoneBook?"
					+ "session=" + strSession + "&"
					+ "version=" + s_strVersion,
					null);
	
			inputStream = getHttp(uri.toString());
		}
		catch (URISyntaxException e)
		{
			Log.v ("F@X", "FaXClientA4Station.getContactsList() : URISyntaxException");
		}
		
		return inputStream;
	}

	/**
	 * All numeric view parameters are formatted with Locale.US so the query always carries ASCII
	 * digits.
	 */
	@Override
	public InputStream getViewItem(String strSession, FollowUpItemList.Type eType, String strItem,
			int nPage, int nWidth, int nHeight, int nZoom, int nRotation)
	{
		InputStream inputStream = null;
		Log.v ("F@X", "FaXClientA4Station.getViewItem()");

		try {
			URI uri = new URI(getScheme(),
					"//" + SettingsActivity.getController().getAddress() 
					+ "/servlet/WsViewItem"
					+ "?version=" + s_strVersion 
					+ "&session=" + strSession 
					+ "&list=" + String.format(Locale.US, "%d", eType.getValue()) 
					+ "&item=" + strItem 
					+ "&page=" + String.format(Locale.US, "%d", nPage) 
					+ "&width=" + String.format(Locale.US, "%d", nWidth)
					+ "&height=" + String.format(Locale.US, "%d", nHeight)
					+ "&zoom=" + String.format(Locale.US, "%d", nZoom)
					+ "&rotation=" + String.format(Locale.US, "%d", nRotation),
					null);
					
			inputStream = getHttp(uri.toString());
		}
		catch (URISyntaxException e)
		{
			Log.e ("F@X", "FaXClientA4Station.getViewItem() : URISyntaxException");
		}
		return inputStream;
	}

	/**
	 * The path is appended directly after the controller address, so it needs its own leading "/".
	 */
	@Override
	public InputStream getFile(String strFile)
	{
		InputStream inputStream = null;
		
		try {
			URI uri = new URI(getScheme(), "//" + SettingsActivity.getController().getAddress() + strFile, null);
	
			inputStream = getHttp(uri.toString());
		}
		catch (URISyntaxException e)
		{
			Log.e ("F@X", "FaXClientA4Station.getFile() : URISyntaxException");
		}
		return inputStream;
	}

	/**
	 * The URI is built before the try block ends so that a syntax error returns null without any
	 * request being made.
	 */
	@Override
	public InputStream downloadItem(String strSession, FollowUpItemList.Type eType, String strItem)
	{
		Log.v ("F@X", "FaXClientA4Station.downloadItem()");

		InputStream inputStream = null;
		
		URI uri = null;
		
		try
		{
			uri = new URI(getScheme(), 
					"//" + SettingsActivity.getController().getAddress() 
					+ "/servlet/WsDownloadItem"
					+ "?version=" + s_strVersion 
					+ "&session=" + strSession 
					+ "&list=" + String.format(Locale.US, "%d", eType.getValue())
					+   "&item=" + strItem,
					null);
		}
		catch (URISyntaxException e)
		{
			Log.v ("F@X", "FaXClientA4Station.downloadItem() : URISyntaxException");
			return inputStream;
		}

		inputStream = getHttp(uri.toString());
		
		return inputStream;
	}

	/**
	 * Sends a print job from a file with the printer ID, orientation and copy count as form
	 * fields.
	 */
	@Override
	public boolean postPrint(String strSession, int nPrinterID, boolean bLandscape, int nCopies, File file)
	{
		Log.v ("F@X", "FaXClientA4Station.postPrint()");
		
		URI uri = null;

		try {
			uri = new URI(getScheme(),
					"//" + SettingsActivity.getController().getAddress() 
					+ "/servlet/WsSubmitPrintRequest",
					null);
		}
		catch (URISyntaxException e)
		{
			Log.e ("F@X", "FaXClientA4Station.postPrint(): URISyntaxException");
			return false;
		}
			
		MultipartEntity post = new MultipartEntity();
		
		try {
			post.addPart("session", new StringBody(strSession, httpPostCodePage));
			post.addPart("version", new StringBody(s_strVersion, httpPostCodePage));
			post.addPart("printer", new StringBody("" + nPrinterID, httpPostCodePage));
			// Landscape is sent as "1" and portrait as "0".
			post.addPart("format", new StringBody(bLandscape ? "1" : "0", httpPostCodePage));
			// A copy count of zero or below is sent as 1. For example, -3 becomes 1 and 2 stays 2.
			nCopies = nCopies <= 0 ? 1 : nCopies;
			post.addPart("copies", new StringBody("" + nCopies, httpPostCodePage));
		
			if (file != null)
			{
				FileBody fileBody = new FileBody(file);
				
				// The name becomes "print" plus the extension, distinct from the "fax" name used
				// when faxing.
				FileBody namedFileBody = new FileBody(file, getFakeFileName(true, file.getName(), fileBody.getMimeType()), 
								fileBody.getMimeType(), fileBody.getCharset());
				
				Log.v ("F@X", "FaXClientA4Station.postPrint() : file : " + namedFileBody.getFilename());
				post.addPart("document", namedFileBody);
			}
		} catch (UnsupportedEncodingException e)
		{
			Log.e ("F@X", "FaXClientA4Station.postFax() : Encoding Exception");
			return false;
		}
		
		return postHttp(uri.toString(), post);

	}

	/**
	 * Stream variant of the print submission. The document part is added only under the same four
	 * conditions used by the fax stream variant.
	 */
	@Override
	public boolean postPrint(String strSession, int nPrinterID, boolean bLandscape, int nCopies, String strFileName, String strMimeType, InputStream stream, long nLength) 
	{
		Log.v ("F@X", "FaXClientA4Station.postPrint()");
		
		URI uri = null;

		try
		{
			uri = new URI(getScheme(),
					"//" + SettingsActivity.getController().getAddress() 
					+ "/servlet/WsSubmitPrintRequest",
					null);
		}
		catch (URISyntaxException e)
		{
			Log.e ("F@X", "FaXClientA4Station.postPrint() : URISyntaxException");
			return false;
		}
			
		MultipartEntity post = new MultipartEntity();
		
		try
		{
			post.addPart("session", new StringBody(strSession, httpPostCodePage));
			post.addPart("version", new StringBody(s_strVersion, httpPostCodePage));
			post.addPart("printer", new StringBody("" + nPrinterID, httpPostCodePage));
			post.addPart("format", new StringBody(bLandscape ? "1" : "0", httpPostCodePage));
			nCopies = nCopies <= 0 ? 1 : nCopies;
			post.addPart("copies", new StringBody("" + nCopies, httpPostCodePage));
		
			if (stream != null && strFileName != null && strMimeType != null && nLength != 0)
			{
				strFileName = getFakeFileName(true, strFileName, strMimeType);
				
				final long fileLength = nLength;
				Log.v ("F@X", "FaXClientA4Station.postPrint() : stream : " + strFileName + " " + strMimeType + " " + fileLength + " bytes");
				
				InputStreamBody inputStreamBody = new InputStreamBody(stream, strMimeType, strFileName)
				{
					@Override
					public long getContentLength()
					{
						return fileLength;
					}
				};
				post.addPart("document", inputStreamBody);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			Log.e ("F@X", "FaXClientA4Station.postFax() : Encoding Exception");
			return false;
		}

		return postHttp(uri.toString(), post);
	}

	/** A query value as UTF-8, percent-encoded, a space as %20, so that "&", "+" and "=" reach the device as typed */
	private static String encodeQueryValue(String strValue) throws UnsupportedEncodingException
	{
		// URLEncoder writes a space as "+" and a literal "+" as "%2B", so this replace changes
		// only spaces. For example, "a b+c" gives "a+b%2Bc" and then "a%20b%2Bc".
		return URLEncoder.encode(strValue, "UTF-8").replace("+", "%20");
	}

	final String getScheme()
	{
		// Read from the controller settings on every call, so a change to the encryption setting
		// applies to the next request.
		return SettingsActivity.getController().isEncryption() ? "https" : "http";
	}
	
	/**
	 * 200 and 404 map to their own errors, and 700, 701, 702 and 704 are device status codes.
	 * Every other code, including 703 and other HTTP errors, becomes GenError.
	 */
	private Error httpErrorToError(int nHttpCode)
	{
		switch (nHttpCode)
		{
			case HttpStatus.SC_OK:
				return Error.NoError;
			case HttpStatus.SC_NOT_FOUND:
				return Error.NotFound;
			// A4 Station specific status codes
			case 700:
				return Error.InternalServerError;
			case 701:
				return Error.SessionError;
			case 702:
				return Error.InvalidParameter;
			case 704:
				return Error.AccessDenied;
			default:
				return Error.GenError;
		}
	}
	
	/**
	 * Builds "print" or "fax" plus a lowercased extension. The extension comes from the original
	 * name, or from the MIME type when the name has none. For example, "Scan.JPEG" gives "jpeg",
	 * which is changed to "jpg", giving "fax.jpg".
	 */
	private String getFakeFileName(boolean bPrint, String strFileName, String strMimeType)
	{
		String s_strPrintVirtualFileName = "print";
		String s_strFaxVirtualFileName = "fax";
		String strExt;
		String strRet = bPrint ? s_strPrintVirtualFileName : s_strFaxVirtualFileName;

		strExt = Utils.File.getFileExtensionWODot(strFileName);
		strExt = strExt.toLowerCase();
		
		if (strExt.length() == 0 && strMimeType != null)
		{
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			// MimeTypeMap returns null for an unknown type, which the check below handles by
			// leaving the name without an extension.
			strExt = mime.getExtensionFromMimeType(strMimeType);
		}
		
		if (strExt != null && strExt.length() != 0)
		{
			// Only "jpeg" is shortened. Every other extension is appended unchanged after the dot.
			if (strExt.equals("jpeg"))
				strExt = "jpg";

			strRet += "." + strExt;
		}

		return strRet;
	}
}
