/*
 * Event carrying one DevicesInfo record, held by reference in a public field.
 */
package com.solrino.syun.event;

import com.solrino.syun.domain.DevicesInfo;

public class DeviceDeleteEvent implements IEvent {
    public DevicesInfo devicesInfo;

    public DeviceDeleteEvent(DevicesInfo devicesInfo) {
        this.devicesInfo = devicesInfo;
    }
}
