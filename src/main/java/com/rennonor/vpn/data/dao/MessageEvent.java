/*
 * Wraps either a String or a boolean payload with a tag, and releases the payload only to a caller
 * that passes a matching tag. The constructor not used leaves the other payload at null or false.
 */
package com.rennonor.vpn.data.dao;

public class MessageEvent {
    private String stringMessage;
    private boolean booleanMessage;
    private Object tag;



    /**
     * Calls equals on the argument, so a null argument throws; a non-matching tag yields null here
     * and false from getBooleanMessage.
     */
    public String getStringMessage(Object object) {
        if (object.equals(tag)) {
            return stringMessage;
        } else {
            return null;
        }
    }

    public boolean getBooleanMessage(Object object) {
        if (object.equals(tag)) {
            return booleanMessage;
        } else {
            return false;
        }
    }

    public MessageEvent(String stringMessage, Object tag) {
        this.stringMessage = stringMessage;
        this.tag = tag;
    }

    public MessageEvent(boolean booleanMessage, Object tag) {
        this.booleanMessage = booleanMessage;
        this.tag = tag;
    }


}
