/*
 * Catalogue of endpoint-monitoring events, where each constant bundles nine fixed strings: a code,
 * an identifier, a display name, a class, a type and subtype, and the code, classification and
 * name of the policy that groups it. Callers resolve an incoming code or identifier through the
 * two static lookups, which scan the constants in declaration order, compare case-insensitively
 * and fall back to UNDEFINED, so they never return null. The constructor writes every field once
 * and only getters read them afterwards. In the listed constants, codes with the same first three
 * characters share an incidentType, and codes with the same first five share an incidentSubType.
 */
package com.dortavel.ipcbutlercommon.common.enums.event;

import cn.hutool.core.util.StrUtil;

import java.util.Arrays;

/**
 * 事件枚举
 */
public enum Event {
    /**
     * CPU负载超阈值
     */
    CPU_LOAD_HIGH(
        "P0101001",
        "CpuLoadHigh",
        "CPU负载超阈值",
        "endpointMonitoring",
        "CPU",
        "CPU_LOAD",
        "CPU_LOAD",
        "CPU",
        "CPU负载监测"
    ),

    /**
     * Shares subtype and policy CPU_TEMP with CPU_TEMP_FREQ below, so one temperature policy
     * covers both the threshold event and the throttling event; their codes differ only in the
     * last three digits.
     */
    CPU_TEMP_HIGH(
        "P0102001",
        "CpuTempHigh",
        "CPU温度超阈值",
        "endpointMonitoring",
        "CPU",
        "CPU_TEMP",
        "CPU_TEMP",
        "CPU",
        "CPU温度监测"
    ),
    CPU_TEMP_FREQ(
        "P0102002",
        "CpuTempFreq",
        "CPU高温降频",
        "endpointMonitoring",
        "CPU",
        "CPU_TEMP",
        "CPU_TEMP",
        "CPU",
        "CPU温度监测"
    ),

    /**
     * Memory has a single event; its code starts a new three-character group, P02, matching its
     * new incidentType MEMORY.
     */
    MEMORY_LOAD_HIGH(
        "P0201001",
        "MemoryLoadHigh",
        "内存占用超阈值",
        "endpointMonitoring",
        "MEMORY",
        "MEMORY_LOAD",
        "MEMORY_LOAD",
        "MEMORY",
        "内存占用监测"
    ),

    /**
     * Disk events span several subtypes under type DISK: temperature, total space, partition space
     * and the long DISK_SMART run that follows, with code prefixes P0301, P0302, P0303 and P0304.
     */
    DISK_TEMPERATURE_HIGH(
        "P0301001",
        "DiskTemperatureHigh",
        "硬盘温度超阈值",
        "endpointMonitoring",
        "DISK",
        "DISK_TEMP",
        "DISK_TEMP",
        "DISK",
        "硬盘温度监测"
    ),

    DISK_USED_HIGH(
        "P0302001",
        "DiskUsedHigh",
        "硬盘总占用超阈值",
        "endpointMonitoring",
        "DISK",
        "DISK_TOTAL_SPACE",
        "DISK_TOTAL_SPACE",
        "DISK",
        "硬盘总空间占用监测"
    ),

    DISK_PART_USED_HIGH(
        "P0303001",
        "DiskPartUsedHigh",
        "硬盘分区占用超阈值",
        "endpointMonitoring",
        "DISK",
        "DISK_PARTITION_SPACE",
        "DISK_PARTITION_SPACE",
        "DISK",
        "硬盘分区空间占用监测"
    ),

    /**
     * First of the DISK_SMART events, codes P0304001 through P0304017; all of them share policy
     * code DISK_SMART and one policy name while incidentName tells them apart, so changing the
     * shared policy fields means changing every entry in the run.
     */
    SMART_EXCEPTION(
        "P0304001",
        "SmartException",
        "SMART严重告警",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    /**
     * Some identifiers begin in lower case and others in upper case; the lookups ignore case, so
     * "AvailableSpareSpaceInsufficient" and "availableSpareSpaceInsufficient" both resolve to this
     * constant.
     */
    AVAILABLE_SPARE_SPACE_INSUFFICIENT(
        "P0304002",
        "availableSpareSpaceInsufficient",
        "可用备用空间不足",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    AVAILABLE_SPARE_SPACE_USED_UP(
        "P0304003",
        "availableSpareSpaceUsedUp",
        "可用备用空间使用完毕",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    INSUFFICIENT_REMAINING_WRITING_LIFE(
        "P0304004",
        "insufficientRemainingWritingLife",
        "剩余写寿命不足",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    OE_ABNORMAL(
        "P0304005",
        "0EAbnormal",
        "0E异常",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    CABLE_OR_INTERFACE_ABNORMAL(
        "P0304006",
        "cableOrInterfaceAbnormal",
        "硬盘线缆或接口异常",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    REALLOCATED_SECTORS_NON_ZERO(
        "P0304007",
        "reallocatedSectorsNonZero",
        "重分配扇区数非零",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    SECTORS_TO_BE_DISPOSED_NON_ZERO(
        "P0304008",
        "sectorsToBeDisposedNonZero",
        "待处置扇区数非零",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),

    HARD_DISK_BAD_SECTORS(
        "P0304009",
        "HardDiskBadSectors",
        "硬盘坏道（不可矫正扇区数非0）",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    END_2_END_CHECK_ERROR(
        "P0304010",
        "End2EndCheckError",
        "终端校验出错",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    INCREASED_COUNT_OF_INSECURE_SHUTDOWNS(
        "P0304011",
        "IncreasedCountOfInsecureShutdowns",
        "不安全关机数增加",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    ABNORMAL_HELIUM_LEVEL(
        "P0304012",
        "AbnormalHeliumLevel",
        "剩余氦气值异常",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    SUSPECTED_ABNORMAL_HELIUM_LEVEL(
        "P0304013",
        "SuspectedAbnormalHeliumLevel",
        "剩余氦气值疑似异常",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    FREE_FALL_EVENTS_COUNT_INCREASED(
        "P0304014",
        "FreeFallEventsCountIncreased",
        "自由落体保护数增加",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    RAPID_INCREASE_FREE_FALL_EVENTS(
        "P0304015",
        "RapidIncreaseFreeFallEvents",
        "自由落体保护数快速增加",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    ABNORMAL_DISK_TEMPERATURE(
        "P0304016",
        "AbnormalDiskTemperature",
        "硬盘温度异常时间增加",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    OVERHEATING_DISK_ANOMALY(
        "P0304017",
        "OverheatingDiskAnomaly",
        "硬盘超温异常时间增加",
        "endpointMonitoring",
        "DISK",
        "DISK_SMART",
        "DISK_SMART",
        "DISK",
        "硬盘S.M.A.R.T.异常监测"
    ),
    /**
     * GPU events split into four subtypes, GPU_TEMP, GPU_MEM, GPU_CLOCKS and GPU_LINK, with code
     * prefixes P0401 to P0404.
     */
    GPU_TEMP_HIGH(
        "P0401001",
        "GpuTempHigh",
        "GPU温度超阈值",
        "endpointMonitoring",
        "GPU",
        "GPU_TEMP",
        "GPU_TEMP",
        "GPU",
        "GPU温度监测"
    ),

    GPU_SLOWDOWN_TEMP(
        "P0401002",
        "GpuSlowdownTemp",
        "GPU温度达到Slowdown温度",
        "endpointMonitoring",
        "GPU",
        "GPU_TEMP",
        "GPU_TEMP",
        "GPU",
        "GPU温度监测"
    ),

    GPU_SHUTDOWN_TEMP(
        "P0401003",
        "GpuShutdownTemp",
        "GPU接近过热关闭温度",
        "endpointMonitoring",
        "GPU",
        "GPU_TEMP",
        "GPU_TEMP",
        "GPU",
        "GPU温度监测"
    ),
    GPU_ECC_ERRORS(
        "P0402001",
        "GpuEccErrors",
        "ECC错误",
        "endpointMonitoring",
        "GPU",
        "GPU_MEM",
        "GPU_MEM",
        "GPU",
        "GPU显存监测"
    ),
    GPU_MEM_TEMP_HIGH(
        "P0402002",
        "GpuMemTempHigh",
        "显存超温",
        "endpointMonitoring",
        "GPU",
        "GPU_MEM",
        "GPU_MEM",
        "GPU",
        "GPU显存监测"
    ),
    GPU_HW_SLOWDOWN(
        "P0403001",
        "GpuHwSlowdown",
        "硬件降频",
        "endpointMonitoring",
        "GPU",
        "GPU_CLOCKS",
        "GPU_CLOCKS",
        "GPU",
        "GPU降频监测"
    ),
    GPU_SW_SLOWDOWN(
        "P0403002",
        "GpuSwSlowdown",
        "软件降频",
        "endpointMonitoring",
        "GPU",
        "GPU_CLOCKS",
        "GPU_CLOCKS",
        "GPU",
        "GPU降频监测"
    ),
    GPU_LINK_LIMITED(
        "P0404001",
        "GpuLinkLimited",
        "显卡接口性能受限",
        "endpointMonitoring",
        "GPU",
        "GPU_LINK",
        "GPU_LINK",
        "GPU",
        "GPU接口性能监测"
    ),
    BOARD_TEMP_HIGH(
        "P0501001",
        "BoardTempHigh",
        "主板温度超阈值",
        "endpointMonitoring",
        "BOARD",
        "BOARD_TEMP",
        "BOARD_TEMP",
        "BOARD",
        "主板温度监测"
    ),

    /**
     * Connect and disconnect of the same link share one subtype and policy, so a policy keyed on
     * NET_ETH sees both directions; the WIFI and mobile entries below follow the same pairing.
     */
    NET_DISCONNECT(
        "P0601001",
        "NetDisconnect",
        "ETH网线断开",
        "endpointMonitoring",
        "NET",
        "NET_ETH",
        "NET_ETH",
        "NET",
        "网络监测"
    ),
    ETH_CONNECT(
        "P0601002",
        "EthConnect",
        "ETH网线连接",
        "endpointMonitoring",
        "NET",
        "NET_ETH",
        "NET_ETH",
        "NET",
        "网络监测"
    ),

    WIFI_SIGNAL_ABNORMAL(
        "P0602001",
        "WifiSignalAbnormal",
        "WIFI网络信号弱",
        "endpointMonitoring",
        "NET",
        "NET_WIFI",
        "NET_WIFI",
        "NET",
        "网络监测"
    ),

    WIFI_SIGNAL_DISCONNECT(
        "P0602002",
        "WifiSignalDisconnect",
        "WIFI网络断开",
        "endpointMonitoring",
        "NET",
        "NET_WIFI",
        "NET_WIFI",
        "NET",
        "网络监测"
    ),
    WIFI_CHANGED(
        "P0602003",
        "WifiChanged",
        "WIFI网络切换",
        "endpointMonitoring",
        "NET",
        "NET_WIFI",
        "NET_WIFI",
        "NET",
        "网络监测"
    ),
    WIFI_SIGNAL_CONNECT(
        "P0602004",
        "WifiSignalConnect",
        "WIFI网络连接",
        "endpointMonitoring",
        "NET",
        "NET_WIFI",
        "NET_WIFI",
        "NET",
        "网络监测"
    ),

    MOBILE_SIGNAL_ABNORMAL(
        "P0603001",
        "MobileSignalAbnormal",
        "移动网络信号弱",
        "endpointMonitoring",
        "NET",
        "NET_MOBILE",
        "NET_MOBILE",
        "NET",
        "网络监测"
    ),

    MOBILE_SIGNAL_DISCONNECT(
        "P0603002",
        "MobileSignalDisconnect",
        "移动网络断开",
        "endpointMonitoring",
        "NET",
        "NET_MOBILE",
        "NET_MOBILE",
        "NET",
        "网络监测"
    ),
    MOBILE_SIGNAL_CONNECT(
        "P0603003",
        "MobileSignalConnect",
        "移动网络连接",
        "endpointMonitoring",
        "NET",
        "NET_MOBILE",
        "NET_MOBILE",
        "NET",
        "网络监测"
    ),
    /**
     * Device attach and detach events use type DEV_CHANGE with one subtype per device kind:
     * USB_CHANGE, HDMI_CHANGE and SATA_CHANGE.
     */
    USB_DISCONNECT(
        "P0701001",
        "USBDisconnect",
        "USB设备断开",
        "endpointMonitoring",
        "DEV_CHANGE",
        "USB_CHANGE",
        "USB_CHANGE",
        "DEV_CHANGE",
        "USB设备变动"
    ),
    USB_CONNECT(
        "P0701002",
        "USBConnect",
        "USB设备连接",
        "endpointMonitoring",
        "DEV_CHANGE",
        "USB_CHANGE",
        "USB_CHANGE",
        "DEV_CHANGE",
        "USB设备变动"
    ),
    HDMI_DISCONNECT(
        "P0702001",
        "HDMIDisconnect",
        "显示输出线缆断开",
        "endpointMonitoring",
        "DEV_CHANGE",
        "HDMI_CHANGE",
        "HDMI_CHANGE",
        "DEV_CHANGE",
        "显示输出线缆变动"
    ),
    HDMI_CONNECT(
        "P0702002",
        "HDMIConnect",
        "显示输出线缆连接",
        "endpointMonitoring",
        "DEV_CHANGE",
        "HDMI_CHANGE",
        "HDMI_CHANGE",
        "DEV_CHANGE",
        "显示输出线缆变动"
    ),
    DISK_DISCONNECT(
        "P0703001",
        "DiskDisconnect",
        "硬盘断开",
        "endpointMonitoring",
        "DEV_CHANGE",
        "SATA_CHANGE",
        "SATA_CHANGE",
        "DEV_CHANGE",
        "硬盘变动"
    ),
    DISK_CONNECT(
        "P0703002",
        "DiskConnect",
        "硬盘连接",
        "endpointMonitoring",
        "DEV_CHANGE",
        "SATA_CHANGE",
        "SATA_CHANGE",
        "DEV_CHANGE",
        "硬盘变动"
    ),
    DISK_CHANGE(
        "P0703003",
        "DiskChange",
        "硬盘变动",
        "endpointMonitoring",
        "DEV_CHANGE",
        "SATA_CHANGE",
        "SATA_CHANGE",
        "DEV_CHANGE",
        "硬盘变动"
    ),
    /**
     * Fan events sit under type OTHER with code group P99, apart from the numbered hardware groups
     * above.
     */
    FAN_STALL(
        "P9901001",
        "FanStall",
        "风扇停转",
        "endpointMonitoring",
        "OTHER",
        "FAN",
        "FAN",
        "OTHER",
        "风扇监测"
    ),
    FAN_STALL_CPU_TEMP_HIGH(
        "P9901002",
        "FanStallCPUTempHigh",
        "风扇停转且CPU温度高",
        "endpointMonitoring",
        "OTHER",
        "FAN",
        "FAN",
        "OTHER",
        "风扇监测"
    ),
    /**
     * Fallback returned by both lookups when nothing matches; every field is empty and it is
     * declared last, so callers should test the result against UNDEFINED rather than null.
     */
    UNDEFINED(
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    )
    ;


    /**
     * Code such as "P0101001"; the key searched by getIncidentById.
     */
    private String incidentId;
    /**
     * Key such as "CpuLoadHigh", searched by getIncidentByIdentifier; casing varies across
     * constants, which the lookup tolerates.
     */
    private String incidentIdentifier;
    /**
     * Display name in Chinese, distinct per event, unlike policyName which several events share.
     */
    private String incidentName;
    /**
     * Holds "endpointMonitoring" in every constant except UNDEFINED.
     */
    private String incidentClass;
    private String incidentType;
    private String incidentSubType;
    /**
     * Equals incidentSubType in every constant listed.
     */
    private String policyCode;
    /**
     * Equals incidentType in every constant listed.
     */
    private String policyClassification;
    private String policyName;

    /**
     * Walks values() in declaration order and returns the first constant whose code equals id
     * ignoring case, else UNDEFINED. Example: "p0304001" matches SMART_EXCEPTION, while "P0999001"
     * matches nothing and yields UNDEFINED. Hutool's equalsIgnoreCase treats null as unequal to
     * any non-null string, so a null id also yields UNDEFINED. Codes must stay unique, since a
     * later duplicate could never be returned. Each call gets a fresh copy of the constants from
     * values() and scans it linearly, so the cost grows with the list.
     */
    public static Event getIncidentById(String id) {
        return Arrays.stream(Event.values())
                .filter(inc -> StrUtil.equalsIgnoreCase(inc.getIncidentId(), id))
                .findFirst()
                .orElse(UNDEFINED);
    }

    /**
     * Same scan as getIncidentById but on the identifier field. Example: "cpuloadhigh" resolves to
     * CPU_LOAD_HIGH. Identifiers must stay unique ignoring case; a later constant whose identifier
     * differed only in case from an earlier one would never be returned.
     */
    public static Event getIncidentByIdentifier(String identifier) {
        return Arrays.stream(Event.values())
                .filter(inc -> StrUtil.equalsIgnoreCase(inc.getIncidentIdentifier(), identifier))
                .findFirst()
                .orElse(UNDEFINED);
    }

    /**
     * Arguments are positional and all Strings, so swapping two of them in a constant still
     * compiles but silently mislabels it; the parameter order here matches the order of values in
     * every constant above.
     */
    private Event(final String incidentId,
                  final String incidentIdentifier,
                  final String incidentName,
                  final String incidentClass,
                  final String incidentType,
                  final String incidentSubType,
                  final String policyCode,
                  final String policyClassification,
                  final String policyName) {
        this.incidentId = incidentId;
        this.incidentIdentifier = incidentIdentifier;
        this.incidentName = incidentName;
        this.incidentClass = incidentClass;
        this.incidentType = incidentType;
        this.incidentSubType = incidentSubType;
        this.policyCode = policyCode;
        this.policyClassification = policyClassification;
        this.policyName = policyName;

    }

    public String getIncidentId() {
        return incidentId;
    }

    public String getIncidentIdentifier() {
        return incidentIdentifier;
    }

    public String getIncidentName() {
        return incidentName;
    }

    /**
     * Returns "endpointMonitoring" for all constants except UNDEFINED, so it does not tell events
     * apart.
     */
    public String getIncidentClass() {
        return incidentClass;
    }

    public String getIncidentType() {
        return incidentType;
    }

    public String getIncidentSubType() {
        return incidentSubType;
    }

    /**
     * Returns the same string as getIncidentSubType for every constant, for example "DISK_SMART"
     * for all the SMART entries.
     */
    public String getPolicyCode() {
        return policyCode;
    }

    /**
     * Returns the same string as getIncidentType for every constant, for example "DEV_CHANGE" for
     * the USB, HDMI and disk attach events.
     */
    public String getPolicyClassification() {
        return policyClassification;
    }

    /**
     * Shared by all events under one policy; every DISK_SMART entry returns the same name, so use
     * getIncidentName to tell such events apart.
     */
    public String getPolicyName() {
        return policyName;
    }
}
