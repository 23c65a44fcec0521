/*
 * Error codes returned by the controller and clients, each carrying a number that
 * getLocalizedMessage maps to a string resource.
 */
package com.belvonor.FaX;

import android.content.Context;

public enum Error 
{
	NoError(0),
	NotFound(1),
	InternalServerError(2),
	SessionError(3),
	InvalidParameter(4),
	AccessDenied(5),
	NotAvailableInDemoMode(6),
	ConnectTimeout(7),
	NoResponse(8),
	GenError(1000);
	
	private final int error;
	
	private Error(int error) 
	{
		this.error = error;
	}
	
	/**
	 * Switches on the stored number rather than the constant: ConnectTimeout carries 7 and gets
	 * connect_timeout_error, while GenError's 1000 and any other unlisted number fall to
	 * gen_error. The context supplies the resources, so the text follows the device language.
	 */
	public String getLocalizedMessage(Context context)
	{
		String retVal;
		switch(error)
		{
			case 0:
				retVal = context.getResources().getText(R.string.no_error).toString();
				break;		
			case 1:
				retVal = context.getResources().getText(R.string.not_found).toString();
				break;
			case 2:
				retVal = context.getResources().getText(R.string.internal_server_error).toString();
				break;
			case 3:
				retVal = context.getResources().getText(R.string.session_error).toString();
				break;
			case 4:
				retVal = context.getResources().getText(R.string.invalid_parameter).toString();
				break;
			case 5:
				retVal = context.getResources().getText(R.string.access_denied).toString();
				break;
			case 6:
				retVal = context.getResources().getText(R.string.not_available_in_demo_mode).toString();
				break;
			case 7:
				retVal = context.getResources().getText(R.string.connect_timeout_error).toString();
				break;
			case 8:
				retVal = context.getResources().getText(R.string.no_response_error).toString();
				break;				
			default:
				retVal = context.getResources().getText(R.string.gen_error).toString();
				break;
		}
		
		return retVal;			
	}
}
