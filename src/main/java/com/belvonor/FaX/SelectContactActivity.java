package com.belvonor.FaX;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Lists the device's phone book and hands the chosen contact back to NewFaxActivity in the extras
 * CONTACT_NAME and CONTACT_PHONE_NUMBER.
 */
public class SelectContactActivity extends Activity
{
	private static SelectContactController m_Controller = null;
	private Activity m_ThisActivity = this;
	private ProgressDialog m_GetContactListProgress = null;
	private List<Contact> m_ContactsList;
	private ArrayAdapter<String> m_ContactsListAdapter;

	public static SelectContactController getController()
	{
		if(m_Controller == null)
			m_Controller = new SelectContactController();

		return m_Controller;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);

		m_ContactsListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

		ListView contacts = (ListView) findViewById(R.id.listContact);
		contacts.setAdapter(m_ContactsListAdapter);
		contacts.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
			{
				Contact contact = m_ContactsList.get(position);
				Intent data = new Intent();
				data.putExtra("CONTACT_NAME", contact.m_strContactName);
				data.putExtra("CONTACT_PHONE_NUMBER", contact.m_strContactPhoneNumber);

				m_ThisActivity.setResult(Activity.RESULT_OK, data);
				m_ThisActivity.finish();
			}
		});

		new GetContactListThread().start();
	}

	/**
	 * Tells the user why nothing can be chosen, then closes the screen.
	 */
	private void showMessageAndFinish(int messageId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false)
			.setTitle(R.string.mfp_contacts)
			.setMessage(messageId)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					m_ThisActivity.setResult(Activity.RESULT_CANCELED);
					m_ThisActivity.finish();
				}
			});
		builder.create().show();
	}

	private class GetContactListThread extends Thread
	{
		@Override
		public void run()
		{
			m_ThisActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					m_GetContactListProgress = ProgressDialog.show(m_ThisActivity, null,
						m_ThisActivity.getResources().getString(R.string.loading_please_wait), true);
				}
			});

			m_ContactsList = SelectContactActivity.getController().getContactList(m_ThisActivity);

			m_ThisActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if(m_GetContactListProgress != null && m_GetContactListProgress.isShowing())
						m_GetContactListProgress.dismiss();

					if(m_ContactsList == null)
						showMessageAndFinish(R.string.error_accessing_the_device);
					else if(m_ContactsList.isEmpty())
						showMessageAndFinish(R.string.info_empty_contact_list);
					else
					{
						for(Contact contact : m_ContactsList)
							m_ContactsListAdapter.add(contact.m_strContactName + "\n" + contact.m_strContactPhoneNumber);
						m_ContactsListAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
}
