/*
 * Holds one invoice line as seven text fields with getter and setter pairs and a toString listing
 * all seven; it is the element type of InvoiceModel's items array. Setters store values as given,
 * so quantity and the price fields stay strings that this class never parses or checks against
 * each other.
 */
package com.welbelix.pos;

public class Items
{
    /**
     * product_total_price, particular_total_price and discounted_price are stored separately;
     * nothing here derives them from product_price and product_quantity, so whoever fills a line
     * must set each one.
     */
    private String product_total_price;

    public String getProduct_total_price() {
        return product_total_price;
    }

    public void setProduct_total_price(String product_total_price) {
        this.product_total_price = product_total_price;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getDiscounted_price() {
        return discounted_price;
    }

    public void setDiscounted_price(String discounted_price) {
        this.discounted_price = discounted_price;
    }

    private String product_price;
    private String discounted_price;

    public String getProduct_quantity() {
        return product_quantity;
    }

    public void setProduct_quantity(String product_quantity) {
        this.product_quantity = product_quantity;
    }

    private String product_quantity;
    private String product_name;
    private String discount_print;

    private String particular_total_price;


    public String getProduct_name ()
    {
        return product_name;
    }

    public void setProduct_name (String product_name)
    {
        this.product_name = product_name;
    }

    public String getDiscount_print ()
    {
        return discount_print;
    }

    public void setDiscount_print (String discount_print)
    {
        this.discount_print = discount_print;
    }

    public String getParticular_total_price ()
    {
        return particular_total_price;
    }

    public void setParticular_total_price (String particular_total_price)
    {
        this.particular_total_price = particular_total_price;
    }

     /**
      * Unlike InvoiceModel's, this toString includes every field, and unset ones show as null.
      */
     @Override
    public String toString()
    {
        return "ClassPojo [product_total_price = "+product_total_price+", product_price = "+product_price+", discounted_price = "+discounted_price+", product_quantity = "+product_quantity+", product_name = "+product_name+", discount_print = "+discount_print+", particular_total_price = "+particular_total_price+"]";
    }
}
