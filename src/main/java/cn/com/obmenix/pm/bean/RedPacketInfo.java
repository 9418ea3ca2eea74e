/*
 * Models a red packet's full record: who sent it, type, count, amount, status, times, and the
 * left, refunded and received details. Gson maps it from JSON through the SerializedName
 * annotations. The nested greenDAO PropertyConverter classes turn the enum fields into their
 * lowercase strings and the three detail objects into JSON text for database columns. RPType and
 * RPStatus each keep a static map from that string back to the constant, and the converters use it
 * when reading.
 */
package cn.com.obmenix.pm.bean;

import com.common.util.GsonUtil;
import com.google.gson.annotations.SerializedName;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedPacketInfo {
    private long rid;//红包ID
    private String uid;//谁发的红包
    private String owner;
    private RPType rtype;//红包类型
    private String remark; //备注
    private int number;//数量
    private double amount;//金额
    private RPStatus status;//金额状态
    private String createtime;//创建时间
    private String finishtime; //完成时间
    private RPLeft left;      //红包剩余详情(包含个数和金额)
    private RPRefund refund;  //红包退回详情
    /**
     * Gson fills this field from the JSON key gotInfo rather than got.
     */
    @SerializedName("gotInfo")
    private RPGot got; //红包已发详情

    /**
     * Sets every field at once; the no-argument constructor below leaves all of them at their
     * defaults.
     */
    public RedPacketInfo(long rid, String uid, String owner, RPType rtype, String remark, int number, double amount,
                         RPStatus status, String createtime, String finishtime, RPLeft left,
                         RPRefund refund, RPGot got) {
        this.rid = rid;
        this.uid = uid;
        this.owner = owner;
        this.rtype = rtype;
        this.remark = remark;
        this.number = number;
        this.amount = amount;
        this.status = status;
        this.createtime = createtime;
        this.finishtime = finishtime;
        this.left = left;
        this.refund = refund;
        this.got = got;
    }

    public RedPacketInfo() {
    }

    public double getAmount() {
        return amount;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public RPGot getGot() {
        return got;
    }

    public RPLeft getLeft() {
        return left;
    }

    public int getNumber() {
        return number;
    }

    public String getOwner() {
        return owner;
    }

    public RPRefund getRefund() {
        return refund;
    }

    public String getRemark() {
        return remark;
    }

    public long getRid() {
        return rid;
    }

    public RPType getRtype() {
        return rtype;
    }

    public RPStatus getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setFinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

    public void setGot(RPGot got) {
        this.got = got;
    }

    public void setLeft(RPLeft left) {
        this.left = left;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setRefund(RPRefund refund) {
        this.refund = refund;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setRtype(RPType rtype) {
        this.rtype = rtype;
    }

    public void setStatus(RPStatus status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Stores an RPType as its type string, so RANDOM becomes "random".
     */
    public static class RPTypeConverter implements PropertyConverter<RPType, String> {

        @Override
        public RPType convertToEntityProperty(String databaseValue) {
            // A null column stays null instead of taking the NORMAL fallback below.
            if (databaseValue == null) {
                return null;
            }
            RPType type = RPType.fromString(databaseValue);
            // Any unknown string, including a differently cased one such as "RANDOM", falls back
            // to NORMAL instead of failing.
            if (type == null) {
                return RPType.NORMAL;
            }
            return type;
        }

        @Override
        public String convertToDatabaseValue(RPType entityProperty) {
            return entityProperty == null ? null : entityProperty.type;
        }
    }

    /**
     * Stores an RPStatus as its type string, so EXPIRE becomes "expire".
     */
    public static class RPStatusConverter implements PropertyConverter<RPStatus, String> {

        @Override
        public RPStatus convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            RPStatus status = RPStatus.fromString(databaseValue);
            // Unknown strings fall back to FINISH, so "done" reads back as FINISH, while null
            // stays null.
            if (status == null) {
                return RPStatus.FINISH;
            }
            return status;
        }

        @Override
        public String convertToDatabaseValue(RPStatus entityProperty) {
            return entityProperty == null ? null : entityProperty.type;
        }
    }

    /**
     * Stores the remaining-count-and-amount object as JSON text through GsonUtil; null maps to
     * null in both directions.
     */
    public static class RPLeftConverter implements PropertyConverter<RPLeft, String> {

        @Override
        public RPLeft convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            return GsonUtil.fromJson(databaseValue, RPLeft.class);
        }

        @Override
        public String convertToDatabaseValue(RPLeft entityProperty) {
            return entityProperty == null ? null : GsonUtil.toJson2(entityProperty);
        }
    }

    /**
     * Same JSON round trip as RPLeftConverter, applied to the refund details.
     */
    public static class RPRefundConverter implements PropertyConverter<RPRefund, String> {

        @Override
        public RPRefund convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            return GsonUtil.fromJson(databaseValue, RPRefund.class);
        }

        @Override
        public String convertToDatabaseValue(RPRefund entityProperty) {
            return entityProperty == null ? null : GsonUtil.toJson2(entityProperty);
        }
    }

    /**
     * Same JSON round trip again, applied to the received details, including their RPGotUser list.
     */
    public static class RPGotConverter implements PropertyConverter<RPGot, String> {

        @Override
        public RPGot convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            return GsonUtil.fromJson(databaseValue, RPGot.class);
        }

        @Override
        public String convertToDatabaseValue(RPGot entityProperty) {
            return entityProperty == null ? null : GsonUtil.toJson2(entityProperty);
        }
    }


    /**
     * Each constant carries its wire string. SerializedName makes Gson read and write that string
     * instead of the constant name.
     */
    public enum RPType {
        @SerializedName("random")
        RANDOM("random"),//拼手气
        @SerializedName("normal")
        NORMAL("normal");//普通

        RPType(String type) {
            this.type = type;
        }

        public final String type;
        /**
         * Filled by the static block below, because an enum constructor may not touch the enum's
         * own non-constant static fields.
         */
        private static final Map<String, RPType> map = new HashMap<>();

        static {
            RPType[] types = RPType.values();
            for (RPType type : types) {
                // toString returns type, so the keys are the lowercase wire strings "random" and
                // "normal".
                map.put(type.toString().toLowerCase(), type);
            }
        }

        /**
         * Exact-match lookup that returns null for null or for any string not in the map.
         */
        public static RPType fromString(String type) {
            return map.get(type);
        }

        @Override
        public String toString() {
            // Returns the wire string, which the map keys are built from.
            return type;
        }
    }

    public enum RPStatus {
        @SerializedName("inprocess")
        INPROCESS("inprocess"),//进行中
        @SerializedName("finish")
        FINISH("finish"),//领取完(人数齐了)
        @SerializedName("expire")
        EXPIRE("expire");//过期

        RPStatus(String type) {
            this.type = type;
        }

        public final String type;
        /**
         * Built the same way as RPType's map, with the keys "inprocess", "finish" and "expire".
         */
        private static final Map<String, RPStatus> map = new HashMap<>();

        static {
            RPStatus[] types = RPStatus.values();
            for (RPStatus type : types) {
                map.put(type.toString().toLowerCase(), type);
            }
        }

        /**
         * Returns null when the string is not one of those three keys; RPStatusConverter turns
         * that null into FINISH.
         */
        public static RPStatus fromString(String type) {
            return map.get(type);
        }


        @Override
        public String toString() {
            return type;
        }
    }

    /**
     * Remaining count and amount, stored in one column by RPLeftConverter.
     */
    public static class RPLeft {
        private double amount;
        private int number;

        public double getAmount() {
            return amount;
        }

        public int getNumber() {
            return number;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }

    public static class RPRefund {
        private double amount;

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }
    }

    /**
     * Received totals plus a list of RPGotUser entries, stored together in one column by
     * RPGotConverter.
     */
    public static class RPGot {
        private double amount;
        private int number;
        private List<RPGotUser> list;

        public double getAmount() {
            return amount;
        }

        public List<RPGotUser> getList() {
            return list;
        }

        public int getNumber() {
            return number;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setList(List<RPGotUser> list) {
            this.list = list;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }

    /**
     * One received share: who took it, how much, the time as a string, a remark, and whether it is
     * marked best.
     */
    public static class RPGotUser {
        private boolean best;//是否是手气最佳
        private double amount;//抢到的金额
        private String uid;
        private String remark;
        private String name;
        private String time;//领取时间

        public double getAmount() {
            return amount;
        }

        public String getName() {
            return name;
        }

        public String getRemark() {
            return remark;
        }

        public String getTime() {
            return time;
        }

        public String getUid() {
            return uid;
        }

        public boolean isBest() {
            return best;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setBest(boolean best) {
            this.best = best;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
