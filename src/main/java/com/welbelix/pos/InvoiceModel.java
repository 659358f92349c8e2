/*
 * Holds the data of one invoice as text fields, a nested array of Items line entries and a Branch,
 * with a getter and setter pair per field and a toString that joins a subset of them into one
 * line. Setters store whatever they are given, with no parsing, trimming or null checks. Every
 * value, including amounts and dates, therefore stays a String, and any arithmetic or formatting
 * is up to the code that reads it. No setter depends on another, so fields can be filled in any
 * order, and any field never set reads back as null.
 */
package com.welbelix.pos;

public class InvoiceModel
{


    /**
     * address and balance_left share one declaration but are independent fields; balance_left has
     * its own accessors below and is left out of toString.
     */
    private String address,balance_left;
    private String vat_on_price;

    public String getCompany_address() {
        return company_address;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    private String company_address;


    private String speciality;
    private String left_product_in_list;

    public String getLeft_product_in_list() {
        return left_product_in_list;
    }

    public void setLeft_product_in_list(String left_product_in_list) {
        this.left_product_in_list = left_product_in_list;
    }

    private String customer_name;

    public String getTotal_discount() {
        return total_discount;
    }

    public void setTotal_discount(String total_discount) {
        this.total_discount = total_discount;
    }

    private String total_discount;

    public String getBalance_left() {
        return balance_left;
    }

    public void setBalance_left(String balance_left) {
        this.balance_left = balance_left;
    }

    /**
     * Like the other money values, paid_total is free text: setting "12.50" or "abc" both succeed,
     * and nothing here relates it to balance_left or grand_total_price.
     */
    private String paid_total;

    public String getPaid_total() {
        return paid_total;
    }

    public void setPaid_total(String paid_total) {
        this.paid_total = paid_total;
    }

    public String getTel_no() {
        return tel_no;
    }

    public void setTel_no(String tel_no) {
        this.tel_no = tel_no;
    }

    private String tel_no;

    public String getVat_on_price() {
        return vat_on_price;
    }

    public void setVat_on_price(String vat_on_price) {
        this.vat_on_price = vat_on_price;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    /**
     * total_price, grand_total_price, totalwdisc and totaldic are stored independently and never
     * recomputed from one another or from items, so a caller that changes the lines must also set
     * each total it wants to match.
     */
    private String total_price;

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    private String order_no;
    private String other_option_name;
    private String rc_no_tin_no;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getOther_option_name() {
        return other_option_name;
    }

    public void setOther_option_name(String other_option_name) {
        this.other_option_name = other_option_name;
    }

    public String getRc_no_tin_no() {
        return rc_no_tin_no;
    }

    public void setRc_no_tin_no(String rc_no_tin_no) {
        this.rc_no_tin_no = rc_no_tin_no;
    }

    public String getTotaldic() {
        return totaldic;
    }

    public void setTotaldic(String totaldic) {
        this.totaldic = totaldic;
    }

    private String totaldic;
    /**
     * getItems returns this same array and setItems keeps the caller's array rather than a copy,
     * so editing a slot through either reference changes what this model holds; an array that was
     * never set reads as null, not empty.
     */
    private Items[] items;

    public Items[] getItems ()
    {
        return items;
    }

    public void setItems (Items[] items)
    {
        this.items = items;
    }

    public String getAddress ()
    {
        return address;
    }

    public void setAddress (String address)
    {
        this.address = address;
    }

    public String getN_p ()
    {
        return n_p;
    }

    public void setN_p (String n_p)
    {
        this.n_p = n_p;
    }

    public String getTotalwdisc ()
    {
        return totalwdisc;
    }

    public void setTotalwdisc (String totalwdisc)
    {
        this.totalwdisc = totalwdisc;
    }

    public String getMob_no ()
    {
        return mob_no;
    }

    public void setMob_no (String mob_no)
    {
        this.mob_no = mob_no;
    }

    public String getOther_option_value ()
    {
        return other_option_value;
    }

    public void setOther_option_value (String other_option_value)
    {
        this.other_option_value = other_option_value;
    }

    public String getGrand_total_price ()
    {
        return grand_total_price;
    }

    public void setGrand_total_price (String grand_total_price)
    {
        this.grand_total_price = grand_total_price;
    }

    public String getOrder_date ()
    {
        return order_date;
    }

    public void setOrder_date (String order_date)
    {
        this.order_date = order_date;
    }

    public String getInvoice_no ()
    {
        return invoice_no;
    }

    public void setInvoice_no (String invoice_no)
    {
        this.invoice_no = invoice_no;
    }

    public String getPurchaser_cst_no ()
    {
        return purchaser_cst_no;
    }

    public void setPurchaser_cst_no (String purchaser_cst_no)
    {
        this.purchaser_cst_no = purchaser_cst_no;
    }

    public String getEmail_id ()
    {
        return email_id;
    }

    public void setEmail_id (String email_id)
    {
        this.email_id = email_id;
    }

    public String getBill_date ()
    {
        return bill_date;
    }

    public void setBill_date (String bill_date)
    {
        this.bill_date = bill_date;
    }


    /**
     * These fields are declared after their accessors, which has no effect, since Java resolves
     * fields anywhere in the class body.
     */
    private String n_p;

    private String totalwdisc;

    private String mob_no;

    private String other_option_value;

    private String grand_total_price;

    private String order_date;

    private String invoice_no;

    private String purchaser_cst_no;

    private String email_id;

    private String bill_date;

    /**
     * branch is held by reference like items, and getBranch returns null until setBranch is
     * called.
     */
    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    private Branch branch;

    /**
     * The string is built by plain concatenation, so null fields appear as the text null. The
     * items array prints in Java's default array form (type and hash) rather than element by
     * element. balance_left, paid_total, total_discount and branch are not included.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [tel_no = "+tel_no+", vat_on_price = "+vat_on_price+", company_address = "+company_address+", speciality = "+speciality+", left_product_in_list = "+left_product_in_list+", customer_name = "+customer_name+", total_price = "+total_price+", order_no = "+order_no+", other_option_name = "+other_option_name+", rc_no_tin_no = "+rc_no_tin_no+", totaldic = "+totaldic+", items = "+items+", address = "+address+", n_p = "+n_p+", totalwdisc = "+totalwdisc+", mob_no = "+mob_no+", other_option_value = "+other_option_value+", grand_total_price = "+grand_total_price+", order_date = "+order_date+", invoice_no = "+invoice_no+", purchaser_cst_no = "+purchaser_cst_no+", email_id = "+email_id+", bill_date = "+bill_date+"]";
    }
}
