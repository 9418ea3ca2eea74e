package cn.com.obmenix.pm.greendao.entity;

import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.Map;
import org.greenrobot.greendao.converter.PropertyConverter;
import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

@Entity(indexes = {@Index(value = "contactId,contactType", unique = true)})
public class ChatDraftEntity {

    @Id(autoincrement = true)
    private Long id;
    private String contactId;
    private String contactType;
    private String draft;
    @Convert(converter = ChatDraftEntity.ExtrasConverter.class, columnType = String.class)
    private Map<String, String> extras;

    @Generated
    public ChatDraftEntity(Long id, String contactId, String contactType, String draft, Map<String, String> extras) {
        this.id = id;
        this.contactId = contactId;
        this.contactType = contactType;
        this.draft = draft;
        this.extras = extras;
    }

    @Generated
    public ChatDraftEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContactId() {
        return this.contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactType() {
        return this.contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    public String getDraft() {
        return this.draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public Map<String, String> getExtras() {
        return this.extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }


    /** One extra value saved with the draft (e.g. "at_datas", "m_uuid"), or null. */
    public String getExtraValue(String key) {
        return extras == null ? null : extras.get(key);
    }

    /** Stores the extras map as JSON. */
    public static class ExtrasConverter implements PropertyConverter<Map<String, String>, String> {
        private final Gson gson = new Gson();

        @Override
        public Map<String, String> convertToEntityProperty(String databaseValue) {
            if (TextUtils.isEmpty(databaseValue)) {
                return null;
            }
            return gson.fromJson(databaseValue, new TypeToken<Map<String, String>>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(Map<String, String> entityProperty) {
            return entityProperty == null ? null : gson.toJson(entityProperty);
        }
    }

}
