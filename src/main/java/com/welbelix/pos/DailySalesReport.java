/*
 * Holds one report row of two text fields, quantt and bill_created_on, read and written through
 * plain accessors. Neither value is parsed or checked, so any string, null included, is kept, and
 * toString prints both.
 */
package com.welbelix.pos;

public class DailySalesReport {
    private String quantt;

    private String bill_created_on;
    public String getQuantt(){
        return this.quantt;
    }
    public void setQuantt(String quantt){
        this.quantt = quantt;
    }
    public String getBill_created_on(){
        return this.bill_created_on;
    }
    public void setBill_created_on(String bill_created_on){
        this.bill_created_on = bill_created_on;
    }
    @Override
    public String toString()
    {
        return "ClassPojo [quantt = "+quantt+", bill_created_on = "+bill_created_on+"]";
    }
}
