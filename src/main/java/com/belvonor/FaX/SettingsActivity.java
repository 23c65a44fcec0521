package com.belvonor.FaX;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class SettingsActivity extends Activity {

	protected static SettingsController m_controller = new SettingsController();

	// use a widget to manage yes/no buttons
	protected YesNoToggleButton m_cryptoYesNoButton        = new YesNoToggleButton();
	protected YesNoToggleButton m_demoYesNoButton          = new YesNoToggleButton();
	protected YesNoToggleButton m_notificationsYesNoButton = new YesNoToggleButton();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		final SettingsActivity activity = this;

		// use a widget to manage yes/no buttons
		m_cryptoYesNoButton.create(this,
				R.id.SettingsServrerCryptoButton,
				m_controller.isEncryption());

		// set address
		EditText addressView = (EditText) findViewById(R.id.SettingsServerAddressValue);
		addressView.setText(m_controller.getAddress());

		// set polling period
		final EditText pollingView = (EditText) this.findViewById(R.id.SettingsServerPollingValue);
		pollingView.setText(String.format("%d", m_controller.getPollingPeriod()));
		pollingView.setOnFocusChangeListener
		(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							// check the value
							int nPollingPeriod = 0;
							try {
								nPollingPeriod = Integer.parseInt(pollingView.getText().toString());
							} catch (NumberFormatException e) {
								Log.v("F@X", "SettingsActivity.onStop() : Polling period : Invalid integer format : \""
										+ pollingView.getText().toString() + "\"");
							}
							if (nPollingPeriod < 5) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										AlertDialog.Builder builder = new AlertDialog.Builder(activity);
										String strMessage = "\"" + getText(R.string.polling) + "\" " + getText(R.string.number_too_small) + " 5";
										builder.setMessage(strMessage);
										builder.setTitle(R.string.app_name);
										builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												pollingView.setText("5");
												pollingView.requestFocus();
											}
										});
										AlertDialog alert = builder.create();
										alert.show();
									}
								});
							}
						}
					}
				}
		);

		// set user name
		EditText userView = (EditText) findViewById(R.id.SettingsUserNameValue);
		userView.setText(m_controller.getUser());

		// set password
		EditText passwordView = (EditText) findViewById(R.id.SettingsUserPasswordValue);
		passwordView.setText(m_controller.getPassword());

		// demo mode
		m_demoYesNoButton.create(this,
				R.id.SettingsEnableDemoButton,
				m_controller.isDemoMode());

		// enable notifications button
		m_notificationsYesNoButton.create(this, R.id.SettingsEnableNotificationsButton, m_controller.isNotificationsEnabled());

		// set notifications polling period
		final EditText notificationsPollingView = (EditText) this.findViewById(R.id.SettingsNotificationsPollingValue);
		notificationsPollingView.setText(String.format("%d", m_controller.getNotificationsPollingPeriod()));
		notificationsPollingView.setOnFocusChangeListener
		(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							// check the value
							int nNotificationPollingPeriod = 0;
							try {
								nNotificationPollingPeriod = Integer.parseInt(notificationsPollingView.getText().toString());
							} catch (NumberFormatException e) {
								Log.v("F@X", "SettingsActivity.onStop() : Polling period : Invalid integer format : \""
										+ notificationsPollingView.getText().toString() + "\"");
							}
							if (nNotificationPollingPeriod < 5) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										AlertDialog.Builder builder = new AlertDialog.Builder(activity);
										String strMessage = "\"" + getText(R.string.notifications_check_interval) + "\" " + getText(R.string.number_too_small) + " 5";
										builder.setMessage(strMessage);
										builder.setTitle(R.string.app_name);
										builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												notificationsPollingView.setText("5");
												notificationsPollingView.requestFocus();
											}
										});
										AlertDialog alert = builder.create();
										alert.show();
									}	
								});
							}
						}
					}
				}
		);

	}

	@Override
	protected void onStop() {

		Log.v("F@X", "SettingsActivity.onStop()");

		// get polling period
		EditText pollingView = (EditText) findViewById(R.id.SettingsServerPollingValue);
		int nPollingPeriod = 0;
		try {
			nPollingPeriod = Integer.parseInt(pollingView.getText().toString());
		} catch (NumberFormatException e) {
			Log.v("F@X", "SettingsActivity.onStop() : Polling period : Invalid integer format : \""
					+ pollingView.getText().toString() + "\"");
		}
		if (nPollingPeriod < 5)
			nPollingPeriod = 5;

		// get notification polling period
		EditText notificationsPollingView = (EditText) findViewById(R.id.SettingsNotificationsPollingValue);
		int nNotificationsPollingPeriod = 0;
		try {
			nNotificationsPollingPeriod = Integer.parseInt(notificationsPollingView.getText().toString());
		} catch (NumberFormatException e) {
			Log.v("F@X", "SettingsActivity.onStop() : Notification polling period : Invalid integer format : \""
					+ notificationsPollingView.getText().toString() + "\"");
		}
		if (nNotificationsPollingPeriod < 5)
			nNotificationsPollingPeriod = 5;

		// notify listener if changed
		boolean bSettingsChanged = false;
		String oldIp = m_controller.getAddress();
		if (m_controller.isEncryption() != m_cryptoYesNoButton.isChecked())
			bSettingsChanged = true;
		m_controller.setEncryption(m_cryptoYesNoButton.isChecked());

		// check for IP address change
		String ip = getTrimmedText(R.id.SettingsServerAddressValue);
		if (m_controller.getAddress().compareTo(ip) != 0)
			bSettingsChanged = true;
		m_controller.setAddress(ip);

		// check for server polling period change
		if (m_controller.getPollingPeriod() != nPollingPeriod)
			bSettingsChanged = true;
		m_controller.setPollingPeriod(nPollingPeriod);

		// check for user change
		String user = getTrimmedText(R.id.SettingsUserNameValue);
		if (m_controller.getUser().compareTo(user) != 0)
			bSettingsChanged = true;
		m_controller.setUser(user);

		// check for password change
		EditText passwordView = (EditText) findViewById(R.id.SettingsUserPasswordValue);
		if (m_controller.getPassword().compareTo(passwordView.getText().toString()) != 0)
			bSettingsChanged = true;
		m_controller.setPassword(passwordView.getText().toString());

		// check for demo mode change
		if (m_controller.isDemoMode() != m_demoYesNoButton.isChecked())
			bSettingsChanged = true;
		m_controller.setDemoMode(m_demoYesNoButton.isChecked());

		// check for notification enabling
		if (m_controller.isNotificationsEnabled() != m_notificationsYesNoButton.isChecked())
			bSettingsChanged = true;
		m_controller.enabledNotifications(m_notificationsYesNoButton.isChecked());

		// check for notification polling period
		if (m_controller.getNotificationsPollingPeriod() != nNotificationsPollingPeriod)
			bSettingsChanged = true;
		m_controller.setNotificationsPollingPeriod(nNotificationsPollingPeriod);
		
		if (bSettingsChanged)
			getController().onChanged(this, oldIp);

		// save the new values
		getController().save(this);

		super.onStop();
	}

	final static SettingsController getController() {
		return m_controller;
	}

	public void onClickCryptedToggleButton(View v) {
		m_cryptoYesNoButton.onClick(v);
	}

	public void onClickEnableDemoToggleButton(View v) {
		m_demoYesNoButton.onClick(v);
	}

	public void onClickEnableNotificationsToggleButton(View v)
	{
		m_notificationsYesNoButton.onClick(v);
	}

	private String getTrimmedText(int id)
	{
		EditText editText = (EditText) this.findViewById(id);
		String value = editText.getText().toString();
		value = value.trim();
		return Utils.String.trimRight(value, " .");
	}

}
