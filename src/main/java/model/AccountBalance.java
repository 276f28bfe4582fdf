/*
 * Plain mutable holder of two amounts with getter and setter pairs that store values unchecked, so
 * negative or fractional amounts pass through as given.
 */
package model;

/**
 * The account's money: the credit left on it and the amount still to pay.
 */
public class AccountBalance {
    /**
     * Both amounts are doubles and start at 0.0, so they carry binary floating-point rounding.
     */
    private double credit;
    private double due;

    public double getCredit() {
        return credit;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public double getDue() {
        return due;
    }

    public void setDue(double due) {
        this.due = due;
    }
}
