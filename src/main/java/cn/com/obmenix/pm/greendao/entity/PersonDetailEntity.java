package cn.com.obmenix.pm.greendao.entity;

import android.text.TextUtils;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.protocol.bean.Education;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yuyh.library.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 个人信息
 */
@Entity
public class PersonDetailEntity {
	@Id
	private Long id;
	private String message;
	private int version;
	private String username;
	private String userId;
	private int disabled;
	private String sex;
	private String email;
	private String phone1;
	private String updateTime;
	private String birthday;
	private String phone2;
	private String phone3;
	private String duty;
	private String area;
	private String jobDesc;
	private String loginUid;
	private int education;
	private String eduName;
	private String joinTime;
	private String formalTime;

	@Convert(converter = DepartsConverter.class, columnType = String.class)
	private List<DepartmentListBean> departmentList;

	public String getDepartAsString() {
		if (CheckUtils.isEmpty(departmentList))
			return null;
		List<String> list = new ArrayList<>();
		for (DepartmentListBean bean : departmentList) {
			list.add(bean.getName());
		}
		return TextUtils.join(",", list);
	}

	public String getDepartIdAsString() {
		if (CheckUtils.isEmpty(departmentList))
			return null;
		List<String> list = new ArrayList<>();
		for (DepartmentListBean bean : departmentList) {
			list.add(bean.getId());
		}
		return TextUtils.join(",", list);
	}

	public String getOrganization() {
		if (CheckUtils.isEmpty(departmentList))
			return null;
		List<String> list = new ArrayList<>();
		for (DepartmentListBean bean : departmentList) {
			if (list.contains(bean.getOrganization())) continue;
			list.add(bean.getOrganization());
		}
		return TextUtils.join(",", list);
	}

	public int getSexDrawable() {
		if ("1".equals(sex)) {  //男
			return R.drawable.ic_man;
		} else if ("0".equals(sex)) {  //女
			return R.drawable.ic_female;
		} else {
			return R.drawable.ic_social;
		}
	}

	public void updateEducation(Education education) {
		this.education = education.getCode();
		this.eduName = education.getName();
	}

	public static class DepartsConverter implements PropertyConverter<List<DepartmentListBean>, String> {

		public Gson gson = new Gson();

		@Override
		public String convertToDatabaseValue(List<DepartmentListBean> list) {
			if (CheckUtils.isEmpty(list)) {
				return "[]";
			} else {
				return gson.toJson(list);
			}
		}

		@Override
		public List<DepartmentListBean> convertToEntityProperty(String databaseValue) {
			if (databaseValue == null) {
				return null;
			}
			if (StringUtils.isEmpty(databaseValue)) {
				return new ArrayList<>();
			} else {
				return gson.fromJson(databaseValue, new TypeToken<ArrayList<DepartmentListBean>>() {
				}.getType());
			}
		}
	}

	public static class DepartmentListBean {

		private String id;
		private String organization;
		private String name;
		private int index;

		public String getId() {
			return id;
		}

		public int getIndex() {
			return index;
		}

		public String getName() {
			return name;
		}

		public String getOrganization() {
			return organization;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setOrganization(String organization) {
			this.organization = organization;
		}
	}

	@Generated(hash = 1890346820)
	public PersonDetailEntity(Long id, String message, int version, String username, String userId, int disabled,
			String sex, String email, String phone1, String updateTime, String birthday, String phone2,
			String phone3, String duty, String area, String jobDesc, String loginUid, int education,
			String eduName, String joinTime, String formalTime, List<DepartmentListBean> departmentList) {
		this.id = id;
		this.message = message;
		this.version = version;
		this.username = username;
		this.userId = userId;
		this.disabled = disabled;
		this.sex = sex;
		this.email = email;
		this.phone1 = phone1;
		this.updateTime = updateTime;
		this.birthday = birthday;
		this.phone2 = phone2;
		this.phone3 = phone3;
		this.duty = duty;
		this.area = area;
		this.jobDesc = jobDesc;
		this.loginUid = loginUid;
		this.education = education;
		this.eduName = eduName;
		this.joinTime = joinTime;
		this.formalTime = formalTime;
		this.departmentList = departmentList;
	}

	@Generated(hash = 1841790867)
	public PersonDetailEntity() {
	}

	public String getArea() {
		return this.area;
	}

	public String getBirthday() {
		return this.birthday;
	}

	public List<DepartmentListBean> getDepartmentList() {
		return this.departmentList;
	}

	public int getDisabled() {
		return this.disabled;
	}

	public String getDuty() {
		return this.duty;
	}

	public String getEduName() {
		return this.eduName;
	}

	public int getEducation() {
		return this.education;
	}

	public String getEmail() {
		return this.email;
	}

	public String getFormalTime() {
		return this.formalTime;
	}

	public Long getId() {
		return this.id;
	}

	public String getJobDesc() {
		return this.jobDesc;
	}

	public String getJoinTime() {
		return this.joinTime;
	}

	public String getLoginUid() {
		return this.loginUid;
	}

	public String getMessage() {
		return this.message;
	}

	public String getPhone1() {
		return this.phone1;
	}

	public String getPhone2() {
		return this.phone2;
	}

	public String getPhone3() {
		return this.phone3;
	}

	public String getSex() {
		return this.sex;
	}

	public String getUpdateTime() {
		return this.updateTime;
	}

	public String getUserId() {
		return this.userId;
	}

	public String getUsername() {
		return this.username;
	}

	public int getVersion() {
		return this.version;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setDepartmentList(List<DepartmentListBean> departmentList) {
		this.departmentList = departmentList;
	}

	public void setDisabled(int disabled) {
		this.disabled = disabled;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public void setEduName(String eduName) {
		this.eduName = eduName;
	}

	public void setEducation(int education) {
		this.education = education;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFormalTime(String formalTime) {
		this.formalTime = formalTime;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setJobDesc(String jobDesc) {
		this.jobDesc = jobDesc;
	}

	public void setJoinTime(String joinTime) {
		this.joinTime = joinTime;
	}

	public void setLoginUid(String loginUid) {
		this.loginUid = loginUid;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public void setPhone3(String phone3) {
		this.phone3 = phone3;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
