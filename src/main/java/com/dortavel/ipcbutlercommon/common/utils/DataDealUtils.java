package com.dortavel.ipcbutlercommon.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataDealUtils {

    private static final Logger log = LoggerFactory.getLogger(DataDealUtils.class);

    public static Map<String, String> getWifiMap(String signalStr) {
        Map<String, String> map = new HashMap<>();
        // Only the last colon splits the name from the signal, so an SSID may hold colons; input
        // with no colon throws ArrayIndexOutOfBoundsException.
        String[] split = signalStr.split(":(?=[^:]*$)");
        String networkWifiName = split[0];
        // Every non-digit is stripped before parsing, so "-67dBm" yields 67 and the sign is lost;
        // a part with no digits throws NumberFormatException.
        int networkWifiSignal = Integer.parseInt(split[1].replaceAll("[^0-9]", ""));
        // The "signal" key holds the network name, and "signalPer" holds the parsed number.
        map.put("signal", networkWifiName);
        map.put("signalPer", String.valueOf(networkWifiSignal));
        return map;
    }

    /**
     * 计算速率：数据差 ✖8 后除以 1000，再除以间隔秒数
     *
     * @param oldRate              老数据
     * @param newRate              新数据
     * @param currentTimeMillisOld 老数据时间 毫秒
     * @param currentTimeMillisNew 新数据时间 毫秒
     * @return 速率，保留两位小数；任一数据为 0 时返回 0
     */
    public static Double calculateRate(long oldRate, long newRate, long currentTimeMillisOld, long currentTimeMillisNew) {
        log.debug("oldRate:{},newRate:{},upsertTime:{},localTime:{}", oldRate, newRate, currentTimeMillisOld, currentTimeMillisNew);
        // A zero counter on either side is treated as "no sample yet" and reported as 0 rather
        // than as a jump from zero.
        if (oldRate == 0 || newRate == 0) {
            return 0.0;
        }
        long elapsedTime = currentTimeMillisNew - currentTimeMillisOld;
        // Bytes times 8 gives bits; e.g. 1,250,000 bytes over 1000 ms gives 10,000,000 / 1000 =
        // 10000.00, divided by 1.0 s = 10000.00.
        double bits = (newRate - oldRate) * 8.0;
        double seconds = elapsedTime / 1000.0;
        // Equal timestamps make seconds zero, and BigDecimal division by zero throws
        // ArithmeticException.
        return ((BigDecimal.valueOf(bits)
                .divide(BigDecimal.valueOf(1000), 2, RoundingMode.HALF_UP))
                .divide(BigDecimal.valueOf(seconds), 2, RoundingMode.HALF_UP)).doubleValue();
    }

}
