/*
 * Tests the screens reached from the drawer menu once the app has started with a saved driver.
 * They cover trip history paging, payment and transactions, errors from an HTTP handler, messages
 * sorted by type, editing the profile and logging out, the about pages and back navigation.
 * openFromMenu taps a drawer entry and waits for the screen. textIs polls for text that arrives
 * with an HTTP answer. saveTrip writes trips through the app's service so history has data without
 * the server.
 */
package com.vallevel.android.pairtaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrerel.android.BaseFragment;
import com.alrerel.android.http.Jackson2MessageAdapter;
import com.loopj.android.http.JacksonHttpResponseHandler;
import com.vallevel.android.pairtaxi.driver.aware.OrmDaoContextAware;
import com.vallevel.android.pairtaxi.driver.aware.ServiceContextAware;
import com.vallevel.android.pairtaxi.driver.domain.MessageInfo;
import com.vallevel.android.pairtaxi.driver.message.HeartBeat_S10;
import com.vallevel.android.pairtaxi.driver.nio.SocketClientTimer;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

public class MenuScreensTest extends AppTestBase {

    /**
     * A click idles the main looper once, but the screen may take several rounds to resume, so the
     * wait polls until the wanted fragment is current and resumed.
     */
    void openFromMenu(int entry, Class<?> screen) throws Exception {
        click(activity.getMenuDrawer().getMenuView().findViewById(entry));
        waitUntil(showing(screen));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * For values filled in when an HTTP answer arrives; the text is read again on every poll.
     */
    static Callable<Boolean> textIs(final TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getText().toString().equals(text);
            }
        };
    }

    /**
     * Stores a trip through the service with income 10 and a route of two points, the second 1000
     * ms after the start.
     */
    static void saveTrip(String code, long start) throws Exception {
        ServiceContextAware.TRIP_INFO_SERVICE.L_CreateTripInfo(new JSONObject().put("code", code).put("income", 10)
                .put("route", new JSONArray().put(new JSONObject().put("time", start).put("address", "A"))
                        .put(new JSONObject().put("time", start + 1000).put("address", "B"))), 0);
    }

    @Test
    public void historyShowsSavedTripsNewestFirstAPageAtATime() throws Exception {
        start(true);
        // Start times 1 ms apart make T12 the newest of the twelve.
        for (int i = 1; i <= 12; i++) {
            saveTrip("T" + i, 1700000000000L + i);
        }
        // T3 is saved again with a start older than T1's, yet T1 is still expected last below, so
        // this second save does not move T3 in the order.
        saveTrip("T3", 1700000000000L);
        openFromMenu(R.id.action_show_history, HistoryFragment_.class);
        HistoryFragment_ history = (HistoryFragment_) BaseFragment.mFragment;
        // The first page shows 10 of the 12 trips; loadPage appends the remaining 2.
        assertEquals(10, history.dataSource.size());
        assertEquals("T12", history.dataSource.get(0).getCode());
        history.loadPage();
        assertEquals("a saved code is updated, not added again", 12, history.dataSource.size());
        assertEquals("T1", history.dataSource.get(11).getCode());
        ListView list = history.list_history.getRefreshableView();
        // The list has header views before the data rows, so the first trip sits at the position
        // equal to the header count, not at 0.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("T12", text(row.findViewById(R.id.trip_info_code)));
    }

    @Test
    public void paymentShowsTheBalanceAndTransactionsListTheDetails() throws Exception {
        // A balance of 120.5 and a payment of 80 are expected back with two decimals, as "$
        // 120.50" and "$ 80.00".
        server.payment = new JSONObject().put("balance", 120.5).put("lastPayment", new JSONObject()
                .put("lastPaymentTime", 1700000000000L).put("lastPaymentAmount", 80));
        server.paymentDetails = new JSONArray().put(new JSONObject().put("type", "pair_ride").put("amount", "12.00")
                .put("balance", "120.50").put("time", 1700000000000L).put("transactonCode", "X1"));
        start(true);
        openFromMenu(R.id.action_show_payment, PaymentFragment_.class);
        PaymentFragment_ payment = (PaymentFragment_) BaseFragment.mFragment;
        // The name is the first name followed by the last name in capitals, and the bank and
        // account are joined by a space.
        assertEquals("Wei TAN", text(payment.text_name));
        assertEquals("DBS 001-234567", text(payment.text_bank_and_account));
        // The balance waits for the payment answer; the last payment is read straight after, since
        // it comes in the same record.
        waitUntil(textIs(payment.text_balance, "$ 120.50"));
        assertEquals("$ 80.00", text(payment.text_last_payment_price));

        clickId(R.id.action_transactions);
        waitUntil(showing(TransactionsFragment_.class));
        final TransactionsFragment_ transactions = (TransactionsFragment_) BaseFragment.mFragment;
        // The transactions adapter stays null until the details answer is handled, so once it is
        // set the rows can be built.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return transactions.adapter != null;
            }
        });
        View row = transactions.adapter.getView(0, null, transactions.list_trans.getRefreshableView());
        // The type "pair_ride" is shown as "PAIR Ride", and the amount gets a "$ " prefix.
        assertEquals("PAIR Ride", text(row.findViewById(R.id.text_type_title)));
        assertEquals("$ 12.00", text(row.findViewById(R.id.text_type_price)));
        assertEquals("X1", text(row.findViewById(R.id.trans_info_code)));

        // answers without the payment or its details leave both screens standing
        server.payment = null;
        server.paymentDetails = null;
        server.requests.clear();
        // Back returns to the payment screen, which asks again, and opening transactions asks for
        // the details. Both requests are awaited, then twenty more short rounds let the empty
        // answers be handled.
        activity.onBackPressed();
        waitUntil(showing(PaymentFragment_.class));
        clickId(R.id.action_transactions);
        waitUntil(showing(TransactionsFragment_.class));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests.size() >= 2;
            }
        });
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            idle();
        }
        // An answer without details leaves the adapter null.
        assertEquals(null, ((TransactionsFragment_) BaseFragment.mFragment).adapter);
    }

    @Test
    public void whatAScreenThrowsOnItsAnswerIsNotSwallowed() throws Exception {
        start(true);
        try {
            // A request made directly through the app's shared client, whose success handler
            // throws as a screen's own code might.
            Constant.$ASYNC_CLIENT.get(Constant.API.PAYMENT, new JacksonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, Jackson2MessageAdapter adapter) {
                    throw new IllegalStateException("the screen failed");
                }
            });
            // The condition never holds, so this wait would end in an AssertionError, which the
            // catch below does not take. The test passes only if idling the looper rethrows the
            // handler's exception as a RuntimeException whose cause is the IllegalStateException.
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return false;
                }
            });
            fail("the screen's exception was swallowed");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
    }

    @Test
    public void newMessagesAreStoredAndShownByTypeAndReadInDetail() throws Exception {
        server.messages = new JSONArray()
                .put(new JSONObject().put("id", 1).put("type", "payment").put("title", "Paid").put("content", "You were paid").put("createDate", 1000))
                .put(new JSONObject().put("id", 2).put("type", "system").put("title", "Update").put("content", "New version").put("createDate", 2000));
        start(true);
        // resetState leaves the update time at Long.MAX_VALUE; this test relies on setting it to 0
        // and firing the heartbeat timer at once to make the app fetch messages.
        Constant.Local.MESSAGE_UPDATE_TIME = 0;
        SocketClientTimer.fire(HeartBeat_S10.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Constant.Local.MESSAGE_HAS_NEW;
            }
        });
        // The fetch asks from id 0 because nothing is stored yet; storing both answers raises the
        // highest id to 2.
        assertTrue(server.requests.toString().contains("getMessage.json {\"username\":\"D1001\",\"token\":\"t0k3n\",\"id\":0}"));
        assertTrue(ServiceContextAware.MESSAGE_INFO_SERVICE.L_HasNew());
        assertEquals(2, ServiceContextAware.MESSAGE_INFO_SERVICE.L_GetMaxId());

        openFromMenu(R.id.action_show_message, MessageFragment_.class);
        MessageFragment_ message = (MessageFragment_) BaseFragment.mFragment;
        idle();
        // PageFragment.list is a static list of pages indexed by the PAGE_TYPE constants. Each
        // page holds messages of its type and the all page holds both, newest first by createDate,
        // so the message dated 2000 leads.
        List<MessageFragment.PageFragment> pages = MessageFragment.PageFragment.list;
        assertEquals(2, pages.get(MessageFragment.PAGE_TYPE_ALL).dataSource.size());
        assertEquals("Update", pages.get(MessageFragment.PAGE_TYPE_ALL).dataSource.get(0).getTitle());
        assertEquals(1, pages.get(MessageFragment.PAGE_TYPE_PAYMENT).dataSource.size());
        assertEquals(0, pages.get(MessageFragment.PAGE_TYPE_PROMOTION).dataSource.size());
        assertEquals("Update", pages.get(MessageFragment.PAGE_TYPE_SYSTEM).dataSource.get(0).getTitle());

        ListView list = pages.get(MessageFragment.PAGE_TYPE_PAYMENT).list_message;
        // Tapping the only payment message opens the detail view over the list, shows its content
        // and clears its new flag in the database. The app-wide flag stays set while another
        // message is unread.
        Shadows.shadowOf(list).performItemClick(0);
        assertEquals(View.VISIBLE, message.layout_message_detail.getVisibility());
        assertEquals("You were paid", text(message.text_detail));
        MessageInfo read = OrmDaoContextAware.MESSAGE_INFO_DAO.queryForId(1L);
        assertFalse(read.getIsNew());
        assertTrue("message 2 is still new", Constant.Local.MESSAGE_HAS_NEW);
        // The action bar's back leaves the detail view for the list within the same screen.
        click(actionBar(R.id.action_back));
        assertEquals(View.VISIBLE, message.layout_message_list.getVisibility());
    }

    @Test
    public void profileChangesTheAddressRefusesAnEmptyOneAndLogsOut() throws Exception {
        start(true);
        openFromMenu(R.id.action_profile, ProfileFragment_.class);
        ProfileFragment_ profile = (ProfileFragment_) BaseFragment.mFragment;
        assertEquals("Wei TAN", text(profile.text_name));
        assertEquals("SH1234A", text(profile.text_license_plate));
        assertEquals("$3.40", text(profile.text_flag_down_rate));

        // An empty address is refused with a toast. A valid one is saved asynchronously, so the
        // test waits for the confirming toast.
        profile.edit_address.setText("");
        click(actionBar(R.id.action_other));
        assertEquals(profile.getString(R.string.profile_edit_driver_address_NotEmpty), ShadowToast.getTextOfLatestToast());
        profile.edit_address.setText("9 Bishan Street");
        click(actionBar(R.id.action_other));
        final String changed = profile.getString(R.string.profile_edit_driver_address_change);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return changed.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The current user takes the new address but keeps the socket server from the saved driver
        // record, so the update does not drop other fields.
        assertEquals("9 Bishan Street", com.vallevel.android.pairtaxi.driver.domain.UserInfo.getCurrent().getAddress());
        assertEquals(server.getSocketServer(), com.vallevel.android.pairtaxi.driver.domain.UserInfo.getCurrent().getSocketServer());

        // Logging out returns to the login screen and expires the session.
        clickId(R.id.action_logout);
        waitUntil(showing(LoginFragment_.class));
        assertTrue(Constant.Local.isExpired());
    }

    @Test
    public void aboutShowsVersionAndSupportPhoneAndOpensEachPage() throws Exception {
        // The support number comes from the server and is shown with a "Support line : " prefix
        // once the answer arrives, while the version is read at once.
        server.supportPhone = "6555 1234";
        start(true);
        openFromMenu(R.id.action_show_about, AboutFragment_.class);
        AboutFragment_ about = (AboutFragment_) BaseFragment.mFragment;
        assertEquals("V1.0", text(about.text_version));
        waitUntil(textIs(about.text_phone, "Support line : 6555 1234"));
        // Links and titles are paired by index. Each link opens an HtmlFragment whose action bar
        // shows the title and whose web view has loaded a URL under the site checked below.
        int[] links = {R.id.action_user_agreement, R.id.action_privacy_policy, R.id.action_tips, R.id.action_faq};
        String[] titles = {"User Agreement", "Privacy Policy", "Tips", "FAQ"};
        for (int i = 0; i < links.length; i++) {
            clickId(links[i]);
            waitUntil(showing(HtmlFragment_.class));
            HtmlFragment_ html = (HtmlFragment_) BaseFragment.mFragment;
            assertEquals(titles[i], text(actionBar(R.id.title)));
            assertTrue(Shadows.shadowOf(html.web_html).getLastLoadedUrl().startsWith("http://www.driverhub.example/"));
            // Back returns to About each time, so the next link is tapped on that screen.
            click(actionBar(R.id.action_back));
            waitUntil(showing(AboutFragment_.class));
        }
    }

    @Test
    public void theMenuOpensEachScreenAndBackReturnsToWhereItCameFrom() throws Exception {
        start(true);
        assertFalse("home has no back", BaseFragment.mFragment.hasBack());
        // Screens opened from the menu stack up: back from About returns to Payment and then to
        // home, and the profile's action bar back returns home as well.
        openFromMenu(R.id.action_show_payment, PaymentFragment_.class);
        openFromMenu(R.id.action_show_about, AboutFragment_.class);
        activity.onBackPressed();
        waitUntil(showing(PaymentFragment_.class));
        activity.onBackPressed();
        waitUntil(showing(HomeFragment_.class));
        openFromMenu(R.id.action_profile, ProfileFragment_.class);
        click(actionBar(R.id.action_back));
        waitUntil(showing(HomeFragment_.class));
    }
}
