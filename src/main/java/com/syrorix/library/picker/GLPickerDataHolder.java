/*
 * Process-wide holder for a list of file paths that screens share through getInstance. clear
 * empties the current list in place, so anyone still holding the list from getPaths sees it empty.
 * setPaths swaps the reference instead, and clear skips a null list.
 */
package com.syrorix.library.picker;

import java.util.ArrayList;
import java.util.List;

public class GLPickerDataHolder {
    public List<String> paths = new ArrayList<>();

    public static GLPickerDataHolder instance;
    public static GLPickerDataHolder getInstance() {
        if(instance == null) {
            synchronized (GLPickerDataHolder.class) {
                if(instance == null) {
                    instance = new GLPickerDataHolder();
                }
            }
        }
        return instance;
    }

    public void clear() {
        if(paths != null) {
            paths.clear();
        }
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }
}
