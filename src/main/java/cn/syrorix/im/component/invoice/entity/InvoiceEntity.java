/*
 * Holds one invoice record as the list endpoint returns it: uuid, creation and modification dates,
 * a type string, and the invoice date split into separate year, month and day strings. It keeps
 * two OCR results side by side, the recognized one and the user-corrected one. Accessors are plain
 * field reads and writes with no checks.
 */
package cn.syrorix.im.component.invoice.entity;

import java.util.Map;

public class InvoiceEntity {
    private String uuid;//发票的uuid
    private String add_date;//创建日期
    private String modify_date;//修改日期
    private String type;//发票的类别
    private String day;//日期(日)
    private String month;//日期(月)
    private String year;//日期(年)

    public String getUuid() {
        return uuid;
    }

    public String getAdd_date() {
        return add_date;
    }

    public String getDay() {
        return day;
    }

    public String getModify_date() {
        return modify_date;
    }

    public String getMonth() {
        return month;
    }

    public String getType() {
        return type;
    }

    public String getYear() {
        return year;
    }

    /**
     * Both results use the same type with a string map for the specific part, so its keys cannot
     * be checked at compile time. Readers look values up by name and get null from Map.get for an
     * absent key.
     */
    private InvoiceOcrEntity<Map<String,String>> ocr;//ocr结果

    private InvoiceOcrEntity<Map<String,String>> modify;//用户修正后的结果

    public InvoiceOcrEntity<Map<String, String>> getOcr() {
        return ocr;
    }

    public InvoiceOcrEntity<Map<String, String>> getModify() {
        return modify;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setModify(InvoiceOcrEntity<Map<String, String>> modify) {
        this.modify = modify;
    }

    public void setModify_date(String modify_date) {
        this.modify_date = modify_date;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setOcr(InvoiceOcrEntity<Map<String, String>> ocr) {
        this.ocr = ocr;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
