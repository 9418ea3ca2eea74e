/*
 * Maps PersonDetailEntity objects to a 22-column table for greenDAO's AbstractDao, with a Long
 * primary key in the "_id" column. For every column, the Properties ordinal, its position in
 * CREATE TABLE and its cursor offset are the same number, and its bind index is that number plus
 * one. bindValues, readKey and both readEntity methods all depend on that shared order. Most
 * fields are nullable strings, and version, disabled and education are primitive ints in NOT NULL
 * columns. departmentList is a list of DepartmentListBean that departmentListConverter stores as
 * one TEXT value, and an entity inserted without an id receives its SQLite row id through
 * updateKeyAfterInsert.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PERSON_DETAIL_ENTITY".
*/
public class PersonDetailEntityDao extends AbstractDao<PersonDetailEntity, Long> {

    /**
     * Must equal the quoted table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "PERSON_DETAIL_ENTITY";

    /**
     * Properties of entity PersonDetailEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is _id of type INTEGER PRIMARY KEY, so it is SQLite's row id, and a null
         * id means hasKey reports no key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Message = new Property(1, String.class, "message", false, "MESSAGE");
        /**
         * Version, Disabled and Education are int.class, so they are always bound and read with
         * getInt without a NULL check, matching their NOT NULL columns.
         */
        public final static Property Version = new Property(2, int.class, "version", false, "VERSION");
        public final static Property Username = new Property(3, String.class, "username", false, "USERNAME");
        public final static Property UserId = new Property(4, String.class, "userId", false, "USER_ID");
        public final static Property Disabled = new Property(5, int.class, "disabled", false, "DISABLED");
        public final static Property Sex = new Property(6, String.class, "sex", false, "SEX");
        public final static Property Email = new Property(7, String.class, "email", false, "EMAIL");
        public final static Property Phone1 = new Property(8, String.class, "phone1", false, "PHONE1");
        public final static Property UpdateTime = new Property(9, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Birthday = new Property(10, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Phone2 = new Property(11, String.class, "phone2", false, "PHONE2");
        public final static Property Phone3 = new Property(12, String.class, "phone3", false, "PHONE3");
        public final static Property Duty = new Property(13, String.class, "duty", false, "DUTY");
        public final static Property Area = new Property(14, String.class, "area", false, "AREA");
        public final static Property JobDesc = new Property(15, String.class, "jobDesc", false, "JOB_DESC");
        public final static Property LoginUid = new Property(16, String.class, "loginUid", false, "LOGIN_UID");
        public final static Property Education = new Property(17, int.class, "education", false, "EDUCATION");
        public final static Property EduName = new Property(18, String.class, "eduName", false, "EDU_NAME");
        public final static Property JoinTime = new Property(19, String.class, "joinTime", false, "JOIN_TIME");
        public final static Property FormalTime = new Property(20, String.class, "formalTime", false, "FORMAL_TIME");
        /**
         * Typed String because it describes the stored text; the entity holds a List of
         * DepartmentListBean that departmentListConverter converts in each direction.
         */
        public final static Property DepartmentList = new Property(21, String.class, "departmentList", false, "DEPARTMENT_LIST");
    }

    /**
     * One converter instance is shared by both bindValues overloads and both readEntity methods,
     * so the list is written and read with the same conversion.
     */
    private final PersonDetailEntity.DepartsConverter departmentListConverter = new PersonDetailEntity.DepartsConverter();

    public PersonDetailEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passing the session lets the base class reach the DaoSession that owns this DAO.
     */
    public PersonDetailEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Adding a column means a Property with the next ordinal (22), a matching column here, a
        // bind at index 23 in both bindValues methods and a read at offset + 22 in both readEntity
        // methods, or the positions fall out of step.
        db.execSQL("CREATE TABLE " + constraint + "\"PERSON_DETAIL_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MESSAGE\" TEXT," + // 1: message
                "\"VERSION\" INTEGER NOT NULL ," + // 2: version
                "\"USERNAME\" TEXT," + // 3: username
                "\"USER_ID\" TEXT," + // 4: userId
                "\"DISABLED\" INTEGER NOT NULL ," + // 5: disabled
                "\"SEX\" TEXT," + // 6: sex
                "\"EMAIL\" TEXT," + // 7: email
                "\"PHONE1\" TEXT," + // 8: phone1
                "\"UPDATE_TIME\" TEXT," + // 9: updateTime
                "\"BIRTHDAY\" TEXT," + // 10: birthday
                "\"PHONE2\" TEXT," + // 11: phone2
                "\"PHONE3\" TEXT," + // 12: phone3
                "\"DUTY\" TEXT," + // 13: duty
                "\"AREA\" TEXT," + // 14: area
                "\"JOB_DESC\" TEXT," + // 15: jobDesc
                "\"LOGIN_UID\" TEXT," + // 16: loginUid
                "\"EDUCATION\" INTEGER NOT NULL ," + // 17: education
                "\"EDU_NAME\" TEXT," + // 18: eduName
                "\"JOIN_TIME\" TEXT," + // 19: joinTime
                "\"FORMAL_TIME\" TEXT," + // 20: formalTime
                "\"DEPARTMENT_LIST\" TEXT);"); // 21: departmentList
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping an absent table makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSON_DETAIL_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonDetailEntity entity) {
        // Every nullable field below is skipped rather than bound to NULL, so clearing the reused
        // statement is what keeps a missing email or phone from inheriting the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 unbound, so SQLite assigns the row id; updateKeyAfterInsert
            // later copies it into the entity.
            stmt.bindLong(1, id);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(2, message);
        }
        // Version is primitive and always bound, at index 3 for ordinal 2, so a value of 0 is
        // stored as 0.
        stmt.bindLong(3, entity.getVersion());
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(4, username);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }
        // Disabled is bound unconditionally at index 6 (ordinal 5), like the other primitive ints.
        stmt.bindLong(6, entity.getDisabled());
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(7, sex);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(8, email);
        }
 
        String phone1 = entity.getPhone1();
        if (phone1 != null) {
            // The three phone fields occupy separate columns at indices 9, 12 and 13; for example,
            // phone2 has ordinal 11 and so binds at 12.
            stmt.bindString(9, phone1);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(10, updateTime);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(11, birthday);
        }
 
        String phone2 = entity.getPhone2();
        if (phone2 != null) {
            stmt.bindString(12, phone2);
        }
 
        String phone3 = entity.getPhone3();
        if (phone3 != null) {
            stmt.bindString(13, phone3);
        }
 
        String duty = entity.getDuty();
        if (duty != null) {
            stmt.bindString(14, duty);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(15, area);
        }
 
        String jobDesc = entity.getJobDesc();
        if (jobDesc != null) {
            stmt.bindString(16, jobDesc);
        }
 
        String loginUid = entity.getLoginUid();
        if (loginUid != null) {
            stmt.bindString(17, loginUid);
        }
        // Education, ordinal 17, is always bound at index 18.
        stmt.bindLong(18, entity.getEducation());
 
        String eduName = entity.getEduName();
        if (eduName != null) {
            stmt.bindString(19, eduName);
        }
 
        String joinTime = entity.getJoinTime();
        if (joinTime != null) {
            stmt.bindString(20, joinTime);
        }
 
        String formalTime = entity.getFormalTime();
        if (formalTime != null) {
            stmt.bindString(21, formalTime);
        }
 
        // A null list leaves index 22 unbound, so DEPARTMENT_LIST is stored as NULL; an empty list
        // is not null and still passes through the converter.
        List<PersonDetailEntity.DepartmentListBean> departmentList = entity.getDepartmentList();
        if (departmentList != null) {
            // The converter's String result is stored as TEXT at index 22, matching the
            // String.class type declared for this property.
            stmt.bindString(22, departmentListConverter.convertToDatabaseValue(departmentList));
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's SQLiteStatement; all 22 indices and
     * the list conversion must stay identical in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonDetailEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(2, message);
        }
        stmt.bindLong(3, entity.getVersion());
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(4, username);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }
        stmt.bindLong(6, entity.getDisabled());
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(7, sex);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(8, email);
        }
 
        String phone1 = entity.getPhone1();
        if (phone1 != null) {
            stmt.bindString(9, phone1);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(10, updateTime);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(11, birthday);
        }
 
        String phone2 = entity.getPhone2();
        if (phone2 != null) {
            stmt.bindString(12, phone2);
        }
 
        String phone3 = entity.getPhone3();
        if (phone3 != null) {
            stmt.bindString(13, phone3);
        }
 
        String duty = entity.getDuty();
        if (duty != null) {
            stmt.bindString(14, duty);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(15, area);
        }
 
        String jobDesc = entity.getJobDesc();
        if (jobDesc != null) {
            stmt.bindString(16, jobDesc);
        }
 
        String loginUid = entity.getLoginUid();
        if (loginUid != null) {
            stmt.bindString(17, loginUid);
        }
        stmt.bindLong(18, entity.getEducation());
 
        String eduName = entity.getEduName();
        if (eduName != null) {
            stmt.bindString(19, eduName);
        }
 
        String joinTime = entity.getJoinTime();
        if (joinTime != null) {
            stmt.bindString(20, joinTime);
        }
 
        String formalTime = entity.getFormalTime();
        if (formalTime != null) {
            stmt.bindString(21, formalTime);
        }
 
        List<PersonDetailEntity.DepartmentListBean> departmentList = entity.getDepartmentList();
        if (departmentList != null) {
            stmt.bindString(22, departmentListConverter.convertToDatabaseValue(departmentList));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key as a Long from offset + 0 and maps NULL to null, matching getKey's type.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PersonDetailEntity readEntity(Cursor cursor, int offset) {
        // Argument n is read from offset + n, for example loginUid at offset + 16 and education at
        // offset + 17. The order must match the entity constructor's parameter order, since a swap
        // between two adjacent String columns would still compile.
        PersonDetailEntity entity = new PersonDetailEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // message
            cursor.getInt(offset + 2), // version
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // username
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userId
            cursor.getInt(offset + 5), // disabled
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sex
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // email
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phone1
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // updateTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // birthday
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // phone2
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // phone3
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // duty
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // area
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // jobDesc
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // loginUid
            cursor.getInt(offset + 17), // education
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // eduName
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // joinTime
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // formalTime
            cursor.isNull(offset + 21) ? null : departmentListConverter.convertToEntityProperty(cursor.getString(offset + 21)) // departmentList
        );
        // A NULL DEPARTMENT_LIST yields a null list without calling the converter, so the
        // converter only ever sees stored text.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PersonDetailEntity entity, int offset) {
        // Refreshes an existing instance in place, with the same offsets and null handling as the
        // constructor path; for example, a NULL at offset + 21 sets departmentList to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersion(cursor.getInt(offset + 2));
        entity.setUsername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDisabled(cursor.getInt(offset + 5));
        entity.setSex(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEmail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhone1(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUpdateTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBirthday(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPhone2(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPhone3(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDuty(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setArea(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setJobDesc(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLoginUid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setEducation(cursor.getInt(offset + 17));
        entity.setEduName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setJoinTime(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setFormalTime(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // Only non-NULL text reaches convertToEntityProperty, just as only a non-null list reaches
        // convertToDatabaseValue when binding.
        entity.setDepartmentList(cursor.isNull(offset + 21) ? null : departmentListConverter.convertToEntityProperty(cursor.getString(offset + 21)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PersonDetailEntity entity, long rowId) {
        // Writes the assigned row id into the entity, so that after an insert with a null id, say
        // one that received row id 7, getId returns 7 and hasKey becomes true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PersonDetailEntity entity) {
        if(entity != null) {
            // Returns null both for a null entity and for one whose id has not been set or written
            // back yet.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PersonDetailEntity entity) {
        // Dereferences entity directly, so unlike getKey it must not be passed null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on entities of this type.
        return true;
    }
    
}
