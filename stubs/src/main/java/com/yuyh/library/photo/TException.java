/* Stand-in for the unserved library module com.yuyh.library (package com.yuyh.library.photo): only the members this app calls. */
package com.yuyh.library.photo;

/** A Uri that can't be resolved to a local file. */
public class TException extends Exception {

    public TException(String message) {
        super(message);
    }
}
