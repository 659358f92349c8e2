/*
 * Holds a set of amount totals for a report, each kept as a String with a plain getter and setter.
 * The values stay text, so any arithmetic or number formatting is left to the code that reads
 * them.
 */
package com.welbelix.pos;

/**
 * Declares no constructor, so only the default no-argument one exists and every field is null
 * until it is set.
 */
public class AmountWiseReport {
    private String cash_in_hd;

    private String expense_amount;

    private String branch_paid;

    private String sum_discount;

    private String total_debitor_paid;

    private String total_sale;

    private String vat_on_price;

    private String sum_debitor_bill;

    public String getCash_in_hd ()
    {
        return cash_in_hd;
    }

    public void setCash_in_hd (String cash_in_hd)
    {
        this.cash_in_hd = cash_in_hd;
    }

    public String getExpense_amount ()
    {
        return expense_amount;
    }

    public void setExpense_amount (String expense_amount)
    {
        this.expense_amount = expense_amount;
    }

    public String getBranch_paid ()
    {
        return branch_paid;
    }

    public void setBranch_paid (String branch_paid)
    {
        this.branch_paid = branch_paid;
    }

    public String getVat_on_price() {
        return vat_on_price;
    }

    public void setVat_on_price(String vat_on_price) {
        this.vat_on_price = vat_on_price;
    }

    public String getSum_discount ()
    {
        return sum_discount;
    }

    public void setSum_discount (String sum_discount)
    {
        this.sum_discount = sum_discount;
    }

    public String getTotal_debitor_paid ()
    {
        return total_debitor_paid;
    }

    public void setTotal_debitor_paid (String total_debitor_paid)
    {
        this.total_debitor_paid = total_debitor_paid;
    }

    public String getTotal_sale ()
    {
        return total_sale;
    }

    public void setTotal_sale (String total_sale)
    {
        this.total_sale = total_sale;
    }

    public String getSum_debitor_bill ()
    {
        return sum_debitor_bill;
    }

    public void setSum_debitor_bill (String sum_debitor_bill)
    {
        this.sum_debitor_bill = sum_debitor_bill;
    }

    /**
     * Builds a one-line debug description. The ClassPojo prefix is a fixed literal and does not
     * change with the class name.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [cash_in_hd = "+cash_in_hd+", expense_amount = "+expense_amount+", branch_paid = "+branch_paid+", sum_discount = "+sum_discount+", total_debitor_paid = "+total_debitor_paid+", total_sale = "+total_sale+", sum_debitor_bill = "+sum_debitor_bill+"]";
    }
}
