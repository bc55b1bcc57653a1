// Stand-in for Vault (not the product): written from what JalnoVia calls, for the stand-in server.
package net.milkbowl.vault.economy;

/** The outcome of a transaction; it failed when there is an error message. */
public class EconomyResponse {
    public final double amount;
    public final double balance;
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        // Vault decides by its response type; here a null message alone means success.
        return errorMessage == null;
    }
}
