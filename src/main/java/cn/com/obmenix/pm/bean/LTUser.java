/*
 * Holds the signed-in user's session data and that user's company, and moves both between Android
 * components through Parcel. LTUser writes its scalar fields and then nests CompanyInfo with
 * writeParcelable. CompanyInfo in turn writes its settings as a typed list of SettingBean, so one
 * parcel carries the whole tree. Each constructor that takes a Parcel reads fields in exactly the
 * order its writeToParcel wrote them. The static CREATOR fields are what Parcel uses to rebuild
 * each level.
 */
package cn.com.obmenix.pm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;

import java.util.List;

/**
 * The parcel form is the seven fields written in writeToParcel. A new field of that kind must be
 * added to both writeToParcel and the Parcel constructor at the same position.
 */
public class LTUser implements Parcelable {
    //当前用户uuid
    private String loginUid;
    //当前用户id
    private String userId;
    //当前用户姓名
    private String userName;
    //心跳状态
    private int userState;
    //当前用户所在公司信息
    private CompanyInfo company;
    //是否有三员管理入口
    private boolean saShow;
    //是否是管理员
    private boolean isAdmin;
    /**
     * Set only through setDetailEntity; neither the Parcel constructor nor writeToParcel reads or
     * writes it.
     */
    private PersonDetailEntity detailEntity;

    /**
     * Required by the Parcelable contract: Parcel and Bundle look up this static field to rebuild
     * LTUser objects and arrays.
     */
    public static final Creator<LTUser> CREATOR = new Creator<LTUser>() {
        @Override
        public LTUser createFromParcel(Parcel in) {
            return new LTUser(in);
        }

        @Override
        public LTUser[] newArray(int size) {
            return new LTUser[size];
        }
    };

    /**
     * Reads in the same sequence writeToParcel writes: three strings, the int state, the nested
     * company, then the two flags. Swapping any two reads would shift every later value onto the
     * wrong field.
     */
    public LTUser(Parcel in) {
        loginUid = in.readString();
        userId = in.readString();
        userName = in.readString();
        userState = in.readInt();
        // Uses CompanyInfo's class loader so the nested parcelable's class can be resolved. A null
        // company written by writeParcelable comes back as null.
        company = in.readParcelable(CompanyInfo.class.getClassLoader());
        // The two flags are read after the company because that is where writeToParcel puts them,
        // and readBoolean pairs with writeBoolean.
        saShow = in.readBoolean();
        isAdmin = in.readBoolean();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginUid);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeInt(userState);
        // Nests the company by writing its class name followed by its own writeToParcel output,
        // passing flags through.
        dest.writeParcelable(company, flags);
        dest.writeBoolean(saShow);
        dest.writeBoolean(isAdmin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CompanyInfo getCompany() {
        return company;
    }

    public PersonDetailEntity getDetailEntity() {
        return detailEntity;
    }

    public String getLoginUid() {
        return loginUid;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserState() {
        return userState;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean isSaShow() {
        return saShow;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public void setCompany(CompanyInfo company) {
        this.company = company;
    }

    public void setDetailEntity(PersonDetailEntity detailEntity) {
        this.detailEntity = detailEntity;
    }

    public void setLoginUid(String loginUid) {
        this.loginUid = loginUid;
    }

    public void setSaShow(boolean saShow) {
        this.saShow = saShow;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    /**
     * Company data carried inside LTUser. It implements Parcelable itself, so it can also be put
     * into a parcel on its own.
     */
    public static class CompanyInfo implements Parcelable {
        //公司id
        private int id;
        //公司名
        private String companyName;
        //公司简称
        private String abbreviateName;
        //公司logo路径
        private String logoPath;
        //公司配置信息
        private List<SettingBean> settingList;
        //公司码
        private String companyCode;
        //申请码
        private String applyCode;
        //过期时间
        private long expireTime;


        public static final Creator<CompanyInfo> CREATOR = new Creator<CompanyInfo>() {
            @Override
            public CompanyInfo createFromParcel(Parcel in) {
                return new CompanyInfo(in);
            }

            @Override
            public CompanyInfo[] newArray(int size) {
                return new CompanyInfo[size];
            }
        };

        /**
         * Order must match writeToParcel below: id, three strings, the setting list, two more
         * strings, then expireTime.
         */
        public CompanyInfo(Parcel in) {
            id = in.readInt();
            companyName = in.readString();
            abbreviateName = in.readString();
            logoPath = in.readString();
            // Rebuilds the settings with SettingBean.CREATOR. A null list written by
            // writeTypedList comes back as null rather than as an empty list.
            settingList = in.createTypedArrayList(SettingBean.CREATOR);
            companyCode = in.readString();
            applyCode = in.readString();
            expireTime = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(companyName);
            dest.writeString(abbreviateName);
            dest.writeString(logoPath);
            // Writes the list length and then each SettingBean without its class name, which is
            // why the reader must supply SettingBean.CREATOR.
            dest.writeTypedList(settingList);
            dest.writeString(companyCode);
            dest.writeString(applyCode);
            dest.writeLong(expireTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getAbbreviateName() {
            return abbreviateName;
        }

        public String getApplyCode() {
            return applyCode;
        }

        public String getCompanyCode() {
            return companyCode;
        }

        public String getCompanyName() {
            return companyName;
        }

        public int getId() {
            return id;
        }

        public String getLogoPath() {
            return logoPath;
        }

        public List<SettingBean> getSettingList() {
            return settingList;
        }

        /**
         * A zero or negative expireTime counts as no expiry, so the method returns false.
         * Otherwise the value is compared with the clock in epoch milliseconds, so an expireTime
         * of 1000 is long past and the method returns true.
         */
        public boolean isExpired() {
            return expireTime > 0 && expireTime < System.currentTimeMillis();
        }

        public void setAbbreviateName(String abbreviateName) {
            this.abbreviateName = abbreviateName;
        }

        public void setApplyCode(String applyCode) {
            this.applyCode = applyCode;
        }

        public void setCompanyCode(String companyCode) {
            this.companyCode = companyCode;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLogoPath(String logoPath) {
            this.logoPath = logoPath;
        }

        public void setSettingList(List<SettingBean> settingList) {
            this.settingList = settingList;
        }

        /**
         * One key/value configuration entry of a company, with both parts held as strings.
         */
        public static class SettingBean implements Parcelable {
            private String value;
            private String key;


            public static final Creator<SettingBean> CREATOR = new Creator<SettingBean>() {
                @Override
                public SettingBean createFromParcel(Parcel in) {
                    return new SettingBean(in);
                }

                @Override
                public SettingBean[] newArray(int size) {
                    return new SettingBean[size];
                }
            };

            /**
             * value is read before key, matching the order writeToParcel uses.
             */
            public SettingBean(Parcel in) {
                value = in.readString();
                key = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(value);
                dest.writeString(key);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public String getKey() {
                return key;
            }

            public String getValue() {
                return value;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
