package cn.syrorix.im.component.invoice.entity;

import java.io.Serializable;

// 机打发票数据
public class InvoiceInvoiceInfo implements Serializable{
}
