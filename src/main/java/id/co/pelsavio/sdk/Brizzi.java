/*
 * Entry point of the SDK: one shared instance holds the client, the NFC adapter, the context and
 * the user name, and forwards each card request to the client. Calls must run in order: Init
 * creates the client, setNfcAdapter stores the context the client is prepared with, and
 * setUserName must be set before any card read or update. A BrizziException is passed to the
 * callback's OnFailure instead of being thrown.
 */
package id.co.pelsavio.sdk;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import id.co.pelsavio.sdk.exception.BrizziException;

public class Brizzi {
    private BrizziClient client;
    private NfcAdapter adapter;
    private static Brizzi instance;
    private Context context;
    private String userName;

    private Brizzi () {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards, so state set
     * through it is shared by every caller.
     */
    public static Brizzi getInstance () {
        if (instance == null) {instance = new Brizzi();}
        return instance;
    }

    /**
     * Brizzi -> Init
     * @param URL
     * @param KEY
     */
    public void Init (String URL, String KEY) {
        // Each call replaces the client, and every card method dereferences it, so Init must run
        // before them.
        client = new BrizziClient(URL, KEY);
    }

    /**
     * Brizzi -> Check NFC Adapter
     * @param con
     * @return Bool
     */
    public boolean setNfcAdapter (Context con) {
        adapter = NfcAdapter.getDefaultAdapter(con);
        // The context is kept even when no adapter exists, and is later passed to the client's
        // prepare step.
        context = con;
        return adapter != null;
    }
    
    public void setUserName(String username) {
        this.userName = username;
    }

    /**
     * Brizzi -> Getting NFC Adapter
     * @return NFC Adapter
     */
    public NfcAdapter getNfcAdapter () {
        return adapter;
    }

    /**
     * Brizzi -> Get Balance Inquiry of a Card
     * @param tagFromIntent Intent from NFC Intent Filter
     * @param callback
     */
    public void getBalanceInquiry (Intent tagFromIntent, final Callback callback) {
        try {
            // Without a user name the request stops here with the error for code "17", and the
            // client is never touched.
            if(userName == null) {
                throw BrizziErrors.create("17");
            }

            client.prepare(context);
            client.readBalance(tagFromIntent, userName, callback);
        } catch (BrizziException e) {
            callback.OnFailure(e);
        }
    }

    /**
     * Brizzi -> Get Transaction History of a Card
     * @param tagFromIntent Intent from NFC Intent Filter
     * @param callback
     */
    public void getHistory (Intent tagFromIntent, final Callback callback) {
        try {
            if(userName == null) {
                throw BrizziErrors.create("17");
            }
            client.prepare(context);
            client.readHistory(tagFromIntent, userName, callback);
        } catch (BrizziException e) {
            callback.OnFailure(e);
        }
    }

    /**
     * Brizzi -> Update Balance for a Card
     * @param tagFromIntent intent from NFC Tag
     * @param amount amount
     * @param callback callback
     */
    public void doUpdateBalance (Intent tagFromIntent, String amount, final Callback callback) {
        try {
            if(userName == null) {
                throw BrizziErrors.create("17");
            }
            client.prepare(context);
            client.updateBalance(tagFromIntent, userName, amount, callback);
        } catch (BrizziException e) {
            callback.OnFailure(e);
        }
    }

    public void getReversalData (CallbackReversal callback) {
        try {
            // Unlike the card methods, this needs no user name and skips the prepare step.
            client.getReversalData(callback);
        } catch (BrizziException e) {
            callback.OnFailure(e);
        }
    }
}
