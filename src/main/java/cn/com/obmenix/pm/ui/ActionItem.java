/*
 * Pairs an integer order with display text and exposes the text as a CharSequence, delegating
 * every character method to it, so a null text fails on any such call.
 */
package cn.com.obmenix.pm.ui;

public class ActionItem implements CharSequence {

    public int order;
    public String text;

    public ActionItem(int order, String text) {
        this.order = order;
        this.text = text;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return text.subSequence(start, end);
    }

    @Override
    public String toString() {
        return text;
    }
}
