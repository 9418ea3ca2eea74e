/*
 * Lazily created singleton that reads the serving cell's area and cell identifiers through
 * TelephonyManager and adds them to a request parameter map. init must supply a Context first;
 * until then, or when the location is neither GSM nor CDMA, lac and cid keep their previous
 * values, which start at -1.
 */
package com.syrorix.base.manager;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.Map;

/**
 * 基站信息
 */
public final class CellManager {

    public static CellManager instance = null;
    /** 上下文 **/
    public Context context = null;
    public int lac = -1;
    public int cid = -1;

    public static CellManager getInstance() {
        if(instance == null) {
            instance = new CellManager();
        }

        return instance;
    }

    public void addParams(Map<String, String> parameter) {
        // Refreshes before reading so the map gets current values; it works on the shared instance
        // rather than on this object.
        getInstance().requestCellLocation();
        if(parameter != null && instance != null) {
            // Values go in as decimal strings, for example "-1" for both keys when no location has
            // been read yet.
            parameter.put("gsm_lac", String.valueOf(getInstance().getLac()));
            parameter.put("gsm_cid", String.valueOf(getInstance().getCid()));
        }
    }


    /**
     * 请求基站信息
     */
    public void requestCellLocation() {

        if(context == null) {
            return;
        }

        TelephonyManager tele = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if(tele == null) {
            return;
        }

        CellLocation cellLocation= tele.getCellLocation();
        if(cellLocation instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) tele.getCellLocation();
            this.lac = gsm.getLac();
            this.cid = gsm.getCid();
        }
        else if(cellLocation instanceof CdmaCellLocation) {
            CdmaCellLocation cell = (CdmaCellLocation)tele.getCellLocation();
            // For CDMA the network ID fills the lac slot and the base station ID fills the cid
            // slot.
            this.lac = cell.getNetworkId();
            this.cid = cell.getBaseStationId();
        }
    }

    public int getLac() {
        return lac;
    }

    public int getCid() {
        return cid;
    }

    public void init(Context context) {
        this.context = context;
    }

}
