/* Stand-in for the unserved library Utils by thefinestartist (package com.thefinestartist): only the members this app calls. */
package com.thefinestartist.utils.service;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;

import com.thefinestartist.utils.content.ContextUtil;

/** b = LayoutInflater, c = getSystemService, d = TelephonyManager. */
public class ServiceUtil {
    public static LayoutInflater b() {
        return LayoutInflater.from(ContextUtil.getContext());
    }

    public static Object c(String name) {
        return ContextUtil.getContext().getSystemService(name);
    }

    public static TelephonyManager d() {
        return (TelephonyManager) c(Context.TELEPHONY_SERVICE);
    }
}
