/*
 * Drives the contact-us screen from the main screen against the test backend. It covers the
 * backend's items plus a fixed Other entry, sending an item with the currently selected server id,
 * and the error dialog when the backend refuses. It also covers Persian item texts and the Other
 * screen, which sends subject and message together. The helpers find views by id and wait for the
 * recycler to lay out its rows before indexing into them.
 */
package com.valtavo.euvpn.ui.contact_us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.euvpn.AppTestCase;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.start.AppLauncher;
import com.valtavo.euvpn.ui.base.MessageDialog;
import com.valtavo.euvpn.ui.contact_us.other.ContactUsOtherActivity;
import com.valtavo.euvpn.ui.main.MainActivity;
import com.valtavo.euvpn.utils.DataManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Locale;

public class ContactUsTest extends AppTestCase {

    /**
     * Reaches the screen the way a user does: a full launch to the main screen, a tap on the
     * contact-us row, then the activity that the tap started, created and shown.
     */
    private Activity contactUs() throws Exception {
        MainActivity main = mainScreen();
        main.findViewById(R.id.divContactUs).performClick();
        return open(shadowOf(main).getNextStartedActivity()).get();
    }

    private static RecyclerView items(Activity contactUs) {
        RecyclerView recycler = contactUs.findViewById(R.id.recycler);
        // Rows appear only after the adapter is bound, so this waits up to 2 s for at least one
        // child.
        AppLauncher.idleUntil(() -> recycler.getChildCount() > 0, 2000);
        return recycler;
    }

    private static String text(View item) {
        return ((TextView) item.findViewById(R.id.txtText)).getText().toString();
    }

    private static String title(MessageDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void anItemIsSentWithTheSelectedServer() throws Exception {
        Activity contactUs = contactUs();
        // Set after the screen opens but before the tap, so the post carries the id that is
        // current at send time.
        DataManager.Server_ID = "3";

        RecyclerView items = items(contactUs);
        // The sample data's two items plus Other, which comes last; index 2 opens the Other screen
        // in later tests.
        assertEquals(3, items.getChildCount());
        assertEquals("I can't connect", text(items.getChildAt(0)));
        items.getChildAt(0).performClick();

        MessageDialog sent = dialog(contactUs, MessageDialog.class, 5000);
        assertEquals(contactUs.getString(R.string.contact_us_sent_success_title), title(sent));
        // Row 0 is sent as item 1, and the server id is posted as a JSON string.
        assertTrue(posted("contact_us", "\"item\":1", "\"server_id\":\"3\""));

        contactUs.findViewById(R.id.imgBack).performClick();
        assertTrue(contactUs.isFinishing());
    }

    @Test
    public void anItemThatCantBeSentShowsTheError() throws Exception {
        Activity contactUs = contactUs();
        // Refused only after the screen has its items, so the list loads and only the send fails.
        refuse();

        items(contactUs).getChildAt(1).performClick();
        MessageDialog error = dialog(contactUs, MessageDialog.class, 10000);
        assertEquals(contactUs.getString(R.string.contact_us_sent_error_title), title(error));
    }

    @Test
    public void withoutItemsFromTheBackendOnlyOtherIsListed() throws Exception {
        edit("backend.json", data -> data.remove("contact_us"));
        RecyclerView items = items(contactUs());

        assertEquals(1, items.getChildCount());
        assertEquals("Other / Not on the list", text(items.getChildAt(0)));
    }

    @Test
    public void inPersianTheItemsHaveTheirPersianText() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("fa"));
        try {
            assertEquals("اتصال کند است", text(items(contactUs()).getChildAt(1)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void otherSendsSubjectAndMessageAndClosesWhenTheSuccessIsDismissed() throws Exception {
        Activity contactUs = contactUs();
        items(contactUs).getChildAt(2).performClick();
        assertTrue(contactUs.isFinishing());
        Activity other = open(shadowOf(contactUs).getNextStartedActivity()).get();
        assertTrue(other instanceof ContactUsOtherActivity);

        ((EditText) other.findViewById(R.id.edtSubject)).setText("Slow");
        ((EditText) other.findViewById(R.id.edtMessage)).setText("Evenings are slow");
        other.findViewById(R.id.btnSend).performClick();
        MessageDialog sent = dialog(other, MessageDialog.class, 5000);
        // Subject and message travel as one field joined by a newline, and the Other screen posts
        // as item 6. JSONObject.quote escapes the text the way the recorded post holds it, and
        // stripping the quotes lets it match inside the post.
        assertTrue(posted("contact_us", "\"item\":6", "\"message\":\"" + JSONObject.quote("Slow\nEvenings are slow").replace("\"", "")));

        sent.dismiss();
        // Lets the dismissal's callback run, and that callback finishes the screen.
        AppLauncher.run(100);
        assertTrue(other.isFinishing());
    }

    @Test
    public void otherKeepsWhatWasTypedWhenItCantBeSent() throws Exception {
        Activity contactUs = contactUs();
        items(contactUs).getChildAt(2).performClick();
        Activity other = open(shadowOf(contactUs).getNextStartedActivity()).get();
        refuse();

        ((EditText) other.findViewById(R.id.edtMessage)).setText("Evenings are slow");
        other.findViewById(R.id.btnSend).performClick();
        MessageDialog error = dialog(other, MessageDialog.class, 10000);

        assertEquals(other.getString(R.string.contact_us_sent_error_title), title(error));
        error.dismiss();
        // After the error is dismissed the screen stays open with the typed message intact, so the
        // user can send it again.
        AppLauncher.run(100);
        assertEquals("Evenings are slow", ((EditText) other.findViewById(R.id.edtMessage)).getText().toString());
        assertFalse(other.isFinishing());
    }
}
