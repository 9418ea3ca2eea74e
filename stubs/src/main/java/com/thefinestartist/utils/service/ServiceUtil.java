/* Stand-in for the unserved library Utils by thefinestartist (package com.thefinestartist): only the members this app calls. */
package com.thefinestartist.utils.service;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;

import com.thefinestartist.utils.content.ContextUtil;

public class ServiceUtil {
    public static LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(ContextUtil.getContext());
    }

    public static Object getSystemService(String name) {
        return ContextUtil.getContext().getSystemService(name);
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }
}
