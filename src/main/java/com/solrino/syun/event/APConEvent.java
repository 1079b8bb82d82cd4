/*
 * Mutable holder pairing an integer event type with an info string, both set by its one
 * constructor.
 */
package com.solrino.syun.event;

public class APConEvent {
    public int iEventType = 0;

    public String strEventInfo = "";

    public APConEvent(int _iEventType, String _strEventInfo) {
        super();
        iEventType = _iEventType;
        strEventInfo = _strEventInfo;
    }
}
