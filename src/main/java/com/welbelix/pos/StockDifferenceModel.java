/*
 * Holds one report reply: cash, card and pay-to-branch amounts as strings, plus three
 * StockReportDataModel arrays for purchase, expense and sales records. The arrays are reachable
 * only through getA/setA, getB/setB and getC/setC, so a bean-style mapper sees them under the
 * property names a, b and c.
 */
package com.welbelix.pos;

public class StockDifferenceModel {

    private String cash,pay_to_branch;

    public String getPay_to_branch() {
        return pay_to_branch;
    }

    public void setPay_to_branch(String pay_to_branch) {
        this.pay_to_branch = pay_to_branch;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    private String card;
    private StockReportDataModel purchaseRecords[];

    /**
     * The B accessors map to purchaseRecords, C to expenseRecords and A to salesRecords.
     */
    public StockReportDataModel[] getB() {
        return purchaseRecords;
    }

    public void setB(StockReportDataModel[] purchaseRecords) {
        this.purchaseRecords = purchaseRecords;
    }

    public StockReportDataModel[] getC() {
        return expenseRecords;
    }

    public void setC(StockReportDataModel[] expenseRecords) {
        this.expenseRecords = expenseRecords;
    }

    public StockReportDataModel[] getA() {
        return salesRecords;
    }

    public void setA(StockReportDataModel[] salesRecords) {
        this.salesRecords = salesRecords;
    }

    private StockReportDataModel expenseRecords[];
    private StockReportDataModel salesRecords[];
    @Override
    public String toString()
    {
        // The arrays print as type-and-hash identifiers, not as their elements.
        return "ClassPojo [card = "+card+", b = "+purchaseRecords+", c = "+expenseRecords+", a = "+salesRecords+"]";
    }
}
