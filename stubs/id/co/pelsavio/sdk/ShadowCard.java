/*
 * Stand-in for the prepaid card, a device: an IsoDep shadow answering the card's commands in memory.
 */
package id.co.pelsavio.sdk;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.math.BigInteger;

@Implements(IsoDep.class)
public class ShadowCard extends ShadowIsoDep {
    public static String file, records;
    public static int balance, limit, commands;
    private int credit;
    private String record = "";

    /** Issuer 0001, perso 01, status 0000, last used on 010126, no debit. */
    public static void load(String number, int balance, int limit) {
        file = number + "000101000001012600000000";
        ShadowCard.balance = balance;
        ShadowCard.limit = limit;
        records = "";
        commands = 0;
    }

    public static void addRecord(String ddMMyyHHmmss, int type, int amount) {
        records = ddMMyyHHmmss + String.format("%02X%08X", type, Integer.reverseBytes(amount)) + records;
    }

    @Implementation
    protected byte[] transceive(byte[] apdu) {
        // Answers every APDU in memory and never throws, unlike IsoDep on a device, which throws
        // TagLostException when the tag leaves the field; failures show only as a status other
        // than 00 after 91.
        commands++;
        String hex = new BigInteger(1, apdu).add(BigInteger.ONE.shiftLeft(8 * apdu.length)).toString(16).toUpperCase();
        String command = hex.substring(3, 5), data = hex.substring(Math.min(11, hex.length() - 2), hex.length() - 2), reply = "";
        int status = 0;
        if (command.equals("5A")) {
            status = data.equals("010000") ? 0 : 0xA0;
        } else if (command.equals("BD")) {
            reply = file;
        } else if (command.equals("6C")) {
            reply = String.format("%08X", Integer.reverseBytes(balance));
        } else if (command.equals("BB")) {
            reply = records;
        } else if (command.equals("0C")) {
            int amount = Integer.reverseBytes(Integer.parseUnsignedInt(data.substring(2), 16));
            if ((long) balance + credit + amount > limit) status = 0xBE;
            else credit += amount;
        } else if (command.equals("3B")) {
            record = data.substring(14) + record;
        } else if (command.equals("C7")) {
            balance += credit;
            records = record + records;
            credit = 0;
            record = "";
        } else {
            status = 0x1C;
        }
        byte[] bytes = new BigInteger("1" + reply + String.format("91%02X", status), 16).toByteArray();
        return java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
    }
}
