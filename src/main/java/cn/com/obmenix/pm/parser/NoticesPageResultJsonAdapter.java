/*
 * Gson deserializer that builds a NoticesPageResult from an object with a "list" array and a
 * "pagination" object. deserialize turns each object in the array into a NoticeEntity through
 * readNotice, which reads fields with the string and time helpers. Pagination is handed back to
 * Gson's context as a PaginationBean. Null or non-object input gives an empty list and no
 * pagination.
 */
package cn.com.obmenix.pm.parser;

import cn.com.obmenix.pm.greendao.entity.NoticeEntity;
import cn.com.obmenix.pm.protocol.bean.NoticesPageResult;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a page of app notices. Each notice's id comes as "uuid" (or "id"), its time as epoch
 * milliseconds or as a "yyyy-MM-dd HH:mm:ss" text, its read state as a boolean or 0/1.
 */
public class NoticesPageResultJsonAdapter implements JsonDeserializer<NoticesPageResult> {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public NoticesPageResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        NoticesPageResult result = new NoticesPageResult();
        List<NoticeEntity> list = new ArrayList<>();
        // The empty list is set even on this early return, so the result's list is never left
        // unset.
        if (json == null || !json.isJsonObject()) {
            result.setList(list);
            return result;
        }
        JsonObject obj = json.getAsJsonObject();
        JsonElement items = obj.get("list");
        if (items != null && items.isJsonArray()) {
            for (JsonElement item : (JsonArray) items) {
                // Array entries that are not objects, such as numbers or nulls, are skipped rather
                // than treated as errors.
                if (item.isJsonObject()) {
                    list.add(readNotice(item.getAsJsonObject()));
                }
            }
        }
        result.setList(list);
        JsonElement pagination = obj.get("pagination");
        if (pagination != null && pagination.isJsonObject()) {
            // Delegating to context applies Gson's usual mapping for PaginationBean, including any
            // adapter registered for that type.
            result.setPagination(context.<NoticesPageResult.PaginationBean>deserialize(pagination,
                    NoticesPageResult.PaginationBean.class));
        }
        return result;
    }

    public static NoticeEntity readNotice(JsonObject o) {
        NoticeEntity notice = new NoticeEntity();
        // "uuid" wins when it is present and not JSON null. Only otherwise is "id" read.
        notice.setUuid(string(o, "uuid") != null ? string(o, "uuid") : string(o, "id"));
        notice.setTitle(string(o, "title"));
        notice.setContent(string(o, "content"));
        // Both input forms end up as text: a millisecond number or a DATE_FORMAT string is turned
        // back into a DATE_FORMAT string by formatTime. A missing or JSON null time gives null.
        notice.setTime(o.get("time") == null || o.get("time").isJsonNull() ? null : cn.com.obmenix.util.DateTimeUtils.formatTime(time(o.get("time")), DATE_FORMAT));
        JsonElement read = o.get("read");
        // Example: true or 1 gives read, while false or 0 gives unread. A missing read leaves
        // setRead uncalled. A non-numeric string such as "yes" makes getAsInt throw.
        if (read != null && !read.isJsonNull() && read.isJsonPrimitive()) {
            notice.setRead(read.getAsJsonPrimitive().isBoolean() ? read.getAsBoolean()
                    : read.getAsInt() != 0);
        }
        return notice;
    }

    public static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        // getAsString turns numbers and booleans into text, and throws for an array or object.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static long time(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        // getAsJsonPrimitive throws when e is an array or object.
        if (e.getAsJsonPrimitive().isNumber()) {
            return e.getAsLong();
        }
        try {
            // No time zone is set, so the text is read in the device's default zone. An unparsable
            // text becomes a JsonParseException, which fails the whole page.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(e.getAsString()).getTime();
        } catch (ParseException ex) {
            throw new JsonParseException("bad notice time: " + e.getAsString(), ex);
        }
    }
}
