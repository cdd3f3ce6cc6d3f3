/*
 * Robolectric tests for the server-picking sheet opened from the main screen. They cover how it
 * groups VPN servers by country, which group starts expanded, how a choice changes
 * DataManager.Server_ID and the location label, and how a pro server goes through a rewarded ad
 * first. openSheet taps the change-server card and waits until a ServersSheet fragment is added
 * and its outer list has rows. The other helpers then read that outer list of country groups and
 * each group's nested server list. Server_ID is set before the sheet opens, because the tests
 * expect that value to decide which group starts expanded.
 */
package com.valtavo.euvpn.ui.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.euvpn.AppTestCase;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.start.AppLauncher;
import com.valtavo.euvpn.ui.main.MainActivity;
import com.valtavo.euvpn.utils.DataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.utils.V2rayConstants.CONNECTION_STATES;

public class ServersSheetTest extends AppTestCase {

    /**
     * Waits up to 5000 for the fragment, its view and at least one laid-out group row, so callers
     * can read rows at once.
     */
    private static ServersSheet openSheet(MainActivity main) {
        main.findViewById(R.id.cardChangeServer).performClick();
        AppLauncher.idleUntil(() -> sheet(main) != null && sheet(main).getView() != null
                && ((RecyclerView) sheet(main).getView().findViewById(R.id.recycler)).getChildCount() > 0, 5000);
        return sheet(main);
    }

    /**
     * Returns the first ServersSheet still added to the fragment manager, or null. The tests use
     * the null to detect that the sheet has closed or was not restored.
     */
    private static ServersSheet sheet(MainActivity main) {
        return (ServersSheet) main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof ServersSheet && fragment.isAdded()).findFirst().orElse(null);
    }

    private static RecyclerView groups(ServersSheet sheet) {
        // The outer list and each group's nested list share the id recycler. From the sheet root
        // the outer list is found first, because a view group matches itself before searching its
        // children.
        return sheet.getView().findViewById(R.id.recycler);
    }

    private static String name(View item) {
        return ((TextView) item.findViewById(R.id.txtServerName)).getText().toString();
    }

    private static RecyclerView servers(View group) {
        // From a group row, only that group's own nested list can be reached.
        return group.findViewById(R.id.recycler);
    }

    private static String location(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txtYourLocation)).getText().toString();
    }

    private static int imageOf(View view) {
        // Reads the drawable's source resource through its Robolectric shadow, so icons can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSheetGroupsTheVpnServersByCountryWithTheSelectedOneOpen() throws Exception {
        MainActivity main = mainScreen();
        // Before any choice the location reads auto, with the world icon.
        assertEquals(main.getString(R.string.auto), location(main));
        assertEquals(R.drawable.world, imageOf(main.findViewById(R.id.imgLocationIcon)));
        // Id 3 belongs to the Netherlands group, so that group opens expanded and Germany opens
        // collapsed.
        DataManager.Server_ID = "3";

        RecyclerView groups = groups(openSheet(main));
        assertEquals(2, groups.getChildCount());
        View germany = groups.getChildAt(0);
        View netherlands = groups.getChildAt(1);
        assertEquals("Germany", name(germany));
        assertEquals("Netherlands", name(netherlands));
        assertEquals(View.GONE, servers(germany).getVisibility());
        assertEquals(View.VISIBLE, servers(netherlands).getVisibility());

        // Tapping a group header expands it. Germany then shows two rows, only the second with the
        // pro badge, and only the Netherlands server shows the selected icon.
        germany.findViewById(R.id.linearServer).performClick();
        AppLauncher.idleUntil(() -> servers(germany).getVisibility() == View.VISIBLE && servers(germany).getChildCount() == 2, 3000);
        View first = servers(germany).getChildAt(0);
        View pro = servers(germany).getChildAt(1);
        assertEquals("Server #1", name(first));
        assertEquals(View.GONE, first.findViewById(R.id.txtBadgePro).getVisibility());
        assertEquals(View.VISIBLE, pro.findViewById(R.id.txtBadgePro).getVisibility());
        assertEquals(R.drawable.ic_server_unselect, imageOf(first.findViewById(R.id.imgSelect)));
        assertEquals(R.drawable.ic_server_select, imageOf(servers(netherlands).getChildAt(0).findViewById(R.id.imgSelect)));

        // A second tap on the same header collapses it again.
        germany.findViewById(R.id.linearServer).performClick();
        AppLauncher.idleUntil(() -> servers(germany).getVisibility() == View.GONE, 3000);
    }

    @Test
    public void aScrolledListOpensOnlyTheSelectedCountry() throws Exception {
        // Appends 20 copies of the third server, with ids 20 to 39 and names Country 0 to Country
        // 19, so the list is long enough to scroll and recycle rows.
        edit("backend.json", data -> {
            JSONArray servers = data.getJSONArray("servers");
            for (int i = 0; i < 20; i++)
                servers.put(new JSONObject(servers.getJSONObject(2).toString()).put("server_id", String.valueOf(20 + i)).put("hostname", "Country " + i));
        });
        MainActivity main = mainScreen();
        // With id 1 selected, only Germany may be expanded.
        DataManager.Server_ID = "1";

        RecyclerView groups = groups(openSheet(main));
        // Thirty scrolls of 100 pixels; after each, every visible row is checked so a recycled row
        // cannot keep another group's expanded state. The group name serves as the failure
        // message.
        for (int i = 0; i < 30; i++) {
            groups.scrollBy(0, 100);
            for (int j = 0; j < groups.getChildCount(); j++) {
                View group = groups.getChildAt(j);
                assertEquals(name(group), "Germany".equals(name(group)) ? View.VISIBLE : View.GONE, servers(group).getVisibility());
            }
        }
    }

    @Test
    public void theSheetShownWhenTheScreenIsRecreatedClosesAndOpensAgain() throws Exception {
        // Starts from the splash, which has 30000 to reach the main screen, and opens the sheet
        // before the activity is recreated.
        launch();
        ActivityController<? extends Activity> controller = nextActivity(30000);
        openSheet((MainActivity) controller.get());

        // After recreation and 500 of running, no ServersSheet is added. A newly opened sheet
        // still works: tapping Germany's second server selects id 2.
        controller.recreate();
        MainActivity main = (MainActivity) controller.get();
        AppLauncher.run(500);
        assertNull(sheet(main));
        servers(groups(openSheet(main)).getChildAt(0)).getChildAt(1).findViewById(R.id.linearParent).performClick();
        AppLauncher.idleUntil(() -> "2".equals(DataManager.Server_ID), 5000);
    }

    @Test
    public void inPersianTheCountriesHaveTheirFarsiNames() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("fa"));
        try {
            MainActivity main = mainScreen();
            // The first group, Germany, must show its Farsi name.
            assertEquals("آلمان", name(groups(openSheet(main)).getChildAt(0)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aTappedServerIsTheOneToConnectTo() throws Exception {
        MainActivity main = mainScreen();
        // Starts connected, so the test can check that picking another server first leaves V2ray
        // disconnected.
        connected(main);

        View netherlands = groups(openSheet(main)).getChildAt(1);
        netherlands.findViewById(R.id.linearServer).performClick();
        // The Netherlands group holds a single server.
        AppLauncher.idleUntil(() -> servers(netherlands).getChildCount() == 1, 3000);
        servers(netherlands).getChildAt(0).findViewById(R.id.linearParent).performClick();
        // Tapping that server must close the sheet and end disconnected; a further 500 lets the
        // main screen update its labels.
        AppLauncher.idleUntil(() -> sheet(main) == null && V2rayController.getConnectionState() == CONNECTION_STATES.DISCONNECTED, 5000);
        AppLauncher.run(500);

        // The label reads country and #3, the id later found in Server_ID. The icon is no longer
        // the world icon, and the state reads not_connected.
        assertEquals("Netherlands #3", location(main));
        assertNotEquals(R.drawable.world, imageOf(main.findViewById(R.id.imgLocationIcon)));
        assertEquals(main.getString(R.string.not_connected), state(main));

        // Connecting afterwards must use the picked server, id 3.
        tapConnect(main);
        AppLauncher.idleUntil(() -> V2rayController.getConnectionState() == CONNECTION_STATES.CONNECTED, 5000);
        assertEquals("3", DataManager.Server_ID);
    }

    @Test
    public void aProServerShowsTheRewardedAdFirst() throws Exception {
        // With a rewarded unit configured, picking Germany's second, pro server selects id 2 and
        // posts ad_showed for that unit.
        config("rewarded", UNIT);
        MainActivity main = mainScreen();

        View germany = groups(openSheet(main)).getChildAt(0);
        servers(germany).getChildAt(1).findViewById(R.id.linearParent).performClick();
        AppLauncher.idleUntil(() -> "2".equals(DataManager.Server_ID), 5000);
        // The expected fragment writes each slash of UNIT as \/, to match the posted JSON text.
        AppLauncher.idleUntil(() -> posted("ad_showed", "\"unit\":\"" + UNIT.replace("/", "\\/") + "\""), 3000);
        assertEquals("Germany #2", location(main));
    }

    @Test
    public void aFailedOrTimedOutRewardedAdStillSelectsTheServer() throws Exception {
        // An invalid unit posts ad_failed, and the server is still selected.
        config("rewarded", "not-a-unit");
        MainActivity main = mainScreen();
        servers(groups(openSheet(main)).getChildAt(0)).getChildAt(1).findViewById(R.id.linearParent).performClick();
        AppLauncher.idleUntil(() -> "2".equals(DataManager.Server_ID), 5000);
        AppLauncher.idleUntil(() -> posted("ad_failed"), 3000);

        // In a new process, a valid unit with adtimeout 0 posts ad_timeout and makes the same
        // selection.
        endProcess();
        freshProcess();
        config("rewarded", UNIT);
        config("adtimeout", 0);
        MainActivity again = mainScreen();
        servers(groups(openSheet(again)).getChildAt(0)).getChildAt(1).findViewById(R.id.linearParent).performClick();
        AppLauncher.idleUntil(() -> "2".equals(DataManager.Server_ID), 5000);
        AppLauncher.idleUntil(() -> posted("ad_timeout"), 3000);
    }
}
