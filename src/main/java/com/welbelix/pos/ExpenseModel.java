/*
 * Holds an expense head as three strings, each with a getter and setter; nothing is parsed or
 * checked, so any value, null included, is stored as given.
 */
package com.welbelix.pos;

/**
 * One expense head (master).
 */
public class ExpenseModel
{
    private String expense_id;

    private String expense_name;

    /**
     * Kept as text, so no date format is enforced here.
     */
    private String expenses_date;

    public String getExpense_id ()
    {
        return expense_id;
    }

    public void setExpense_id (String expense_id)
    {
        this.expense_id = expense_id;
    }

    public String getExpense_name ()
    {
        return expense_name;
    }

    public void setExpense_name (String expense_name)
    {
        this.expense_name = expense_name;
    }

    public String getExpenses_date ()
    {
        return expenses_date;
    }

    public void setExpenses_date (String expenses_date)
    {
        this.expenses_date = expenses_date;
    }
}
