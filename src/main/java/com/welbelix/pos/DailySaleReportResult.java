/*
 * Holds a daily sales report result: an array of DailySalesReport rows and an expense amount kept
 * as text, each with a plain getter and setter. The setter stores the array reference as given,
 * and toString prints the array with Java's default array text, not its elements.
 */
package com.welbelix.pos;

public class DailySaleReportResult
{
    private DailySalesReport[] DailySalesReport;
    private String expense_amount;
    public DailySalesReport[] getDailySalesReport(){
        return this.DailySalesReport;
    }
    public void setDailySalesReport(DailySalesReport[] DailySalesReport){
        this.DailySalesReport = DailySalesReport;
    }
    public String getExpense_amount(){
        return this.expense_amount;
    }
    public void setExpense_amount(String expense_amount){
        this.expense_amount = expense_amount;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [DailySalesReport = "+DailySalesReport+", expense_amount = "+expense_amount+"]";
    }
}
