/*
 * Main screen that lists saved per-contact call configurations, shows how much of the call plan is
 * used or left, and links to the other screens. onCreate reads connectivity once and checks
 * runtime permissions, then initviews wires the two tab buttons, fills the plan texts through
 * remainingPlan and fills the list through refreshList. When online, initviews also starts an
 * asynchronous XML fetch into the static apps list and shows a banner ad. refreshList reloads
 * configs from CallTimerDatabase and rebuilds ContactAdapter, and it runs again on every resume
 * and after a contact is removed. The back key opens an exit dialog with the first four fetched
 * apps when online; otherwise the activity finishes directly.
 */
package com.midevex.calltimer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The activity's fields are filled in initviews and onCreate, so every method below that touches
 * views assumes onCreate has already run setContentView and initviews.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The two buttons act as tabs: the tapped one gets colorPrimary text and the other gets gray
     * before the next screen opens.
     */
    Button freeNumbersButton;

    Button planButton;

    /**
     * Receives the remaining, extra, "Not set" or "Limit Reached" text computed by remainingPlan.
     */
    TextView callPlanText;

    /**
     * Receives the "... used" text computed by remainingPlan.
     */
    TextView usedPlanText;

    /**
     * Set true when checkPermission passes at startup, when the first six requested permissions
     * come back granted, or when the user taps OK in the permission dialog.
     */
    private boolean permissionsGranted = false;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * both must use this same field.
     */
    private int permissionRequestCode = 2;

    /**
     * Records the checkPermission result taken in onCreate on Android M and later; it keeps its
     * false default on older versions.
     */
    private boolean startupPermissionsOk = false;

    /**
     * Set to this activity in initviews and used as the adapter's context in refreshList.
     */
    Context context;

    /**
     * Replaced by refreshList with a name-sorted list; the edit listener indexes into it by row
     * position, so it must stay in the same order as the adapter's data.
     */
    ArrayList<CallConfig> configs;

    ListView freeNumbersList;

    /**
     * Held as a field so the Exit and Cancel listeners can dismiss the same dialog instance.
     */
    private Dialog exitDialog;

    /**
     * showExitDialog overwrites these screen sizes from the resources' display metrics each time
     * it runs.
     */
    private int screenHeight;

    private int screenWidth;

    private int dialogWidth;

    private int dialogHeight;

    /**
     * Built once in initviews and shared by all four exit-dialog images, so initviews must run
     * before showExitDialog.
     */
    private Animation pulseAnimation;

    /**
     * Sampled once in onCreate and not refreshed; it gates the app fetch, the banner ad, the exit
     * dialog's click handlers and the store links.
     */
    private Boolean isConnected = false;

    private ConnectionDetector networkChecker ;

    /**
     * Static, so it outlives a single activity instance; it stays null until an online initviews
     * creates it, and fetchAppList fills it asynchronously.
     */
    public static List<AppInfo> apps;

    Toolbar toolbar;

    ContactAdapter contactAdapter;

    /**
     * Renders one row per CallConfig with the contact name and number, plus a call icon and an
     * edit icon.
     */
    public class ContactAdapter extends ArrayAdapter<CallConfig> {
        /**
         * Rows are always inflated from free_config_list.
         */
        public ContactAdapter(Context context, int layoutRes, ArrayList<CallConfig> objects) {
            super(context, R.layout.free_config_list, objects);
        }
        @Override
        public View getView(final int position,View convertview,ViewGroup parent)
        {
            final CallConfig configs = getItem(position);
            // A recycled row view is reused as is; inflation happens only when the list has none
            // to offer.
            if(convertview==null){
                LayoutInflater mLayout=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertview=mLayout.inflate(R.layout.free_config_list,null);
            }
            TextView info1 = (TextView)convertview.findViewById(R.id.name1);
            TextView info2=(TextView)convertview.findViewById(R.id.number1);
            info1.setText(configs.getConfig_contact_name());
            info2.setText(configs.getConfig_phonenumber());
            ImageView callButton = (ImageView) convertview.findViewById(R.id.cal1);
            ImageView editButton = (ImageView) convertview.findViewById(R.id.edit1);

            editButton.setOnClickListener(
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is recomputed from the icon's parent row at click time and
                    // looked up in the activity's configs, which matches the adapter because
                    // refreshList passes that same sorted list to it.
                    int position = freeNumbersList.getPositionForView((View) v.getParent());
                    final CallConfig  config = MainActivity.this.configs.get(position);
                    AlertDialog.Builder editdialog=new AlertDialog.Builder(MainActivity.this);
                    // Item index 0 opens the configuration screen and index 1 deletes the contact;
                    // the switch below depends on this order.
                    String alerts[]={"Configure free numbers","Remove contact"};
                    editdialog.setItems(alerts, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch(which){
                                case 0:
                                    // Every stored flag of the config is copied into extras, along
                                    // with an update extra, so the configuration screen can be
                                    // pre-filled; onResume reloads the list on return.
                                    Intent intent = new Intent(MainActivity.this,
                                            ConfigureFreeNumbersActivity.class);
                                    intent.putExtra("id", config.getId());
                                    intent.putExtra("pnumber", config.getConfig_phonenumber());
                                    intent.putExtra("name", config.getConfig_contact_name());
                                    intent.putExtra("out_alert", config.getOutgoing_alert());
                                    intent.putExtra("out_reject", config.getOut_Autoreject());
                                    intent.putExtra("out_plan", config.getoutgoing_inclde_in_plan());
                                    intent.putExtra("in_alert", config.getIncoming_alert());
                                    intent.putExtra("in_reject", config.getIn_Autoreject());
                                    intent.putExtra("in_hang_up", config.getIncoming_auto_hang_up());
                                    intent.putExtra("update", "Update");
                                    startActivity(intent);
                                    break;
                                case 1:
                                    // The id is stored as a string, so it is parsed to int for the
                                    // delete call; refreshList then rebuilds the adapter so the
                                    // removed row disappears.
                                    CallTimerDatabase.getInstance(getApplicationContext()).deleteCallConfigInfo(
                                            Integer.parseInt(config.getId()));
                                    Toast.makeText(getApplicationContext(),
                                            "Contact removed successfully", Toast.LENGTH_SHORT).show();
                                    refreshList();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    editdialog.create().show();

                }
            });

            callButton.setOnClickListener(
                    new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = freeNumbersList.getPositionForView((View) view.getParent());
                    CallConfig configs = getItem(position);
                    // Builds a tel: URI from the stored number for a direct call.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + configs.getConfig_phonenumber()));
                    // Without CALL_PHONE granted, the click does nothing; otherwise the call
                    // starts and this activity finishes.
                    if (ActivityCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                        }
                            startActivity(callIntent);
                            finish();
                }
            });

            return convertview;
        }
    }
    /**
     * Returns the text of the first child node of the first element named sTag inside element; for
     * example, an element containing name with text Foo yields Foo for sTag "name". If the tag is
     * absent, item(0) is null and the call throws, which fetchAppList's catch absorbs.
     */
    private static String getTagValue(String sTag, Element element) {
        NodeList nlList = element.getElementsByTagName(sTag).item(0)
                .getChildNodes();
        Node nValue = nlList.item(0);
        return nValue.getNodeValue();
    }
    /**
     * Builds and shows the full-screen exit dialog, sizing each part from fractions of the screen,
     * and fills four app tiles from apps when at least four are present.
     */
    private void showExitDialog()
    {
        exitDialog=new Dialog(MainActivity.this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_layout);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Width loses a tenth and height loses a twenty-fourth; for a 1080 x 1920 screen this
        // gives dialogWidth 972 and dialogHeight 1840, and the top block becomes (int)(1840 / 1.3)
        // = 1415.
        dialogWidth = screenWidth - (screenWidth / 10);
        dialogHeight = screenHeight - (screenHeight / 24);

        LinearLayout linear1 = (LinearLayout) exitDialog.findViewById(R.id.exitlinear);
        linear1.getLayoutParams().height = (int) (dialogHeight/1.3);
        LinearLayout linear2 = (LinearLayout) exitDialog.findViewById(R.id.linear442);
        linear2.getLayoutParams().width=dialogWidth;
        // The first term uses integer division before the 4.5 multiplier: with dialogHeight 1840
        // this is 184 + (int)(4.5 * 153) = 184 + 688 = 872.
        linear2.getLayoutParams().height= (dialogHeight/10)+ (int)(4.5 * (dialogHeight/12));
        LinearLayout linear3 = (LinearLayout) exitDialog.findViewById(R.id.linear22);
        linear3.getLayoutParams().width=dialogWidth;
        linear3.getLayoutParams().height=6 * (dialogHeight/12);
        RelativeLayout relative1 = (RelativeLayout) exitDialog.findViewById(R.id.real12);
        relative1.getLayoutParams().width=dialogWidth;
        relative1.getLayoutParams().height =  (int) (1.8 * (dialogHeight/15));
        RelativeLayout relative2 = (RelativeLayout) exitDialog.findViewById(R.id.real22);
        relative2.getLayoutParams().width=dialogWidth;
        relative2.getLayoutParams().height=(int) (1.5 *((dialogHeight)/15));
        View divider= exitDialog.findViewById(R.id.view2);
        divider.getLayoutParams().width=dialogWidth;
        divider.getLayoutParams().height=dialogHeight/11;
        ImageView imageView = (ImageView) exitDialog.findViewById(R.id.firstImage);
        // Each tile image is square at a third of the dialog width minus 20 px: 972 / 3 - 20 = 304
        // for the example above.
        imageView.getLayoutParams().width=(dialogWidth/3) - 20;
        imageView.getLayoutParams().height=(dialogWidth/3) - 20;
        ImageView imageView2 = (ImageView) exitDialog.findViewById(R.id.secondImage);
        imageView2.getLayoutParams().width=(dialogWidth/3) - 20;
        imageView2.getLayoutParams().height=(dialogWidth/3) - 20;
        ImageView imageView3 = (ImageView) exitDialog.findViewById(R.id.thirdImage);
        imageView3.getLayoutParams().width=(dialogWidth/3) - 20;
        imageView3.getLayoutParams().height=(dialogWidth/3) - 20;
        ImageView imageView4 = (ImageView) exitDialog.findViewById(R.id.fourthImage);
        imageView4.getLayoutParams().width=(dialogWidth/3) - 20;
        imageView4.getLayoutParams().height=(dialogWidth/3) - 20;

        Button exitButton = (Button) exitDialog.findViewById(R.id.exitImage);
        // Exit and Cancel are sized from the width only: 972 / 4 = 243 wide and 972 / 6 = 162
        // tall.
        exitButton.getLayoutParams().width = dialogWidth/4;
        exitButton.getLayoutParams().height = dialogWidth/6;
        Button cancelButton = (Button) exitDialog.findViewById(R.id.cancelImage);
        cancelButton.getLayoutParams().width = dialogWidth/4;
        cancelButton.getLayoutParams().height = dialogWidth/6;
        // All four images share one Animation object, so they pulse in step.
        imageView.startAnimation(pulseAnimation);
        imageView2.startAnimation(pulseAnimation);
        imageView3.startAnimation(pulseAnimation);
        imageView4.startAnimation(pulseAnimation);

        TextView tv1 = (TextView) exitDialog.findViewById(R.id.firstText);
        TextView tv2 = (TextView) exitDialog.findViewById(R.id.secondText);
        TextView tv3 = (TextView) exitDialog.findViewById(R.id.thirdText);
        TextView tv4 = (TextView) exitDialog.findViewById(R.id.fourthText);


        // Names and icons are set only when at least four apps were fetched; otherwise the
        // layout's own defaults remain.
        if (apps != null && apps.size() >=4) {
            tv1.setText(apps.get(0).getAppName());
            tv2.setText(apps.get(1).getAppName());
            tv3.setText(apps.get(2).getAppName());
            tv4.setText(apps.get(3).getAppName());
        }


        if (apps != null && apps.size() >=4) {
            // Glide shows ic_stub while each icon loads and the launcher icon if loading fails.
            Glide.with(getApplicationContext()).load(apps.get(0).getImgUrl().toString()).placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher).into(imageView);
            Glide.with(getApplicationContext()).load(apps.get(1).getImgUrl().toString()).placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher).into(imageView2);
            Glide.with(getApplicationContext()).load(apps.get(2).getImgUrl().toString()).placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher).into(imageView3);
            Glide.with(getApplicationContext()).load(apps.get(3).getImgUrl().toString()).placeholder(R.drawable.ic_stub)
                    .error(R.mipmap.ic_launcher).into(imageView4);
            imageView.startAnimation(pulseAnimation);
            imageView2.startAnimation(pulseAnimation);
            imageView3.startAnimation(pulseAnimation);
            imageView4.startAnimation(pulseAnimation);
        }
        // Tiles open their app links only when online and when four apps exist; otherwise tapping
        // an image does nothing.
        if(isConnected){

            if(apps!=null && apps.size()>=4) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each handler checks the size again at click time because apps is a
                        // static list that can change after the dialog was built.
                        if (apps != null && apps.size() >= 1) {
                            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(apps.get(0).getAppUrl()));
                            startActivity(browserIntent);
                        }

                    }
                });
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (apps != null && apps.size() >= 2) {
                            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(apps.get(1).getAppUrl()));
                            startActivity(browserIntent);
                        }
                    }
                });
                imageView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (apps != null && apps.size() >= 3) {
                            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(apps.get(2).getAppUrl()));
                            startActivity(browserIntent);
                        }
                    }
                });
                imageView4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (apps != null && apps.size() >= 4) {
                            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(apps.get(3).getAppUrl()));
                            startActivity(browserIntent);
                        }
                    }
                });
            }
        }


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                finish();
            }
        });
        // Not cancelable, so back or an outside touch cannot close it; only Cancel, which just
        // dismisses, or Exit, which dismisses and finishes.
        exitDialog.setCancelable(false);
        exitDialog.show();


    }

    /**
     * Reveals the banner container, sets the bannerspace_main height to the SplashScreen.dpToPx(5)
     * value, then adds a standard banner AdView with the unit id from string resources and loads a
     * plain request. Any exception is logged and the screen carries on without an ad.
     */
    private void showBannerAd()
    {
        try {
            LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.banner_lay);
            bannerLayout.setVisibility(View.VISIBLE);
            RelativeLayout mainLay = (RelativeLayout) findViewById(R.id.bannerspace_main);
            mainLay.getLayoutParams().height = SplashScreen.dpToPx(5);
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.banner_main);
            frameLayout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            Log.e("adview",mAdView.getAdUnitId());
        } catch (Exception e) {
            Log.e("Info", "MainActivity Ad Display Error" + e.getMessage());
        }
    }
    /**
     * Requests eight permissions under permissionRequestCode; onRequestPermissionsResult reads
     * grantResults in exactly this array order.
     */
    private void requestAppPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,Manifest.permission.CALL_PHONE,Manifest.permission.READ_SMS,Manifest.permission.SEND_SMS,
                        Manifest.permission.WRITE_CONTACTS,Manifest.permission.WRITE_CALL_LOG},
                permissionRequestCode);
    }
    /**
     * Non-cancelable explanation dialog: OK sends the user to this app's system details page in a
     * new task, and EXIT finishes the activity.
     */
    private void showPermissionDialog()
    {
        android.support.v7.app.AlertDialog.Builder  builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.LightDialogTheme);
        builder.setCancelable(false);
        builder.setTitle("" + getResources().getString(R.string.app_name));
        builder.setMessage("App needs permissions to work perfectly");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       // The flag is set when OK is tapped, before the user has changed anything
                       // in settings.
                       permissionsGranted=true;
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",
                                getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                });
        builder.setNegativeButton("EXIT",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Sends a Volley GET to url and parses the body as XML; each app element becomes an AppInfo
     * with name, url and image taken through getTagValue. The result arrives later on the
     * listener, so an exit dialog opened before then sees an empty list. apps must already be
     * non-null, which initviews ensures by creating it just before calling this.
     */
    void fetchAppList(String url) {

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(response));
                    Document doc = db.parse(is);
                    NodeList nodes = doc.getElementsByTagName("app");
                    // Elements are collected locally and appended only after the whole document
                    // parses, so one bad element drops the entire batch rather than adding part of
                    // it.
                    ArrayList<AppInfo> installedApps = new ArrayList<AppInfo>();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element element = (Element) nodes.item(i);
                        AppInfo app = new AppInfo();
                        app.setAppName(getTagValue("name", element));
                        app.setAppUrl(getTagValue("url", element));
                        app.setImgUrl(getTagValue("image", element));
                        installedApps.add(app);
                    }
                    apps.addAll(installedApps);

                } catch (Exception e) {
                     e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only timeout and no-connection errors produce a toast; any other error is
                // ignored.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(MainActivity.this, "error_network_timeout", Toast.LENGTH_LONG).show();
                }
            }
        });
        // A fresh request queue is created for every fetch.
        RequestQueue requestQueue = Volley.newRequestQueue(MainActivity.this);
        requestQueue.add(request);
    }



    /**
     * Returns true only when all eight permissions asked for by requestAppPermissions are
     * currently granted; one missing grant makes it false.
     */
    public boolean checkPermission() {
        boolean readPhoneState = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean readContacts = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        boolean readCallLog = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
        boolean callPhone = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        boolean readSms = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
        boolean sendSms = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
        boolean writeContacts = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        boolean writeCallLog = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
        if (readPhoneState && readContacts && readCallLog && callPhone && readSms && sendSms && writeCallLog && writeContacts) {
            return true;
        } else {
            return false;
        }

    }
    /**
     * Must run after setContentView because it looks up views, and after isConnected is set
     * because it decides from it whether to fetch apps and show the ad.
     */
    public void initviews (){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        // ScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue)
        pulseAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(300);
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);


        freeNumbersButton = (Button) findViewById(R.id.freeNumbers);

        planButton = (Button) findViewById(R.id.plan);

        callPlanText=(TextView) findViewById(R.id.callplan);

        usedPlanText = (TextView) findViewById(R.id.usedcalplan);

        freeNumbersList = (ListView) findViewById(R.id.free_numbers_list);

        context=this;

        configs=new ArrayList<>();

        // The free-numbers tab starts highlighted.
        freeNumbersButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        planButton.setTextColor(getResources().getColor(R.color.gray));

        // Highlights this tab, reloads the list and opens the phone contacts screen.
        freeNumbersButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        freeNumbersButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        planButton.setTextColor(getResources().getColor(R.color.gray));
                        Intent intent=new Intent(MainActivity.this,PhoneContactsActivity.class);
                        refreshList();
                        startActivity(intent);
                    }
                });

        // Highlights the plan tab, reloads the list and opens the settings screen.
        planButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        freeNumbersButton.setTextColor(getResources().getColor(R.color.gray));
                        planButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        refreshList();
                        Intent intent=new Intent(MainActivity.this,SettingsActivity.class);
                        startActivity(intent);

                    }
                });

        // These defaults stay in place when no plan is stored; otherwise remainingPlan overwrites
        // them straight away.
        callPlanText.setText("Not set");
        usedPlanText.setText(" 0 min used");
        remainingPlan();
        refreshList();

        // apps is recreated empty before the fetch, so a previous instance's static list is
        // discarded only when online.
        if(isConnected) {
            apps = new ArrayList<AppInfo>();
            String url = "http://catalog.example/tools1.xml";
            fetchAppList(url);
            showBannerAd();
        }

    }
    /**
     * Offline notice for the store links; both buttons only dismiss it, and the Material alert
     * theme is used on Lollipop and later.
     */
    public void no_Internet_Dialouge()
    {
        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(MainActivity.this,android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialog = new AlertDialog.Builder(MainActivity.this);
        }
        alertDialog.setMessage("Sorry No Internet Connection please try again later");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
            }

        });

        alertDialog.create();
        alertDialog.show();

    }
    /**
     * When online, the exit dialog replaces the normal back behaviour; if building it throws, the
     * exception is swallowed and the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if(isConnected)
        {
            try {
                showExitDialog();
                return;
            }
            catch (Exception e)
            {

            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any extras cancel the notification with id 215 and call finish; finish does not return,
        // so the rest of onCreate still runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Notification cancel
            NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notificationmanager.cancel(215);
            finish();
        }

        // Connectivity is read once here, before initviews, which depends on the value.
        networkChecker=new ConnectionDetector(getApplicationContext());
        isConnected=networkChecker.isConnectingToInternet();
        setContentView(R.layout.activity_main);
        // Runtime permissions exist only on Android M and later; on older versions neither flag is
        // changed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                startupPermissionsOk = true;
                permissionsGranted = true;
            } else {
                requestAppPermissions();
                startupPermissionsOk = false;
                permissionsGranted = false;
            }


        }

        // Must follow setContentView and the connectivity check, for the reasons given on
        // initviews.
        initviews();

        toolbar = (Toolbar) findViewById(R.id.toolbar_main);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setTitleTextColor(Color.WHITE);
        // The overflow icon is tinted white to match the white title.
        toolbar.getOverflowIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Both store items open a market URI only when online and otherwise show the no-internet
     * dialog; either way they return true so the event is consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_more) {
            if(isConnected){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setData(Uri.parse("market://search?q=pub:Sample+Publisher"));
                startActivity(intent);
            }
            else{
                no_Internet_Dialouge();
            }
            return true;
        }
        if (id == R.id.action_rate_us) {
            if(isConnected){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setData(Uri.parse("market://details?id="+ getPackageName()));
                startActivity(intent);
            }
            else{
                no_Internet_Dialouge();
            }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Every menu title is rewrapped in a black foreground span covering its full length before
        // the menu is shown.
        for(int i = 0; i < menu.size(); i++){
            MenuItem mi = menu.getItem(i);
            // menu titles are drawn in black
            CharSequence oldTitle=mi.getTitle();
            SpannableString mNewTitle = new SpannableString(oldTitle);
            mNewTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, oldTitle.length(), 0);
            mi.setTitle(mNewTitle);
        }
        return super.onPrepareOptionsMenu(menu);
    }



    /**
     * grantResults follows the order of requestAppPermissions: indexes 0 to 5 are
     * READ_PHONE_STATE, READ_CONTACTS, READ_CALL_LOG, CALL_PHONE, READ_SMS and SEND_SMS. Only
     * these six are tested, and an empty result array, as when the request is interrupted, does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0) {
                boolean readPhoneStatePermission = grantResults[0]
                        == PackageManager.PERMISSION_GRANTED;
                boolean readContactsPermission = grantResults[1]
                        == PackageManager.PERMISSION_GRANTED;
                boolean readCallLogPermission = grantResults[2]
                        == PackageManager.PERMISSION_GRANTED;
                boolean callPhonePermission = grantResults[3]
                        == PackageManager.PERMISSION_GRANTED;
                boolean readSmsPermission = grantResults[4]
                        == PackageManager.PERMISSION_GRANTED;
                boolean sendSmsPermission = grantResults[5]
                        == PackageManager.PERMISSION_GRANTED;
                if (readPhoneStatePermission && readContactsPermission && readCallLogPermission && readSmsPermission && callPhonePermission &&
                        sendSmsPermission){
                    permissionsGranted = true;
                } else {
                    // Any denial among the six shows the dialog that sends the user to the app's
                    // settings.
                    showPermissionDialog();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reloading here makes edits or additions made on other screens appear when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();


        refreshList();
    }
    /**
     * Reloads all configs from the database, sorts them by contact name ignoring case, for example
     * bob, Alice, carl becomes Alice, bob, carl, and installs a new adapter over that same list so
     * edit clicks index it correctly.
     */
    public void refreshList() {


        configs = CallTimerDatabase.getInstance(getApplicationContext()).retriveCallConfigInfo();
        Collections.sort(configs, new Comparator<CallConfig>() {
            @Override
            public int compare(CallConfig e1, CallConfig e2) {
                return e1.getConfig_contact_name().compareToIgnoreCase(e2.getConfig_contact_name());

            }
        });
        contactAdapter = new ContactAdapter(context, R.layout.free_config_list, configs);
        freeNumbersList.setAdapter(contactAdapter);
    }



    // Each duration is split into whole minutes and leftover seconds: "N min", "N minS sec" or "S sec".
    public void remainingPlan() {

        // Reads the stored plan, where getMinute holds the plan length in seconds as a numeric
        // string or "Not set", and getrecentMinutes holds the seconds already used. Both are
        // parsed with Long.parseLong, so the code expects numeric strings apart from the "Not set"
        // marker. Each duration is split by repeated subtraction of 60.
        Plan MYplan = CallTimerDatabase.getInstance(getApplicationContext()).retrivePlan();
        if (MYplan != null) {
            if (MYplan.getrecentMinutes() != null && MYplan.getMinute() != null) {
                // No plan length is set, so only the usage is shown and the plan text reads "Not
                // set".
                if (MYplan.getMinute().equals("Not set")) {
                    callPlanText.setText("Not set");
                    long seconds = Long.parseLong(MYplan.getrecentMinutes());
                    int min = 0;
                    String time ="";
                    // The loop divides by 60: 130 seconds leaves min 2 and seconds 10, formatted
                    // as "2 min10 sec".
                    while (seconds >= 60) {
                        seconds = seconds - 60;
                        min = min + 1;
                    }
                    if (min != 0 && seconds == 0) {
                        time = min + " min";
                    } else if (min != 0) {
                        time = min + " min" + seconds + " sec";
                    } else
                        time = seconds + " sec";
                    usedPlanText.setText(time + " used");


                } else {



                    // With a plan set, usage is formatted first, then set and used seconds are
                    // compared to choose between left, extra and Limit Reached.
                    long set = Long.parseLong(MYplan.getMinute());
                    long seconds = Long.parseLong(MYplan.getrecentMinutes());
                    long rem;
                    int min;
                    String usedremrecent="";
                    rem=seconds;
                    min=0;
                    while (rem >= 60)
                    {
                        rem = rem - 60;
                        min = min + 1;
                    }
                    if (min != 0 && rem == 0) {
                        usedremrecent = min + " min";
                    }
                    else if(min!=0) {
                        usedremrecent =min + " min" + rem+ " sec";
                    }
                    else
                        usedremrecent=rem+" sec";
                    // Under the limit: with set 600 and used 130, the difference 470 becomes "7
                    // min50 sec left" and usage becomes "2 min10 sec used".
                    if (set > seconds)
                    {
                        rem = set-seconds;
                        min=0;
                        String totalremrecent="";
                        while (rem >= 60) {
                            rem = rem - 60;
                            min = min + 1;
                        }
                        if (min != 0 && rem == 0) {
                            totalremrecent = min + " min";
                        }
                        else if ( min != 0 ) {
                            totalremrecent =  min + " min" + rem + " sec";
                        }
                        else
                            totalremrecent =  rem + " sec";
                        callPlanText.setText(totalremrecent + " left");

                        usedPlanText.setText(usedremrecent + " used");
                    }
                    else if(set<seconds)
                    {
                        // Over the limit: with set 600 and used 700, the excess 100 becomes "1
                        // min40 sec extra".
                        rem = seconds-set;
                        min=0;
                        String totalremrecent="";
                        while (rem >= 60)
                        {
                            rem = rem - 60;
                            min = min + 1;
                        }
                        if (min != 0 && rem == 0) {
                            totalremrecent = min + " min";
                        }
                        else if ( min != 0 ) {
                            totalremrecent =  min + " min" + rem + " sec";
                        }
                        else
                            totalremrecent =  rem + " sec";
                        callPlanText.setText(totalremrecent + " extra");

                        usedPlanText.setText(usedremrecent + " used");

                    }else if(set==seconds)
                    {
                        // Usage exactly equal to the plan shows "Limit Reached" instead of a zero
                        // remainder.
                        callPlanText.setText("Limit Reached");

                        usedPlanText.setText(usedremrecent + " used");

                    }

                }

            } else if (MYplan.getrecentMinutes() == null && MYplan.getMinute() == null) {
                // Neither value is recorded, so both texts show their defaults.
                callPlanText.setText("Not set");
                usedPlanText.setText("0 min used");
            }
            else if (MYplan.getrecentMinutes() != null && MYplan.getMinute() == null) {
                // Usage exists but no plan length was stored, so only the used time is formatted.
                long seconds = Long.parseLong(MYplan.getrecentMinutes());
                int min = 0;
                String time ="";
                while (seconds >= 60) {
                    seconds = seconds - 60;
                    min = min + 1;
                }
                if (min != 0 && seconds == 0) {
                    time = min + " min";
                } else if (min != 0) {
                    time = min + " min" + seconds + " sec";
                } else
                    time = seconds + " sec";
                callPlanText.setText("Not set");
                usedPlanText.setText(time + " used");

            } else if (MYplan.getrecentMinutes() == null && MYplan.getMinute() != null) {
                // A plan exists with no recorded usage, so the whole plan length is shown as
                // remaining, for example 3600 seconds shows "60 min Left", and usage reads "0 min
                // used".
                if (!MYplan.getMinute().equals("Not set")) {

                    long value = Long.parseLong(MYplan.getMinute());
                    int min = 0;
                    String time = "";
                    while (value >= 60) {
                        value = value - 60;
                        min = min + 1;
                    }
                    if (min != 0 && value == 0) {
                        time = min + " min";
                    } else if (min != 0) {
                        time = min + " min" + value + " sec";
                    } else
                        time = value + " sec";
                    callPlanText.setText(time + " Left");


                } else if (MYplan.getMinute().equals("Not set")) {
                    callPlanText.setText("Not set");
                }
                usedPlanText.setText("0 min used");

            }

      }
    }

}
