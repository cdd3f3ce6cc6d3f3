/*
 * Robolectric tests for the main screen's drawer, share dialog, update dialog and launch-count
 * prompts. Each test drives a MainActivity from mainScreen and asserts on the dialogs it shows and
 * the intents it starts. Prompt counts are seeded by writing KEY_SHOW_REQUEST_COUNT into a named
 * preferences file before the screen starts. Started intents are read one at a time from the
 * activity shadow, so each click must be followed by its getNextStartedActivity read before the
 * next click. The rate flow needs two positive taps, each read through
 * ShadowAlertDialog.getLatestAlertDialog, before the store intent appears.
 */
package com.valtavo.euvpn.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valtavo.euvpn.AppTestCase;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.start.AppLauncher;
import com.valtavo.euvpn.ui.base.UpdateAppDialog;
import com.valtavo.euvpn.ui.contact_us.ContactUsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

public class MenusAndPromptsTest extends AppTestCase {

    /**
     * Store listing link that the share dialog's store card must end with and the update dialog's
     * store card must open.
     */
    private static final String PLAY = "https://play.google.com/store/apps/details?id=com.valtavo.euvpn";

    private static void launches(String helper, int count) {
        // commit, not apply, writes the count synchronously, so it is stored before the caller
        // goes on to start the main screen.
        RuntimeEnvironment.getApplication().getSharedPreferences(helper, Context.MODE_PRIVATE).edit().putInt("KEY_SHOW_REQUEST_COUNT", count).commit();
    }

    /**
     * Unwraps a share chooser: checks that it is ACTION_CHOOSER wrapping an ACTION_SEND intent,
     * and returns that inner intent's EXTRA_TEXT.
     */
    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    // The drawer slides as it is drawn: Robolectric draws nothing by itself
    private static boolean drawn(View view) {
        // Renders the whole window into a bitmap the size of the view and always returns true.
        // Placed first in an idleUntil condition, it forces a draw on every poll before the drawer
        // state is checked.
        view.getRootView().draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /**
     * Taps the positive button, then runs AppLauncher for 100 so the next dialog of the flow can
     * be read as the latest alert dialog.
     */
    private static void yes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.run(100);
    }

    @Test
    public void theDrawerOpensClosesAndLeadsToItsItems() throws Exception {
        // A privacy URL is configured so the privacy item's ACTION_VIEW intent can be matched
        // exactly.
        config("privacyurl", "http://docs.example/privacy");
        MainActivity main = mainScreen();
        DrawerLayout drawer = main.findViewById(R.id.drawer);

        main.findViewById(R.id.imgMenu).performClick();
        // The drawer has up to 3000 to open after the menu icon is tapped; the close icon is
        // looked up inside layoutDrawer.
        AppLauncher.idleUntil(() -> drawn(drawer) && drawer.isDrawerOpen(GravityCompat.START), 3000);
        main.findViewById(R.id.layoutDrawer).findViewById(R.id.imgClose).performClick();
        AppLauncher.idleUntil(() -> drawn(drawer) && !drawer.isDrawerOpen(GravityCompat.START), 3000);

        // Each drawer item is checked through the next started intent, so the order of clicks and
        // reads must match.
        main.findViewById(R.id.divContactUs).performClick();
        assertEquals(ContactUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.divPrivacy).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://docs.example/privacy", privacy.getDataString());

        main.findViewById(R.id.divShare).performClick();
        assertTrue(dialog(main, ShareDialog.class, 1000).isShowing());

        // The rate item shows the same rd_message alert as the launch-count prompt. Two positive
        // taps lead to a market intent pinned to the com.android.vending package.
        main.findViewById(R.id.divRate).performClick();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.rd_message), shadowOf(rate).getMessage().toString());
        yes(rate);
        yes(ShadowAlertDialog.getLatestAlertDialog());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.valtavo.euvpn", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void theShareDialogSharesTheDownloadOrThePlayLink() throws Exception {
        MainActivity main = mainScreen();

        main.findViewById(R.id.imgShare).performClick();
        // Each share opens a fresh dialog. The direct card's text starts with share_text and ends
        // with the download link; the store card's text ends with PLAY.
        dialog(main, ShareDialog.class, 1000).findViewById(R.id.cardDirect).performClick();
        String direct = sharedText(shadowOf(main).getNextStartedActivity());
        assertTrue(direct.startsWith(main.getString(R.string.share_text)));
        assertTrue(direct.endsWith("http://verify.vpnhost.example/dl/eu.apk"));

        main.findViewById(R.id.imgShare).performClick();
        dialog(main, ShareDialog.class, 1000).findViewById(R.id.cardGooglePlay).performClick();
        assertTrue(sharedText(shadowOf(main).getNextStartedActivity()).endsWith(PLAY));

        main.findViewById(R.id.imgShare).performClick();
        ShareDialog share = dialog(main, ShareDialog.class, 1000);
        // Closing with imgClose must dismiss the dialog, and this path reads no started intent.
        share.findViewById(R.id.imgClose).performClick();
        assertFalse(share.isShowing());
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialog() throws Exception {
        // With this versioncode and isforceupdate at 1, the update dialog lists two feature rows,
        // cannot be cancelled and hides the direct download card.
        config("versioncode", 402823560L);
        config("isforceupdate", 1);
        MainActivity main = mainScreen();

        UpdateAppDialog update = dialog(main, UpdateAppDialog.class, 1000);
        LinearLayout items = update.findViewById(R.id.linearFutures);
        assertEquals(2, items.getChildCount());
        assertEquals("Faster connections", ((TextView) items.getChildAt(0).findViewById(R.id.txtText)).getText().toString());
        assertFalse(shadowOf(update).isCancelable());
        assertEquals(View.GONE, update.findViewById(R.id.cardDirect).getVisibility());

        // The store card both opens PLAY and finishes the main screen.
        update.findViewById(R.id.cardGooglePlay).performClick();
        assertEquals(PLAY, shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void inAnAdCountryTheUpdateCanBeDownloadedDirectly() throws Exception {
        // Without isforceupdate but with germany among adcountries, the dialog stays cancelable
        // and its direct card opens the download link.
        config("versioncode", 402823560L);
        config("adcountries", "germany");
        MainActivity main = mainScreen();

        UpdateAppDialog update = dialog(main, UpdateAppDialog.class, 1000);
        assertTrue(shadowOf(update).isCancelable());
        update.findViewById(R.id.cardDirect).performClick();
        assertEquals("http://verify.vpnhost.example/dl/eu.apk", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void withAnEmptyDownloadLinkTheDefaultLinksAreUsed() throws Exception {
        config("versioncode", 402823560L);
        config("adcountries", "germany");
        // An empty downloadlink makes the two direct actions fall back to different defaults: the
        // update dialog opens a page link, while sharing still ends with an .apk link.
        config("downloadlink", "");
        MainActivity main = mainScreen();

        dialog(main, UpdateAppDialog.class, 1000).findViewById(R.id.cardDirect).performClick();
        assertEquals("https://verify.vpnhost.example/pages/eu.html", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.imgShare).performClick();
        dialog(main, ShareDialog.class, 1000).findViewById(R.id.cardDirect).performClick();
        assertTrue(sharedText(shadowOf(main).getNextStartedActivity()).endsWith("https://verify.vpnhost.example/dl/eu.apk"));
    }

    @Test
    public void inPersianTheUpdateListsThePersianItems() throws Exception {
        config("versioncode", 402823560L);
        // The default locale is saved and restored in finally, so later tests do not run in Farsi.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("fa"));
        try {
            MainActivity main = mainScreen();
            LinearLayout items = dialog(main, UpdateAppDialog.class, 1000).findViewById(R.id.linearFutures);
            // The second feature row must carry its Farsi text.
            assertEquals("رفع اشکال", ((TextView) items.getChildAt(1).findViewById(R.id.txtText)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theRatePromptShowsOnItsLaunchCounts() throws Exception {
        // A stored rate count of 1 makes the rate alert show on this launch. It then follows the
        // same two-tap path to the market link as the drawer's rate item.
        launches("RateDialogHelper", 1);
        MainActivity main = mainScreen();

        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.rd_message), shadowOf(rate).getMessage().toString());
        yes(rate);
        yes(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("market://details?id=com.valtavo.euvpn", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void otherwiseTheSharePromptShowsOnItsOwnCounts() throws Exception {
        // With rate count 5 no alert dialog is shown, while share count 3 brings up the share
        // dialog.
        launches("RateDialogHelper", 5);
        launches("ShareDialogHelper", 3);
        MainActivity main = mainScreen();

        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog));
        assertTrue(dialog(main, ShareDialog.class, 1000).isShowing());

        // After a new process started from the counts the first launch left, the share prompt must
        // not appear again on the new main screen.
        endProcess();
        freshProcess();
        MainActivity again = mainScreen();
        // Dialog contexts are wrapped, so each dialog's getBaseContext is compared with the new
        // activity by identity.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> ((ContextWrapper) dialog.getContext()).getBaseContext() == again));
    }
}
