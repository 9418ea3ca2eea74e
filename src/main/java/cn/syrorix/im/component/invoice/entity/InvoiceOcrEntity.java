/*
 * Carries one OCR result: shared base info, a type parameter for the fields of one invoice kind,
 * the server uuid and an optional local image path. It is Serializable so it can travel in Intent
 * extras, and for that T and the base object must be serializable too.
 */
package cn.syrorix.im.component.invoice.entity;

import java.io.Serializable;

public class InvoiceOcrEntity<T> implements Serializable{

    private InvoiceCommonInfo base;// extract info from OCR json
    private T specific;
    private String uuid;

    //本地图片路径
    private String locPicPath;

    /*
    "base": { #基本信息，都是公共部分
            "amount": "123.23",
            "num": "3242343",
            "date": "2016-07-08"
    },
    */

    public InvoiceCommonInfo getBase() {
        return base;
    }

    public T getSpecific() {
        return specific;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBase(InvoiceCommonInfo base) {
        this.base = base;
    }

    public void setSpecific(T specific) {
        this.specific = specific;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setLocPicPath(String picPath) {
        this.locPicPath = picPath;
    }

    public String getLocPicPath() {
        return locPicPath;
    }
}
