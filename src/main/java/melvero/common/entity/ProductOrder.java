/*
 * Holds one customer order and turns JSON text into orders. ConvertJSONObjectToEntity parses one
 * order object in full, including its nested items as OrderItem objects, while
 * ConvertJSONObjectToList parses an array of orders but fills only the order-level fields. Both
 * read every value through getString and parse numbers from that text, using the shared
 * FIELD_JSON_* keys. A JSONException is printed and swallowed, so the caller gets whatever was
 * filled before the failure. A NumberFormatException from a non-numeric value escapes to the
 * caller.
 */
package melvero.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrder {
    /**
     * CustomerId and OrderId are boxed Long, so they stay null when a parser stops before setting
     * them, whereas the double totals stay 0.0.
     */
    Long CustomerId;
    String CustomerName;
    String CustomerUserName;
    String CustomerEmail;
    String CustomerPhone;
    String WalletAddress;

    double GrandTotal;
    double TotalLeoCoin;
    double Others;
    Long OrderId;
    String OrderDate;
    String Status;
    String CurrencySymbol;

    /**
     * Null until set, and only ConvertJSONObjectToEntity fills it, so orders from
     * ConvertJSONObjectToList keep it null and callers must check before iterating.
     */
    List<OrderItem> OrderItemList;

    /**
     * JSON keys shared by both parsers. They are public static and not final, so any code can
     * reassign one and change how every later parse reads that field.
     */
    public static String FIELD_JSON_CUSTOMER_ID = "CustomerId";
    public static String FIELD_JSON_CUSTOMER_NAME = "CustomerName";
    public static String FIELD_JSON_CUSTOMER_USERNAME = "CustomerUserName";
    public static String FIELD_JSON_CUSTOMER_EMAIL = "CustomerEmail";
    public static String FIELD_JSON_CUSTOMER_PHONE = "CustomerPhone";
    public static String FIELD_JSON_WALLET_ADDRESS = "WalletAddress";

    public static String FIELD_JSON_GRANDTOTAL = "GrandTotal";
    public static String FIELD_JSON_TOTALLEOCOIN = "TotalLeoCoin";
    public static String FIELD_JSON_ORDERID = "OrderId";
    public static String FIELD_JSON_ORDERDATE = "OrderDate";
    public static String FIELD_JSON_STATUS = "Status";
    public static String FIELD_JSON_OTHERS = "Others";

    public static String FIELD_JSON_ORDERITEMLIST = "OrderItemList";

    /**
     * Keys read from each nested item object, not from the order itself;
     * FIELD_JSON_CURRENCY_SYMBOL below is read from the order despite sitting in this group.
     */
    public static String FIELD_JSON_PRODUCTID = "ProductId";
    public static String FIELD_JSON_TITLE = "Title";
    public static String FIELD_JSON_QTY = "Qty";
    public static String FIELD_JSON_PRICE = "Price";
    public static String FIELD_JSON_CURRENCY_SYMBOL = "CurrencySymbol";

    public Long getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(Long customerId) {
        CustomerId = customerId;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getCustomerUserName() {
        return CustomerUserName;
    }

    public void setCustomerUserName(String customerUserName) {
        CustomerUserName = customerUserName;
    }

    public String getCustomerEmail() {
        return CustomerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        CustomerEmail = customerEmail;
    }

    public String getCustomerPhone() {
        return CustomerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        CustomerPhone = customerPhone;
    }

    public String getWalletAddress() {
        return WalletAddress;
    }

    public void setWalletAddress(String walletAddress) {
        WalletAddress = walletAddress;
    }

    public double getGrandTotal() {
        return GrandTotal;
    }

    public void setGrandTotal(double grandTotal) {
        GrandTotal = grandTotal;
    }

    public double getTotalLeoCoin() {
        return TotalLeoCoin;
    }

    public void setTotalLeoCoin(double totalLeoCoin) {
        this.TotalLeoCoin = totalLeoCoin;
    }

    public Long getOrderId() {
        return OrderId;
    }

    public void setOrderId(Long orderId) {
        OrderId = orderId;
    }

    public String getOrderDate() {
        return OrderDate;
    }

    public void setOrderDate(String orderDate) {
        OrderDate = orderDate;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public List<OrderItem> getOrderItemList() {

        return OrderItemList;
    }

    public void setOrderItemList(List<OrderItem> orderItemList) {
        OrderItemList = orderItemList;
    }

    public String getCurrencySymbol() {
        return CurrencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        CurrencySymbol = currencySymbol;
    }

    public double getOthers() {
        return Others;
    }

    public void setOthers(double others) {
        Others = others;
    }

    /**
     * Fields are set in the order written, so on a JSONException the returned order keeps only
     * what came before. If Status is missing, the customer fields, totals, OrderId and OrderDate
     * are filled, while Others stays 0.0 and CurrencySymbol and OrderItemList stay null. Invalid
     * JSON text fails at the first step and yields an order with every field at its default.
     */
    public static ProductOrder ConvertJSONObjectToEntity(String jsonWP)
    {
        ProductOrder order = new ProductOrder();
        try {
            JSONObject jsonObjectWP = new JSONObject(jsonWP);
            // Numbers are fetched as text and parsed, so "42" becomes 42L, but "42.0" or "" throws
            // NumberFormatException, which this method does not catch.
            order.setCustomerId(Long.parseLong(jsonObjectWP.getString(FIELD_JSON_CUSTOMER_ID)));
            order.setCustomerName(jsonObjectWP.getString(FIELD_JSON_CUSTOMER_NAME));
            order.setCustomerUserName(jsonObjectWP.getString(FIELD_JSON_CUSTOMER_USERNAME));
            order.setCustomerEmail(jsonObjectWP.getString(FIELD_JSON_CUSTOMER_EMAIL));
            order.setCustomerPhone(jsonObjectWP.getString(FIELD_JSON_CUSTOMER_PHONE));
            order.setWalletAddress(jsonObjectWP.getString(FIELD_JSON_WALLET_ADDRESS));
            order.setGrandTotal(Double.parseDouble(jsonObjectWP.getString(FIELD_JSON_GRANDTOTAL)));
            order.setTotalLeoCoin(Double.parseDouble(jsonObjectWP.getString(FIELD_JSON_TOTALLEOCOIN)));
            order.setOrderId(Long.parseLong(jsonObjectWP.getString(FIELD_JSON_ORDERID)));
            order.setOrderDate(jsonObjectWP.getString(FIELD_JSON_ORDERDATE));
            order.setStatus(jsonObjectWP.getString(FIELD_JSON_STATUS));
            order.setOthers(Double.parseDouble(jsonObjectWP.getString(FIELD_JSON_OTHERS)));
            order.setCurrencySymbol(jsonObjectWP.getString(FIELD_JSON_CURRENCY_SYMBOL));

            // The item list is read as a string and parsed a second time as JSON array text. An
            // empty array "[]" gives an empty list, not null.
            JSONArray jsonProductsArray = new JSONArray(jsonObjectWP.getString(FIELD_JSON_ORDERITEMLIST));
            List<OrderItem> OrderItemList = new ArrayList<>();
            int ArraySize = jsonProductsArray.length();
            // The local list is handed to the order only after the loop ends, so a failure on any
            // item leaves OrderItemList null rather than half filled.
            for (int ii = 0; ii < ArraySize; ii++) {
                OrderItem oitem = new OrderItem();
                JSONObject product = jsonProductsArray.getJSONObject(ii);
                oitem.setProductId(Long.parseLong(product.getString(FIELD_JSON_PRODUCTID)));
                oitem.setTitle(product.getString(FIELD_JSON_TITLE));
                oitem.setQty(Integer.parseInt(product.getString(FIELD_JSON_QTY)));
                oitem.setPrice(Double.parseDouble(product.getString(FIELD_JSON_PRICE)));

                OrderItemList.add(oitem);
            }
            order.setOrderItemList(OrderItemList);

        } catch (JSONException e) {
            // Only the stack trace is printed; nothing tells the caller that parsing stopped
            // early.
            e.printStackTrace();
        }

        return order;
    }


    /**
     * Reads only the fields set below, so CustomerName, CustomerUserName, CustomerEmail,
     * CustomerPhone and OrderItemList stay null on every result.
     */
    public static List<ProductOrder> ConvertJSONObjectToList(String jsonWP)
    {
        List<ProductOrder> list = new ArrayList<>();
        try {
            JSONArray jsonArrayWPS = new JSONArray(jsonWP);
            int ArraySize = jsonArrayWPS.length();
            for (int ii = 0; ii < ArraySize; ii++) {
                JSONObject jsonObjectWP = jsonArrayWPS.getJSONObject(ii);
                ProductOrder item = new ProductOrder();
                item.setCustomerId(Long.parseLong(jsonObjectWP.getString(FIELD_JSON_CUSTOMER_ID)));
                item.setWalletAddress(jsonObjectWP.getString(FIELD_JSON_WALLET_ADDRESS));
                item.setGrandTotal(Double.parseDouble(jsonObjectWP.getString(FIELD_JSON_GRANDTOTAL)));
                item.setTotalLeoCoin(Double.parseDouble(jsonObjectWP.getString(FIELD_JSON_TOTALLEOCOIN)));
                item.setOrderId(Long.parseLong(jsonObjectWP.getString(FIELD_JSON_ORDERID)));
                item.setOrderDate(jsonObjectWP.getString(FIELD_JSON_ORDERDATE));
                item.setStatus(jsonObjectWP.getString(FIELD_JSON_STATUS));
                item.setOthers(Double.parseDouble(jsonObjectWP.getString(FIELD_JSON_OTHERS)));
                item.setCurrencySymbol(jsonObjectWP.getString(FIELD_JSON_CURRENCY_SYMBOL));

                // Each order is added only after all its fields parse, so a failure drops that
                // entry and every later one. For three orders where the second lacks Status, the
                // list holds only the first.
                list.add(item);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Invalid array text returns an empty list, the same as "[]".
        return list;
    }
}
