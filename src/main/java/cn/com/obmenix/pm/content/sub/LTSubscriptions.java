/*
 * Models one subscription entry that can be passed between Android components as a Parcelable and
 * listed by an indexing list through IndexableEntity, where name also serves as the index field.
 * Instances come from the full constructor, the setters, or CREATOR reading a Parcel written by
 * writeToParcel, and those two paths must keep the same field order.
 */
package cn.com.obmenix.pm.content.sub;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import me.yokeyword.indexablerv.IndexableEntity;

@Keep
public class LTSubscriptions implements Parcelable, IndexableEntity {
    public final static int TYPE_SUB = 1;
    public final static int TYPE_SERVICE = 2;
    public final static int TYPE_GLOBE = 3;

    private long id;
    private String name;
    private int type;
    private String logo;
    private String num;
    private int special;
    private String introduction;
    private String searchText;

    /**
     * Required Parcelable factory: createFromParcel delegates to the Parcel constructor, and
     * newArray returns an array whose slots are all null.
     */
    public final static Creator<LTSubscriptions> CREATOR = new Creator<LTSubscriptions>() {
        @Override
        public LTSubscriptions createFromParcel(Parcel source) {
            return new LTSubscriptions(source);
        }

        @Override
        public LTSubscriptions[] newArray(int size) {
            return new LTSubscriptions[size];
        }
    };

    public LTSubscriptions(long id, String name, int type, String logo, String num, int special, String introduction, String searchText) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.logo = logo;
        this.num = num;
        this.special = special;
        this.introduction = introduction;
        this.searchText = searchText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as long, String, int, String, String, int, String, String. The Parcel
        // constructor reads them in exactly this order, so adding, removing or reordering a field
        // here without the same change there shifts every later value.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeString(this.logo);
        dest.writeString(this.num);
        dest.writeInt(this.special);
        dest.writeString(this.introduction);
        dest.writeString(this.searchText);
    }

    /**
     * Leaves id, type and special at 0 and all four strings null until the setters run.
     */
    public LTSubscriptions() {

    }

    public LTSubscriptions(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.type = in.readInt();
        this.logo = in.readString();
        this.num = in.readString();
        this.special = in.readInt();
        this.introduction = in.readString();
        this.searchText = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public String getFieldIndexBy() {
        // The index key is the name itself, so a null name yields a null key.
        return this.name;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        // Overwrites name, so any value the indexing code sets here replaces what getName returns.
        this.name = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public int getSpecial() {
        return special;
    }

    public void setSpecial(int special) {
        this.special = special;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
