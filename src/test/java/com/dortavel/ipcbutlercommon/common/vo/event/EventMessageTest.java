/*
 * Builds an event detail map and wraps it in an EventMessage to check which keys reach params,
 * what init fills in, and how later additions override earlier values.
 */
package com.dortavel.ipcbutlercommon.common.vo.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortavel.ipcbutlercommon.common.enums.IncidentLevelEnum;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class EventMessageTest {

    @Test
    void detailCarriesCommonKeysAndAddedDetails() {
        // init puts all eleven common keys in the map, even the ones never set, and the add
        // methods then add or replace entries.
        EventMessage.EventMessageDetail detail = EventMessage.EventMessageDetail.builder()
                .incidentId("P0101001")
                .reportIncidentLevel(IncidentLevelEnum.WARNING)
                .build()
                .init()
                .addMessageDetail("cpuLoad", 95)
                .addMessageDetails(Map.of("cpuTemp", 80, "incidentId", "P0102001"));
        EventMessage message = EventMessage.builder().requestId(7).methodName("reportIncident").params(detail).build();

        assertEquals(Set.of("incidentId", "reportIncidentName", "reportIncidentLevel", "reportIncidentType",
                "reportIncidentSubType", "collectionTime", "outlierDesc", "reportIncidentClass", "actionType",
                "result", "strategyCode", "cpuLoad", "cpuTemp"), message.getParams().keySet());
        assertEquals(IncidentLevelEnum.WARNING, message.getParams().get("reportIncidentLevel"));
        // The incidentId from addMessageDetails replaced the one from the builder, so the latest
        // write wins.
        assertEquals("P0102001", message.getParams().get("incidentId"));
        assertEquals(95, message.getParams().get("cpuLoad"));
        // outlierDesc is in the key set, so it is present with a null value rather than missing.
        assertNull(message.getParams().get("outlierDesc"));
        // No collectionTime was given, yet init fills one in.
        assertNotNull(message.getParams().get("collectionTime"));
    }

    @Test
    void initKeepsAGivenCollectionTime() {
        EventMessage.EventMessageDetail detail = EventMessage.EventMessageDetail.builder().collectionTime(42L).build();
        // Builder fields alone leave the map empty; only init copies them in, and it keeps the
        // given time of 42 instead of making a new one.
        assertTrue(detail.isEmpty());
        assertEquals(42L, detail.init().get("collectionTime"));
    }
}
