/*
 * Wraps a sale report: the array of SaleReportDataModel lines plus one overall expense amount kept
 * as text.
 */
package com.welbelix.pos;

public class SaleReportDataModelResult {
    /**
     * An array of per-line rows, the same element type SaleReportAdapter takes.
     */
    private SaleReportDataModel[] SaleReportDataModel;

    private String Expense_amount;

    public SaleReportDataModel[] getSaleReportDataModel ()
    {
        return SaleReportDataModel;
    }

    public void setSaleReportDataModel (SaleReportDataModel[] SaleReportDataModel)
    {
        this.SaleReportDataModel = SaleReportDataModel;
    }

    public String getExpense_amount ()
    {
        return Expense_amount;
    }

    public void setExpense_amount (String Expense_amount)
    {
        this.Expense_amount = Expense_amount;
    }

    @Override
    public String toString()
    {
        // The array is concatenated directly, so its default object text appears here rather than
        // its contents.
        return "ClassPojo [SaleReportDataModel = "+SaleReportDataModel+", expense_amount = "+Expense_amount+"]";
    }
}
