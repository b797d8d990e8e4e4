/*
 * Catalogues every asset attribute the collector can report, giving each constant a lookup key
 * (itemName), a display label, a FacilityAttrDataType, a unit string and a display index.
 * Constants are laid out as nested groups: a top-level JSON entry per device, then a
 * SPECIFICATIONS and a RUNNING JSON entry, each followed by its leaf items. The nesting exists
 * only in declaration order and indentation, since no constant stores a parent.
 * getCollectItemByIdentifier maps a key string back to its constant and falls back to UNDEFINED.
 * All five fields are assigned only in the constructor and are read through the getters.
 */
package com.dortavel.ipcbutlercommon.common.entity.attr;

import cn.hutool.core.util.StrUtil;

import java.util.Arrays;

/**
 * 资产信息采集项枚举
 */
public enum FacilityAttributes {

    //// 系统信息
    OPERATING_SYSTEM("operatingSystem", "操作系统", FacilityAttrDataType.JSON,"",1),
    //操作系统配置
    OPERATING_SYSTEM_SPECIFICATIONS("operatingSystemSpecifications", "操作系统配置", FacilityAttrDataType.JSON,"",1),
    //操作系统信息
    OPERATING_SYSTEM_INFO("operatingSystemInfo", "操作系统", FacilityAttrDataType.STRING,"", 1),
    //系统版本
    OPERATING_SYSTEM_VERSION("operatingSystemVersion", "系统版本", FacilityAttrDataType.STRING,"",2),
    //系统信息
    OPERATING_SYSTEM_RUNNING("operatingSystemRunning", "操作系统运行状态", FacilityAttrDataType.JSON,"",1),

    ////CPU信息
    CPU("cpu", "CPU", FacilityAttrDataType.JSON,"",1),
    //CPU配置信息
    CPU_SPECIFICATIONS("cpuSpecifications", "CPU设备配置", FacilityAttrDataType.JSON,"",1),
    //CPU型号
    CPU_NAME("cpuName", "CPU名称", FacilityAttrDataType.STRING,"",1),
    //CPU基准频率
    CPU_BASE_SPEED("cpuBaseSpeed", "CPU基准速度", FacilityAttrDataType.DOUBLE,"GHz",2),
    //CPU驱动信息
    CPU_DRIVER("cpuDriver", "CPU驱动信息", FacilityAttrDataType.JSON,"",3),
    //驱动版本
    CPU_DRIVER_VERSION("cpuDriverVersion", "CPU驱动版本", FacilityAttrDataType.STRING,"",1),
    //驱动描述
    CPU_DRIVER_DESC("cpuDriverDesc", "CPU驱动描述", FacilityAttrDataType.STRING,"",2),
    //驱动提供商
    CPU_DRIVER_PROVIDER("cpuDriverProvider", "CPU驱动制造商", FacilityAttrDataType.STRING,"",3),

    //CPU运行信息
    CPU_RUNNING("cpuRunning", "CPU运行状态", FacilityAttrDataType.JSON,"",1),
    // CPU实时频率
    CPU_FREQUENCY("cpuFrequency", "CPU实时频率", FacilityAttrDataType.DOUBLE,"GHz", 2),
    //CPU负载
    CPU_LOAD("cpuLoad","CPU负载",FacilityAttrDataType.LONG,"%", 3),
    //CPU温度
    CPU_TEMP("cpuTemp","CPU温度",FacilityAttrDataType.LONG,"℃", 4),

    ////主板信息
    BOARD("board", "主板", FacilityAttrDataType.JSON,"",1),
    //主板配置信息
    BOARD_SPECIFICATIONS("boardSpecifications", "主板配置", FacilityAttrDataType.JSON,"",1),
    //主板型号
    BOARD_TYPE("boardType", "主板型号", FacilityAttrDataType.STRING,"",1),
    //主板BIOS版本
    BOARD_VERSION("boardVersion", "主板BIOS版本", FacilityAttrDataType.STRING,"",2),
    //主板驱动信息
    BOARD_DRIVER_INFO("boardDriverInfo", "主板驱动信息", FacilityAttrDataType.JSON,"",3),
    //驱动版本
    BOARD_DRIVER_VERSION("boardDriverVersion", "主板驱动版本", FacilityAttrDataType.STRING,"",1),
    //驱动描述
    BOARD_DRIVER_DESC("boardDriverDesc", "主板驱动描述", FacilityAttrDataType.STRING,"",2),
    //驱动提供商
    BOARD_DRIVER_PROVIDER("boardDriverProvider", "主板驱动提供商", FacilityAttrDataType.STRING,"",3),

    //主板运行信息
    BOARD_RUNNING("boardRunning", "主板运行状态", FacilityAttrDataType.JSON,"",1),

    // 主板温度
    BOARD_TEMP("boardTemp", "主板温度", FacilityAttrDataType.DOUBLE,"℃", 1),

    //主板风扇
    BOARD_FAN("boardFan","主板风扇",FacilityAttrDataType.LONG,"RPM", 1),
    //主板风扇名称
    BOARD_FAN_NAME("boardFanName","主板风扇名称",FacilityAttrDataType.JSON,"", 1),
    //主板风扇转速
    BOARD_FAN_SPEED("boardFanSpeed","主板风扇转速",FacilityAttrDataType.LONG,"RPM", 2),
    //主板风扇转速策略
    BOARD_FAN_RPM("boardFanRpm","主板风扇转速策略",FacilityAttrDataType.LONG,"%", 3),

    ////内存信息 /////////////////////////
    MEM("memory", "内存", FacilityAttrDataType.JSON,"",1),
    //内存配置信息
    MEM_SPECIFICATIONS("memorySpecifications", "内存配置", FacilityAttrDataType.JSON,"",1),
    //内存容量
    MEMORY_CAP("memoryCap", "内存总容量", FacilityAttrDataType.DOUBLE,"GB",1),

    //内存运行信息
    MEM_RUNNING("memoryRunning", "内存运行状态", FacilityAttrDataType.JSON,"",1),
    //已使用内存
    MEMORY_AVAILABLE("memoryAvailable", "已使用内存", FacilityAttrDataType.DOUBLE,"GB", 1),
    //内存占用率
    MEMORY_OCCUPY_RATE("memoryOccupyRate", "内存使用率", FacilityAttrDataType.DOUBLE,"%", 2),

    ////GPU信息
    GPU("gpu", "显卡", FacilityAttrDataType.JSON,"",1),
    /**
     * GPU static-configuration group: the leaf items below it are numbered 1 to 7 by index, and
     * that numbering restarts at 1 again under GPU_RUNNING.
     */
    GPU_SPECIFICATIONS("gpuSpecifications", "显卡设备配置", FacilityAttrDataType.JSON,"",1),
    /**
     * The key here is "gpuDeviceName", not "gpuName". A lookup with "gpuName" returns
     * GPU_RUNNING_NAME, even though both constants share the same display label.
     */
    GPU_NAME("gpuDeviceName", "显卡芯片型号", FacilityAttrDataType.STRING,"", 1),
    GPU_DRIVER_VERSION("gpuDriverVersion", "显卡驱动版本", FacilityAttrDataType.STRING,"", 2),
    GPU_DRIVER_PROVIDER("gpuDriverProviderName", "显卡驱动提供商", FacilityAttrDataType.STRING,"", 3),
    GPU_DRIVER_DESC("gpuDriverDescription", "显卡驱动描述", FacilityAttrDataType.STRING,"", 4),
    /**
     * The total, dedicated and shared RAM items are LONG values in MB. The label text also repeats
     * the unit, so a display that appends getDataUnit shows "MB" twice.
     */
    GPU_RAM_TOTAL("gpuVideoRamMB", "显卡总显存 MB", FacilityAttrDataType.LONG,"MB", 5),
    GPU_RAM_DEDICATED("gpuDedicatedRamMB", "显卡专用显存  MB", FacilityAttrDataType.LONG,"MB", 6),
    GPU_RAM_SHARE("gpuShareRamMB", "显卡共享显存  MB", FacilityAttrDataType.LONG,"MB", 7),

    // 运行信息
    GPU_RUNNING("gpuRunning", "GPU运行状态", FacilityAttrDataType.JSON,"",1),
    // 设备标识符
    GPU_IDENTIFIER("gpuIdentifier", "显卡标识符", FacilityAttrDataType.JSON,"",1),
    // 显卡芯片型号
    GPU_RUNNING_NAME("gpuName", "显卡芯片型号", FacilityAttrDataType.JSON,"", 1),
    // 显卡温度
    GPU_TEMPERATURE("gpuTemperature", "显卡温度", FacilityAttrDataType.LONG,"℃", 2),
    // 显卡频率
    GPU_FREQUENCY("gpuFrequency", "显卡频率", FacilityAttrDataType.DOUBLE,"MHz", 3),
    // 显卡总显存使用情况
    GPU_RAM_TOTAL_USED("gpuTotalRamMB", "显卡显存总使用 MB", FacilityAttrDataType.LONG,"MB", 4),
    // 显卡总显存使用率
    GPU_RAM_TOTAL_USED_RATE("gpuTotalRamUsedRate", "显卡显存总使用率", FacilityAttrDataType.LONG,"%", 5),
    // 显卡专用显存使用情况
    GPU_RAM_DEDICATED_USED("gpuDedicatedRamMBUsed", "显卡专用显存使用量  MB", FacilityAttrDataType.LONG,"MB", 6),
    // 显卡专用显存使用率
    GPU_RAM_DEDICATED_USED_RATE("gpuDedicatedRamUsedRate", "显卡专用显存使用率", FacilityAttrDataType.DOUBLE,"%", 7),
    // 显卡共享显存使用量
    GPU_RAM_SHARE_USED("gpuShareRamMBUsed", "显卡共享显存使用量  MB", FacilityAttrDataType.DOUBLE,"MB", 8),
    // 显卡共享显存使用率
    GPU_RAM_SHARE_USED_RATE("gpuShareRamUsedRate", "显卡共享显存使用率", FacilityAttrDataType.DOUBLE,"%", 9),
    // D3d显示适配器
    GPU_RAM_LOAD("gpuD3dJson", "显卡负载", FacilityAttrDataType.JSON,"", 10),

    ////网卡属性 ///////////////////////////////
    NETWORK("network", "NETWORK", FacilityAttrDataType.JSON,"",1),
    // 网卡配置
    NETWORK_SPECIFICATIONS("networkSpecifications", "网卡设备配置", FacilityAttrDataType.JSON,"",1),
    // 网卡型号
    NETWORK_MODEL_NAME("networkModelName", "网卡型号", FacilityAttrDataType.STRING,"",1),
    // 网卡类型
    NETWORK_CLASSIFICATION("networkClassification", "网卡类型", FacilityAttrDataType.STRING,"", 2),
    // 网卡mac
    NETWORK_MAC("networkMac", "网卡MAC地址", FacilityAttrDataType.STRING,"", 3),
    // 网卡驱动
    NETWORK_DRIVER("networkDriver", "网卡驱动信息", FacilityAttrDataType.JSON,"",4),
    // 驱动版本
    NETWORK_DRIVER_VERSION("networkDriverVersion", "网卡驱动版本", FacilityAttrDataType.STRING,"",1),
    // 驱动描述
    NETWORK_DRIVER_DESC("networkDriverDesc", "网卡驱动描述", FacilityAttrDataType.STRING,"", 2),
    // 驱动提供商
    NETWORK_DRIVER_PROVIDER("networkDriverProviderName", "网卡驱动制造商", FacilityAttrDataType.STRING,"", 3),

    /**
     * Opens the network runtime group, whose leaf items below carry indexes 1 to 11.
     */
    NETWORK_RUNNING("networkRunning", "网卡运行状态", FacilityAttrDataType.JSON,"",1),
    // 网卡名称
    NETWORK_NAME("networkName", "网卡名称", FacilityAttrDataType.JSON,"",1),
    // 网卡链接速度
    NETWORK_SPEED("networkSpeed", "网卡链接速度", FacilityAttrDataType.LONG,"Mbps", 2),
    // 网卡dhcp是否被启用
    NETWORK_DHCP_ENABLED("networkDhcpEnabled", "网卡IP分配方式", FacilityAttrDataType.JSON,"", 3),
    // 网卡IPV4地址
    NETWORK_IPV4_ADDRESS("networkIpv4Address", "网卡IP地址", FacilityAttrDataType.JSON,"", 4),
    // 网卡子网掩码
    NETWORK_SUBNET_MASK("networkSubnetMask", "网卡掩码", FacilityAttrDataType.JSON,"", 5),
    // 网卡网关
    NETWORK_GATEWAY("networkGateway", "网卡网关", FacilityAttrDataType.JSON,"", 6),
    // 网卡实时上传速度 Kbps
    NETWORK_REAL_TIME_RATE_SEND("networkRealTimeRateSend", "网卡实时速率-发送", FacilityAttrDataType.DOUBLE,"Kbps", 7),
    // 网卡实时下载速度 Kbps
    NETWORK_REAL_TIME_RATE_RECV("networkRealTimeRateRecv", "网卡实时速率-接收", FacilityAttrDataType.DOUBLE,"Kbps", 8),
    // 网卡状态
    NETWORK_LINK_STATUS("networkLinkStatus", "网卡网络链路状态", FacilityAttrDataType.JSON,"", 9),
    // 网卡 Wifi 信号强度
    NETWORK_WIFI_SIGNAL("networkWifiSignal", "网卡WIFI信号强度", FacilityAttrDataType.STRING,"%", 10),
    // 网卡 Mobile 信号强度
    NETWORK_MOBILE_SIGNAL("networkMobileSignal", "网卡Mobile信号强度", FacilityAttrDataType.STRING,"%", 11),

    ////摄像头信息 //////////////////////////////////
    CAMERA("camera", "摄像头", FacilityAttrDataType.JSON,"",1),
    /**
     * CAMERA_SPECIFICATIONS and CAMERA_DRIVERS both use index 1, so index alone does not order
     * these two entries.
     */
    CAMERA_SPECIFICATIONS("cameraSpecifications", "摄像头配置", FacilityAttrDataType.JSON,"",1),
    CAMERA_DRIVERS("cameraDrivers", "摄像头驱动", FacilityAttrDataType.JSON,"",1),
    /**
     * The key "friendlyName" has no "camera" prefix, unlike its neighbours. It is still unique in
     * this enum, so getCollectItemByIdentifier("friendlyName") resolves to this constant.
     */
    CAMERA_DRIVER_NAME("friendlyName", "摄像头驱动设备名", FacilityAttrDataType.STRING,"", 1),
    CAMERA_DRIVER_VERSION("cameraDriverVersion", "摄像头驱动版本", FacilityAttrDataType.STRING,"", 2),
    /**
     * The driver-description item is keyed "cameraDeviceName". A lookup must use that key, not the
     * constant name.
     */
    CAMERA_DRIVER_DESC("cameraDeviceName", "摄像头驱动描述", FacilityAttrDataType.STRING,"", 3),
    CAMERA_DRIVER_PROVIDER("cameraDriverProviderName", "摄像头驱动制造商", FacilityAttrDataType.STRING,"", 4),
    /**
     * No leaf items are declared between CAMERA_RUNNING and the DISK group, so the camera runtime
     * group has no child attributes here.
     */
    CAMERA_RUNNING("cameraRunning", "摄像头运行状态", FacilityAttrDataType.JSON,"",1),

    ////硬盘信息 //////////////////////////////////
    DISK("disk", "硬盘", FacilityAttrDataType.JSON,"",1),
    /**
     * The disk specification leaves are numbered 1 to 6. DISK_PARTITIONS (index 6) is itself a
     * JSON group, and its two partition items restart at index 1.
     */
    DISK_SPECIFICATIONS("diskSpecifications", "硬盘规格", FacilityAttrDataType.JSON,"",1),
    //硬盘型号
    DISK_MODEL("diskModel", "硬盘型号", FacilityAttrDataType.STRING,"",1),
    //序列号
    DISK_SN("diskSN", "硬盘序列号", FacilityAttrDataType.STRING,"",2),
    //硬盘容量
    DISK_CAP("diskCap", "硬盘容量", FacilityAttrDataType.DOUBLE,"GB",3),
    //硬盘类型
    DISK_TYPE("diskType", "硬盘类型", FacilityAttrDataType.STRING,"",4),
    //硬盘连接方式
    DISK_PROTOCOL("diskProtocol", "硬盘接口", FacilityAttrDataType.STRING,"",5),
    //硬盘分区信息
    DISK_PARTITIONS("diskPartitions", "硬盘分区", FacilityAttrDataType.JSON,"",6),
    //硬盘分区名称
    PARTITION_NAME("partitionName", "硬盘分区名称", FacilityAttrDataType.STRING,"",1),
    //硬盘分区容量
    PARTITION_CAP("partitionCap", "硬盘分区容量", FacilityAttrDataType.DOUBLE,"GB",2),

    //硬盘运行状态
    DISK_RUNNING("diskRunning", "硬盘运行状态", FacilityAttrDataType.JSON,"",1),
    /**
     * Every disk runtime item below uses index 1, so index cannot order them. Their only ordering
     * is declaration order, which is the order values() returns.
     */
    DISK_NAME("diskName", "硬盘名称", FacilityAttrDataType.STRING,"",1),
    DISK_TOTAL_USAGE("diskTotalUsage", "硬盘总使用量", FacilityAttrDataType.DOUBLE,"GB",1),
    DISK_TOTAL_USAGE_PERCENTAGE("diskTotalUsagePercentage", "硬盘总占用百分比", FacilityAttrDataType.DOUBLE,"%",1),
    /**
     * The most-used partition is typed JSON, not STRING, so it is expected to hold a structured
     * value rather than a bare drive letter.
     */
    DISK_MOST_USED_PARTITION("diskMostUsedPartition", "硬盘最高占用分区盘符", FacilityAttrDataType.JSON,"",1),
    DISK_PARTITION_DETAILS("diskPartitionDetails", "硬盘分区使用详情", FacilityAttrDataType.JSON,"",1),
        /**
         * These three items are indented as children of DISK_PARTITION_DETAILS. The extra
         * indentation is purely visual; the enum records no link between them and that entry.
         */
        DRIVE_LETTER("driveLetter", "硬盘盘符名称", FacilityAttrDataType.STRING,"",1),
        PARTITION_USAGE("partitionUsage", "硬盘盘符使用量", FacilityAttrDataType.DOUBLE,"GB",1),
        PARTITION_USAGE_PERCENTAGE("partitionUsagePercentage", "硬盘盘符使用百分比", FacilityAttrDataType.DOUBLE,"%",1),
        //硬盘总读取量
    DISK_TOTAL_READ_BYTES("diskTotalReadBytes", "硬盘总读取量", FacilityAttrDataType.DOUBLE,"GB",1),
    //硬盘总写入量
    DISK_TOTAL_WRITE_BYTES("diskTotalWriteBytes", "硬盘总写入量", FacilityAttrDataType.DOUBLE,"GB",1),
    //硬盘SMART运行信息
    DISK_SMART_STATUS("diskSmartStatus", "硬盘SMART状态", FacilityAttrDataType.JSON,"",1),
    // 温度
    DISK_TEMP("diskTemp", "硬盘温度", FacilityAttrDataType.LONG,"℃", 1),

    /**
     * UNDEFINED is the fallback that getCollectItemByIdentifier returns when nothing matches. Its
     * empty key is unique among the constants, so a lookup with "" also yields UNDEFINED. Because
     * the lookup keeps the first match, a new constant whose key duplicates an existing one is
     * never returned by key.
     */
    UNDEFINED("", "", FacilityAttrDataType.JSON,"",1);

    /**
     * 采集指标
     */
    private String itemName;

    /**
     * 采集描述
     */
    private String itemDesc;

    /**
     * 数据类型
     */
    private FacilityAttrDataType dataType;

    /**
     * 数据单位
     */
    private String dataUnit;

    /**
     * 显示顺序
     */
    private Integer index;

    /**
     * Resolves a key by scanning values() in declaration order and comparing each itemName with
     * StrUtil.equals, which is case-sensitive and null-safe. For example, "cpuLoad" returns
     * CPU_LOAD. "CPU_LOAD" and "cpuload" both return UNDEFINED, because only itemName is compared,
     * not name(). A null identifier never equals a non-null itemName, so null yields UNDEFINED.
     */
    public static FacilityAttributes getCollectItemByIdentifier(String identifier) {
        // The scan is linear over all constants on every call, and values() builds a fresh array
        // each time. findFirst stops at the earliest declared match, and orElse supplies
        // UNDEFINED, so the result is never null.
        return Arrays.stream(FacilityAttributes.values()).filter(value -> StrUtil.equals(value.getItemName(), identifier)).findFirst().orElse(FacilityAttributes.UNDEFINED);
    }

    /**
     * Used only by the constant declarations above, which pass all five values positionally. The
     * order is key, label, type, unit, index.
     */
    private FacilityAttributes(final String itemName, final String itemDesc, final FacilityAttrDataType dataType, final String dataUnit, final Integer index) {
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.dataType = dataType;
        this.dataUnit = dataUnit;
        this.index = index;
    }

    /**
     * Returns the key that getCollectItemByIdentifier matches against; it is empty only for
     * UNDEFINED.
     */
    public String getItemName() {
        return itemName;
    }

    /**
     * Returns the display label. Labels are not unique: "显卡芯片型号" appears on two constants, so a
     * label cannot identify an attribute.
     */
    public String getItemDesc() {
        return itemDesc;
    }

    /**
     * Returns the value type. Group entries such as CPU_SPECIFICATIONS and CPU_RUNNING are always
     * JSON, while leaf items vary between STRING, LONG and DOUBLE.
     */
    public FacilityAttrDataType getDataType() {
        return dataType;
    }

    /**
     * Every constant declares a non-null unit, using "" when the value has no unit, such as the
     * STRING and JSON items.
     */
    public String getDataUnit() {
        return dataUnit;
    }

    /**
     * Returns the position within the item's own group, not across the enum. For example,
     * CPU_DRIVER_VERSION and CPU_NAME both return 1, because numbering restarts under CPU_DRIVER.
     */
    public Integer getIndex() {
        return index;
    }
}
