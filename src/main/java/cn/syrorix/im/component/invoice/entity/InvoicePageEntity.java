/*
 * One page of the invoice list: the returned entries and the int total the response reports, zero
 * when absent.
 */
package cn.syrorix.im.component.invoice.entity;

import java.util.List;

public class InvoicePageEntity {

    private List<InvoiceEntity> items;
    private int total;

    public List<InvoiceEntity> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(List<InvoiceEntity> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
