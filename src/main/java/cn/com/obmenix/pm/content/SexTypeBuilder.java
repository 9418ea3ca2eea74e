/*
 * Builds SexType arrays by pairing two parallel string arrays from resources, index by index.
 */
package cn.com.obmenix.pm.content;

import android.content.Context;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.SexType;

public class SexTypeBuilder {

    /**
     * The result length comes from sex_values, so sex_types needs at least as many entries or
     * indexing throws ArrayIndexOutOfBoundsException. Each SexType is built as (value, name).
     */
    public SexType[] buildSexTypes(Context context) {
        String[] sexNames = context.getResources().getStringArray(R.array.sex_types);
        String[] sexValues = context.getResources().getStringArray(R.array.sex_values);
        SexType[] sexTypes = new SexType[sexValues.length];
        for (int i = 0; i < sexValues.length; i++) {
            sexTypes[i] = new SexType(sexValues[i], sexNames[i]);
        }
        return sexTypes;
    }

    /**
     * The length comes from the names array, so the values array must be at least as long. The
     * arguments go to SexType as (name, value), the reverse of buildSexTypes.
     */
    public SexType[] buildSexTypesFromResources(Context context, int sexValuesRes, int sexTypesRes) {
        String[] sexNames = context.getResources().getStringArray(sexTypesRes);
        String[] sexValues = context.getResources().getStringArray(sexValuesRes);
        SexType[] sexTypes = new SexType[sexNames.length];
        for (int i = 0; i < sexNames.length; i++) {
            sexTypes[i] = new SexType(sexNames[i], sexValues[i]);
        }
        return sexTypes;
    }
}
