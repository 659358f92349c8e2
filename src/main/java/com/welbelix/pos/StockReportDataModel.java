/*
 * Holds one row of a stock report, each value a string that Jackson binds from the JSON key of the
 * same name.
 */
package com.welbelix.pos;

/**
 * One product's stock in a store, with profit = (sale price - cost) x quantity.
 */
public class StockReportDataModel
{
    private String product_name;

    private String product_quantity;

    private String product_price;

    private String product_sale_price;

    /**
     * Sent ready-made by the server, not computed here. Like the other numbers it is text and must
     * be parsed before any arithmetic.
     */
    private String product_profit;

    public String getProduct_name ()
    {
        return product_name;
    }

    public void setProduct_name (String product_name)
    {
        this.product_name = product_name;
    }

    public String getProduct_quantity ()
    {
        return product_quantity;
    }

    public void setProduct_quantity (String product_quantity)
    {
        this.product_quantity = product_quantity;
    }

    public String getProduct_price ()
    {
        return product_price;
    }

    public void setProduct_price (String product_price)
    {
        this.product_price = product_price;
    }

    public String getProduct_sale_price ()
    {
        return product_sale_price;
    }

    public void setProduct_sale_price (String product_sale_price)
    {
        this.product_sale_price = product_sale_price;
    }

    public String getProduct_profit ()
    {
        return product_profit;
    }

    public void setProduct_profit (String product_profit)
    {
        this.product_profit = product_profit;
    }
}
