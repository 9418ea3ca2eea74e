/* Stand-in for the unserved library Android-PickerView wheelview (package com.contrarywind): only the members this app calls. */
package com.contrarywind.adapter;

/** Items of a WheelView: getItemsCount = item count. */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
