/*
 * Screen that sets up a print job. The user picks a document (camera photo, gallery image, or a
 * URI handed in by the launching intent), a printer from SelectPrinterActivity, an orientation and
 * a copy count; each choice is stored in a NewPrintController and mirrored in a TextView. The
 * controller is returned from onRetainNonConfigurationInstance and fetched back in onCreate, so
 * the choices survive a configuration change and onCreate refills the views from it. Picker
 * results come back through onActivityResult, keyed by the REQ_CODE constants, and menus and
 * errors use the DIALOG_ID constants. The launch button starts SendPrintThread, which posts the
 * job off the UI thread and then either closes the screen or shows the print error.
 */
package com.belvonor.FaX;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.File;

public class NewPrintActivity  extends Activity
{

	private Activity	                    m_ThisActivity = this;		
	private	TextView							m_CopiesText;
	private TextView        					m_DocName;
	private TextView        					m_PrinterName;
	private TextView        					m_Orientation;		
	private NewPrintController 				m_Controller;
	/**
	 * Created lazily by the first send and reused by later ones; it is only touched inside
	 * runnables run on the UI thread.
	 */
	private	ProgressDialog						m_PrintSendingProgress		= null;
	

	/**
	 * Ids passed to showDialog and matched in the switch of onCreateDialog.
	 */
	private static final int DIALOG_ID_DOC_SOURCE	    	= 0;
	private static final int DIALOG_ID_ORIENTATION			= 1;
	private static final int DIALOG_ID_ERROR_NO_DOC		    = 2;	
	private static final int DIALOG_ID_ERROR_PRINT			= 3;
	

	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult to tell
	 * the three pickers apart.
	 */
	private static final int REQ_CODE_TAKE_PHOTO			= 0;
	private static final int REQ_CODE_PICK_PHOTO			= 1;
	private static final int REQ_CODE_PICK_PRINTER			= 2;

    /**
     * Both the capture request and its result build the photo path from this name inside the
     * "capture" external files folder, so the two places always point at the same file.
     */
    private static final String CAPTURE_DOC_NAME    = "document.jpg";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.new_print);
	
		// Controller
		m_Controller = (NewPrintController)getLastNonConfigurationInstance();
		// On a fresh start this is null. After a configuration change it holds the controller
		// returned by onRetainNonConfigurationInstance, which keeps the earlier document, printer,
		// orientation and copy choices.
		if (m_Controller == null)
			m_Controller = new NewPrintController(this);
				
		m_CopiesText = (TextView) findViewById(R.id.txtNewPrintCopies);
		m_CopiesText.setText("" + m_Controller.getCopies());
		

		
		// Document Selection callback
		View view = findViewById(R.id.layoutNewPrintDocSelect);
		view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					m_ThisActivity.showDialog(DIALOG_ID_DOC_SOURCE);
				}
			    		
			});
				
		// Document View
		m_DocName = (TextView)findViewById(R.id.txtNewPrintDocName);
		// The document name is restored only when a retained controller already holds a URI. A
		// null file name leaves the layout's default text in place.
		if(null != m_Controller.getDocumentUri())
		{
			String strFileName = Utils.File.getFileNameFromUri(this,m_Controller.getDocumentUri());
			if (null != strFileName)
				m_DocName.setText(strFileName);
		}				
		
		// Printer Selection callback
	
		view = findViewById(R.id.rowNewPrintSelectPrinter);
		view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(m_ThisActivity, SelectPrinterActivity.class);
					
					m_ThisActivity.startActivityForResult(intent, REQ_CODE_PICK_PRINTER);					
				}
		});
		
		// Printer View
		m_PrinterName = (TextView)findViewById(R.id.txtNewPrintPrinterName);
		if(null != m_Controller.getPrinter())
			m_PrinterName.setText(m_Controller.getPrinter().m_strName);		
		
		
		
		// Orientation callback
		view = findViewById(R.id.rowNewPrintOrientation);
		view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					m_ThisActivity.showDialog(DIALOG_ID_ORIENTATION);					
				}
		});		
		
		// Orientation View
		m_Orientation = (TextView)findViewById(R.id.txtNewPrintOrientation);
		// In the controller, true means portrait and false means landscape.
		m_Orientation.setText(m_Controller.getOrientation() ? R.string.portrait : R.string.landscape);
		
		// Copies callbacks
		CopiesManage oCopiesMgr = new CopiesManage();
		findViewById(R.id.btnNewPrintCopiesDown).setOnClickListener(oCopiesMgr);
		findViewById(R.id.btnNewPrintCopiesUp).setOnClickListener(oCopiesMgr);
		
		// Print launch
		view = findViewById(R.id.btnNewPrintLaunch);
		view.setOnClickListener(new LaunchPrintListener());

		
		// A data URI in the launching intent means another app handed over a document to print.
		// Settings are therefore restored and a session is ensured before the document is
		// accepted.
		Intent intent = getIntent();
		if (null != intent)
		{			
			Uri uri = intent.getData();
			if (null != uri)
			{
				Log.i("F@X", "NewPrintActivity.onCreate() : intent : " + uri.getScheme() + uri.getPath());
				
				SettingsActivity.getController().restoreSavedSettings(this);
			
				// Without a session the activity logs in itself. If that fails, an alert is shown
				// whose OK button closes the activity.
				if (null == MainActivity.getController().getSession())
				{
					Log.v("F@X", "NewPrintActivity.onCreate() : Reconnect in case of activity started by connector");
					
					if (!MainActivity.getController().login(getBaseContext(), true))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(getText(R.string.error_accessing_the_device));
						builder.setTitle(R.string.app_name);
						final Activity activity = this;			
						builder.setPositiveButton("OK", 
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									activity.finish();						           
								}
							});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			
				// The session is checked again instead of using the result of login, so the
				// document is taken only when a session exists at this point, whether it was
				// already open or was just made.
				if (null != MainActivity.getController().getSession())
				{	
					final String strFileName = Utils.File.getFileNameFromUri(this, uri);
					if (null == strFileName)
					{
						Log.v("F@X", "NewPrintActivity.onCreate() : Unable to get file name");
					}
					else
					{			
						m_DocName.setText(strFileName);
						m_Controller.setDocumentUri(uri);
					
						// Check if type is supported...
						final Activity activity = this;
						// The listener passed to checkFormat closes the activity when it is
						// invoked. The gallery path in onActivityResult differs: there the
						// listener only clears the selection.
						MainActivity.getController().getSupportedFormats().checkFormat(
								this, 
							    uri, 
							    new DialogInterface.OnClickListener()
							    {
									@Override
									public void onClick(DialogInterface dialog, int id)
									{
										activity.finish();	
									}
							    });
					}
				}
			}
		}

	}

	/**
	 * The deprecated showDialog mechanism builds each id once here and then reuses that dialog.
	 * That is why the orientation handler looks its view up by id on every click instead of
	 * capturing state.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
 
		Dialog dialog;
		
		switch (id)
		{
			case DIALOG_ID_DOC_SOURCE:
			{					
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setCancelable(true);
			    builder.setTitle(R.string.document);
			   
			    final CharSequence[] menu = 
			    	{
			    		getResources().getText(R.string.capture_photo),
			    		getResources().getText(R.string.select_attacheddocument),
			    		getResources().getText(R.string.cancel),
	    			};
			   
			    builder.setItems(menu, 
			    	new DialogInterface.OnClickListener()
			    	{
			    		public void onClick(DialogInterface dialog, int which) 
			    		{
			    			
			    			// which is the menu index: 0 and 1 are the two document sources, and
			    			// 2, the Cancel item, falls to default and cancels the dialog.
			    			switch(which)
			    			{
				    			// Capture a photo
				    			case 0:
				    			{
				    				dialog.dismiss();
				    			    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				    			    // The camera writes the full-size image to this file URI
				    			    // through EXTRA_OUTPUT. onActivityResult rebuilds the same
				    			    // path because the result carries no reference to it.
				    			    File dir = m_ThisActivity.getExternalFilesDir("capture");
				    			    File doc = new File(dir, CAPTURE_DOC_NAME);
				    			    Uri document = Uri.fromFile(doc);
				    			    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, document);

				    			    m_ThisActivity.startActivityForResult(captureIntent, REQ_CODE_TAKE_PHOTO);
				    			}
				    			break;
				    			
				    			// Pick from gallery
				    			case 1:
				    			{
				    				dialog.dismiss();
				    			    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				    			    m_ThisActivity.startActivityForResult(galleryIntent, REQ_CODE_PICK_PHOTO);
				    			}
				    			break;
				    			
				    			default:
				    				dialog.cancel();
				    			break;			    			
			    			}    		    		
			    		}
			    	});
			   dialog = builder.create();
			   dialog.setCanceledOnTouchOutside(true);
			}
			break;
			
			case DIALOG_ID_ORIENTATION:
			{					
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setCancelable(true);
			    builder.setTitle(R.string.orientation);
			   
			    final CharSequence[] menu = 
			    	{
			    		getResources().getText(R.string.portrait),
			    		getResources().getText(R.string.landscape),
			    		getResources().getText(R.string.cancel),
	    			};
			   
			    builder.setItems(menu, 
			    	new DialogInterface.OnClickListener()
			    	{
			    		public void onClick(DialogInterface dialog, int which) 
			    		{
			    			TextView orientationView = (TextView) findViewById(R.id.txtNewPrintOrientation);
			    			
			    			switch(which)
			    			{
				    			// Portrait
				    			case 0:
				    			{
				    				dialog.dismiss();
				    				m_Controller.setOrientation(true);									
									orientationView.setText(R.string.portrait);
								}
				    			break;
				    			
				    			// Landscape
				    			case 1:
				    			{ 
				    				dialog.dismiss();
				    				m_Controller.setOrientation(false);
				    				orientationView.setText(R.string.landscape);				    				
				    			}
				    			break;
				    			
				    			default:
				    				dialog.cancel();
				    			break;			    			
			    			}    		    		
			    		}
			    	});
			   dialog = builder.create();
			   dialog.setCanceledOnTouchOutside(true);
			}

			break;
			
			case DIALOG_ID_ERROR_NO_DOC:
			{
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setCancelable(true);
			    builder.setMessage(R.string.new_print_activity_error_no_doc_message);
			    builder.setTitle(R.string.new_print_activity_error_no_doc_title);
			    builder.setPositiveButton(R.string.ok, 
			    		new DialogInterface.OnClickListener()
			    		{
			    			public void onClick(DialogInterface dialog, int id)
			    			{
			    				dialog.dismiss();
			    			}
			    		});
				dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
			}
			break;
			
			case DIALOG_ID_ERROR_PRINT:
			{
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setCancelable(true);
			    builder.setMessage(R.string.new_print_activity_error_print_message);
			    builder.setTitle(R.string.new_print_activity_error_print_title);
			    builder.setPositiveButton(R.string.ok, 
			    		new DialogInterface.OnClickListener()
			    		{
			    			public void onClick(DialogInterface dialog, int id)
			    			{
			    				dialog.dismiss();
			    			}
			    		});
				dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
			}
			break;
			
			default:
			{
				dialog = super.onCreateDialog(id);
			}
			break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than RESULT_OK, such as a cancelled picker, leaves the current
		// selection unchanged.
		if (Activity.RESULT_OK == resultCode)
		{
			switch (requestCode)
			{
				case REQ_CODE_TAKE_PHOTO:
				{
					// The fixed capture path is used, so each new photo replaces the previous
					// document.jpg, and the name shown is always that file name.
					File dir = m_ThisActivity.getExternalFilesDir("capture");
					File doc = new File(dir, CAPTURE_DOC_NAME);
					Uri document = Uri.fromFile(doc);
					m_Controller.setDocumentUri(document);
					m_DocName.setText(doc.getName());
				}
				break;
				
				case REQ_CODE_PICK_PHOTO:
				{
					Uri uri = data.getData();
					if (null != uri)
					{
						final String strFileName = Utils.File.getFileNameFromUri(this, uri);
						if (null == strFileName)
						{
							Log.v("F@X", "NewFaxActivity.onActivityResult() : Unable to get file name");
						}
						else
						{			
							
							m_DocName.setText(strFileName);
							m_Controller.setDocumentUri(uri);
							
							// The Handler is created here on the UI thread, so the posted reset
							// runs on the UI thread whatever thread checkFormat calls the listener
							// from.
							final Handler handler = new Handler();
							
							// Check if type is supported...
							MainActivity.getController().getSupportedFormats().checkFormat(
									this, 
								    uri, 
								    new DialogInterface.OnClickListener()
								    {
										@Override
										public void onClick(DialogInterface dialog, int id)
										{
											// Clearing the URI makes a later launch show the
											// no-document error instead of sending the rejected
											// file.
											handler.post(new Runnable()
												{
													@Override
													public void run()
													{
														((TextView)findViewById(R.id.txtNewPrintDocName)).setText(R.string.select_document);
														m_Controller.setDocumentUri(null);
													}
												});
										}
								    });
						}
					}
					else
					{
						Log.v("F@X", "NewFaxActivity.onActivityResult() : Unable to get file name");
					}
				}
				break;
				
				case REQ_CODE_PICK_PRINTER:
				{
					// The picked Printer arrives as a Serializable extra under
					// SelectPrinterActivity.EXTRA_PRINTER and is both stored in the controller and
					// shown by name.
					Printer currentPrinter = (Printer) data.getSerializableExtra(SelectPrinterActivity.EXTRA_PRINTER);
					
					m_Controller.setPrinter(currentPrinter);
					TextView printer = (TextView) findViewById(R.id.txtNewPrintPrinterName);
					printer.setText(currentPrinter.m_strName);					
				}
				break;
			}
		}			
	}
	
	
	/**
	 * Hands the controller to the next instance after a configuration change; onCreate reads it
	 * back with getLastNonConfigurationInstance.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{	
		return m_Controller;
	}
	
	
	/**
	 * Lets other code set the document directly. Unlike the intent and gallery paths, it runs no
	 * format check before storing the URI.
	 */
	public void setDocument(Uri uri)
	{
		m_Controller.setDocumentUri(uri);
		m_DocName.setText(Utils.File.getFileNameFromUri(this, uri));
	}
	
	
    private class LaunchPrintListener implements View.OnClickListener
	{
			@Override
			public void onClick(View v) 
			{
				// A document is required before sending. Without one, the error dialog is shown
				// and no thread is started.
				if (null == m_Controller.getDocumentUri())
				{
					m_ThisActivity.showDialog(DIALOG_ID_ERROR_NO_DOC);
				}
				else
				{
					new SendPrintThread().start();
				}
			}
	}
    
    /**
     * Runs postPrint on its own thread, because postPrint returns its Error only when the post has
     * finished and would otherwise hold up the UI. Every dialog and finish call is pushed to the
     * UI thread through runOnUiThread.
     */
    private class SendPrintThread extends Thread
    {
		@Override
		public void run()
		{
			m_ThisActivity.runOnUiThread(new Runnable ()
			{
				@Override
				public void run()
				{
					// The dialog is built on the first send. A later send shows the same dialog
					// again if it was dismissed.
					if (null == m_PrintSendingProgress)
					{
						m_PrintSendingProgress = ProgressDialog.show(
								                    m_ThisActivity, 
								                    null, 
								                    m_ThisActivity.getResources().getString(R.string.new_print_activity_waiting_message),
								                    true);
					}
					else
					{
						if (!m_PrintSendingProgress.isShowing())
							m_PrintSendingProgress.show();
					}				
				}			
			});
			
			Error eErr = m_Controller.postPrint(m_ThisActivity);
			
			// Runnables posted from this thread run on the UI thread in the order they were
			// posted, so this dismiss always comes after the show queued above, even if postPrint
			// returns first.
			m_ThisActivity.runOnUiThread(new Runnable ()
			{
				@Override
				public void run()
				{
					if ((null != m_PrintSendingProgress) && m_PrintSendingProgress.isShowing())					
						m_PrintSendingProgress.dismiss();	
				}			
			});
			
			// Success closes the screen. Any other Error leaves the screen open with the print
			// error dialog, so the user can try again.
			if (eErr == Error.NoError)
			{
				// Close activity
				m_ThisActivity.runOnUiThread(new Runnable ()
				{
					@Override
					public void run()
					{
						m_ThisActivity.finish();
					}
				});
			}
			else	
			{
				// Error
				m_ThisActivity.runOnUiThread(new Runnable ()
				{
					@Override
					public void run()
					{
						m_ThisActivity.showDialog(DIALOG_ID_ERROR_PRINT);
					}
				});
			}
		}
    }
	
    /**
     * One listener serves both buttons, which are told apart by view id. The controller clamps the
     * count: pressing down at 1 calls setCopies(0), which keeps 1. The text is refreshed from the
     * controller in either case.
     */
    private class CopiesManage implements View.OnClickListener
	{
        public void onClick(View v) 
        {
    		if (v.getId() == R.id.btnNewPrintCopiesUp)
    		{
    			m_Controller.setCopies(m_Controller.getCopies()+1);
    		}
    		else if (v.getId() == R.id.btnNewPrintCopiesDown)
    		{
    			m_Controller.setCopies(m_Controller.getCopies()-1);
    		}
            m_CopiesText.setText("" + m_Controller.getCopies());	
        }
	}
    	
}
