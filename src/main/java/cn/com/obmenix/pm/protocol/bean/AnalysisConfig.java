/*
 * Plain mutable holder for one configuration entry: an int id and an int type, a code and a name,
 * and separate Android and iOS key strings. No logic links the fields. Setters store whatever they
 * receive, so unset strings are null and unset ints are 0.
 */
package cn.com.obmenix.pm.protocol.bean;

public class AnalysisConfig {

    private int analysisId;
    private String androidKey;
    private String code;
    private String iosKey;
    private String name;
    private int type;

    public int getAnalysisId() {
        return analysisId;
    }

    public String getAndroidKey() {
        return androidKey;
    }

    public String getCode() {
        return code;
    }

    public String getIosKey() {
        return iosKey;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setAnalysisId(int analysisId) {
        this.analysisId = analysisId;
    }

    public void setAndroidKey(String androidKey) {
        this.androidKey = androidKey;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIosKey(String iosKey) {
        this.iosKey = iosKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
