/*
 * Card work over IsoDep off the caller's thread; the host at URL + "/topup" approves top-ups.
 */
package id.co.pelsavio.sdk;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import id.co.pelsavio.sdk.exception.BrizziException;

/**
 * Each card operation goes through onCard, which finds the IsoDep tag on the caller's thread and
 * then, on a new thread, connects, selects the application, runs a CardJob and posts the outcome
 * to the main looper. The reversal fields hold the card number and amount of the latest top-up
 * whose card write failed.
 */
class BrizziClient {
    /**
     * Instruction bytes and fixed data as hex text, which command() puts into the APDU; TOPUP_TYPE
     * is the type byte of the history record written after a credit.
     */
    private static final String APPLICATION_ID = "010000", SELECT = "5A", READ_DATA = "BD", GET_VALUE = "6C",
        READ_RECORDS = "BB", CREDIT = "0C", WRITE_RECORD = "3B", COMMIT = "C7", TOPUP_TYPE = "01";

    private final String url, key;
    /**
     * Written on the worker thread in updateBalance and never cleared here, so after one failed
     * write every later read of that card shows the amount as pending.
     */
    private String reversalCardNumber, reversalAmount;

    /**
     * A CardJob runs on a card that is already connected and selected; an IOException it throws
     * becomes error "03", while a BrizziException reaches the callback unchanged.
     */
    private interface CardJob { BrizziCardObject run(IsoDep card) throws IOException, BrizziException; }

    BrizziClient(String url, String key) {
        this.url = url;
        this.key = key;
    }

    void prepare(Context context) throws BrizziException {
        NfcAdapter adapter = context == null ? null : NfcAdapter.getDefaultAdapter(context);
        if (adapter == null || !adapter.isEnabled()) throw BrizziErrors.create("01");
    }

    void readBalance(Intent intent, String userName, Callback callback) throws BrizziException {
        onCard(intent, callback, this::read);
    }

    void readHistory(Intent intent, String userName, Callback callback) throws BrizziException {
        onCard(intent, callback, card -> {
            BrizziCardObject cardObject = read(card);
            String records = command(card, READ_RECORDS, "03000000000000");
            ArrayList<BrizziHistoryObject> history = new ArrayList<>();
            // Each record is 22 hex digits (11 bytes): date 6, time 6, type 2, and a little-endian
            // amount of 8; a trailing piece shorter than 22 is dropped. Example: "201226093000"
            // "02" "88130000" gives date 201226, time 093000, type 02 and amount 5000.
            for (int i = 0; i + 22 <= records.length(); i += 22) {
                history.add(new BrizziHistoryObject(records.substring(i, i + 6), records.substring(i + 6, i + 12),
                    records.substring(i + 12, i + 14), number(records.substring(i + 14, i + 22))));
            }
            cardObject.setHistory(history);
            return cardObject;
        });
    }

    void updateBalance(Intent intent, String userName, String amount, Callback callback) throws BrizziException {
        // One to nine digits with no leading zero, so "0" is refused and the largest value,
        // 999999999, still fits an int. Example: "25000" is 0x61A8, and reversing its bytes gives
        // "A8610000".
        if (amount == null || !amount.matches("[1-9]\\d{0,8}")) throw BrizziErrors.create("04");
        String value = String.format("%08X", Integer.reverseBytes(Integer.parseInt(amount)));
        onCard(intent, callback, card -> {
            BrizziCardObject cardObject = read(card);
            // The host approves first, so its "05" or "06" ends the job before anything is written
            // to the card.
            String reffNumberHost = topup(cardObject.getCardNumber(), userName, amount);
            String now = new SimpleDateFormat("ddMMyyHHmmss", Locale.US).format(new Date());
            // A status other than 91 00 from the credit, the 11-byte record (time, type, amount)
            // or the commit arrives here as an IOException after the host has already approved, so
            // the card number and amount are kept for getReversalData and the pending balance.
            try {
                command(card, CREDIT, "02" + value);
                command(card, WRITE_RECORD, "03000000" + "0B0000" + now + TOPUP_TYPE + value);
                command(card, COMMIT, "");
            } catch (IOException e) {
                reversalCardNumber = cardObject.getCardNumber();
                reversalAmount = amount;
                throw BrizziErrors.create("03");
            }
            cardObject = read(card);
            cardObject.setActivatedBalance(amount);
            cardObject.setReffNumberHost(reffNumberHost);
            return cardObject;
        });
    }

    /**
     * Reports only the card number, synchronously on the caller's thread.
     */
    void getReversalData(CallbackReversal callback) throws BrizziException {
        if (reversalCardNumber == null) throw BrizziErrors.create("07");
        callback.OnSuccess(reversalCardNumber);
    }

    private void onCard(Intent intent, Callback callback, CardJob job) throws BrizziException {
        Tag tag = intent == null ? null : intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep card = tag == null ? null : IsoDep.get(tag);
        // Failures before the thread starts are thrown to the caller; after that the outcome
        // reaches the callback through the main looper.
        if (card == null) throw BrizziErrors.create("02");
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                card.connect();
                command(card, SELECT, APPLICATION_ID);
                BrizziCardObject cardObject = job.run(card);
                main.post(() -> callback.OnSuccess(cardObject));
            } catch (BrizziException e) {
                main.post(() -> callback.OnFailure(e));
            } catch (IOException e) {
                main.post(() -> callback.OnFailure(BrizziErrors.create("03")));
            } finally {
                // Runs whether the job succeeded or failed; an error while closing is ignored.
                try { card.close(); } catch (IOException ignored) { }
            }
        }).start();
    }

    private BrizziCardObject read(IsoDep card) throws IOException {
        // The reply needs at least 40 hex digits: card number 16, issuer 4, perso 2, status 4,
        // last transaction date 6, and a little-endian debit sum of 8.
        String file = command(card, READ_DATA, "01000000000000");
        BrizziCardObject cardObject = new BrizziCardObject();
        cardObject.setCardNumber(file.substring(0, 16));
        cardObject.setIssuerCode(file.substring(16, 20));
        cardObject.setPerso(file.substring(20, 22));
        cardObject.setStatus(file.substring(22, 26));
        cardObject.setLastTrxDate(file.substring(26, 32));
        cardObject.setSumDebit(number(file.substring(32, 40)));
        cardObject.setBalance(number(command(card, GET_VALUE, "02")));
        cardObject.setPendingBalance(cardObject.getCardNumber().equals(reversalCardNumber) ? reversalAmount : "0");
        return cardObject;
    }

    private String topup(String cardNumber, String userName, String amount) throws BrizziException {
        RequestTopup request = RequestTopup.builder().setCardNumber(cardNumber).setUserName(userName)
            .setReffNumber(UUID.randomUUID().toString()).setAccount(key).setAmount(amount).build();
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url + "/topup").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.getOutputStream().write(new Gson().toJson(request).getBytes("UTF-8"));
            if (http.getResponseCode() != 200) throw BrizziErrors.create("06");
            return new Gson().fromJson(new InputStreamReader(http.getInputStream(), "UTF-8"), JsonObject.class)
                .get("reffNumberHost").getAsString();
        } catch (IOException | RuntimeException e) {
            throw BrizziErrors.create("05");
        }
    }

    /** Sends 90 INS 00 00 [Lc data] 00; returns the reply's data, which must end in 91 00. */
    private static String command(IsoDep card, String command, String data) throws IOException {
        // Lc counts the data bytes and is left out when the data is empty; the data must be whole
        // bytes of hex, at most 255. Example: GET_VALUE with "02" gives 90 6C 00 00 01 02 00.
        String text = "90" + command + "0000" + (data.isEmpty() ? "" : String.format("%02X", data.length() / 2)) + data + "00";
        byte[] apdu = new byte[text.length() / 2];
        for (int i = 0; i < apdu.length; i++) apdu[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        StringBuilder reply = new StringBuilder();
        for (byte b : card.transceive(apdu)) reply.append(String.format("%02X", b));
        if (!reply.toString().endsWith("9100")) throw new IOException("Card status " + reply);
        return reply.substring(0, reply.length() - 4);
    }

    /** 4-byte little-endian hex to decimal. */
    private static String number(String hex) {
        // Read as unsigned, so the four bytes never come out negative; "A8610000" gives 25000.
        return Integer.toUnsignedString(Integer.reverseBytes(Integer.parseUnsignedInt(hex, 16)));
    }
}
