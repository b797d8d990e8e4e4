/*
 * Pins down DataDealUtils' Wi-Fi string parsing and its rate arithmetic.
 */
package com.dortavel.ipcbutlercommon.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DataDealUtilsTest {

    @Test
    void wifiMapHoldsNameAndSignal() {
        assertEquals(Map.of("signal", "HomeWifi", "signalPer", "67"), DataDealUtils.getWifiMap("HomeWifi:-67dBm"));
    }

    @Test
    void rateIsKilobitsPerSecondAndZeroWithoutASample() {
        // 1,250,000 bytes over 2,000 ms is 10,000,000 bits in 2 s, or 5,000 kbit/s; a zero first
        // sample gives 0.
        assertEquals(5000.0, DataDealUtils.calculateRate(1_000, 1_251_000, 10_000, 12_000));
        assertEquals(0.0, DataDealUtils.calculateRate(0, 1_251_000, 10_000, 12_000));
    }
}
