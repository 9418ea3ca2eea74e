/*
 * Serializable type with no fields, so instances carry no data.
 */
package cn.syrorix.im.component.invoice.entity;

import java.io.Serializable;

public class InvoiceQuotaInfo implements Serializable{
}
