/*
 * Holds one line of a sale report: product name, bill date, quantity, cost, sale and VAT prices,
 * profit, discount sum and expense amount. Every value is kept as a String exactly as set. Callers
 * must parse a value before doing arithmetic with it. SaleReportAdapter reads six of these fields
 * to fill a list row. The remaining fields are reached only through their own getters and setters.
 */
package com.welbelix.pos;

public class SaleReportDataModel {
    private String Sum_discount;

    private String Expense_amount;

    private String Cost_price;

    private String Bill_created_on;

    private String Product_name;

    private String Profit;

    /**
     * The quantity sold for this line, held as text.
     */
    private String Quantt;

    private String Sale_price;

    private String Vat_on_price;

    public String getProfit ()
    {
        return Profit;
    }

    public void setProfit (String Profit)
    {
        this.Profit = Profit;
    }

    public String getQuantt ()
    {
        return Quantt;
    }

    public void setQuantt (String Quantt)
    {
        this.Quantt = Quantt;
    }

    public String getSale_price ()
    {
        return Sale_price;
    }

    public void setSale_price (String Sale_price)
    {
        this.Sale_price = Sale_price;
    }

    public String getSum_discount ()
    {
        return Sum_discount;
    }

    /**
     * The VAT getter and setter follow the same pattern as the other accessors. The setter writes
     * the field directly rather than through "this".
     */
    public String getVat_on_price() {
        return Vat_on_price;
    }

    public void setVat_on_price(String vat_on_price) {
        Vat_on_price = vat_on_price;
    }

    public void setSum_discount (String Sum_discount)
    {
        this.Sum_discount = Sum_discount;
    }

    public String getExpense_amount ()
    {
        return Expense_amount;
    }

    public void setExpense_amount (String Expense_amount)
    {
        this.Expense_amount = Expense_amount;
    }

    public String getCost_price ()
    {
        return Cost_price;
    }

    public void setCost_price (String Cost_price)
    {
        this.Cost_price = Cost_price;
    }

    public String getBill_created_on ()
    {
        return Bill_created_on;
    }

    public void setBill_created_on (String Bill_created_on)
    {
        this.Bill_created_on = Bill_created_on;
    }

    public String getProduct_name ()
    {
        return Product_name;
    }

    public void setProduct_name (String Product_name)
    {
        this.Product_name = Product_name;
    }

    /**
     * The text lists seven of the nine fields. Sum_discount and Vat_on_price are left out of it.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [profit = "+Profit+", quantt = "+Quantt+", sale_price = "+Sale_price+", expense_amount = "+Expense_amount+", cost_price = "+Cost_price+", bill_created_on = "+Bill_created_on+", product_name = "+Product_name+"]";
    }
}
