package cn.com.obmenix.pm.protocol.bean;

/**
 * One entry of the education dictionary (code stored in the person detail, name shown).
 */
public class Education {

    private int code;
    private String name;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
