// Stand-in for the Xendit card model (com.xendit:xendit-android), a payment SDK that Maven
// Central does not serve. It only carries the card the user typed; nothing here charges it.
package com.xendit.Models;

public class Card {
    private final String creditCardNumber;
    private final String cardExpirationMonth;
    private final String cardExpirationYear;
    private final String creditCardCVN;

    public Card(String creditCardNumber, String cardExpirationMonth, String cardExpirationYear, String creditCardCVN) {
        this.creditCardNumber = creditCardNumber;
        this.cardExpirationMonth = cardExpirationMonth;
        this.cardExpirationYear = cardExpirationYear;
        this.creditCardCVN = creditCardCVN;
    }

    public String getCreditCardNumber() {
        return creditCardNumber;
    }
}
