/*
 * PosApiServer: a small in-memory stand-in for the shop's HTTP backend (api.php?action=NAME),
 * which this project doesn't have. Run it from the repo root, as root for the ports:
 *
 *     java stubs/PosApiServer.java
 *
 * It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, key in stubs/server.p12) and answers
 * every path ending in api.php. Parameters come from the query string and the form body together,
 * as PHP reads them. Data lives in memory only; the one seeded account is admin / 9000000001 / admin
 * with the home store "Main Store".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PosApiServer {

    static class Fail extends RuntimeException {
        final int code;
        Fail(String message) { this(200, message); }
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static class Product {
        String id, admin, name, description, barcode;
        double cost, sale, qty, outOfStock;
    }

    record Line(String product, String name, double price, double qty, double total, double cost) {}
    record Pay(String type, double amount) {}
    record Bill(String id, String branch, String customer, String date, List<Line> lines, List<Pay> pays,
                double subtotal, double vat, double discount, double grand, double paid, double balance) {}
    record Move(String branch, String product, String date, String kind, double qty) {}
    record Money(String id, String admin, String branch, String ref, String date, String text, double amount) {}

    static final String[] BRANCH = {"id", "branch_name", "address", "city", "state", "country", "zip", "phone"};
    static final String[] SETTING = {"company_name", "company_address", "tel_no", "mob_no", "email_id", "tin_no", "gst_no"};
    static final String[] CUSTOMER = {"customer_id", "customer_name", "phone_or_mobile", "purchaser_cst_no", "rc_no_tin_no", "address"};
    static final String[] VENDOR = {"id", "vendor_name", "vendor_email", "vendor_contact"};

    static final Map<String, Integer> ids = new HashMap<>();
    static final Map<String, Map<String, String>> admins = new LinkedHashMap<>(), settings = new LinkedHashMap<>(),
            branches = new LinkedHashMap<>(), vendors = new LinkedHashMap<>(), customers = new LinkedHashMap<>(),
            gsts = new LinkedHashMap<>(), billTypes = new LinkedHashMap<>(), heads = new LinkedHashMap<>();
    static final Map<String, Product> products = new LinkedHashMap<>();
    static final Map<String, Bill> bills = new LinkedHashMap<>();
    static final List<Move> moves = new ArrayList<>();
    static final List<Money> expenses = new ArrayList<>(), debtorPays = new ArrayList<>(),
            branchPays = new ArrayList<>(), refunds = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Map<String, String> admin = rec("id", nextId("admin"), "username", "admin", "phone", "9000000001",
                "password", "admin", "guid", UUID.randomUUID().toString().replace("-", ""));
        Map<String, String> main = rec("id", nextId("branch"), "admin_id", admin.get("id"), "branch_name", "Main Store");
        for (String k : BRANCH) main.putIfAbsent(k, "");
        admin.put("branch_id", main.get("id"));
        admins.put(admin.get("id"), admin);
        branches.put(main.get("id"), main);
        Map<String, String> setting = rec("idnum", nextId("setting"), "admin_id", admin.get("id"));
        for (String k : SETTING) setting.put(k, "");
        settings.put(admin.get("id"), setting);

        char[] pass = "changeit".toCharArray();
        Path p12 = Files.exists(Path.of("stubs/server.p12")) ? Path.of("stubs/server.p12") : Path.of("server.p12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(p12)) { keys.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        var one = Executors.newSingleThreadExecutor();
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", PosApiServer::handle);
            s.setExecutor(one);
            s.start();
        }
        System.out.println("PosApiServer listening on 127.0.0.1:80 and 127.0.0.1:443");
    }

    static void handle(HttpExchange ex) {
        int code = 200;
        Object out;
        try {
            Map<String, Object> params = parse(ex.getRequestURI().getRawQuery());
            // PHP fills $_POST only for POST requests with a form content type, but this stub
            // parses the body of any request, whatever its method or content type, and body values
            // overwrite query values of the same name.
            params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            System.out.println(ex.getRequestURI().getPath() + " " + params);
            if (!ex.getRequestURI().getPath().endsWith("api.php")) throw new Fail(404, "Not found");
            out = action(new Req(params));
        } catch (Fail f) {
            code = f.code;
            out = msg("0", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = msg("0", e.toString());
        }
        try {
            byte[] body = json(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.close();
    }

    static Object action(Req r) {
        switch (r.s("action")) {
            case "login": {
                Map<String, String> a = account(r);
                String password = r.req("password");
                if (a == null || !a.get("password").equals(password)) throw new Fail("Wrong username or password");
                return obj("status", "1", "message", "Welcome", "admin_id", a.get("id"),
                        "branch_id", a.get("branch_id"), "guid", a.get("guid"));
            }
            case "forgot_password": {
                Map<String, String> a = account(r);
                if (a == null) throw new Fail("No account with that name");
                return obj("status", "1", "message", "Set a new password", "admin_id", a.get("id"));
            }
            case "set_new_password": {
                Map<String, String> a = admin(r);
                a.put("password", r.req("password"));
                return msg("1", "Password changed");
            }
            case "get_settings":
                return obj("status", "1", "setting", settings.get(admin(r).get("id")));
            case "edit_settings": {
                Map<String, String> s = settings.get(admin(r).get("id"));
                for (String k : SETTING) if (r.p.containsKey(k)) s.put(k, r.s(k));
                return msg("1", "Settings saved");
            }
            case "get_all_branch": {
                String a = r.s("admin_id");
                return branches.values().stream().filter(b -> a.isEmpty() || a.equals(b.get("admin_id")))
                        .map(b -> pick(b, BRANCH)).toList();
            }
            case "add_branch":
                admin(r);
                r.req("branch_name");
                add(branches, "id", "branch", r, "admin_id", "branch_name", "address", "city", "state", "country", "zip", "phone");
                return msg("1", "Store added");
            case "add_product": {
                admin(r);
                Product p = new Product();
                p.admin = r.s("admin_id");
                setProduct(p, r);
                p.id = nextId("product");
                products.put(p.id, p);
                return msg("1", "Product added");
            }
            case "get_all_product":
                return products.values().stream().filter(p -> p.admin.equals(r.s("admin_id"))).map(p -> obj(
                        "product_id", p.id, "product_name", p.name, "product_price", fmt(p.cost),
                        "product_sale_price", fmt(p.sale), "product_quantity", fmt(p.qty),
                        "out_of_stock_quantity", fmt(p.outOfStock), "product_description", p.description,
                        "barcode", p.barcode)).toList();
            case "edit_product":
                setProduct(product(r.req("product_id")), r);
                return msg("1", "Product saved");
            case "add_product_qty":
                product(r.req("product_id")).qty += r.num("add_product_quantity");
                return msg("1", "Quantity added");
            case "delete_product":
                if (products.remove(r.req("product_id")) == null) throw new Fail("Unknown product");
                return msg("1", "Product deleted");
            case "search_product": {
                Map<String, String> b = store(r.req("branch_id"));
                String name = r.s("name").toLowerCase();
                boolean all = r.s("type").equals("1");
                return products.values().stream().filter(p -> p.admin.equals(b.get("admin_id"))
                                && p.name.toLowerCase().contains(name) && (all || stock(b.get("id"), p.id) > 0))
                        .map(p -> obj("product_id", p.id, "product_name", p.name, "product_price", fmt(p.sale))).toList();
            }
            case "inventory_addition": {
                String branch = store(r.req("branch_id")).get("id");
                List<String> items = r.list("product_id");
                if (items.isEmpty()) throw new Fail("product_id is required");
                Map<Product, Double> want = new LinkedHashMap<>();
                for (int i = 0; i < items.size(); i++)
                    want.merge(product(items.get(i)), r.num("quantity", i), Double::sum);
                want.forEach((p, q) -> { if (q > p.qty) throw new Fail("Not enough stock of " + p.name); });
                want.forEach((p, q) -> {
                    p.qty -= q;
                    moves.add(new Move(branch, p.id, today(), "add", q));
                });
                return msg("1", "Stock transferred");
            }
            case "display_all_categories":
                return stockRows(store(r.req("branch_id")).get("id"), m -> true);
            case "return_product": {
                String branch = store(r.req("branch_id")).get("id");
                Product p = product(r.req("product_id"));
                double q = r.num("quantity"), amount = r.num("amount");
                moves.add(new Move(branch, p.id, today(), "return", q));
                refunds.add(new Money(null, p.admin, branch, p.id, today(), r.s("name"), amount));
                return msg("1", "Returned " + fmt(q) + " x " + p.name + ", refund " + fmt(amount));
            }
            case "get_gst":
                return gsts.values().stream().filter(g -> g.get("admin_id").equals(r.s("admin_id"))).toList();
            case "add_gst": {
                admin(r);
                double g = r.num("gst_percent");
                if (g < 0 || g > 100) throw new Fail("gst_percent must be between 0 and 100");
                add(gsts, "gst_id", "gst", r, "admin_id").put("gst_percent", fmt(g));
                return msg("1", "GST rate added");
            }
            case "get_bill_type":
                return billTypes.values().stream().map(t -> pick(t, "idnum", "bill_type_name")).toList();
            case "add_bill_type":
                admin(r);
                r.req("bill_type_name");
                add(billTypes, "idnum", "bill_type", r, "admin_id", "bill_type_name");
                return msg("1", "Payment type added");
            case "get_expense_master":
                return heads.values().stream().filter(h -> h.get("admin_id").equals(r.s("admin_id")))
                        .map(h -> pick(h, "expense_id", "expense_name", "expenses_date")).toList();
            case "add_expense_master":
                admin(r);
                r.req("expense_name");
                add(heads, "expense_id", "expense", r, "admin_id", "expense_name").put("expenses_date", today());
                return msg("1", "Expense head added");
            case "add_expense": {
                admin(r);
                Map<String, String> head = heads.get(r.req("expense_id"));
                if (head == null) throw new Fail("Unknown expense head");
                double amount = r.num("amount");
                expenses.add(new Money(nextId("expense_entry"), r.s("admin_id"), r.s("branch_id"), head.get("expense_id"),
                        date(r.req("expdate")), r.s("description"), amount));
                return msg("1", "Expense added");
            }
            case "get_expense": {
                String from = date(r.req("startdate")), to = date(r.req("enddate")), head = r.s("expense_id"), branch = r.s("branch_id");
                List<Object> found = expenses.stream().filter(e -> e.admin().equals(r.s("admin_id")) && in(e.date(), from, to)
                                && (branch.isEmpty() || branch.equals(e.branch())) && (head.equals("-1") || head.equals(e.ref())))
                        .map(e -> (Object) obj("id", e.id(), "name", heads.get(e.ref()).get("expense_name"),
                                "description", e.text(), "amount", fmt(e.amount()), "expdate", e.date())).toList();
                return found;
            }
            case "get_customer": {
                String name = r.s("name").toLowerCase();
                return customers.values().stream().filter(c -> c.get("branch_id").equals(r.s("branch_id"))
                        && c.get("customer_name").toLowerCase().contains(name)).map(c -> pick(c, CUSTOMER)).toList();
            }
            case "generate_bill":
                return generateBill(r);
            case "get_invoice_details": {
                Bill b = bills.get(r.s("bill_id"));
                if (b == null) throw new Fail(404, "Unknown bill");
                Map<String, String> c = customers.get(b.customer());
                return obj("invoice_no", b.id(), "bill_date", b.date(), "customer_name", c.get("customer_name"),
                        "address", c.get("address"), "purchaser_cst_no", c.get("purchaser_cst_no"),
                        "rc_no_tin_no", c.get("rc_no_tin_no"), "branch", pick(branches.get(b.branch()), BRANCH),
                        "items", b.lines().stream().map(l -> obj("product_name", l.name(), "product_quantity", fmt(l.qty()),
                                "product_price", fmt(l.price()), "product_total_price", fmt(l.total()))).toList(),
                        "total_price", fmt(b.subtotal()), "vat_on_price", fmt(b.vat()), "total_discount", fmt(b.discount()),
                        "other_option_value", b.discount() == 0 ? "" : fmt(b.discount()), "paid_total", fmt(b.paid()),
                        "balance_left", fmt(b.balance()), "grand_total_price", fmt(b.grand()));
            }
            case "get_debitor_list": {
                Set<String> st = stores(r);
                String from = date(r.req("expdate1")), to = date(r.req("expdate2"));
                return bills.values().stream().filter(b -> st.contains(b.branch()) && in(b.date(), from, to) && owed(b) > 0)
                        .map(b -> obj("bill_id", b.id(), "customer_name", customers.get(b.customer()).get("customer_name"),
                                "amount", fmt(b.grand()), "paid_amount", fmt(b.grand() - owed(b)), "date", b.date(),
                                "branch_name", branches.get(b.branch()).get("branch_name"))).toList();
            }
            case "get_debitor_paid":
                return debtorPays.stream().filter(m -> m.ref().equals(r.s("bill_id")))
                        .map(m -> obj("debitor_bill_id", m.ref(), "amount", fmt(m.amount()), "date", m.date())).toList();
            case "pay_debitor": {
                Bill b = bills.get(r.req("bill_id"));
                if (b == null) throw new Fail("Unknown bill");
                double amount = r.num("amount");
                if (amount <= 0 || amount > owed(b) + 1e-9)
                    throw new Fail("Amount must be above 0 and at most " + fmt(owed(b)));
                debtorPays.add(new Money(null, null, b.branch(), b.id(), today(), null, amount));
                return msg("1", "Payment saved");
            }
            case "pay_to_branch": {
                String branch = store(r.req("branch_id")).get("id");
                branchPays.add(new Money(null, null, branch, null, today(), r.s("description"), r.num("amount")));
                return msg("1", "Amount paid");
            }
            case "get_pay_to_branch": {
                Set<String> st = stores(r);
                return branchPays.stream().filter(m -> st.contains(m.branch()))
                        .map(m -> obj("branch_name", branches.get(m.branch()).get("branch_name"), "amount", fmt(m.amount()),
                                "description", m.text(), "date", m.date())).toList();
            }
            case "sales_report":
                return saleRows(stores(r), date(r.req("expdate1")), date(r.req("expdate2")));
            case "sale_report": {
                Set<String> st = stores(r);
                String from = date(r.req("expdate1")), to = date(r.req("expdate2"));
                return obj("saleReportDataModel", saleRows(st, from, to),
                        "expense_amount", String.valueOf(Math.round(sum(expenses, st, from, to))));
            }
            case "amount_wise_report": {
                Set<String> st = stores(r);
                String from = date(r.req("expdate1")), to = date(r.req("expdate2"));
                long[] t = totals(st, from, to), before = totals(st, "", LocalDate.parse(from).minusDays(1).toString());
                long cash = before[0] + before[4] + before[6] + before[1] - before[5] - before[3] - before[2];
                return obj("total_sale", "" + t[0], "vat_on_price", "" + t[1], "sum_discount", "" + t[2],
                        "sum_debitor_bill", "" + t[3], "total_debitor_paid", "" + t[4], "expense_amount", "" + t[5],
                        "branch_paid", "" + t[6], "cash_in_hd", "" + cash);
            }
            case "stock_differential_report": {
                String branch = store(r.req("branch_id")).get("id");
                String from = date(r.req("expdate1")), to = date(r.req("expdate2"));
                double cash = 0, card = 0;
                for (Bill b : bills.values()) {
                    if (!b.branch().equals(branch) || !in(b.date(), from, to)) continue;
                    for (Pay p : b.pays()) {
                        String type = billTypes.getOrDefault(p.type(), Map.of()).getOrDefault("bill_type_name", "");
                        if (type.equalsIgnoreCase("cash")) cash += p.amount();
                        if (type.equalsIgnoreCase("card")) card += p.amount();
                    }
                }
                return obj("a", stockRows(branch, m -> m.date().compareTo(from) < 0),
                        "b", stockRows(branch, m -> m.date().compareTo(to) <= 0),
                        "c", stockRows(branch, m -> m.kind().equals("add") && in(m.date(), from, to)),
                        "cash", fmt(cash), "card", fmt(card), "pay_to_branch", fmt(sum(branchPays, Set.of(branch), from, to)));
            }
            case "add_vendor":
                admin(r);
                r.req("vendor_name");
                add(vendors, "id", "vendor", r, "admin_id", "vendor_name", "vendor_email", "vendor_contact");
                return msg("1", "Vendor added");
            case "get_vendor": {
                String a = r.s("admin_id"), v = r.s("vendor_id");
                return vendors.values().stream().filter(x -> (a.isEmpty() || a.equals(x.get("admin_id")))
                        && (v.isEmpty() || v.equals(x.get("id")))).map(x -> pick(x, VENDOR)).toList();
            }
            case "edit_vendor": {
                Map<String, String> v = vendors.get(r.req("vendor_id"));
                if (v == null) throw new Fail("Unknown vendor");
                for (String k : VENDOR) if (!k.equals("id") && r.p.containsKey(k)) v.put(k, r.s(k));
                return msg("1", "Vendor saved");
            }
            case "delete_vendor":
                if (vendors.remove(r.req("vendor_id")) == null) throw new Fail("Unknown vendor");
                return msg("1", "Vendor deleted");
            default:
                throw new Fail(404, "Unknown action");
        }
    }

    static Object generateBill(Req r) {
        String branch = store(r.req("branch_id")).get("id");
        String date = date(r.req("bill_date"));
        List<String> items = r.list("particular_id");
        if (items.isEmpty()) throw new Fail("At least one item is required");
        List<Line> lines = new ArrayList<>();
        Map<Product, Double> want = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            Product p = product(items.get(i));
            String name = i < r.list("particular_name").size() ? r.list("particular_name").get(i) : p.name;
            Line l = new Line(p.id, name, r.num("particular_price", i), r.num("quantity_of_item", i),
                    r.num("particular_total_price", i), p.cost);
            lines.add(l);
            want.merge(p, l.qty(), Double::sum);
        }
        List<Pay> pays = new ArrayList<>();
        for (int i = 0; i < r.list("payment_id").size(); i++)
            pays.add(new Pay(r.list("payment_id").get(i), r.num("payment_amount", i)));
        double subtotal = r.opt("total_count_by_quantity_price"), vat = r.opt("vat_on_price"),
                discount = r.opt("total_discount"), grand = r.opt("grand_total"), paid = r.opt("paid_total"),
                balance = r.opt("balance_left");
        want.forEach((p, q) -> { if (q > stock(branch, p.id)) throw new Fail("Not enough stock of " + p.name); });
        String customer = r.s("customer_id");
        if (customer.isEmpty() || customer.equals("0"))
            customer = add(customers, "customer_id", "customer", r, "branch_id", "customer_name", "phone_or_mobile",
                    "purchaser_cst_no", "rc_no_tin_no", "address").get("customer_id");
        else if (!customers.containsKey(customer)) throw new Fail("Unknown customer");
        want.forEach((p, q) -> moves.add(new Move(branch, p.id, date, "bill", -q)));
        Bill b = new Bill(nextId("bill"), branch, customer, date, lines, pays, subtotal, vat, discount, grand, paid, balance);
        bills.put(b.id(), b);
        return obj("status", "1", "message", "Bill generated", "bill_id", b.id());
    }

    static void setProduct(Product p, Req r) {
        String name = r.req("product_name");
        double cost = r.num("product_price"), sale = r.num("product_sale_price"),
                qty = r.opt("product_quantity"), outOfStock = r.opt("out_of_stock_quantity");
        p.name = name;
        p.cost = cost;
        p.sale = sale;
        p.qty = qty;
        p.outOfStock = outOfStock;
        p.description = r.s("product_description");
        p.barcode = r.s("barcode");
    }

    static List<Object> stockRows(String branch, Predicate<Move> which) {
        List<Object> rows = new ArrayList<>();
        for (Product p : products.values()) {
            double q = moves.stream().filter(m -> m.branch().equals(branch) && m.product().equals(p.id) && which.test(m))
                    .mapToDouble(Move::qty).sum();
            if (q > 0) rows.add(obj("product_name", p.name, "product_quantity", fmt(q), "product_price", fmt(p.cost),
                    "product_sale_price", fmt(p.sale), "product_profit", fmt((p.sale - p.cost) * q)));
        }
        return rows;
    }

    static double stock(String branch, String product) {
        return moves.stream().filter(m -> m.branch().equals(branch) && m.product().equals(product)).mapToDouble(Move::qty).sum();
    }

    static List<Object> saleRows(Set<String> st, String from, String to) {
        Map<String, double[]> sums = new LinkedHashMap<>();
        Map<String, String> names = new HashMap<>();
        bills.values().stream().filter(b -> st.contains(b.branch()) && in(b.date(), from, to))
                .sorted(Comparator.comparing(Bill::date)).forEach(b -> {
                    for (Line l : b.lines()) {
                        String key = b.date() + " " + l.product();
                        names.putIfAbsent(key, l.name());
                        double[] s = sums.computeIfAbsent(key, k -> new double[3]);
                        s[0] += l.qty();
                        s[1] += l.total();
                        s[2] += l.cost() * l.qty();
                    }
                });
        List<Object> rows = new ArrayList<>();
        sums.forEach((key, s) -> rows.add(obj("product_name", names.get(key), "bill_created_on", key.substring(0, 10),
                "quantt", "" + Math.round(s[0]), "cost_price", "" + Math.round(s[2] / s[0]),
                "sale_price", "" + Math.round(s[1] / s[0]), "profit", "" + Math.round(s[1] - s[2]))));
        return rows;
    }

    /** total_sale, vat_on_price, sum_discount, sum_debitor_bill, total_debitor_paid, expense_amount, branch_paid */
    static long[] totals(Set<String> st, String from, String to) {
        double[] t = new double[7];
        for (Bill b : bills.values()) {
            if (!st.contains(b.branch()) || !in(b.date(), from, to)) continue;
            t[0] += b.subtotal();
            t[1] += b.vat();
            t[2] += b.discount();
            t[3] += b.balance();
        }
        t[4] = sum(debtorPays, st, from, to);
        t[5] = sum(expenses, st, from, to);
        t[6] = sum(branchPays, st, from, to);
        return Arrays.stream(t).mapToLong(Math::round).toArray();
    }

    static double sum(List<Money> list, Set<String> st, String from, String to) {
        return list.stream().filter(m -> st.contains(m.branch()) && in(m.date(), from, to)).mapToDouble(Money::amount).sum();
    }

    static double owed(Bill b) {
        double later = debtorPays.stream().filter(m -> m.ref().equals(b.id())).mapToDouble(Money::amount).sum();
        return Math.round((b.grand() - b.paid() - later) * 100) / 100.0;
    }

    /** The stores a report covers: the one named by branch_id, or all the admin's when it is empty. */
    static Set<String> stores(Req r) {
        String branch = r.s("branch_id"), admin = r.s("admin_id");
        return branches.values().stream()
                .filter(b -> branch.isEmpty() || branch.equals("-1") ? admin.equals(b.get("admin_id")) : branch.equals(b.get("id")))
                .map(b -> b.get("id")).collect(Collectors.toSet());
    }

    static Map<String, String> account(Req r) {
        String name = r.s("username").isEmpty() ? r.s("phone") : r.s("username");
        if (name.isEmpty()) throw new Fail("username is required");
        for (Map<String, String> a : admins.values())
            if (name.equals(a.get("username")) || name.equals(a.get("phone"))) return a;
        return null;
    }

    static Map<String, String> admin(Req r) {
        Map<String, String> a = admins.get(r.req("admin_id"));
        if (a == null) throw new Fail("Unknown admin");
        return a;
    }

    static Map<String, String> store(String id) {
        Map<String, String> b = branches.get(id);
        if (b == null) throw new Fail("Unknown store");
        return b;
    }

    static Product product(String id) {
        Product p = products.get(id);
        if (p == null) throw new Fail("Unknown product " + id);
        return p;
    }

    static Map<String, String> add(Map<String, Map<String, String>> table, String idKey, String kind, Req r, String... keys) {
        Map<String, String> x = rec(idKey, nextId(kind));
        for (String k : keys) x.put(k, r.s(k));
        table.put(x.get(idKey), x);
        return x;
    }

    static String nextId(String kind) {
        return String.valueOf(ids.merge(kind, 1, Integer::sum));
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** yyyy-MM-dd from yyyy-MM-dd or dd-MM-yyyy. */
    static String date(String s) {
        if (s.matches("\\d\\d-\\d\\d-\\d{4}")) s = s.substring(6) + "-" + s.substring(3, 5) + "-" + s.substring(0, 2);
        try {
            return LocalDate.parse(s).toString();
        } catch (DateTimeParseException e) {
            throw new Fail("Bad date " + s);
        }
    }

    static boolean in(String date, String from, String to) {
        return date.compareTo(from) >= 0 && date.compareTo(to) <= 0;
    }

    /** A number as text: at most two decimals, no trailing zeros ("12", "12.5"). */
    static String fmt(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static Map<String, Object> msg(String status, String message) {
        return obj("status", status, "message", message);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, String> rec(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> pick(Map<String, String> from, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, from.get(k));
        return m;
    }

    /** PHP-like: a repeated name keeps its last value; names ending in [] collect into a list. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parse(String s) {
        Map<String, Object> m = new HashMap<>();
        if (s == null) return m;
        // Unlike PHP, names keep dots and spaces instead of having them turned into underscores,
        // and a name such as a[b] stays a flat key rather than becoming a nested array; only a
        // trailing [] builds a list.
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq)), value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (name.endsWith("[]")) {
                name = name.substring(0, name.length() - 2);
                if (!(m.get(name) instanceof List)) m.put(name, new ArrayList<String>());
                ((List<String>) m.get(name)).add(value);
            } else {
                m.put(name, value);
            }
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // On a malformed percent escape the whole string is returned undecoded, with '+' left
            // as is, whereas PHP decodes the valid parts and leaves only the bad sequence as
            // written.
            return s;
        }
    }

    static class Req {
        final Map<String, Object> p;

        Req(Map<String, Object> p) { this.p = p; }

        String s(String name) {
            return p.get(name) instanceof String v ? v : "";
        }

        String req(String name) {
            if (s(name).isEmpty()) throw new Fail(name + " is required");
            return s(name);
        }

        double num(String name) {
            return number(name, req(name));
        }

        double opt(String name) {
            return s(name).isEmpty() ? 0 : number(name, s(name));
        }

        double num(String name, int i) {
            List<String> l = list(name);
            if (i >= l.size() || l.get(i).isEmpty()) throw new Fail(name + " is required");
            return number(name, l.get(i));
        }

        @SuppressWarnings("unchecked")
        List<String> list(String name) {
            return p.get(name) instanceof List ? (List<String>) p.get(name) : List.of();
        }

        static double number(String name, String v) {
            try {
                return Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(name + " must be a number");
            }
        }
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        if (o instanceof Number) return o.toString();
        StringBuilder b = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }
}
