/*
 * Holds the buyer details for an invoice and moves them between components through a Parcel. The
 * public constructor leaves every field null and there are no setters, so values only arrive by
 * reading a Parcel.
 */
package cn.syrorix.im.component.invoice.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Buyer (consignee) data printed on an invoice: company, tax number, address, phone, bank, account,
 * and qrcode, a Base64 PNG of the same data. Parcelable so it can be passed as an extra.
 */
public class InvoiceConsigneeEntity implements Parcelable {

    private String company;
    private String no;
    private String address;
    private String phone;
    private String bank;
    private String account;
    private String qrcode;

    public InvoiceConsigneeEntity() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field needs the same
     * change in both places, or values land in the wrong fields.
     */
    protected InvoiceConsigneeEntity(Parcel in) {
        company = in.readString();
        no = in.readString();
        address = in.readString();
        phone = in.readString();
        bank = in.readString();
        account = in.readString();
        qrcode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string written here reads back as null, so unset fields survive the round trip.
        dest.writeString(company);
        dest.writeString(no);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(bank);
        dest.writeString(account);
        dest.writeString(qrcode);
    }

    @Override
    public int describeContents() {
        // Nothing in the data needs special handling such as a file descriptor, so no content
        // flags are reported.
        return 0;
    }

    /**
     * The platform looks up this field by name to rebuild instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<InvoiceConsigneeEntity> CREATOR = new Creator<InvoiceConsigneeEntity>() {
        @Override
        public InvoiceConsigneeEntity createFromParcel(Parcel in) {
            return new InvoiceConsigneeEntity(in);
        }

        @Override
        public InvoiceConsigneeEntity[] newArray(int size) {
            return new InvoiceConsigneeEntity[size];
        }
    };

    public String getCompany() {
        return company;
    }

    public String getNo() {
        return no;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getBank() {
        return bank;
    }

    public String getAccount() {
        return account;
    }

    public String getQrcode() {
        return qrcode;
    }
}
