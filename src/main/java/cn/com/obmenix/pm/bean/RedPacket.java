/*
 * Holds the data of a red packet being sent and carries it between Android components as a
 * Parcelable. The enum type is stored in the parcel as its ordinal and restored from
 * RPType.values(), with -1 standing for no type. The other fields are written and read in one
 * fixed order.
 */
package cn.com.obmenix.pm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.obmenix.pm.bean.RedPacketInfo.RPType;

public class RedPacket implements Parcelable {
    private long rid;     //红包id
    private String owner; //拥有者
    private String receiver; //接收者
    private String receiverType; //成员 单聊
    private String remark; //备注(祝福语)
    private int number;
    private RPType type; //红包类型
    private String amount;
    private int totalUsers; //全公司员工总数

    public static final Creator<RedPacket> CREATOR = new Creator<RedPacket>() {
        @Override
        public RedPacket createFromParcel(Parcel in) {
            return new RedPacket(in);
        }

        @Override
        public RedPacket[] newArray(int size) {
            return new RedPacket[size];
        }
    };

    /**
     * A new packet starts with number 1; the other fields stay at their defaults until set.
     */
    public RedPacket() {
        number = 1;
    }

    public RedPacket(Parcel in) {
        rid = in.readLong();
        owner = in.readString();
        receiver = in.readString();
        receiverType = in.readString();
        remark = in.readString();
        // -1 means no type was written. Any other value indexes RPType.values(), so with the
        // declaration order RANDOM, NORMAL, ordinal 1 gives NORMAL.
        int tmpType = in.readInt();
        type = tmpType == -1 ? null : RPType.values()[tmpType];
        amount = in.readString();
        totalUsers = in.readInt();
        // number is read last because writeToParcel writes it last, after totalUsers.
        number = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rid);
        dest.writeString(owner);
        dest.writeString(receiver);
        dest.writeString(receiverType);
        dest.writeString(remark);
        // Storing the ordinal ties parcels to the declaration order of RPType. Reordering its
        // constants would change how an already written parcel decodes.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeString(amount);
        dest.writeInt(totalUsers);
        dest.writeInt(number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAmount() {
        return amount;
    }

    public int getNumber() {
        return number;
    }

    public String getOwner() {
        return owner;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public String getRemark() {
        return remark;
    }

    public long getRid() {
        return rid;
    }

    public int getTotalUsers() {
        return totalUsers;
    }

    public RPType getType() {
        return type;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setTotalUsers(int totalUsers) {
        this.totalUsers = totalUsers;
    }

    public void setType(RPType type) {
        this.type = type;
    }
}
