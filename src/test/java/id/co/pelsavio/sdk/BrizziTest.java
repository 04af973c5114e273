/*
 * Tests Brizzi end to end under Robolectric: ShadowCard answers the IsoDep commands in memory, and
 * a TopupHost on a local port approves top-ups for the account "KEY". The test class is its own
 * Callback and CallbackReversal and keeps the card, the reversal card number or the error code in
 * fields. await polls those fields while idling the main looper, because BrizziClient posts its
 * results there from a worker thread. Before each test the card is reset to a balance of 15000
 * with a limit of 100000 and a new host is started, and the host is stopped after the test.
 */
package id.co.pelsavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import id.co.pelsavio.sdk.exception.BrizziException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCard.class)
public class BrizziTest implements Callback, CallbackReversal {
    private static final String CARD = "6013500100001234";
    private final Brizzi brizzi = Brizzi.getInstance();
    private TopupHost host;
    private Intent tagIntent;
    private BrizziCardObject card;
    private String reversal, error;

    public void OnSuccess(BrizziCardObject c) { card = c; }
    public void OnSuccess(String cardNumber) { reversal = cardNumber; }
    public void OnFailure(BrizziException e) { error = e.getCode(); }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which host.url then carries.
        host = new TopupHost(0, "KEY");
        var app = RuntimeEnvironment.getApplication();
        // Marks the device as having NFC hardware so that an adapter can be obtained and enabled
        // for the tests.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        brizzi.Init(host.url, "KEY");
        brizzi.setNfcAdapter(app);
        shadowOf(brizzi.getNfcAdapter()).setEnabled(true);
        brizzi.setUserName("teller");
        // A mock tag that lists ISO_DEP, so IsoDep.get returns an IsoDep whose transceive
        // ShadowCard handles.
        Tag tag = Tag.createMockTag(new byte[]{1}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0L);
        tagIntent = new Intent().putExtra(NfcAdapter.EXTRA_TAG, tag);
        ShadowCard.load(CARD, 15000, 100000);
    }

    @After
    public void tearDown() { host.stop(); }

    private void await() throws InterruptedException {
        // Waits at most 1000 × 10 ms, about 10 s, and stops as soon as card or error is set, so
        // tests clear those fields before a second call.
        for (int i = 0; i < 1000 && card == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void balanceInquiry() throws Exception {
        brizzi.getBalanceInquiry(tagIntent, this);
        await();
        // The pending balance is "0" because no failed write has been recorded for this card.
        assertEquals(CARD + " 010126 15000 0", card.getCardNumber() + " " + card.getLastTrxDate() + " " + card.getBalance() + " " + card.getPendingBalance());
    }

    @Test
    public void failuresBeforeTheCard() {
        brizzi.getReversalData(this);
        assertEquals("07", error);
        brizzi.doUpdateBalance(tagIntent, "0", this);
        assertEquals("04", error);
        brizzi.getHistory(new Intent(), this);
        assertEquals("02", error);
        shadowOf(brizzi.getNfcAdapter()).setEnabled(false);
        brizzi.getBalanceInquiry(tagIntent, this);
        assertEquals("01", error);
        brizzi.setUserName(null);
        brizzi.getBalanceInquiry(tagIntent, this);
        assertEquals("17", error);
        assertEquals(0, host.requests + ShadowCard.commands);
    }

    @Test
    public void topupRefusedThenApprovedAndInTheHistory() throws Exception {
        ShadowCard.addRecord("201226093000", 2, 5000);
        // The host answers 403 for account "OTHER", giving "06", and the balance stays 15000
        // because the card is written only after approval.
        brizzi.Init(host.url, "OTHER");
        brizzi.doUpdateBalance(tagIntent, "25000", this);
        await();
        assertEquals("06 15000", error + " " + ShadowCard.balance);
        brizzi.Init(host.url, "KEY");
        error = null;
        brizzi.doUpdateBalance(tagIntent, "25000", this);
        await();
        // 15000 + 25000 = 40000 stays under the limit of 100000; the host reference is the count
        // of approved top-ups padded to 12 digits.
        assertEquals("40000 25000 000000000001 " + CARD, card.getBalance() + " " + card.getActivatedBalance() + " "
            + card.getReffNumberHost() + " " + host.topups.get(0)[0]);
        card = null;
        brizzi.getHistory(tagIntent, this);
        await();
        BrizziHistoryObject newest = card.getHistory().get(0);
        // The new type-01 record comes first because the card puts committed records in front of
        // the older one.
        assertEquals("01 25000 201226 5000", newest.getType() + " " + newest.getAmount() + " "
            + card.getHistory().get(1).getDate() + " " + card.getHistory().get(1).getAmount());
    }

    @Test
    public void failedCardWriteKeepsReversalData() throws Exception {
        // 15000 + 90000 = 105000 exceeds the limit of 100000, so the card refuses the credit, the
        // client keeps the reversal data and reports "03".
        brizzi.doUpdateBalance(tagIntent, "90000", this);
        await();
        brizzi.getReversalData(this);
        assertEquals("03 " + CARD, error + " " + reversal);
        error = null;
        brizzi.getBalanceInquiry(tagIntent, this);
        await();
        assertEquals("15000 90000", card.getBalance() + " " + card.getPendingBalance());
    }
}
