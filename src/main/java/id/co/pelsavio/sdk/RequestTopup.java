/*
 * Top-up request built through a staged builder. builder() returns the first stage interface, and
 * each setter's declared return type exposes only the next setter. The compiler thus enforces the
 * order card number, user name, reference number, account, amount, then build. No value is
 * checked, so nulls or empty strings are copied in as given.
 */
package id.co.pelsavio.sdk;

public class RequestTopup {
    private String cardNumber;
    private String userName;
    private String reffNumber;
    private String account;
    private String amount;

    /**
     * Private, so a request can only come from the builder.
     */
    private RequestTopup() {
    }

    private RequestTopup(Builder builder) {
        cardNumber = builder.cardNumber;
        userName = builder.userName;
        reffNumber = builder.reffNumber;
        account = builder.account;
        amount = builder.amount;
    }

    /**
     * Returns the Builder typed as its first stage, which hides the setters that would skip ahead.
     */
    public static CardNumber builder() {
        return new Builder();
    }

    public interface CardNumber {
        UserName setCardNumber(String cardNumber);
    }

    public interface UserName {
        ReffNumber setUserName(String userName);
    }

    public interface ReffNumber {
        Account setReffNumber(String reffNumber);
    }

    public interface Account {
        Amount setAccount(String account);
    }

    public interface Amount {
        Build setAmount(String amount);
    }

    public interface Build {
        RequestTopup build();
    }

    /**
     * One object implements every stage and each setter returns it. Code holding a Builder
     * reference directly can therefore call the setters in any order or repeat them, and the last
     * value set wins.
     */
    public static class Builder implements CardNumber, UserName,
        ReffNumber, Account,
        Amount, Build {
        private String cardNumber;
        private String userName;
        private String reffNumber;
        private String account;
        private String amount;

        @Override
        public Builder setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
            return this;
        }

        @Override
        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        @Override
        public Builder setReffNumber(String reffNumber) {
            this.reffNumber = reffNumber;
            return this;
        }

        @Override
        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        @Override
        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        @Override
        public RequestTopup build() {
            return new RequestTopup(this);
        }
    }
}
