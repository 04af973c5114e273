/*
 * Holds the card data and history from a read or update, handed to Callback.OnSuccess. Getters are
 * public while setters are package-private, so only code in this package fills the fields. All
 * values, amounts included, are kept as strings exactly as set.
 */
package id.co.pelsavio.sdk;

import java.util.ArrayList;

public class BrizziCardObject {
    /**
     * Each field starts null and stays so unless a setter in this package assigns it, so callers
     * must allow for null from any getter.
     */
    private String cardNumber, perso, issuerCode, status, lastTrxDate, sumDebit, balance, activatedBalance, reffNumberHost, pendingBalance;
    private ArrayList<BrizziHistoryObject> history;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getPerso() {
        return perso;
    }

    public String getIssuerCode() {
        return issuerCode;
    }

    public String getStatus() {
        return status;
    }

    public String getLastTrxDate() {
        return lastTrxDate;
    }

    public String getSumDebit() {
        return sumDebit;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public ArrayList<BrizziHistoryObject> getHistory() {
        return history;
    }

    public String getPendingBalance() {
        return pendingBalance;
    }

    void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    void setPerso(String perso) {
        this.perso = perso;
    }

    void setIssuerCode(String issuerCode) {
        this.issuerCode = issuerCode;
    }

    void setStatus(String status) {
        this.status = status;
    }

    void setLastTrxDate(String lastTrxDate) {
        this.lastTrxDate = lastTrxDate;
    }

    void setSumDebit(String sumDebit) {
        this.sumDebit = sumDebit;
    }

    void setBalance(String balance) {
        this.balance = balance;
    }

    void setHistory(ArrayList<BrizziHistoryObject> history) {
        this.history = history;
    }

    void setPendingBalance(String pendingBalance) {
        this.pendingBalance = pendingBalance;
    }

    public String getReffNumberHost() {
        return reffNumberHost;
    }

    void setReffNumberHost(String reffNumberHost) {
        this.reffNumberHost = reffNumberHost;
    }

    public String getActivatedBalance() {
        return activatedBalance;
    }

    void setActivatedBalance(String activateBalance) {
        this.activatedBalance = activateBalance;
    }
}
