package cn.com.obmenix.pm.greendao.entity;

public class NameEntity {

    private String key;
    private String name;

    public NameEntity(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public NameEntity() {
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
