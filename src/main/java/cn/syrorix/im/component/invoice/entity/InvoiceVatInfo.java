/*
 * Holds the value-added-tax invoice fields from the specific block of an OCR result. Each value is
 * kept as a string, with plain getters and setters and no validation. The class is Serializable so
 * it can be passed in Intent extras along with its OCR entity.
 */
package cn.syrorix.im.component.invoice.entity;

import java.io.Serializable;

// 增值税发票
public class InvoiceVatInfo implements Serializable {
    /*
    "specific": {#具体的数据
                "format": 0,
                        "fields": ["check_code", "desc", "name", "num", "seller", "seller_addr", "seller_bank","seller_num", "tax"]
	}
    */
    private String check_code;  //校验码
    private String desc;  //货物
    /**
     * Field names match the keys listed in the comment above one for one, so data keyed by those
     * names lines up with these fields. Renaming a field breaks that match.
     */
    private String name;
    private String num;
    private String seller;    //销售商
    private String seller_addr; //销售商地址
    private String seller_bank; //销售商开户行
    private String seller_num;
    private String tax;   //税

    /**
     * Tax and every other value stay strings, so callers parse any numbers themselves.
     */
    public String getCheck_code() {
        return check_code;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getSeller() {
        return seller;
    }

    public String getSeller_addr() {
        return seller_addr;
    }

    public String getSeller_bank() {
        return seller_bank;
    }

    public String getSeller_num() {
        return seller_num;
    }

    public String getTax() {
        return tax;
    }

    public void setCheck_code(String check_code) {
        this.check_code = check_code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setSeller_addr(String seller_addr) {
        this.seller_addr = seller_addr;
    }

    public void setSeller_bank(String seller_bank) {
        this.seller_bank = seller_bank;
    }

    public void setSeller_num(String seller_num) {
        this.seller_num = seller_num;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }
}
