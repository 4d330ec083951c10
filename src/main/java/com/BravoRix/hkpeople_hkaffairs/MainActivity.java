/*
 * Shows the public consultations currently listed on a gov.hk page, in Chinese or English, above a
 * banner ad. When the window gains focus and a network is present, DialogLoading downloads the
 * page on a background thread, parses each table row into an EntryItem in items, adds a fixed Town
 * Planning Board entry, and posts the outcome to handler. On the main thread, handler fills the
 * ListView, whose clicks open each link in a browser, or offers a retry. The static End flag and
 * progressDialog decide whether a focus change starts a load, and the menu switches language by
 * re-running onCreate and reloading.
 */
package com.BravoRix.hkpeople_hkaffairs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.bravorix.sectionlist.EntryAdapter;
import com.bravorix.sectionlist.EntryItem;
import com.bravorix.sectionlist.Item;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity {

    private static AdView adView;
    /**
     * Load state shared by every instance: 0 = not loaded yet, 1 = list built, -1 = fetch or parse
     * failed, or the no-network dialog was closed without opening the settings. onWindowFocusChanged
     * only starts a load while this is 0.
     */
    static int End = 0;

    /**
     * Filled by the loader thread and read by handler and the click listener; the adapter is built
     * from this list, so a list position is an index into it.
     */
    ArrayList<Item> items = new ArrayList<Item>();

    private MenuItem item_lang = null;
    private MenuItem item_go = null;
    private boolean lang_zh0_en1 = false;   // 0=Current Language is Chinese; 1=Current Language is English
    private int MaxViewCount = 0;
    /**
     * Listing page to download; onCreate and the language menu reassign it so it matches
     * lang_zh0_en1.
     */
    String url="http://www.gov.hk/tc/residents/government/publication/consultation/current.htm";

    /**
     * Null until the first load; onWindowFocusChanged starts a load only while it is null.
     */
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Change Language
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // lang_zh0_en1 keeps its value when refresh calls this method again, so a toggled language
        // takes effect here; the locale is set before setContentView so the layout and strings
        // below load in that language.
        if (lang_zh0_en1 == true)
        {
            conf.locale = Locale.ENGLISH;
            url="http://www.gov.hk/en/residents/government/publication/consultation/current.htm";
        }else{
            conf.locale = Locale.CHINESE;
            url="http://www.gov.hk/tc/residents/government/publication/consultation/current.htm";
        }
        res.updateConfiguration(conf, dm);

        setContentView(R.layout.activity_main);

        // Get objects from activity_main.xml
        TextView tv_main = findViewById(R.id.tv_main);

        // Set window title
        setTitle(getResources().getText(R.string.app_name));

        // Set text
        tv_main.setText(getResources().getText(R.string.Terms).toString());

        // Set background
        LinearLayout llmain = findViewById(R.id.llmain);
        llmain.setBackgroundResource(R.drawable.back2);
        tv_main.setTextColor(Color.WHITE);

        // AdMob
        LinearLayout lladv = findViewById(R.id.lladv);

        // Create the adView
        AdView adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");

        // Add the adView to it
        lladv.addView(adView);

        // Initiate a generic request to load it with an ad
        adView.loadAd(new AdRequest());
        // Reset so both a fresh start and a re-run through refresh count as not loaded.
        End=0;

    }

    /**
     * Clears the old entries and shows a modal spinner, then fetches and parses on a new thread;
     * the thread reports back only through handler, which dismisses the spinner.
     */
    private void DialogLoading() {
        items.clear();
        progressDialog = ProgressDialog.show(this, getResources().getText(R.string.loading), getResources().getText(R.string.wait), true);
        new Thread(new Runnable() {
            public void run() {
                BufferedReader in = null;
                try {
                    URL WebLink = new URL(url);
                    in = new BufferedReader(new InputStreamReader(
                            WebLink.openStream(),"UTF-8"));
                    // Lines are joined without line breaks, so markers that span two source lines
                    // still match.
                    String allLine = "";
                    String inputLine;
                    while ((inputLine = in.readLine()) != null){
                        allLine = allLine+inputLine;
                    }
                    in.close();
                    // Replacement
                    allLine=allLine.replace("<tr class=\"even\">","<tr class=\"odd\">");
                    String[] rows = allLine.split("<tr class=\"odd\">");
                    // rows[0] is the text before the first row marker and rows[1] is the first
                    // row, so both are skipped. A row that lacks the expected pieces or a url=
                    // part throws, and the catch turns that into End=-1 for the whole load.
                    for (int i=2;i<rows.length;i++){
                        String[] pieces = rows[i].split("</");
                        // Example: if pieces[0] is <td><a href="x?url=a#2Fb">Topic, the text after
                        // the last "> gives the topic Topic, and the text after url= up to the
                        // next quote gives a#2Fb, which the replacements below turn into a/b.
                        String[] topicParts = pieces[0].split("\">");
                        String topic = topicParts[topicParts.length-1];
                        // The deadline is the text after the last "> in the segment that follows
                        // the second closing tag.
                        String[] dateParts = pieces[2].split("\">");
                        String date = dateParts[dateParts.length-1];
                        String[] urlParts = pieces[0].split("url=");
                        String[] linkParts = urlParts[1].split("\"");
                        // The link can still hold percent escapes; the click listener URL-decodes
                        // it before opening.
                        String link = linkParts[0].replace("#2F", "/").replace("%3A", ":");
                        items.add(new EntryItem(topic, getResources().getText(R.string.Deadline).toString() + date, link));
                    }
                    // After each successful parse a fixed entry with no deadline is added after
                    // the parsed rows, in the current language.
                    if (lang_zh0_en1==false){
                        // Chinese
                        items.add(new EntryItem("城市規劃委員會",
                                (getResources().getText(R.string.Deadline).toString() + "N/A"),
                                "http://www.info.gov.hk/tpb/mobile/tc/whats_new/new_application.html"));
                    } else {
                        // English
                        items.add(new EntryItem("Town Planning Board",
                                (getResources().getText(R.string.Deadline).toString() + "N/A"),
                                "http://www.info.gov.hk/tpb/mobile/en/whats_new/new_application.html"));
                    }

                    MainActivity.End=1; // Finish
                } catch (Exception e) {
                    e.printStackTrace();
                    MainActivity.End=-1; // Cannot get web
                    try {
                        if (in != null) in.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } finally {
                    // Sent from finally so the main thread hears about success and failure alike;
                    // only the handler touches the views.
                    Message msg = handler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("msg", MainActivity.End);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }


    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            if (msg.getData().getInt("msg") > 0) { // 1=Connected
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                final ListView lv_list = findViewById(R.id.listView1);
                // Built after the loader has finished, so the list shows the parsed rows followed
                // by the fixed entry.
                EntryAdapter adapter = new EntryAdapter(MainActivity.this, items, 0, 20, 0);

                lv_list.setBackgroundResource(R.drawable.back1);
                lv_list.setAdapter(adapter);
                lv_list.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {

                        // The position indexes items directly; if decoding fails, the link is
                        // opened as it was stored.
                        String link=((EntryItem) items.get(position)).link;
                        try {
                            link=URLDecoder.decode(link, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(browserIntent);

                    }
                });

            } else if (msg.getData().getInt("msg") < 0) { // -1=Cannot get webpage
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Offers a retry; yes calls DialogLoading again while End stays -1, so focus
                // changes do not start a second load alongside it.
                Dialog(-1);
            }
        }
    };

    /**
     * Builds and shows an alert: 0 asks to open the system settings while offline, -1 asks whether
     * to retry a failed load.
     */
    protected void Dialog(int i){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (i==0){
            // Not APN
            builder.setMessage(getResources().getText(R.string.APN));
            builder.setTitle(getResources().getText(R.string.notAPN));
            builder.setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Dismiss, unlike cancel, does not run the cancel listener, so End stays 0 and
                    // the network check runs again when the window regains focus after the
                    // settings screen.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });
            builder.setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog) {
                    End=-1; // No, Back or a touch outside: stay closed when the window gets focus back
                }
            });
        } else if (i==-1){
            // Retry
            builder.setMessage(getResources().getText(R.string.RetryM));
            builder.setTitle(getResources().getText(R.string.RetryT));
            builder.setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    DialogLoading();
                }
            });
            builder.setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A focus change is used as the start point, so a load begins once the window is visible.
        // progressDialog==null keeps a second focus change from starting a parallel load.
        if (End ==0){
            // While End is 0, each focus change without a network shows this prompt again.
            if (!isOnline()) {
                Dialog(0);
            } else {
                if (progressDialog==null) DialogLoading();
            }
        }
    }

    /**
     * False when there is no active network; a network that is still connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }



    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_lang:
                // Flips the language, points url at the matching page, then rebuilds the screen
                // and reloads.
                lang_zh0_en1 = !lang_zh0_en1;

                if (lang_zh0_en1)
                    url="http://www.gov.hk/en/residents/government/publication/consultation/current.htm";
                else
                    url="http://www.gov.hk/tc/residents/government/publication/consultation/current.htm";

                refresh();
                break;
            case R.id.menu_go:
                // Opens the full listing page for the current language in a browser instead of the
                // in-app list.
                if (lang_zh0_en1)
                    url="http://www.gov.hk/en/residents/government/publication/consultation/current.htm";
                else
                    url="http://www.gov.hk/tc/residents/government/publication/consultation/current.htm";

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                break;
            default:
                break;
        }
        // Returning true marks every selection as handled.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Keeps references to both items and makes them visible whatever the menu resource sets.
        item_lang = menu.findItem(R.id.menu_lang);
        item_lang.setVisible(true);
        item_go = menu.findItem(R.id.menu_go);
        item_go.setVisible(true);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void refresh() {
        // Redraws the menu, then re-runs onCreate to apply the new locale and url, rebuild the
        // layout and reset End to 0, and loads at once rather than waiting for focus;
        // progressDialog is already set, so a later focus change does not start a second load.
        invalidateOptionsMenu();
        onCreate(null);

        DialogLoading();
    }
}
