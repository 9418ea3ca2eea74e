package cn.com.obmenix.pm.greendao.entity;

import cn.com.obmenix.util.DateTimeUtils;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class NoticeEntity {

    @Id
    private String uuid;
    private String title;
    private String content;
    @Convert(converter = NoticeEntity.TimeConverter.class, columnType = Long.class)
    private String time;
    private boolean read;

    @Generated
    public NoticeEntity(String uuid, String title, String content, String time, boolean read) {
        this.uuid = uuid;
        this.title = title;
        this.content = content;
        this.time = time;
        this.read = read;
    }

    @Generated
    public NoticeEntity() {
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean getRead() {
        return this.read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * The time comes as "yyyy-MM-dd HH:mm:ss" text and is shown as such; the column holds it as
     * epoch milliseconds, so queries compare it with DateTimeUtils.parseDate values.
     */
    public static class TimeConverter implements PropertyConverter<String, Long> {
        public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

        @Override
        public String convertToEntityProperty(Long databaseValue) {
            return databaseValue == null ? null : DateTimeUtils.formatTime(databaseValue, PATTERN);
        }

        @Override
        public Long convertToDatabaseValue(String entityProperty) {
            return entityProperty == null ? null : DateTimeUtils.parseDate(entityProperty, PATTERN);
        }
    }

}
