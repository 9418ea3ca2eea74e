/* Stand-in for the unserved library Utils by thefinestartist (package com.thefinestartist): only the members this app calls. */
package com.thefinestartist.builders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.thefinestartist.utils.content.ContextUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Builds an Intent for an activity class and starts it. Members the app calls:
 * addFlags, buildIntent = build the Intent, putExtras(Bundle), set = set an extra,
 * putParcelableArrayListExtra = Parcelable list extra, setData, putStringArrayListExtra = String list extra,
 * start() = start from the application, start(Context) = start from a context, startForResult.
 */
public class ActivityBuilder {
    private final Intent intent;

    public ActivityBuilder(Class<?> activity) {
        intent = new Intent(ContextUtil.getContext(), activity);
    }

    public ActivityBuilder addFlags(int flags) {
        intent.addFlags(flags);
        return this;
    }

    public Intent buildIntent() {
        return new Intent(intent);
    }

    public ActivityBuilder putExtras(Bundle extras) {
        // callers hand on a fragment's arguments, which may be null: nothing to add then
        if (extras != null) {
            intent.putExtras(extras);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public ActivityBuilder set(String key, Object value) {
        if (value == null) intent.putExtra(key, (String) null);
        else if (value instanceof String) intent.putExtra(key, (String) value);
        else if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
        else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
        else if (value instanceof Long) intent.putExtra(key, (Long) value);
        else if (value instanceof Double) intent.putExtra(key, (Double) value);
        else if (value instanceof Float) intent.putExtra(key, (Float) value);
        else if (value instanceof Short) intent.putExtra(key, (Short) value);
        else if (value instanceof Byte) intent.putExtra(key, (Byte) value);
        else if (value instanceof Character) intent.putExtra(key, (Character) value);
        else if (value instanceof CharSequence) intent.putExtra(key, (CharSequence) value);
        else if (value instanceof Bundle) intent.putExtra(key, (Bundle) value);
        else if (value instanceof Parcelable) intent.putExtra(key, (Parcelable) value);
        else if (value instanceof String[]) intent.putExtra(key, (String[]) value);
        else if (value instanceof int[]) intent.putExtra(key, (int[]) value);
        else if (value instanceof long[]) intent.putExtra(key, (long[]) value);
        else if (value instanceof Parcelable[]) intent.putExtra(key, (Parcelable[]) value);
        else if (value instanceof ArrayList && listOf((ArrayList<?>) value, String.class)) intent.putStringArrayListExtra(key, (ArrayList<String>) value);
        else if (value instanceof ArrayList && listOf((ArrayList<?>) value, Parcelable.class)) intent.putParcelableArrayListExtra(key, (ArrayList<Parcelable>) value);
        else if (value instanceof Serializable) intent.putExtra(key, (Serializable) value);
        else throw new IllegalArgumentException("unsupported extra type for " + key + ": " + value.getClass());
        return this;
    }

    private static boolean listOf(ArrayList<?> list, Class<?> type) {
        if (list.isEmpty()) return false;
        for (Object o : list) if (o != null && !type.isInstance(o)) return false;
        return true;
    }

    public ActivityBuilder putParcelableArrayListExtra(String key, ArrayList<? extends Parcelable> value) {
        intent.putParcelableArrayListExtra(key, value);
        return this;
    }

    public ActivityBuilder setData(Uri data) {
        intent.setData(data);
        return this;
    }

    public ActivityBuilder putStringArrayListExtra(String key, ArrayList<String> value) {
        intent.putStringArrayListExtra(key, value);
        return this;
    }

    public ActivityBuilder putListExtra(String key, ArrayList<String> value) {
        return putStringArrayListExtra(key, value);
    }

    public ActivityBuilder putIntExtra(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    public void start() {
        Intent start = buildIntent();
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextUtil.getContext().startActivity(start);
    }

    public void start(Context context) {
        Intent start = buildIntent();
        if (!(context instanceof Activity)) start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }

    public void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(buildIntent(), requestCode);
    }

    public void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(buildIntent(), requestCode);
    }
}
