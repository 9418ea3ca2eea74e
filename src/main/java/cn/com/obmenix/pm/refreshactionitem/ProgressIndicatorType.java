package cn.com.obmenix.pm.refreshactionitem;

/**
 * How a {@link RefreshActionItem} shows work in progress. INDETERMINATE: a spinning wheel.
 */
public enum ProgressIndicatorType {
    INDETERMINATE
}
