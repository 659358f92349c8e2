/*
 * Carries a product as plain strings that Jackson fills from JSON keys matching the field names.
 * ProductAutoCompleteAdapter turns off failure on unknown keys, and any key an answer leaves out
 * stays null here.
 */
package com.welbelix.pos;

/**
 * A product. search_product sends only product_id, product_name and product_price (the sale price); get_all_product sends the whole record.
 */
public class Product
{
    /**
     * Kept as a string like every field here, so numeric values must be parsed by whoever does
     * arithmetic on them.
     */
    private String product_id;

    private String product_name;

    /**
     * ProductAutoCompleteAdapter shows this value under the product name in each suggestion.
     */
    private String product_price;

    private String product_sale_price;

    private String product_quantity;

    private String out_of_stock_quantity;

    private String product_description;

    private String barcode;

    /**
     * Getters and setters follow the JSON key names, which is how Jackson binds each value.
     */
    public String getProduct_id ()
    {
        return product_id;
    }

    public void setProduct_id (String product_id)
    {
        this.product_id = product_id;
    }

    public String getProduct_name ()
    {
        return product_name;
    }

    public void setProduct_name (String product_name)
    {
        this.product_name = product_name;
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

    public String getProduct_quantity ()
    {
        return product_quantity;
    }

    public void setProduct_quantity (String product_quantity)
    {
        this.product_quantity = product_quantity;
    }

    public String getOut_of_stock_quantity ()
    {
        return out_of_stock_quantity;
    }

    public void setOut_of_stock_quantity (String out_of_stock_quantity)
    {
        this.out_of_stock_quantity = out_of_stock_quantity;
    }

    public String getProduct_description ()
    {
        return product_description;
    }

    public void setProduct_description (String product_description)
    {
        this.product_description = product_description;
    }

    public String getBarcode ()
    {
        return barcode;
    }

    public void setBarcode (String barcode)
    {
        this.barcode = barcode;
    }
}
