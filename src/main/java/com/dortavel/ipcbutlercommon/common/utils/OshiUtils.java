/*
 * Reads host hardware and OS facts through Hutool's OshiUtil wrapper over OSHI and turns raw byte,
 * hertz and capacity figures into rounded GB, GHz and percent values, or into JSON text and maps
 * keyed by disk name. Baseboard, BIOS and OS strings are computed on the first call and kept in
 * static fields, so later calls return the same text without querying again. getOsWithManufacturer
 * builds on getOs, which builds on getOsVersion. The disk-model JSON is rebuilt on every call, but
 * the last good value is kept for failures. getCpuFrequency blocks for about one second.
 */
package com.dortavel.ipcbutlercommon.common.utils;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.system.oshi.CpuInfo;
import cn.hutool.system.oshi.OshiUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.hardware.CentralProcessor;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HWPartition;
import oshi.hardware.NetworkIF;
import oshi.hardware.PhysicalMemory;
import oshi.hardware.PowerSource;
import oshi.hardware.Sensors;
import oshi.hardware.UsbDevice;
import oshi.software.os.OperatingSystem;
import oshi.util.GlobalConfig;
import oshi.util.Util;

public class OshiUtils {

    private static final Logger log = LoggerFactory.getLogger(OshiUtils.class);

    /**
     * The en-US locale makes the decimal separator a dot, which Double.parseDouble in
     * getMemoryOccupyRate needs. The default number instance keeps at most three fraction digits.
     */
    private static DecimalFormat DECIMAL_FORMAT = (DecimalFormat) NumberFormat
            .getNumberInstance(new Locale("en", "US"));

    /**
     * Lazily filled caches where null means not yet looked up. Nothing resets them, so each value
     * holds for the life of the class.
     */
    static String baseboard;
    static String bios;
    static String os;
    static String osWithManufacturer;
    static String diskStoresModel;

    /**
     * 获取主板型号
     */
    public static String getBaseboardType() {
        if (null == baseboard) {
            baseboard = OshiUtil.getSystem().getBaseboard().getManufacturer() + " "
                    + OshiUtil.getSystem().getBaseboard().getVersion();
        }
        return baseboard;
    }

    /**
     * 获取主板系统版本
     */
    public static String getBios() {
        if (null == bios) {
            bios = OshiUtil.getSystem().getFirmware().getVersion();
        }
        // The raw "unknown" value stays cached and only the returned text is blanked, so the check
        // repeats on every call.
        return "unknown".equals(bios) ? "" : bios;
    }

    /**
     * 获取操作系统版本
     */
    public static String getOs() {
        if (null == os) {
            OperatingSystem ost = OshiUtil.getOs();
            // getOsVersion runs only on this first fill, so later version changes are not
            // reflected.
            os = ost.getFamily() + " " + getOsVersion();
        }
        return os;
    }

    public static String getOsWithManufacturer() {
        if (null == osWithManufacturer) {
            OperatingSystem ost = OshiUtil.getOs();
            // The manufacturer is prepended to getOs's cached text, so this value inherits that
            // first result.
            osWithManufacturer = ost.getManufacturer() + " " + getOs();
        }
        return osWithManufacturer;
    }

    public static String getOsVersion() {
        OperatingSystem os = OshiUtil.getOs();
        OperatingSystem.OSVersionInfo versionInfo = os.getVersionInfo();
        // The version is followed by the code name in parentheses; a blank code name still leaves
        // the parentheses.
        return versionInfo.getVersion() + " (" + versionInfo.getCodeName() + ")";
    }


    /**
     * 获取 CPU 使用率
     */
    public static Double getCpuLoadByOshi() {
        // The OSHI config key is set before sampling so it is in effect for this read. getFree is
        // the idle percentage, so 87.5 free gives 12.5 load.
        GlobalConfig.set("oshi.os.windows.cpu.utility", true);
        CpuInfo cpuInfo = OshiUtil.getCpuInfo();
        double free = cpuInfo.getFree();
        return 100.0 - free;
    }

    /**
     * 获取 CPU 频率
     * @return 频率 GHz
     */
    public static double getCpuFrequency() {
        CentralProcessor processor = OshiUtil.getHardware().getProcessor();
        // This first reading is discarded; the one kept is taken after a one-second pause.
        processor.getCurrentFreq();
        Util.sleep(1000);   // 1秒
        long[] freqs = processor.getCurrentFreq();
        // Averages the per-processor hertz values; an empty array averages to 0.0.
        BigDecimal frequency = BigDecimal.valueOf(Arrays.stream(freqs).average().orElse(0.0));
        // BigDecimal.equals also compares scale. Both sides here are 0.0 with scale one, so a zero
        // average matches and the vendor frequency is used instead.
        if (frequency.equals(BigDecimal.valueOf(0.0D))) {
            frequency = BigDecimal.valueOf(processor.getProcessorIdentifier().getVendorFreq());
        }
        // Converts hertz to GHz, truncating to two places: 2,496,000,000 gives 2.49.
        return frequency.divide(BigDecimal.valueOf(1000000000), 2, RoundingMode.DOWN).doubleValue();
    }

    /**
     * 返回 CPU 占用率 %
     */
    public static Double getCpuLoad() {
        // Same computation as getCpuLoadByOshi: 100 minus the idle percentage.
        GlobalConfig.set("oshi.os.windows.cpu.utility", true);
        CpuInfo cpuInfo = OshiUtil.getCpuInfo();
        double free = cpuInfo.getFree();
        return 100.0 - free;
    }


    /**
     * 获取 CPU 温度，取整
     */
    public static int getCpuTemp() {
        Sensors sensors = OshiUtil.getHardware().getSensors();
        // The cast truncates toward zero, so 47.9 becomes 47. A 0 reading from OSHI is passed
        // through unchanged.
        int cpuSensorTemp = (int) sensors.getCpuTemperature();
        log.debug("getCpuTempByOshi-cpuSensorTemp:{} when value is 0 then will use linuxcommand", cpuSensorTemp);
        return cpuSensorTemp;
    }

    /**
     * 内存总量 GB
     */
    public static double getMemoryCap()  {
        GlobalMemory memory = OshiUtil.getMemory();
        // Bytes to GiB with half-up rounding to two places: 17,179,869,184 gives 16.00.
        return new BigDecimal(memory.getTotal()).divide(BigDecimal.valueOf(Math.pow(1024, 3)), 2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 已用内存 GB
     */
    public static Double getMemoryAvailable() {
        // Returns used memory, total minus available, in GB rounded half-up to two places.
        GlobalMemory memory = OshiUtil.getMemory();
        long available = memory.getAvailable();
        long total = memory.getTotal();
        long used = total - available;
        return new BigDecimal(used).divide(BigDecimal.valueOf(Math.pow(1024, 3)), 2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 内存使用率
     */
    public static double getMemoryOccupyRate() {
        GlobalMemory memory = OshiUtil.getMemory();
        long available = memory.getAvailable();
        long total = memory.getTotal();
        long used = total - available;
        // Used over total times 100, formatted to at most three decimals and parsed back: 6 of 16
        // GB gives 37.5.
        return Double.parseDouble(DECIMAL_FORMAT.format((used * 1.0 / total) * 100));
    }

    /**
     * 获取内存型号
     * 获取不到时使用本地缓存配置信息
     */
    public static String getMemoryModel() {
        GlobalMemory memory = OshiUtil.getHardware().getMemory();
        List<PhysicalMemory> physicalMemories = memory.getPhysicalMemory();
        // Returns the list's toString of OSHI module objects. An empty or null list falls back to
        // the cached text from CommonShellCaptureUtils.
        if (CollectionUtil.isNotEmpty(physicalMemories)) {
            return physicalMemories.toString();
        } else {
            return CommonShellCaptureUtils.getMemoryModelByCache();
        }
    }

    /**
     * 2^30 fits in an int, so the int product is exact before widening to long.
     */
    private static long ByteToGB = 1024 * 1024 * 1024;

    public static Map<String, Double> getMemUsed() {
        GlobalMemory memory = OshiUtil.getHardware().getMemory();
        long available = memory.getAvailable();
        long total = memory.getTotal();
        long used = total - available;
        Map<String, Double> memRunning = new HashMap<>();
        // Values are left unrounded, so 8.5 GiB used is stored as 8.5.
        memRunning.put("total", (total * 1.0 / ByteToGB));
        memRunning.put("used", (used * 1.0 / ByteToGB));
        return memRunning;
    }

    /**
     * 获取物理网卡（非 vbox 或者 vm 生成的）
     */
    public static List<NetworkIF> getPhysicalNetwork() {
        List<NetworkIF> networkIFs = OshiUtil.getHardware().getNetworkIFs();
        List<NetworkIF> result = new ArrayList<>();
        if (CollectionUtil.isEmpty(networkIFs)) {
            return result;
        }
        // 虚拟网卡特征
        String[] vmNameIndicators = new String[]{"vbox", "vmnet", "veth", "vnic", "vboxnet", "virbr", "enp0s", "virtual"};
        // An interface is kept only when its MAC is not a known VM vendor prefix and its display
        // name contains none of the indicators. Indicators match case-insensitively anywhere in
        // the name, so a name such as enp0s3 is dropped by the enp0s indicator.
        for (NetworkIF networkIF : networkIFs) {
            log.debug("查询到网卡-MAC: {}{} ,isConnectorPresent: {} ,isKnownVmMacAddr: {} ,getIfOperStatus: {}", networkIF.getMacaddr(), networkIF.getIPv4addr(), networkIF.isConnectorPresent(), networkIF.isKnownVmMacAddr(), networkIF.getIfOperStatus());
            // 判断是否为虚拟网卡
            if (!networkIF.isKnownVmMacAddr() && !StrUtil.containsAnyIgnoreCase(networkIF.getDisplayName(), vmNameIndicators)) {
                log.debug("查询联网的到网卡-MAC: {}{} ,isConnectorPresent: {} ,IfOperStatus: {}", networkIF.getMacaddr(), networkIF.getIPv4addr(), networkIF.isConnectorPresent(), networkIF.getIfOperStatus());
                result.add(networkIF);
            }

        }
        return result;
    }

    /**
     * 获取磁盘 信息
     *
     * @return 磁盘名 -> 磁盘信息 JSON（modelName, serialNumber, diskCap, diskPartitions）
     */
    public static Map<String, String> getDiskStaticInfoFromOshi() {
        List<HWDiskStore> diskStores = OshiUtil.getHardware().getDiskStores();
        // The TreeMap keeps disk names sorted, and a repeated name overwrites the earlier entry.
        Map<String, String> diskStoresDetail = new TreeMap<>();
        if (CollectionUtil.isEmpty(diskStores)) {
            return diskStoresDetail;
        }
        for (HWDiskStore diskStore : diskStores) {
            JSONObject diskInfo = new JSONObject();
            // Both the Chinese and the English Windows driver labels are stripped from the model.
            // diskCap is the size in bytes.
            diskInfo.set("modelName", StrUtil.removeSuffix(StrUtil.removeSuffix(diskStore.getModel(), " (标准磁盘驱动器)"), " (Standard disk drives)"));
            diskInfo.set("serialNumber", diskStore.getSerial());
            diskInfo.set("diskCap", diskStore.getSize());
            diskInfo.set("diskPartitions", buildDiskPartitionsInfo(diskStore));
            diskStoresDetail.put(diskStore.getName(), diskInfo.toString());
        }
        return diskStoresDetail;
    }

    /**
     * Each entry holds the partition's mount point and its size in bytes; a disk with no
     * partitions yields an empty array.
     */
    private static JSONArray buildDiskPartitionsInfo(HWDiskStore diskStore) {
        List<HWPartition> partitions = diskStore.getPartitions();
        JSONArray partitionList = new JSONArray();
        if (CollectionUtil.isEmpty(partitions)) {
            return partitionList;
        }
        for (HWPartition partition : partitions) {
            JSONObject diskPartition = new JSONObject();
            diskPartition.set("partitionName", partition.getMountPoint());
            diskPartition.set("partitionCap", partition.getSize());
            partitionList.add(diskPartition);
        }
        return partitionList;
    }

    /**
     * 获取磁盘 分区 信息
     *
     * @return {"sda":["/","/app","/tmp"]}
     */
    public static Map<String, List<String>> getDiskStoresPartitionDetail() {
        List<HWDiskStore> diskStores = OshiUtil.getHardware().getDiskStores();
        Map<String, List<String>> diskStoresDetail = new TreeMap<>();
        // There is no empty check here: an empty disk list simply yields an empty map.
        for (HWDiskStore diskStore : diskStores) {
            List<HWPartition> partitions = diskStore.getPartitions();
            List<String> partitionNames = new ArrayList<>();
            for (HWPartition partition : partitions) {
                partitionNames.add(partition.getMountPoint());
            }
            diskStoresDetail.put(diskStore.getName(), partitionNames);
        }
        return diskStoresDetail;
    }


    /**
     * 获取磁盘 型号 信息
     *
     * @return {"sda":"Model A(serial)"}
     */
    public static String getDiskStoresModelJsonFromOshi() {
        try {
            List<HWDiskStore> diskStoresFromOshi = OshiUtil.getHardware().getDiskStores();
            // Builds JSON text by hand. The \\.\ device prefix is removed, so \\.\PHYSICALDRIVE0
            // becomes the key PHYSICALDRIVE0. Only the Chinese driver label is stripped, and the
            // serial is trimmed.
            diskStoresModel = diskStoresFromOshi.stream().map(diskStoreFromOshi ->
                    "\"" + diskStoreFromOshi.getName().replace("\\\\.\\", "") + "\":\"" + StrUtil.removeSuffix(diskStoreFromOshi.getModel(), " (标准磁盘驱动器)") + "(" + diskStoreFromOshi.getSerial().trim() + ")\""
            ).collect(Collectors.joining(",", "{", "}"));
        } catch (Exception e) {
            // A failure keeps the previous value of diskStoresModel, which is null if no call has
            // succeeded yet.
            log.error("硬盘型号数据获取失败", e);
        }
        return diskStoresModel;

    }


    /**
     * 获取 usb 设备
     */
    public static String getUsbDevice() {
        // Passing false asks OSHI for a flat device list rather than a controller tree; an empty
        // list gives "".
        List<UsbDevice> usbDevices = OshiUtil.getHardware().getUsbDevices(false);
        if (CollectionUtil.isEmpty(usbDevices)) {
            return "";
        }
        return usbDevices.toString();
    }

    /**
     * 计算电池剩余 电量
     */
    public static Double getBatteryLevelPercent(PowerSource powerSource) {
        Double percent = 0.0;
        log.info("calculate BatteryLevelPercent: {}", powerSource);
        // A maximum of 1 or less gives 0.0 and avoids dividing by zero. The ratio is truncated
        // before scaling: 4321/5000 = 0.8642 becomes 0.86, which gives 86.0. A null powerSource
        // throws here.
        if (powerSource.getMaxCapacity() > 1) {
            percent = new BigDecimal(powerSource.getCurrentCapacity()).divide(new BigDecimal(powerSource.getMaxCapacity()), 2, RoundingMode.DOWN).multiply(new BigDecimal("100.00")).doubleValue();
        }
        return percent;
    }

    /**
     * 进程数
     */
    public static int getProcessCount(){
        return OshiUtil.getOs().getProcessCount();
    }

}
