package com.BravoRix.hkpeople_hkaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Data URI the Go menu item's VIEW intent is expected to carry before any language switch.
     */
    private static final String TC_PAGE = "http://www.gov.hk/tc/residents/government/publication/consultation/current.htm";

    /** Serves the stand-in site in stubs/www, which stubs/hosts puts at www.gov.hk. */
    private static HttpServer server;
    /**
     * Written by the test thread and read on the server's handler thread, so volatile makes a
     * change visible to the next request; false turns every request into a 404.
     */
    private static volatile boolean serving = true;

    @BeforeClass
    public static void startSite() throws Exception {
        // A backlog of 0 lets the system pick the queue length; binding port 80 may need elevated
        // rights on some hosts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            // The request path is appended to stubs/www relative to the working directory, so
            // /tc/a.htm maps to stubs/www/tc/a.htm.
            File page = new File("stubs/www" + exchange.getRequestURI().getPath());
            byte[] body = serving && page.isFile() ? Files.readAllBytes(page.toPath()) : new byte[0];
            // An empty body, whether from a missing file, an empty file or serving being false,
            // gives a 404 with length -1, which tells HttpServer that no body follows; 0 would
            // instead mean a chunked body.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopSite() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    /** Waits for the worker thread to set End to the given value, then runs the handler. */
    private static void awaitLoad(int end) throws InterruptedException {
        // Polls at most 200 times 50 ms, about 10 seconds, before the assertion below reports the
        // value End actually holds.
        for (int i = 0; i < 200 && MainActivity.End != end; i++) Thread.sleep(50);
        assertEquals(end, MainActivity.End);
        // Runs the tasks the loading thread posted to the main thread, such as filling the list
        // and closing dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity loaded() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Gaining window focus is what starts the load, so without this call End never changes.
        controller.windowFocusChanged(true);
        awaitLoad(1);
        return controller.get();
    }

    private static void assertRow(MainActivity activity, int position, String title, String subtitle) {
        ListView list = activity.findViewById(R.id.listView1);
        // A null convertView makes the adapter inflate a fresh row, so the check does not depend
        // on any recycled view.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.list_item_entry_title)).getText().toString());
        assertEquals(subtitle, ((TextView) row.findViewById(R.id.list_item_entry_summary)).getText().toString());
    }

    @Test
    public void mainScreenStartsWithTitleTermsAndMenu() {
        // Window focus is never given here, so no load starts and the test touches no network.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        // Pins the literal as well, so a change to the app_name resource is caught too.
        assertEquals("港人港事", activity.getTitle().toString());
        assertEquals(activity.getString(R.string.Terms), ((TextView) activity.findViewById(R.id.tv_main)).getText().toString());

        // RoboMenu gives a menu that can be filled and searched without a real action bar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(activity.getString(R.string.ChangeLang), menu.findItem(R.id.menu_lang).getTitle().toString());
        assertEquals(activity.getString(R.string.ButtonLink), menu.findItem(R.id.menu_go).getTitle().toString());
    }

    @Test
    public void menuGoOpensTheCurrentLanguagesPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.menu_go);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(TC_PAGE, started.getDataString());
    }

    @Test
    public void noNetworkOffersTheSettings() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before focus is given, so the connectivity check made on focus sees no active
        // network.
        shadowOf(cm).setActiveNetworkInfo(null);

        controller.windowFocusChanged(true);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.notAPN), shadowOf(dialog).getTitle().toString());
        // The positive button is expected to open the system settings screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noNetworkDialogStaysClosedAfterNo() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.windowFocusChanged(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Giving focus again after No must not raise a fresh dialog: the latest dialog is still
        // the same, closed instance.
        controller.windowFocusChanged(true);

        assertFalse(dialog.isShowing());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rotationDuringTheLoadKeepsTheScreenAndFinishesItsLoad() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        // The rotation happens while the load is running; the recreated activity must still end up
        // with three rows and no loading dialog showing.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        awaitLoad(1);

        assertEquals(3, ((ListView) controller.get().findViewById(R.id.listView1)).getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void listShowsThePagesConsultationsThenTheTownPlanningBoard() throws Exception {
        MainActivity activity = loaded();

        ListView list = activity.findViewById(R.id.listView1);
        assertEquals(3, list.getAdapter().getCount());
        // Rows keep the order in which the page lists the consultations, and the Town Planning
        // Board row is always last, with N/A as its deadline.
        assertRow(activity, 0, "海濱發展諮詢", "截止日期：31.12.2026");
        assertRow(activity, 1, "都市固體廢物收費", "截止日期：15.01.2027");
        assertRow(activity, 2, "城市規劃委員會", "截止日期：N/A");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void clickOnARowOpensItsDecodedLink() throws Exception {
        MainActivity activity = loaded();

        // Clicks row 1, so the started intent carries that row's link.
        shadowOf((ListView) activity.findViewById(R.id.listView1)).performItemClick(1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://www.example.gov.hk/tc/waste.htm", started.getDataString());
    }

    @Test
    public void menuLangRebuildsTheScreenInEnglishFromTheEnglishPage() throws Exception {
        MainActivity activity = loaded();

        shadowOf(activity).clickMenuItem(R.id.menu_lang);
        // Only the main-thread work is of interest here; the new rows must come from the English
        // page.
        awaitLoad(1);

        assertEquals("HK People HK Affairs", activity.getTitle().toString());
        assertEquals(activity.getString(R.string.Terms), ((TextView) activity.findViewById(R.id.tv_main)).getText().toString());
        assertRow(activity, 0, "Harbourfront Development", "Deadline: 31.12.2026");
        assertRow(activity, 2, "Town Planning Board", "Deadline: N/A");
    }

    @Test
    public void failedFetchOffersARetryThatLoadsAgain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Clearing serving makes the fetch fail, and End becomes -1; the finally block restores it
        // even if the wait fails, so later tests still get pages.
        serving = false;
        try {
            controller.windowFocusChanged(true);
            awaitLoad(-1);
        } finally {
            serving = true;
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.RetryT), shadowOf(dialog).getTitle().toString());

        // Retry starts a fresh fetch that now succeeds because serving is true again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        awaitLoad(1);

        assertEquals(3, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
    }
}
