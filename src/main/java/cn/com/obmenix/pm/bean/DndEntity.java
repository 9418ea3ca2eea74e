/*
 * Holds one record of an owner uid, another uid and a type string, keyed by a Long id that may be
 * null. The four-argument constructor fills every field, while the empty one leaves all four
 * fields null. The getters return exactly what was last set, with no checks.
 */
package cn.com.obmenix.pm.bean;

public class DndEntity {

    private Long id;
    private String ownUid;
    private String uid;
    private String type;

    public DndEntity(Long id, String ownUid, String uid, String type) {
        this.id = id;
        this.ownUid = ownUid;
        this.uid = uid;
        this.type = type;
    }

    public DndEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOwnUid() {
        return this.ownUid;
    }

    public void setOwnUid(String ownUid) {
        this.ownUid = ownUid;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
