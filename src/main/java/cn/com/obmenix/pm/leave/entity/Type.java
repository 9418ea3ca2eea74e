package cn.com.obmenix.pm.leave.entity;

/**
 * A kind of leave the company offers: code sent with the request, name shown.
 */
public class Type {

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
