/*
 * Holds one order line: a product id, title, quantity and price as plain fields with getters and
 * setters. ProductOrder fills these from JSON and keeps them in its item list.
 */
package melvero.common.entity;

public class OrderItem {
    long ProductId;
    String Title;
    int Qty;
    double Price;

    public long getProductId() {
        return ProductId;
    }

    public void setProductId(long productId) {
        ProductId = productId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getQty() {
        return Qty;
    }

    public void setQty(int qty) {
        Qty = qty;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }
}
