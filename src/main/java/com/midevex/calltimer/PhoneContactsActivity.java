/*
 * Builds the contact picker. onCreate sets up the toolbar, an optional banner ad and a blocking
 * progress dialog, then runs loadContacts on a background thread. When loading finishes, it posts
 * back through the handler to sort the list by name and attach a ContactAdapter. The adapter
 * replaces the static selectedContacts list with an empty one and fills it from checkbox clicks,
 * refusing contacts already present among the stored call configurations. The Next menu item opens
 * ConfigureFreeNumbersActivity only when the selection is not empty, and getSelectedContactsInfo
 * hands the same static list to other classes.
 */
package com.midevex.calltimer;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/************************************************************************************
This activity fetches the device contacts and lists them in a listview.
The contacts to be configured are selected using this listview.
Then when the button next is pressed, the ConfigureFreeNumbersActivity is started.
**************************************************************************************/

public class PhoneContactsActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this activity instance and is read by other screens through
     * getSelectedContactsInfo; it stays null until a ContactAdapter is constructed, and each new
     * adapter replaces it with an empty list.
     */
    public static ArrayList<ContactInfo> selectedContacts;
    Context context;
    ListView contactList;
    RelativeLayout contentLayout;
    ArrayList<ContactInfo> contacts;
    /**
     * Stored call configurations, loaded once in onCreate and used to block contacts that are
     * already configured.
     */
    ArrayList<CallConfig> configuredNumbers;
    /**
     * Reused for every contact in the walk; it holds the current contact's photo URI, which may be
     * null.
     */
    String photoUri="";
    Bitmap photo=null;
    Toolbar toolbar;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    Handler handler=new Handler();
    ProgressDialog progressDialog;
    Boolean selectionMade=false;
    /**
     * Stays "" unless the launching intent carries a "settings" extra.
     */
    String source="";
    private ConnectionDetector connectionDetector;
    private Boolean isOnline = false;

    /*****************************************************************************
     This method loads the device contacts into the contacts list.
     ********************************************************************************/
    private void loadContacts() {
        // Any exception from a query, a parse or a photo load moves execution to the catch block.
        try {
            //Reads the first phone number and the photo of each device contact.
            ContentResolver cr = getBaseContext().getContentResolver();
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                    null);
            // With no contacts the walk is skipped and the list stays empty.
            if (cursor.getCount() > 0) {
                Log.i("AutocompleteContacts",  "Reading   contacts........");
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

                    // HAS_PHONE_NUMBER is read as a string and parsed; contacts without a number
                    // are skipped without a phone query.
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                               new String[]{id}, null);
                        // i counts the phone rows taken for this contact; only the first number is
                        // kept, so a contact with three numbers yields one entry.
                        int i=0;
                        while (pCur.moveToNext()) {
                            if(i==0) {
                                String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                phoneNo = phoneNo + "";
                                ContactInfo contctInfo = new ContactInfo();
                                contctInfo.setId(id);
                                contctInfo.setContact_name(name);
                                contctInfo.setPhonenumber(phoneNo);
                                if(photoUri!=null){
                                    // Decodes the whole photo into memory; a failure here, like
                                    // any other in this pass, sends the load to the photo-free
                                    // pass below.
                                    photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(photoUri));
                                    contctInfo.setImage(photo);
                                }
                                 contacts.add(contctInfo);

                                i++;}
                        }
                        pCur.close();
                    }
                }
            }
            cursor.close();
        }catch (Exception e){


//////////On any failure the contacts are read again without photos
            Log.i("AutocompleteContacts",  "Exception : "+e);
            // The same walk as above but without photos, so every entry added in this pass shows
            // the placeholder icon. The entries of the failed pass are dropped first.
            contacts.clear();
            ContentResolver cr = getBaseContext().getContentResolver();
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                    null);
            if (cursor.getCount() > 0) {
                Log.i("AutocompleteContacts",  "Reading   contacts........");
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);
                        int i=0;
                        while (pCur.moveToNext()) {
                            if(i==0) {
                                String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                phoneNo = phoneNo + "";
                                ContactInfo contctInfo = new ContactInfo();
                                contctInfo.setId(id);
                                contctInfo.setContact_name(name);
                                contctInfo.setPhonenumber(phoneNo);
                                contacts.add(contctInfo);
                                i++;}
                        }
                        pCur.close();
                    }
                }
            }
            cursor.close();

        }
    }

    /**
     * Makes the banner area visible and sets the space view's height from SplashScreen.dpToPx(5).
     * It then adds a new banner AdView to the banner_main frame and starts loading it; any
     * exception, such as a view that is not found, is only logged.
     */
    private void showBannerAd() {

        try {
            LinearLayout adContainerLayout= (LinearLayout) findViewById(R.id.banner_lay);
            adContainerLayout.setVisibility(View.VISIBLE);
            RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.bannerspace_main);
            ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
            int adHeight = SplashScreen.dpToPx(5);
            params.height = adHeight;
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(this.getResources().getString(R.string.Banner_Ad_id));
            FrameLayout ad_lay = (FrameLayout)findViewById(R.id.banner_main);
            ad_lay.addView(adView);
            com.google.android.gms.ads.AdRequest request_pp = new AdRequest.Builder()
                    .build();
            adView.loadAd(request_pp);
            Log.e("adview",adView.getAdUnitId());
        } catch (Exception ex) {
            Log.e("Info","MainActivity Ad Display Error"+ex.getMessage());
        }
    }


      /**
       * Returns the static list itself, so callers see later changes, and get null if no adapter
       * has been built yet.
       */
      public static ArrayList<ContactInfo> getSelectedContactsInfo(){
          return selectedContacts;
      }
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         connectionDetector = new ConnectionDetector(getApplicationContext());
         // Connectivity is checked once here; onResume reuses this value without checking again.
         isOnline = connectionDetector.isConnectingToInternet();
        setContentView(R.layout.contact_layout);
         if (isOnline){
             showBannerAd();
         }
        // Not cancelable, so the screen cannot be used until the background load posts its result
        // and dismisses the dialog.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        contactList = (ListView) findViewById(R.id.listview_contact);
        contentLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
         //ToolBar Settings
         toolbar=(Toolbar)findViewById(R.id.toolbar_cntct);
         setSupportActionBar(toolbar);
         getSupportActionBar().setHomeButtonEnabled(true);
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         toolbar.setTitle("Contacts");
         toolbar.setTitleTextColor(Color.WHITE);
         toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
         toolbar.setNavigationOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 finish();
             }
         });
        // Read on the UI thread before loading begins, so it is ready by the time any checkbox
        // click arrives.
        configuredNumbers= CallTimerDatabase.getInstance(getBaseContext()).retriveCallConfigInfo();

        // Read from the extras whether this screen was opened from the settings
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            source = bundle.getString("settings");
        }
        // With no extras, source is "" and the layout stays visible; only the value "settings"
        // hides it.
        if(source.equals("settings")){
            contentLayout.setVisibility(View.GONE);
        }
        // Constructing the Contacts array
        contacts = new ArrayList<>();
        // The adapter is built with this context inside the posted runnable, so it must be set
        // before the thread starts.
        context=PhoneContactsActivity.this;

        progressDialog.show();
         // loadContacts runs first and the posted runnable only afterwards, so the sort and the
         // adapter always see the complete list.
         new Thread(new Runnable() {
            @Override
            public void run() {
                /******************
                 * Load the contacts off the UI thread
                 ****************/
                loadContacts();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // String.compareTo is case-sensitive, so capitalised names come first:
                        // "Zoe" sorts before "adam".
                        Collections.sort(contacts, new Comparator<ContactInfo>() {
                            @Override
                            public int compare(ContactInfo lhs, ContactInfo rhs) {
                                return lhs. contactName.compareTo (rhs.contactName);
                            }
                        });
                        // Setting an adapter.
                        ContactAdapter adapter= new ContactAdapter(context, R.layout.list_row,
                                contacts);
                        contactList.setAdapter(adapter);
                    }
                });
            }
        }).start();
    }

     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         // Inflate the menu; this adds items to the action bar if it is present.
         getMenuInflater().inflate(R.menu.main_next, menu);
         return true;
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         // Handle item selection
         int id=item.getItemId();
         // selectedContacts is created by the adapter constructor; the size check tells an empty
         // selection from a non-empty one.
         if (id == R.id.action_next) {
             if(selectedContacts.size() != 0){
                 Intent i=new Intent(PhoneContactsActivity.this,ConfigureFreeNumbersActivity.class);
                 startActivity(i);
             }else {
                 Toast.makeText(getApplicationContext(),"Select atleast One Contact",Toast.LENGTH_SHORT).show();
             }

             return true;
         }

         return super.onOptionsItemSelected(item);
     }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Wraps every menu item title in a black ForegroundColorSpan that covers the whole title.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            CharSequence s = item.getTitle();
            SpannableString ss = new SpannableString(s);
            ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
            item.setTitle(ss);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // The banner is loaded only while the banner frame holds none.
        if (isOnline && ((FrameLayout) findViewById(R.id.banner_main)).getChildCount() == 0){
            showBannerAd();
        }
        super.onResume();
    }

    /**
     * Binds ContactInfo items to list_row views and records checkbox choices in selectedContacts.
     */
    public class ContactAdapter extends ArrayAdapter<ContactInfo> {

    LayoutInflater inflater;

    public ContactAdapter(Context context, int resource,
                          List<ContactInfo> contacts) {
        super(context, R.layout.list_row, contacts);
        inflater = LayoutInflater.from(context);
        // Each adapter starts the selection from empty, discarding picks made through any earlier
        // adapter.
        selectedContacts= new ArrayList<>();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        TextView textView, textView1;
        CheckBox checkBox;
        ImageView image;

        ContactInfo contactInfo = getItem(position);

        // A view is inflated only when no recycled one is given; the holder stored as its tag
        // spares later findViewById calls, and the click listener is attached once per view.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_row, null);
            // Display
            textView = (TextView) view.findViewById(R.id.name);
            textView.setText(contactInfo.getContact_name());
            textView1=(TextView) view.findViewById(R.id.number);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            image= (ImageView) view.findViewById(R.id.list_image);
            view.setTag(new RowViewHolder(image,textView, textView1,checkBox));

            // On check
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Getting the checkbox
                    CheckBox cb = (CheckBox) v;
                    // The contact comes from the checkbox tag rather than a captured variable,
                    // because a recycled row shows a different contact; the tag is reset on every
                    // bind below.
                    ContactInfo contact = (ContactInfo) cb.getTag();
                    contact.setChecked(cb.isChecked());
                    // Adding it to the list of selected phoneNumbers
                    if (cb.isChecked()){
                        Boolean added=false;
                        // With no stored configurations, the contact is added without a check.
                        if(configuredNumbers.size() != 0){
                            for (int i=0;i<configuredNumbers.size();i++){
                                // The duplicate check compares contact names, not numbers. On a
                                // match the toast is shown, the box is cleared and the contact is
                                // not added to the selection.
                                if(configuredNumbers.get(i).getConfig_contact_name().equals(contact.getContact_name())){
                                    added=true;
                                }
                            }
                            if(added){
                                Toast.makeText(getApplicationContext(),"Already added in free number",Toast.LENGTH_SHORT).show();
                                cb.setChecked(false);
                                contact.setChecked(false);
                                return;
                            }
                        }
                        selectedContacts.add(contact);
                    } else {
                    // On uncheck, any entry with the same number and the same name as this contact
                    // is removed.
                    for (int i=0;i<selectedContacts.size();i++){
                        ContactInfo selectedContactInfo= selectedContacts.get(i);
                        if(contact.getPhonenumber().equals(selectedContactInfo.getPhonenumber()) && contact.getContact_name().equals(selectedContactInfo.getContact_name()))
                        {
                            selectedContacts.remove(i);
                        } }
                    }


                }
            });
        } else {
            view = convertView;
            RowViewHolder viewHolder = (RowViewHolder) view.getTag();
            textView = viewHolder.getTextView();
            textView1=viewHolder.getTextView1();

            checkBox = viewHolder.getCheckBox();
            image=viewHolder.getImage();
        }

        // Retagging and restoring the checked state on each bind keep a recycled row in step with
        // its current contact; setChecked does not fire the click listener, so the selection is
        // not changed here.
        checkBox.setTag(contactInfo);
        checkBox.setChecked(contactInfo.isChecked());
        textView.setText(contactInfo.getContact_name());
        textView1.setText(contactInfo.getPhonenumber());
        // Contacts loaded without a photo, including every entry from the fallback pass, show the
        // outline person icon.
        if(contactInfo.getImage()!=null){
            image.setImageBitmap(contactInfo.getImage());
        }else {
            image.setImageResource(R.drawable.ic_person_outline_black_24dp);
        }
        return view;
    }

    }
}
