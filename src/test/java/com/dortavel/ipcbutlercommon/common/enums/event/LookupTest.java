/*
 * Checks the lookups on Event and FacilityAttributes. A lowercase event id still finds its event,
 * while a collect item must be named exactly, since "CPUNAME" misses "cpuName". An unknown or null
 * key gives the UNDEFINED constant rather than null or an exception.
 */
package com.dortavel.ipcbutlercommon.common.enums.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dortavel.ipcbutlercommon.common.entity.attr.FacilityAttributes;

import org.junit.jupiter.api.Test;

class LookupTest {

    @Test
    void eventIsFoundByIdOrIdentifierIgnoringCase() {
        assertEquals(Event.CPU_LOAD_HIGH, Event.getIncidentById("p0101001"));
        assertEquals(Event.CPU_LOAD_HIGH, Event.getIncidentByIdentifier("CPULOADHIGH"));
        assertEquals(Event.UNDEFINED, Event.getIncidentById("P9999999"));
        assertEquals(Event.UNDEFINED, Event.getIncidentByIdentifier(null));
    }

    @Test
    void collectItemIsFoundByItemName() {
        assertEquals(FacilityAttributes.CPU_NAME, FacilityAttributes.getCollectItemByIdentifier("cpuName"));
        // The lookup key is the item name, which can differ from the constant's own name.
        assertEquals(FacilityAttributes.CAMERA_DRIVER_DESC, FacilityAttributes.getCollectItemByIdentifier("cameraDeviceName"));
        assertEquals(FacilityAttributes.UNDEFINED, FacilityAttributes.getCollectItemByIdentifier("CPUNAME"));
        assertEquals(FacilityAttributes.UNDEFINED, FacilityAttributes.getCollectItemByIdentifier(null));
    }
}
