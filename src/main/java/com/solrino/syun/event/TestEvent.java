/*
 * Event carrying a command code, a string parameter and a length. All three are set only by the
 * constructor, and the length is stored exactly as passed, not worked out from the string.
 */
package com.solrino.syun.event;

public class TestEvent implements IEvent {
    private int EV_CMD;
    private String param;
    private int paramLen;

    public String getParam() {
        return param;
    }

    public int getEV_CMD() {
        return EV_CMD;
    }

    public int getParamLen() {
        return paramLen;
    }

    public TestEvent(int EV_CMD, String param, int paramLen) {
        this.EV_CMD = EV_CMD;
        this.param = param;
        this.paramLen = paramLen;
    }
}
