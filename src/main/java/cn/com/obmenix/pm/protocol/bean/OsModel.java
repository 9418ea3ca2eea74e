package cn.com.obmenix.pm.protocol.bean;

/**
 * A node of the organisation tree from the server: a department (type "d") or a user, its position, version time stamp and children.
 */
public class OsModel {

    private String id;
    private String name;
    private String type;
    private int index;
    private String timestamp;
    private java.util.List<OsModel> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public java.util.List<OsModel> getChildren() {
        return children;
    }

    public void setChildren(java.util.List<OsModel> children) {
        this.children = children;
    }

}
