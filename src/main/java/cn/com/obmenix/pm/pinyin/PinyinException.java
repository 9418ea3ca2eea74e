/*
 * Unchecked wrapper for a failed resource read. getMessage returns the public message field, or
 * the cause's message when that field is null.
 */
package cn.com.obmenix.pm.pinyin;

public class PinyinException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public String message;

    public PinyinException(Exception ex) {
        super(ex);
    }

    @Override
    public String getMessage() {
        return (message == null) ? super.getMessage() : message;
    }

    @Override
    public String toString() {
        return this.message;
    }
}
