/*
 * Shows the about screen, filling the version label from the installed package's versionName and
 * putting a fixed site text on the link label.
 */
package com.belvonor.FaX;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.about);

		TextView versionLabel = (TextView) findViewById(R.id.AboutVersionLabel);
	    try
	    {
			// Flag 0 asks for no extra package details, since only versionName is read; if the
			// app's own package cannot be found, the catch below shows "?" in place of the
			// version.
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(AboutActivity.this.getPackageName(), 0);
			versionLabel.setText(getResources().getText(R.string.app_name) + " - " +
	                         getResources().getText(R.string.version_colon) + " " + 
	                         pkgInfo.versionName);
	    }
	    catch(PackageManager.NameNotFoundException e)
	    {
	    	Log.e("F@X", "AboutActivity.onCreate() : Unable to get package info. " + e.getLocalizedMessage());
	    	versionLabel.setText(getResources().getText(R.string.app_name) + " - " + getResources().getText(R.string.version_colon) + " ?");
	    }
	    
	    TextView belvonorLabel = (TextView) findViewById(R.id.AboutBelvonorLink);
		belvonorLabel.setText("www.belvonor.com");
	}
}
