/*
 * One card transaction in BrizziCardObject.getHistory().
 */
package id.co.pelsavio.sdk;

/**
 * One history entry exactly as readHistory cuts it: date and time of six digits each, a two-digit
 * type, and the amount converted from little-endian hex to decimal.
 */
public class BrizziHistoryObject {
    private final String date, time, type, amount;

    BrizziHistoryObject(String date, String time, String type, String amount) {
        this.date = date;
        this.time = time;
        this.type = type;
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }
}
