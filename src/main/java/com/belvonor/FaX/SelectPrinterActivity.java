package com.belvonor.FaX;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class SelectPrinterActivity extends Activity
{
	public static final String EXTRA_PRINTER = "printer";

	private static SelectPrinterController m_Controller = null;
	private Activity m_ThisActivity = this;
	private ProgressDialog m_GetPrinterListProgress = null;
	private List<Printer> m_PrintersList;
	private ArrayAdapter<String> m_PrintersListAdapter;

	private static final int DIALOG_ID_ERROR_RET_PRN = 0;

	public static SelectPrinterController getController()
	{
		if(m_Controller == null)
			m_Controller = new SelectPrinterController();

		return m_Controller;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_printers);

		m_PrintersListAdapter = new ArrayAdapter<String>(this, R.layout.printers_list_item);

		// Set the list adapter and click listener for the list of printers.
		ListView printers = (ListView) findViewById(R.id.listSelectPrintersPrinters);
		printers.setAdapter(m_PrintersListAdapter);
		printers.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
			{
				// Retrieve the selected printer from the list based on its position in it.
				Intent data = new Intent();
				data.putExtra(EXTRA_PRINTER, m_PrintersList.get(position));
				
				// Set the result to indicate that selection was made and close the activity.
				m_ThisActivity.setResult(Activity.RESULT_OK, data);
				m_ThisActivity.finish();
			}
		});

		new GetPrinterListThread().start();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch(id)
		{
			case DIALOG_ID_ERROR_RET_PRN:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false)
					.setTitle(R.string.select_printer_activity_error_ret_prn_title)
					.setMessage(R.string.select_printer_activity_error_ret_prn_message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							m_ThisActivity.setResult(Activity.RESULT_CANCELED);
							m_ThisActivity.finish();
						}
					}
					);
				dialog = builder.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private class GetPrinterListThread extends Thread
	{
		@Override
		public void run()
		{
			m_ThisActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if(m_GetPrinterListProgress == null)
					{
						m_GetPrinterListProgress = ProgressDialog.show(m_ThisActivity,
							null, 
							m_ThisActivity.getResources().getString(R.string.select_printer_activity_waiting_message),
							true);
					}
					else if(!m_GetPrinterListProgress.isShowing())
						m_GetPrinterListProgress.show();
				}
			}
			);

			m_PrintersList = SelectPrinterActivity.getController().getPrinterList(m_ThisActivity);

			if(m_PrintersList != null)
			{
				m_ThisActivity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							m_PrintersListAdapter.clear();
							for(Printer printer : m_PrintersList)
							{
								m_PrintersListAdapter.add(printer.m_strName);
							}
						}
					}
				);
			}
			m_ThisActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if(m_GetPrinterListProgress != null && m_GetPrinterListProgress.isShowing())
							m_GetPrinterListProgress.dismiss();

						if(m_PrintersList != null)
						{
							m_PrintersListAdapter.notifyDataSetChanged();
						}
						else
						{
							showDialog(DIALOG_ID_ERROR_RET_PRN);
						}
					}
				}
			);
		}
	}

}
