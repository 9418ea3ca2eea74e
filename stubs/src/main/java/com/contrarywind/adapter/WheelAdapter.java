/* Stand-in for the unserved library Android-PickerView wheelview (package com.contrarywind): only the members this app calls. */
package com.contrarywind.adapter;

/** Items of a WheelView: a = item count. */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
