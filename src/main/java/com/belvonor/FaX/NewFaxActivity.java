/*
 * Composes and sends a fax from a single screen. The user adds recipients by typing a number,
 * picking a phone contact, or picking a device contact through SelectContactActivity. The user may
 * also attach a camera photo, a picked image, or a document URI passed in by the launching intent,
 * and may fill in a front page with an object and a comment. All of this state lives in one static
 * NewFaxController that onCreate resets, because the controller outlives any single instance of
 * this screen. Picker results come back through onActivityResult, keyed by the request codes.
 * onSubmitFax checks recipients, then document or front page, then front page limits, and only
 * then sends on a background thread, with failures reported through the dialog ids built in
 * onCreateDialog.
 */
package com.belvonor.FaX;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen for building one fax; every value that will be sent is pushed into the shared controller
 * as the user edits.
 */
public class NewFaxActivity extends Activity {
    
    /**
     * Static, so the same controller is seen by every instance of this screen and by
     * getController(); that is why onCreate clears its recipients, attachment and front page each
     * time.
     */
    protected static NewFaxController m_controller = new NewFaxController();
    
    /**
     * The SelectDocument label; its text also serves as the "document chosen" marker, since
     * checkSelectedDocumentOrFrontPage treats the select_document text as "nothing attached".
     */
    private TextView selectedDocumentName;
    
    // Dialogs Id used to pop up error box
    private static final int DIALOG_ID_SENDING_ERROR = 100;
    private static final int DIALOG_ID_DOCUMENT_OR_FRONT_PAGE_MISSING = 101;
    private static final int DIALOG_ID_RECIPIENT_MISSING = 102;
    /**
     * Shown when the front page object is longer than 128 characters.
     */
    private static final int DIALOG_ID_OBJECT_ENDPAPER_ERROR = 103;
    /**
     * Shown when any single comment line is longer than 56 characters.
     */
    private static final int DIALOG_ID_COMMENT_ENDPAPER_ERROR_LINE_SIZE = 104;
    /**
     * Shown when the comment splits into more than 23 lines.
     */
    private static final int DIALOG_ID_COMMENT_ENDPAPER_ERROR_LINES_NUMBER = 105;
    
    /**
     * File URI that the camera is told to write to; set before the capture starts and read back
     * when CAPTURE_PHOTO returns, so it must survive the activity being recreated.
     */
    private Uri mImageCaptureUri;
    /**
     * Bundle key under which onSaveInstanceState stores mImageCaptureUri and onCreate reads it
     * back.
     */
    private static final String m_bundleKeyImageCaptureUri = "imageCaptureUri";
    
    protected ProgressDialog mSendFax;
    
    // Used to capture photo
    protected static final int CAPTURE_PHOTO = 0;
    
    // Used to select document
    protected static final int SELECT_ATTCH_DOCUMENT = 1;
    
    // Used to get a contact from the phone book
    protected static final int PHONE_CONTACT = 2;
    
    // Used to get a contact from the mfp
    protected static final int DEVICE_CONTACT = 3;
    
    /**
     * Number of recipient rows in the table, raised in addRecipientToList and lowered when a row
     * is deleted.
     */
    int counter = 0;

    /**
     * The content view must be set first because every findViewById below depends on it; the
     * controller resets come before intent handling so an incoming document is not wiped
     * afterwards.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.new_fax);
        
        Log.v("F@X", "NewFaxActivity.onCreate()");

        // The system may recreate this activity while the camera runs: the capture uri comes back
        if (savedInstanceState != null)
            mImageCaptureUri = savedInstanceState.getParcelable(m_bundleKeyImageCaptureUri);

        // Without this reset, recipients from a previous fax would stay in the static controller
        // and be sent again.
        getController().resetRecipientsList();
        
        //Reset document attached
        getController().setAttachedUri(null);
        
        //Reset endpage
        getController().setEndPaperParameters(false, "", "");
        

        // Field for typing a fax number directly; it is added as a recipient with an empty name.
        final EditText rcptDirect = (EditText) this.findViewById(R.id.FaxPhoneBookContactValue);
        selectedDocumentName = (TextView) this.findViewById(R.id.SelectDocument);
        
        // Listener to capture the key ENTER
        rcptDirect.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                
                // Only an ENTER key-down with non-empty text adds a recipient, and returning true
                // consumes that key. The field is then cleared for the next number.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && (rcptDirect.getText().toString().length() > 0)) {
                    // An empty name makes addRecipientToList show the bare number, for example
                    // "0123456789".
                    NewFaxActivity.this.addRecipientToList("", rcptDirect.getText().toString());
                    rcptDirect.setText("");
                    consumed = true;
                }
                return consumed;
            }
        });
        
        // Take into account intent if activity has been started by an external program
        Intent intent = getIntent();
        // A data URI on the launch intent means another program asked to fax that document, so it
        // is attached up front.
        if (intent != null) {
            Uri documentUri = intent.getData();
            if (documentUri != null) {
                Log.i("F@X", "NewFaxActivity.onCreate() : intent : getScheme() : " + documentUri.getScheme());
                Log.i("F@X", "NewFaxActivity.onCreate() : intent : getPath() : " + documentUri.getPath());
                
                // Restore MFP settings for connection
                SettingsActivity.getController().restoreSavedSettings(this);
                
                // Login if need
                if (MainActivity.getController().getSession()==null) {
                    Log.v("F@X", "NewFaxActivity.onCreate() : Reconnect in case of activity started by connector");
                    
                    // Reconnect to the MFP
                    if (!MainActivity.getController().login(getBaseContext(), true)) {
                        // When the reconnect fails, this alert's OK button closes the screen,
                        // since no fax can be sent without a session.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(this.getText(R.string.error_accessing_the_device));
                        builder.setTitle(R.string.app_name);
                        final NewFaxActivity activity = this;
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                activity.finish();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }

                // If logged in then attach data uri
                if (MainActivity.getController().getSession()!=null) {
                    String strFileName = Utils.File.getFileNameFromUri(this, documentUri);
                    if (strFileName==null) {
                        Log.v("F@X", "NewFaxActivity.onCreate() : Unable to get file name");
                    }
                    else {
                        // Activate document and set its name
                        ToggleButton tb = (ToggleButton) findViewById(R.id.enableselectdoc);
                        // setChecked does not run the toggle's click handler, so
                        // onEnableSelectDocument is called by hand to show the area. It also
                        // clears the attached URI, which is why the name and URI are set after it.
                        tb.setChecked(true);
                        onEnableSelectDocument(tb);
                        selectedDocumentName.setVisibility(View.VISIBLE);
                        selectedDocumentName.setText(strFileName);
                        // m_controller is the same object getController() returns.
                        m_controller.setAttachedUri(documentUri);
                        
                        final NewFaxActivity activity = this;
                        
                        // Check format of attached uri
                        MainActivity.getController().getSupportedFormats().checkFormat(this, documentUri, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int id) {
                            activity.finish();
                          }
                        } );
                    }
                }
            }
        }

    }

    
    /**
     * Show or hide the document selection area according to the toggle button
     * 
     * @param v
     */
    public void onEnableSelectDocument(View v) {
        
        // Takes a View so it can act as the toggle's click handler; onCreate also calls it
        // directly after checking the toggle.
        RelativeLayout RelLytselDocH = (RelativeLayout) findViewById(R.id.SelectDocumentRelativeLayoutHidden);
        ToggleButton tb = (ToggleButton) findViewById(R.id.enableselectdoc);
        TextView tv = (TextView) findViewById(R.id.SelectDocument);
        Button sp = (Button) findViewById(R.id.separator);
        TextView tbno = (TextView) findViewById(R.id.enableselectdocNo);
        TextView tbyes = (TextView) findViewById(R.id.enableselectdocYes);
        ImageView selectionImage = (ImageView) findViewById(R.id.FaxSelectDocumentImage);
        
        Log.i("F@X", "FaxActivity.onEnableSelectDocument()");
        
        // Every toggle puts the select_document text back and drops the attached document,
        // whether the area is shown or hidden.
        tv.setText(R.string.select_document);
        m_controller.setAttachedUri(null);
        // Each visible/hidden pair is set to opposite states, so exactly one of the Yes/No labels
        // shows.
        if (tb.isChecked()) {
            RelLytselDocH.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            sp.setVisibility(View.VISIBLE);
            tbno.setVisibility(View.GONE);
            tbyes.setVisibility(View.VISIBLE);
            selectionImage.setVisibility(View.VISIBLE);
        } else {
            RelLytselDocH.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            sp.setVisibility(View.GONE);
            tbyes.setVisibility(View.GONE);
            tbno.setVisibility(View.VISIBLE);
            selectionImage.setVisibility(View.GONE);
        }
    }

    /**
     * Let the user capture a photo or pick a document to attach
     * 
     * @param v
     */
    public void onSelectAttachedDocument(View v) {
        Log.i("F@X", "FaxActivity.onSelectAttachedDocument()");
        
        // The camera item is offered only when the device reports a camera, so menu positions
        // shift. With a camera the items are 0 capture, 1 select, 2 cancel; without one they are 0
        // select, 1 cancel.
        boolean bCameraEnable= getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        
        // Create dialog box
        ArrayList<String> itemsMenu=new ArrayList<String>();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getText(R.string.select_document));
        
        if (bCameraEnable) {
            itemsMenu.add(getResources().getText(R.string.capture_photo).toString());
        }
        itemsMenu.add(getResources().getText(R.string.select_attacheddocument).toString());
        itemsMenu.add(getResources().getText(R.string.cancel).toString());

        // setItems takes a CharSequence array, so the list is copied into one whose order matches
        // the menu.
        final CharSequence[] items = new CharSequence[itemsMenu.size()];        
        for (int i=0 ; i<itemsMenu.size() ; ++i) {
            items[i]=itemsMenu.get(i);
        }
                
        builder.setIcon(R.drawable.faxer_logo_document);
        builder.setCancelable(true);
                
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Items are matched by their text instead of their index because the index of each
                // item depends on whether the camera entry exists.
                String strItem = items[item].toString();
                Log.i("F@X", "FaxActivity :strItem = " + strItem);
                
                if ((strItem.equalsIgnoreCase(NewFaxActivity.this.getResources().getString(R.string.capture_photo)))) {
                    // Activate capture
                    Log.i("F@X", "FaxActivity : start capture photo ");
                    dialog.cancel();
                    
                    // Create of an intent to activate mobile camera
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // A fixed file name on external storage, so each capture overwrites the
                    // previous photo; the URI is kept in the field for onActivityResult and
                    // onSaveInstanceState.
                    mImageCaptureUri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(),
                            "document.jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            mImageCaptureUri);
                    try {
                        // Asks the camera not to return the picture in the result intent, since it
                        // is written to EXTRA_OUTPUT instead.
                        intent.putExtra("return-data", false);
                        startActivityForResult(intent,
                                CAPTURE_PHOTO);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (strItem.equalsIgnoreCase(NewFaxActivity.this.getResources().getString(R.string.select_attacheddocument))) {
                    // Activate document selector
                    dialog.cancel();
                    // Picks from the external image media store, so only images can be chosen
                    // here.
                    Intent i = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i,
                            SELECT_ATTCH_DOCUMENT);
                } else {
                    // Cancel
                    Log.i("F@X", "FaxActivity : cancel action ");
                    dialog.cancel();
                }
            }
            
        });
        
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(); 
    }
    
    /**
     * Let the user choose a recipient from the mobile or the mfp contacts
     * 
     * @param v
     */
    public void onSelectRecipient(View v) {
        Log.i("F@X", "FaxActivity.onSelectRecipient()");
        // Create dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getText(R.string.Recipients));
        final CharSequence[] menu = { getResources().getText(R.string.mobile_contacts), getResources().getText(R.string.mfp_contacts),
                getResources().getText(R.string.cancel) };
        
        builder.setIcon(R.drawable.faxer_logo_destinataires);
        builder.setCancelable(true);
        builder.setItems(menu, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The menu is fixed at three entries, so the clicked index maps directly: 0 phone
                // contacts, 1 device contacts, anything else cancel.
                switch(item) {
                                
                case 0:
                    // Activate thru intent mobile contact
                    Log.i("F@X", "FaxActivity : start display mobile Contact ");
                    dialog.cancel();
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(intent, PHONE_CONTACT);
                    break;

                case 1:
                    // Activate mfp contact list
                    Log.i("F@X", "FaxActivity : start display mfp Contact ");
                    // Opens SelectContactActivity with DEVICE_CONTACT; its answer arrives in
                    // onActivityResult.
                    NewFaxActivity.this.display_mfp_contacts();
                    dialog.cancel();
                    break;

                default:
                    // Cancel choices
                    Log.i("F@X", "FaxActivity : cancel action ");
                    dialog.cancel();
                }
               
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(); 
    }
    
    /**
     * return of different selectors
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Uri uri = null;
        String strFileName;
        
        // A cancelled or failed picker is ignored, leaving the current attachment and recipients
        // unchanged.
        if ( resultCode == RESULT_OK )
        {
            switch (requestCode)
            {
                case CAPTURE_PHOTO:
                    // mImageCaptureUri comes from the field set before the capture, or from the
                    // bundle restored in onCreate if the activity was recreated meanwhile.
                    Log.i("F@X", "FaxActivity : CAPTURE_PHOTO result "+mImageCaptureUri.getPath());
                    
                    selectedDocumentName.setVisibility(View.VISIBLE);
                    // The last path segment is the file name, so the label reads "document.jpg".
                    selectedDocumentName.setText(mImageCaptureUri.getLastPathSegment());
                    
                    m_controller.setAttachedUri(mImageCaptureUri);
                    
                    break;
                    
                case SELECT_ATTCH_DOCUMENT:
                    Log.i("F@X", "NewFaxActivity.onActivityResult() : return select attached document result ");

                    // The picker returns the chosen image's content URI in the result data.
                    uri = data.getData();
                    
                    if (uri!=null) {
                    
                        strFileName = Utils.File.getFileNameFromUri(this, uri);
                                                
                        if (strFileName!=null) {
                        
                            selectedDocumentName.setVisibility(View.VISIBLE);
                            selectedDocumentName.setText(strFileName);
    
                            m_controller.setAttachedUri(uri);
                            
                            // Created on the UI thread so that the reset posted from the format
                            // check's listener runs on the UI thread.
                            final Handler handler = new Handler();
                            
                            MainActivity.getController().getSupportedFormats().checkFormat(this, uri, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            // Restoring the select_document text makes
                                            // checkSelectedDocumentOrFrontPage treat the document
                                            // as absent again, matching the cleared URI.
                                            TextView selectedDocumentName = (TextView) NewFaxActivity.this.findViewById(R.id.SelectDocument);
                                            selectedDocumentName.setText(R.string.select_document);
                                            m_controller.setAttachedUri(null);            
                                        }
                                    } );
                                }
                            } );
                            
                            // Leaves the switch only on success; a null URI or unknown name falls
                            // through to the log below.
                            break;
                        }
                    }
                    
                    Log.v("F@X", "NewFaxActivity.onActivityResult() : Unable to get file name");
                    
                    break;
                                    
                // If the query throws or returns no row, name and number stay empty strings and
                // no recipient is added.
                case PHONE_CONTACT:
                    Log.v("F@X", "PHONE_CONTACT");
                    String name = "";
                    String phoneNumber = "";
                    
                    try {
                        uri = data.getData();
                        // Queries the single phone row that was picked; the number and display
                        // name are read from that same row.
                        Cursor cur = managedQuery(uri, null, null, null, null);
                        // if the query returns 1 or more results
                        if (cur.moveToFirst()) {                            
                            phoneNumber = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            name = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        Log.e("IllegalArgumentException :: ", e.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Error :: ", e.toString());
                    }
                    // getString can return null for an empty column, so both null and empty
                    // numbers are skipped.
                    if (phoneNumber != null && phoneNumber.length() != 0)
                        this.addRecipientToList(name, phoneNumber);
                    break;
                    
                case DEVICE_CONTACT:
                    uri = data.getData();
                    Log.v("F@X", "DEVICE_CONTACT ");
                    // SelectContactActivity returns the chosen contact in extras under
                    // CONTACT_NAME and CONTACT_PHONE_NUMBER.
                    Bundle extras = data.getExtras();
                    if (extras == null) {
                        Log.e("F@X",  "NewFaxActivity.onActivityResult() : extras is null");
                        break;
                    }
                    String nameContact = extras.getString("CONTACT_NAME");
                    String phoneNumberContact = extras.getString("CONTACT_PHONE_NUMBER");
                    this.addRecipientToList(nameContact, phoneNumberContact);
                    break;
            }
        }
    }

    /**
     * display MFP contact list
     */
    public void display_mfp_contacts() {
        Intent intent = new Intent(this, SelectContactActivity.class);
        startActivityForResult(intent, DEVICE_CONTACT);
    }

    /**
     * Add a recipient row to the table; a long click on it offers to delete it
     */
    private void addRecipientToList(final String Rcpt, final String Number) {
        Log.v("F@X", "addRecipientToList ");
        // Each recipient adds two children to the table, a one pixel gray divider and a row;
        // deletion removes both.
        final View line = new View(this);
        final TableLayout table = (TableLayout) findViewById(R.id.tableLayout1);
        final TableRow row = new TableRow(this);
        // Raised once per added row; the delete handler lowers it again.
        counter++;
        
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
        line.setBackgroundColor(Color.GRAY);
        line.setPadding(0, 0, 3, 0);
        table.addView(line);
        final TextView t = new TextView(this);
        
        // With a name the row reads like "Office (0123456789)", and without one it shows only the
        // number.
        if (Rcpt.length() != 0) {            
            t.setText(Rcpt + " (" + Number + ")");            
        } else {
            t.setText("" + Number);
        }

        t.setTextAppearance(this.getBaseContext(), android.R.style.TextAppearance_Small_Inverse);
        t.setPadding(10, 10, 10, 10);
        t.setBackgroundColor(Color.TRANSPARENT);
        t.setTextColor(Color.BLACK);
        row.addView(t);

        // A long press opens a Delete/Cancel menu for this row; the name and number captured here
        // are what get removed from the controller.
        t.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                Log.i("F@X", "Recipient.Delete()");
                // Create dialog box
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(NewFaxActivity.this.getResources().getText(R.string.recipient_colon) + " " + Number);
                final CharSequence[] menu = { NewFaxActivity.this.getResources().getText(R.string.delete),
                        NewFaxActivity.this.getResources().getText(R.string.cancel) };
                
                builder.setIcon(0);
                builder.setCancelable(true);
                builder.setItems(menu, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch(item) {
                        case 0:
                            Log.i("F@X", "Recipient.Delete()");
                            // Removes the row, its divider and the controller entry together, so
                            // the table and the recipient list stay in step.
                            table.removeView(row);
                            table.removeView(line);
                            m_controller.removeRecipientsFromList(Rcpt, Number);
                            counter--;
                            break;
                        default:
                            break;
                        }
                    }
                });
                
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                // Returning false reports that the long click was not consumed.
                return false;
            }
        });
        // The row goes into the table and the pair into the controller in the same call, so every
        // visible row has a matching recipient.
        table.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        m_controller.addRecipientsToList(Rcpt, Number);
    }

    /**
     * Show or hide the front page fields according to the toggle button
     * 
     * @param v
     */
    public void onEnableEndPaper(View v) {
        // Takes a View so it can act as the front page toggle's click handler.
        Log.i("F@X", "FaxActivity.onEnableEndPaper()");
        
        // Variable declaration to activate area        
        RelativeLayout RelLytEndPaper = (RelativeLayout) findViewById(R.id.FaxEndPaperRelativeLayoutHidden);
        ToggleButton tb = (ToggleButton) findViewById(R.id.toggleEndPaper);
        TextView objT = (TextView) findViewById(R.id.FaxEndPaperObjectTitle);
        EditText obj = (EditText) findViewById(R.id.FaxEndPaperObject);
        TextView commentT = (TextView) findViewById(R.id.FaxEndPaperCommentTitle);
        EditText comment = (EditText) findViewById(R.id.FaxEndPaperComment);
        TextView tbno = (TextView) findViewById(R.id.toggleEndPaperNo);
        TextView tbyes = (TextView) findViewById(R.id.toggleEndPaperYes);
        Button sp = (Button) findViewById(R.id.separatorEndpaper);
        
        // Checked shows the object and comment fields; unchecked hides them and empties both so
        // re-enabling starts blank.
        if (tb.isChecked()) {
            // Activate object for front page
            RelLytEndPaper.setVisibility(View.VISIBLE);
            objT.setVisibility(View.VISIBLE);
            commentT.setVisibility(View.VISIBLE);
            obj.setVisibility(View.VISIBLE);
            comment.setVisibility(View.VISIBLE);
            tbno.setVisibility(View.GONE);
            tbyes.setVisibility(View.VISIBLE);
            sp.setVisibility(View.VISIBLE);
            
        }
        else {
            // Uncheck front page
            RelLytEndPaper.setVisibility(View.GONE);
            objT.setVisibility(View.GONE);
            commentT.setVisibility(View.GONE);
            obj.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
            tbyes.setVisibility(View.GONE);
            tbno.setVisibility(View.VISIBLE);
            sp.setVisibility(View.GONE);
            // Emptying the fields keeps old text out of the front page checks that run at submit
            // time.
            obj.setText("");
            comment.setText("");
        }
    }
    
    /**
     * FaxActivity onResume
     */
    @Override
    protected void onResume()
    {
        // Only logs before deferring to the superclass.
        Log.i("F@X", "FaxActivity.onResume()");
        super.onResume();
    }
    
    /**
     * Store the front page fields in the controller and check their sizes
     * @return True if the front page fields are valid
     */
    private Boolean checkEndPaperInformation() {
        // Called from onSubmitFax only after the recipient and document checks have passed;
        // returns false after showing the matching error dialog.
        Log.i("F@X", "FaxActivity.checkEndPaperInformation()");
        // Variable declaration
        ToggleButton tbendpaper = (ToggleButton) findViewById(R.id.toggleEndPaper);
        EditText obj = (EditText) findViewById(R.id.FaxEndPaperObject);
        EditText comment = (EditText) findViewById(R.id.FaxEndPaperComment);
        
        if (tbendpaper.isChecked()) {
            // Check data filled in front page are correct
            m_controller.setEndPaperParameters(true, obj.getText().toString(), comment.getText().toString());
            // Limit of 128 characters: a 128-character object passes and a 129-character one is
            // rejected.
            if (obj.getText().toString().length() > 128) {
                showDialog(DIALOG_ID_OBJECT_ENDPAPER_ERROR);                
                return false;               
            }

            // Checking if comment is not too long
            String[] lines = Utils.String.splitToLines(comment.getText().toString());
            // Line count is checked before line lengths, so a 24-line comment that also has long
            // lines reports the line-count error.
            if (lines.length > 23) {
                showDialog(DIALOG_ID_COMMENT_ENDPAPER_ERROR_LINES_NUMBER);
                return false;
            }
            for (String line : lines) {
                // Every line must fit in 56 characters; a 57-character line anywhere rejects the
                // whole comment.
                if (line.length() > 56) {
                    showDialog(DIALOG_ID_COMMENT_ENDPAPER_ERROR_LINE_SIZE);
                    return false;
                }
            }
        } else {
            // Clean end paper
            m_controller.setEndPaperParameters(false, "", "");
        }
        
        return true;
    }

    /**
     * Check if there is a document or a front page to be printed
     * 
     * @return True if there is a document or a front page
     */
    public boolean checkSelectedDocumentOrFrontPage() {
        // Passes when a document is attached, or when the front page is enabled with some text.
        // Otherwise it shows the missing-document dialog.
        Log.i("F@X", "FaxActivity.checkSelectedDocumentOrFrontPage()");
        //Check if touch screen button SelectDocument is selected
        ToggleButton tbslectDoc = (ToggleButton) findViewById(R.id.enableselectdoc);
        TextView selectedDocument = (TextView) findViewById(R.id.SelectDocument);
        boolean bDocSelected;              
        Log.i("F@X", "FaxActivity : " + tbslectDoc.isChecked());
        String strSelect = selectedDocument.getText().toString();
        Log.i("F@X", "FaxActivity : " + strSelect);
        Log.i("F@X", "FaxActivity : " + this.getResources().getString(R.string.select_document));
        // A document counts as selected only when the toggle is on and the label no longer shows
        // the select_document text, compared case-insensitively.
        if (!(tbslectDoc.isChecked())) {
            bDocSelected = false;            
        } else if (strSelect.equalsIgnoreCase(this.getResources().getString(R.string.select_document))) {
            bDocSelected = false;
        } else {
            bDocSelected = true;
        }
        
        // Check if toggle button front page is selected
        ToggleButton tbslectFrontPage = (ToggleButton) findViewById(R.id.toggleEndPaper);
        boolean bFrontPageSelected = tbslectFrontPage.isChecked();
        
        // Check data is not empty in front page
        EditText obj = (EditText) findViewById(R.id.FaxEndPaperObject);
        EditText comment = (EditText) findViewById(R.id.FaxEndPaperComment);
        boolean bFrontPageValid;
        // The front page has content when either the object or the comment is non-empty.
        if ((obj.getText().toString().length() == 0) && (comment.getText().toString().length() == 0)) {
            bFrontPageValid = false;
        } else {
            bFrontPageValid = true;
        }
        
        // With a document, the front page is not checked at all. Without one, a disabled front
        // page and an enabled but empty front page both fail. For example, no document with the
        // front page on and only an object typed passes.
        if (!bDocSelected) {
            if (!bFrontPageSelected) {
                showDialog(DIALOG_ID_DOCUMENT_OR_FRONT_PAGE_MISSING);
                return false;

            } else if (!bFrontPageValid) {
                showDialog(DIALOG_ID_DOCUMENT_OR_FRONT_PAGE_MISSING);
                return false;
            }
        }
        return true;
    }
    
    /**
     *  Submit fax information to device
     * 
     */
    public void onSubmitFax(View v) {
        // Runs the checks in a fixed order, recipients, then document or front page, then front
        // page limits, and sends only when all pass.
        Log.v("F@X", "NewFaxActivity.onSubmitFax()");
        //Set recipient string 
        m_controller.set_strRecipients();

        // An empty recipient list is reported here; the other two checks show their own dialogs.
        if (m_controller.getRecipientsCount() == 0) {
            showDialog(DIALOG_ID_RECIPIENT_MISSING);
        } else if(!this.checkSelectedDocumentOrFrontPage()) {
            Log.v("F@X", "NewFaxActivity.onSubmitFax() : No Document nor front page selected ");
        } else if (!this.checkEndPaperInformation()) {
            Log.v("F@X", "NewFaxActivity.onSubmitFax() : error in end Paper ");
        } else {
            // Create progress dialog
            final ProgressDialog dialog = ProgressDialog
            .show(this, getResources().getText(R.string.app_name),
                    this.getResources().getText(R.string.messageSendingFax), true);

            // Handler to manage progress dialog
            final Handler handler = new Handler() {
                // Created on the UI thread, so the progress dialog is dismissed there even though
                // the message is sent from the worker thread.
                @Override
                public void handleMessage(Message msg) {
                    dialog.dismiss();
                }
            };

            // Thread to send fax
            Thread checkUpdate = new Thread() {
                // sendFax runs off the UI thread so the screen stays responsive while the device
                // is contacted.
                public void run() {
                    // Call controller to send fax to device
                    Error status = m_controller.sendFax(NewFaxActivity.this.getBaseContext());
                    // Dismiss progress dialog
                    handler.sendEmptyMessage(0);

                    if (status != Error.NoError) {
                        // Display error to user
                        runOnUiThread(new Runnable() {
                            // showDialog touches views, so it is posted to the UI thread.
                            public void run() {
                                NewFaxActivity.this.showDialog(DIALOG_ID_SENDING_ERROR);
                            }
                        });
                    } else {
                        // On success the screen closes and returns to whatever started it.
                        NewFaxActivity.this.finish();
                    }
                }
            };

            checkUpdate.start();
        }
    }

    
    /**
     * Only logs and lets the superclass handle the change.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v("F@X",  "onConfigurationChanged ");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the camera target URI so onCreate can restore it if the activity is recreated
        // while the camera runs.
        super.onSaveInstanceState(outState);
        outState.putParcelable(m_bundleKeyImageCaptureUri, mImageCaptureUri);
    }
    
    /**
     * @return Singleton on the controller
     */
    static final NewFaxController getController() {
        // Same static instance that onCreate resets and the other screens' code reads through this
        // method.
        return m_controller;
    }
    
    /**
     * @param id Dialog id to display
     */
    @Override
    protected Dialog onCreateDialog(int id) {     
        // Each known id builds an alert whose OK button only closes it; any other id is left to
        // the superclass.
        Dialog result=null;
        
        // Create according dialog box
        if (id== DIALOG_ID_SENDING_ERROR) {
            // Error in sending
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.errorSending);
            builder.setTitle(R.string.app_name);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog alert = builder.create();
            result = alert;
            
        }
        else if (id == DIALOG_ID_DOCUMENT_OR_FRONT_PAGE_MISSING) {
            // Neither document nor front page
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.document);
            builder.setMessage(R.string.documentOrFrontPageMissingMessage);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = builder.create();
            result = alert;
        }
        else if (id == DIALOG_ID_RECIPIENT_MISSING) {
            // No recipient
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Recipients);
            builder.setMessage(R.string.ErrorRecipients);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = builder.create();
            result = alert;
        }
        else if (id ==  DIALOG_ID_OBJECT_ENDPAPER_ERROR) {
            // Object of the front page too long
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.endpaper);
            builder.setMessage(R.string.tooLongObject);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = builder.create();
            result = alert;
        }
        else if (id ==  DIALOG_ID_COMMENT_ENDPAPER_ERROR_LINE_SIZE) {
            // Error with length of one of the line composing comment
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.endpaper);
            builder.setMessage(R.string.tooLongMessageLine);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = builder.create();
            result = alert;
        }
        else if (id ==  DIALOG_ID_COMMENT_ENDPAPER_ERROR_LINES_NUMBER) {
            // Error with number of line of comment
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.endpaper);
            builder.setMessage(R.string.tooLongMessageLines);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = builder.create();
            result = alert;
        }
        else {
             result = super.onCreateDialog(id);
        }
        return result;
    }

    /**
     * Set Uri of document to treat as fax attached
     * 
     * @param uri Uri of document to treat as fax attached
     */
    public void setAttachedFax(Uri uri) {
        // Shows the URI's file name in the label and attaches the URI. Unlike the intent path in
        // onCreate, it does not change the toggle.
        selectedDocumentName.setVisibility(View.VISIBLE);
        selectedDocumentName.setText(Utils.File.getFileNameFromUri(this, uri));
        m_controller.setAttachedUri(uri);
    }
}
