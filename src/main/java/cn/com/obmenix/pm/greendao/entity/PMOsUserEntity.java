package cn.com.obmenix.pm.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 人员信息
 */
@Entity
public class PMOsUserEntity {
	@Id
	private Long id;
	private String uid;
	private String name;
	private String spell;
	private String abbr;
	private String keword;
	private int position;
	private String departmentId;
	private String departmentName;
	private String departLevel;

	@Generated(hash = 1968462088)
	public PMOsUserEntity(Long id, String uid, String name, String spell, String abbr, String keword,
										int position, String departmentId, String departmentName, String departLevel) {
		this.id = id;
		this.uid = uid;
		this.name = name;
		this.spell = spell;
		this.abbr = abbr;
		this.keword = keword;
		this.position = position;
		this.departmentId = departmentId;
		this.departmentName = departmentName;
		this.departLevel = departLevel;
	}

	@Generated(hash = 700956870)
	public PMOsUserEntity() {
	}

	public String getAbbr() {
		return this.abbr;
	}

	public String getDepartLevel() {
		return this.departLevel;
	}

	public String getDepartmentId() {
		return this.departmentId;
	}

	public String getDepartmentName() {
		return this.departmentName;
	}

	public Long getId() {
		return this.id;
	}

	public String getKeword() {
		return this.keword;
	}

	public String getName() {
		return this.name;
	}

	public int getPosition() {
		return this.position;
	}

	public String getSpell() {
		return this.spell;
	}

	public String getUid() {
		return this.uid;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	public void setDepartLevel(String departLevel) {
		this.departLevel = departLevel;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setKeword(String keword) {
		this.keword = keword;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		return "PMOsUserEntity{" +
						"id=" + id +
						", uid='" + uid + '\'' +
						", name='" + name + '\'' +
						", spell='" + spell + '\'' +
						", abbr='" + abbr + '\'' +
						", keword='" + keword + '\'' +
						", position=" + position +
						", departmentId='" + departmentId + '\'' +
						", departmentName='" + departmentName + '\'' +
						", departLevel='" + departLevel + '\'' +
						'}';
	}
}
