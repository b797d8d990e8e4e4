/*
 * Runs Linux command-line tools through CommandExecutionUtil and turns their text output into
 * network, sensor, GPU and memory records. Network data starts in getIpAddrShowNetworkLinux, which
 * cuts ip addr output into one block per interface. convertToList then hands each line of a block
 * to a per-line parser that fills one NetworkCommandPack. The getNetwork* list builders re-run
 * that whole capture on each call and label results "network0", "network1" and so on in list
 * order. The GPU methods scan lshw display output line by line, carrying the last seen bus id into
 * the record built from the next resources line. Shared state is limited to static patterns,
 * command strings and one fixed message list.
 */
package com.dortavel.ipcbutlercommon.common.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.text.StrJoiner;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.setting.Setting;

import com.dortavel.ipcbutlercommon.common.entity.NetworkCommandPack;
import com.dortavel.ipcbutlercommon.common.entity.attr.FacilityAttrDetail;
import com.dortavel.ipcbutlercommon.common.entity.attr.board.BoardFan;
import com.dortavel.ipcbutlercommon.common.entity.attr.network.NetworkSpecifications;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用用于shell命令捕获帮助工具
 */
public class CommonShellCaptureUtils {

    private static final Logger log = LoggerFactory.getLogger(CommonShellCaptureUtils.class);

    /**
     * 获取当前系统全部物理网卡基本信息，使用lshw -C network
     *
     * @return List<NetworkCommandPack>
     */
    public static List<NetworkCommandPack> getPhysicalNetworkLinux() {
        // Returns null, not an empty list, when the command yields no lines, so callers must check
        // for null; the 2L argument is the timeout handed to the command runner.
        List<String> list = CommandExecutionUtil.executeLinuxCommandWaitTimeout("lshw -C network", 2L);
        if (CollUtil.isEmpty(list)) {
            return null;
        }
        log.debug("getPhysicalNetworkLinux===networkCommandPackList:{}", list);
        // Lines with "WARNING:" are tool notices, not device fields, and would otherwise reach
        // parseLineLshw as if they were key/value lines.
        List<String> collect = list.stream().filter(s -> !s.contains("WARNING:")).collect(Collectors.toList());
        // The pattern matches lshw's indented "*-network" header lines, for example "
        // *-network:0", which splitList uses as block boundaries, one block per device.
        List<List<String>> lists = CommandExecutionUtil.splitList(collect, "^ +\\*-network.*");
        return convertToList(lists, "lshw");
    }

    /**
     * 由命令ip addr show得到的网卡信息
     * @return List<NetworkCommandPack>
     */
    public static List<NetworkCommandPack> getIpAddrShowNetworkLinux() {
        // The grep keeps three kinds of line: numbered interface headers whose name starts with a
        // letter, IPv4 "inet " lines (the trailing space leaves inet6 lines out) and "link/ether"
        // MAC lines.
        List<String> list = CommandExecutionUtil.executeLinuxCommandWaitTimeout("ip addr | grep -E '^[0-9]+: ([a-zA-Z].*):|inet |link/ether'", 2L);
        if (CollUtil.isEmpty(list)) {
            return null;
        }
        log.debug("getIpAddrShowNetworkLinux===list:{}", list);
        // 序号：2: enp6s0: <BROADCAST,MULTICAST,UP,LOWER_UP> mtu 1500 qdisc fq_codel state UP group default qlen 1000
        // inet 192.168.90.238/24 brd 192.168.90.255
        // link/ether 00:11:22:33:44:55 brd ff:ff:ff:ff:ff:ff
        List<String> collect = list.stream().filter(s -> !s.contains("WARNING:")).collect(Collectors.toList());
        // Each numbered header such as "2: enp6s0: <...>" starts a new block, so the inet and
        // link/ether lines that follow it land in that interface's block.
        List<List<String>> lists = CommandExecutionUtil.splitList(collect, "^\\d+:.*");
        return convertToList(lists, "ipAddrShow");
    }

    /**
     * 直接解析影响符合条件的命令工具转换
     * @param lists List<String>
     * @param command String
     * @return List<NetworkCommandPack>
     */
    public static List<NetworkCommandPack> convertToList(List<List<String>> lists, String command) {
        // Serves both tools because each block is parsed one line at a time and the command string
        // only picks the line parser; the result keeps the order of the blocks.
        List<NetworkCommandPack> networkCommandPackList = new ArrayList<>();

        for (List<String> block : lists) {
            // Loopback blocks are skipped, and so are blocks with no link/ether line (ip addr) or
            // ethernet capability (lshw), so only interfaces with an Ethernet-style MAC are returned.
            if (block.get(0).contains("lo:") || block.stream().noneMatch(s -> StrUtil.containsAny(s, "link/ether", "ethernet"))) {
                continue;
            }

            // A fresh pack per block, so no field carries over from one interface to the next.
            NetworkCommandPack networkCommandPack = new NetworkCommandPack();

            for (String s : block) {
                // An unknown command string matches no case, so the pack stays empty but is still
                // added to the result.
                switch (command) {
                    case "lshw":
                        parseLineLshw(networkCommandPack, s);
                        break;
                    case "ipAddrShow":
                        parseLineIpAddrShow(networkCommandPack, s);
                        break;
                    default: // Handle unsupported commands
                }
            }

            networkCommandPackList.add(networkCommandPack);
        }

        log.debug("convertToList===networkCommandPackList:{}", networkCommandPackList);
        // Runs after all blocks are parsed, so it overrides the UP or DOWN taken from the header:
        // any interface with a null or empty IPv4 address reports "已断开". parseLineLshw sets no
        // address field.
        networkCommandPackList.forEach(networkCommandPack -> {
            if (ObjectUtil.isEmpty(networkCommandPack.getNetworkIpv4Address())) {
                networkCommandPack.setNetworkLinkStatus("已断开");
            }
        });
        return networkCommandPackList;
    }

    /**
     * Fills fields from one "key: value" line of an lshw device block; the block's "*-network"
     * header is skipped and keys outside the switch are ignored.
     */
    private static void parseLineLshw(NetworkCommandPack networkCommandPack, String line) {
        if (!line.contains(" *-network")) {
            // The limit of 2 splits only at the first colon, so values with colons stay whole:
            // "bus info: pci@0000:04:00.0" gives key "bus info" and value "pci@0000:04:00.0".
            String[] splitResult = line.split(":", 2);
            String key = splitResult[0].trim();
            String valueStr = splitResult[1].trim();

            switch (key) {
                case "description":
                    networkCommandPack.setDescription(valueStr);
                    break;
                case "product":
                    networkCommandPack.setProduct(valueStr);
                    break;
                case "vendor":
                    networkCommandPack.setVendor(valueStr);
                    break;
                case "physical id":
                    networkCommandPack.setPhysicalId(valueStr);
                    break;
                case "bus info":
                    networkCommandPack.setBusInfo(valueStr);
                    break;
                case "logical name":
                    networkCommandPack.setLogicalName(valueStr);
                    break;
                case "version":
                    networkCommandPack.setVersion(valueStr);
                    break;
                case "serial":
                    networkCommandPack.setSerial(valueStr);
                    break;
                case "size":
                    networkCommandPack.setSize(valueStr);
                    break;
                case "capacity":
                    networkCommandPack.setCapacity(valueStr);
                    break;
                case "width":
                    networkCommandPack.setWidth(valueStr);
                    break;
                case "clock":
                    networkCommandPack.setClock(valueStr);
                    break;
                case "capabilities":
                    networkCommandPack.setCapabilities(valueStr);
                    break;
                case "configuration":
                    networkCommandPack.setConfiguration(valueStr);
                    break;
                case "resources":
                    networkCommandPack.setResources(valueStr);
                    break;
                default: // ignore default case
            }
        }
    }

    /**
     * Group 1 is the IPv4 address, group 2 the prefix length and group 3 the address after "brd".
     * An inet line without a "brd" part does not match and leaves these fields unset.
     */
    private static Pattern IP_REGEX_RULE = Pattern.compile("\\s*inet (\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})/(\\d+) brd (\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})");
    /**
     * Matches the numbered header line of an ip addr block, the same shape used as the block
     * boundary in getIpAddrShowNetworkLinux.
     */
    private static Pattern SERIAL_NUMBER = Pattern.compile("^\\d+:.*");

    /**
     * Called once per line of a block, in order, and each branch writes only its own fields, so a
     * block with several inet lines keeps the values from the last one that matches IP_REGEX_RULE.
     */
    private static void parseLineIpAddrShow(NetworkCommandPack networkCommandPack, String line) {
        log.debug("parseLineIpAddrShow========line : {}", line);
        // 序号：2: enp6s0: <BROADCAST,MULTICAST,UP,LOWER_UP> mtu 1500 qdisc fq_codel state UP group default qlen 1000
        // inet 192.168.90.238/24 brd 192.168.90.255
        // link/ether 00:11:22:33:44:55 brd ff:ff:ff:ff:ff:ff
        // 匹配2：2: enp6s0: <BROADCAST,MULTICAST,UP,LOWER_UP> mtu 1500 qdisc fq_codel state UP group default qlen 1000
        if (SERIAL_NUMBER.matcher(line).matches()) {
            // With a limit of 3, "2: enp6s0: <BROADCAST,...> mtu 1500 ... qlen 1000" splits into
            // "2", " enp6s0" and the rest, so index 1 trimmed is the interface name. The speed
            // field then gets the number after "qlen", here 1000, or 0 when qlen is absent;
            // Integer.valueOf needs that number to be the last thing on the line.
            String[] splits = line.split(":", 3);
            networkCommandPack.setLogicalName(splits[1].trim());
            // 提取网线速度：qlen 1000
            // state为DOWN、UNKNOWN、DORMANT时均视为DOWN
            networkCommandPack.setNetworkSpeed(Integer.valueOf(line.contains("qlen") ? line.split("qlen")[1].trim() : "0"));
            // Only the word after "state" counts, so "state UP mode DORMANT" stays UP.
            networkCommandPack.setNetworkLinkStatus(StrUtil.containsAny(line, "state DOWN", "state UNKNOWN", "state DORMANT") ? "DOWN" : "UP");
        } else if (line.contains("inet ")) {
            // 匹配：inet 192.168.90.11/23 brd 192.168.91.255
            // or 匹配：inet 192.168.90.11/23 brd 192.168.91.255 dynamic
            networkCommandPack.setNetworkDhcpEnabled(line.contains("dynamic") ? "DHCP" : "手动");
            Matcher matcher = IP_REGEX_RULE.matcher(line);
            if (matcher.find()) {
                networkCommandPack.setNetworkIpv4Address(matcher.group(1));
                networkCommandPack.setNetworkSubnetMask(matcher.group(2));
                networkCommandPack.setNetworkGateway(matcher.group(3));
            }
        } else if (line.contains("link/ether")) {
            // 匹配：link/ether 00:11:22:33:44:55 brd ff:ff:ff:ff:ff:ff
            // or 匹配：link/ether 00:11:22:33:44:55 brd ff:ff:ff:ff:ff:ff permaddr 66:77:88:99:aa:bb
            networkCommandPack.setSerial(extractMacAddress(line));
        }
    }

    /**
     * Returns the first MAC-shaped token. In "link/ether 00:11:22:33:44:55 brd ff:ff:ff:ff:ff:ff
     * permaddr 66:77:88:99:aa:bb" that is the interface's own address, not the broadcast or
     * permaddr one; returns null when nothing matches.
     */
    private static String extractMacAddress(String input) {
        String macAddressPattern = "([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})";
        Pattern pattern = Pattern.compile(macAddressPattern);
        Matcher matcher = pattern.matcher(input);

        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    /**
     * awk drops blank lines and prints the rest without newlines, adding one only after a line
     * containing "IF". Each output line therefore holds a device description joined with its IF
     * line, which lets one line be found by interface name.
     */
    public static final String INXI_N = "inxi -n -c0 | awk ' /^ *$/{next} {printf \"%s\", $0} /IF/{printf \"\\n\"}'";
    /**
     * The trailing space lets an interface name be appended directly to the command.
     */
    public static final String IFCONFIG = "ifconfig ";

    /**
     * 获取linux网卡型号、网卡驱动等信息
     * @return List<NetworkSpecifications>
     */
    public static List<NetworkSpecifications> getLinuxNetworkCardIndicators() {
        // Each call re-runs ip addr, inxi and one ifconfig per interface; a null interface list
        // makes requireNonNull below throw NullPointerException.
        List<NetworkCommandPack> physicalNetwork = getIpAddrShowNetworkLinux();
        List<String> inxiList = CommandExecutionUtil.executeLinuxCommandWaitTimeout(INXI_N, 2L);
        // Mappings come from the "net" group of custom.setting: each key is a text fragment and
        // each value the classification reported when that fragment is found.
        Setting setting = new Setting("custom.setting");
        Map<String, String> netTypeMapping = setting.getMap("net");
        List<NetworkSpecifications> result = new ArrayList<>();
        // Declared outside the loop; when inxi gives no output it stays "" for every interface.
        String networkModelName = "";
        for (NetworkCommandPack networkCommandPack : Objects.requireNonNull(physicalNetwork)) {

            if (CollUtil.isNotEmpty(inxiList)) { // 网卡信息inxi
                // Network:   Device-1: Realtek RTL8111/8168/8411 PCI Express Gigabit Ethernet vendor: Biostar driver: r8168 v: 8.045.08 port: d000 bus-ID: 04:00.0 chip-ID: 10ec:8168 class-ID: 0200
                // IF: enp4s0 state: up speed: 1000 Mbps duplex: full mac: 00:11:22:33:44:55
                // Network:   Card: Intel Wireless 8265 / 8275 vendor: Intel driver: iwlwifi v: see iwlwifi bus-ID: 00:14.3 chip-ID: 8086:24fd class-ID: 0282
                // IF-ID-1: wlp0s20f3 state: down mac: 66:77:88:99:aa:bb
                String inxiLine = inxiList.stream().filter(s -> s.contains(networkCommandPack.getLogicalName()))
                        .findFirst().orElse("");
                log.info("inxiLine : {}",inxiLine);
                // inxiLine is the first joined inxi line containing the interface name, or "" if
                // none. A line with the "Network:" section label has one extra colon-separated
                // prefix, so the model is the third part: "Network:   Device-1: X Gigabit Ethernet
                // vendor: Y driver: ..." gives "X Gigabit Ethernet vendor: Y". Other lines need
                // only the second part, so "Device-2: Z Wireless vendor: W driver: ..." gives "Z
                // Wireless vendor: W", and lines without "driver:" give "".
                if(inxiLine.contains("Network:")){
                    networkModelName = inxiLine.split("driver:", 2)[0].trim()
                            .split(":",3)[2].trim();
                }else{
                    networkModelName = inxiLine.contains("driver:") ?
                            inxiLine.split("driver:", 2)[0].trim()
                                    .split(":",2)[1].trim() : "";
                }
            }
            // ifconfig
            // enp4s0: flags=4163<UP,BROADCAST,RUNNING,MULTICAST>  mtu 1500
            List<String> ifconfigList = CommandExecutionUtil.executeLinuxCommandWaitTimeout(IFCONFIG+networkCommandPack.getLogicalName(), 2L);
            log.debug("ifconfigList: {}", ifconfigList);
            // The ifconfig line holding this interface's MAC, for example "ether 00:11:22:33:44:55
            // txqueuelen 1000  (Ethernet)", is what the mapping keys are matched against; "" when
            // no line contains it.
            String lineHasSerial = ifconfigList.stream().filter(s -> s.contains(networkCommandPack.getSerial())).findFirst().orElse("");
            log.debug("lineHasSerial: {}", lineHasSerial);
            // The lambda below needs an effectively final copy because networkModelName is
            // reassigned inside the loop.
            String finalNetworkModelName = networkModelName;
            // For a model name containing "Wireless", keys are looked for in the model name;
            // otherwise they are looked for in the MAC line from ifconfig. The first entry that
            // matches supplies the classification, and no match gives "".
            String netType = netTypeMapping.entrySet().stream()
                    .filter(typeMapping -> finalNetworkModelName.contains("Wireless") ? finalNetworkModelName.contains(typeMapping.getKey()) : lineHasSerial.contains(typeMapping.getKey()))
                    .map(Map.Entry::getValue)
                    .findFirst()
                    .orElse("");
            // The driver is set to null here; only model name, MAC and classification are filled.
            NetworkSpecifications cardIndicator = NetworkSpecifications.builder().networkModelName(networkModelName)
                    .networkMac(networkCommandPack.getSerial()).networkDriver(null).networkClassification(netType).build();
            result.add(cardIndicator);
        }
        return result;
    }

    /**
     * Returns null when no interface is found; otherwise it returns one record per interface in
     * the order of getIpAddrShowNetworkLinux, with ids "network0", "network1" and so on.
     */
    public static List<FacilityAttrDetail> getNetworkSpeed() {
        List<NetworkCommandPack> networkCommandPacksIpAddr = CommonShellCaptureUtils.getIpAddrShowNetworkLinux();
        if (CollUtil.isEmpty(networkCommandPacksIpAddr)) {
            log.error("获取的物理网卡数量为0");
            return null;
        }
        List<FacilityAttrDetail> networkSpeedList = new ArrayList<>();
        for (int i = 0; i < networkCommandPacksIpAddr.size(); i++) {
            networkSpeedList.add(FacilityAttrDetail.builder()
                    .recordId("network" + i)
                    .value(getNetworkSpeed(networkCommandPacksIpAddr.get(i)))
                    .build()
            );
        }
        return networkSpeedList;
    }

    /**
     * ethtool output such as "Speed: 1000Mb/s" gives 1000 through the first run of digits; "Speed:
     * Unknown!" has no digits and gives 0, as empty output does.
     */
    public static Integer getNetworkSpeed(NetworkCommandPack net) {
        List<String> list = CommandExecutionUtil.executeLinuxCommandWaitTimeout("ethtool " + net.getLogicalName() + " | grep \"Speed\"", 2L);
        if (CollUtil.isEmpty(list)) {
            return 0;
        }
        String speed = list.stream().filter(s -> s.contains("Speed")).findFirst().orElse("").trim();
        Integer networkSpeed = getStringToInteger(speed);
        if (networkSpeed != null) {
            return networkSpeed;
        }
        return 0;
    }

    /**
     * Captures the first run of digits anywhere in the text.
     */
    private static Pattern NET_SPEED = Pattern.compile("(\\d+)");
    /**
     * nmcli's terse mode prints colon-separated DEVICE:SSID:ACTIVE:SIGNAL rows. grep keeps active
     * rows (":yes:" or the localized ":是:"), and awk rewrites "wlan0:HomeNet:yes:72" as
     * "wlan0=HomeNet:72".
     */
    public static final String NMCLI_SIGNAL_DEV_WIFI = "nmcli -t -f DEVICE,SSID,ACTIVE,SIGNAL dev wifi | grep -E ':yes:|:是:' | awk -F: '{print $1 \"=\" $2 \":\" $4}'";
    /**
     * mmcli -L lists modems by object path; MMCLI_M takes the modem number appended after its
     * trailing space.
     */
    public static final String MMCLI_L = "mmcli -L";
    public static final String MMCLI_M = "mmcli -m ";

    private static Integer getStringToInteger(String speed) {
        Matcher matcher = NET_SPEED.matcher(speed);
        if (matcher.find()) {
            return Integer.valueOf(matcher.group(1));
        }
        return null;
    }

    /**
     * Each value is "DHCP" or "手动" as set from the interface's inet line, or "" for an interface
     * that had no inet line.
     */
    public static List<FacilityAttrDetail> getNetworkDhcpEnabled() {
        List<NetworkCommandPack> networkCommandPacksIpAddr = CommonShellCaptureUtils.getIpAddrShowNetworkLinux();
        if (CollUtil.isEmpty(networkCommandPacksIpAddr)) {
            log.error("获取的物理网卡数量为0");
            return null;
        }
        List<FacilityAttrDetail> networkList = new ArrayList<>();
        for (int i = 0; i < networkCommandPacksIpAddr.size(); i++) {
            NetworkCommandPack net = networkCommandPacksIpAddr.get(i);
            String dhcpEnabled = ObjectUtil.isNotNull(net.getNetworkDhcpEnabled()) ?
                    net.getNetworkDhcpEnabled() : "";
            networkList.add(FacilityAttrDetail.builder()
                    .recordId("network" + i)
                    .value(dhcpEnabled)
                    .build()
            );
        }
        return networkList;
    }

    public static List<FacilityAttrDetail> getNetworkIpv4s() {
        List<NetworkCommandPack> networkCommandPacksIpAddr = CommonShellCaptureUtils.getIpAddrShowNetworkLinux();
        if (CollUtil.isEmpty(networkCommandPacksIpAddr)) {
            log.error("获取的物理网卡数量为0");
            return null;
        }
        List<FacilityAttrDetail> networkList = new ArrayList<>();
        for (int i = 0; i < networkCommandPacksIpAddr.size(); i++) {
            NetworkCommandPack net = networkCommandPacksIpAddr.get(i);
            String ipv4 = ObjectUtil.isNotNull(net.getNetworkIpv4Address()) ? net.getNetworkIpv4Address() : "";
            networkList.add(FacilityAttrDetail.builder()
                    .recordId("network" + i)
                    .value(ipv4)
                    .build()
            );
        }
        return networkList;
    }

    public static List<FacilityAttrDetail> getNetworkSubnetMasks() {
        List<NetworkCommandPack> networkCommandPacksIpAddr = CommonShellCaptureUtils.getIpAddrShowNetworkLinux();
        if (CollUtil.isEmpty(networkCommandPacksIpAddr)) {
            log.error("获取的物理网卡数量为0");
            return null;
        }
        List<FacilityAttrDetail> networkList = new ArrayList<>();
        for (int i = 0; i < networkCommandPacksIpAddr.size(); i++) {
            NetworkCommandPack net = networkCommandPacksIpAddr.get(i);
            // 将前缀长度转换为点分十进制子网掩码：如：24 转为 255.255.255.0
            String subnetMask = ObjectUtil.isNull(net.getNetworkSubnetMask()) ?
                    net.getNetworkSubnetMask() : CommandExecutionUtil.convertToDecimal(Integer.parseInt(net.getNetworkSubnetMask()));
            // A missing prefix stays null through the conversion above and becomes "" here. A
            // present prefix is always digits, by IP_REGEX_RULE, so parseInt accepts it.
            subnetMask = ObjectUtil.isNotNull(subnetMask) ? subnetMask : "";
            networkList.add(FacilityAttrDetail.builder()
                    .recordId("network" + i)
                    .value(subnetMask)
                    .build()
            );
        }
        return networkList;
    }

    /**
     * Each value is the address captured after "brd" in the interface's inet line, or "" when none
     * was captured.
     */
    public static List<FacilityAttrDetail> getNetworkIPv4Gateway() {
        List<NetworkCommandPack> networkCommandPacksIpAddr = CommonShellCaptureUtils.getIpAddrShowNetworkLinux();
        if (CollUtil.isEmpty(networkCommandPacksIpAddr)) {
            log.error("获取的物理网卡数量为0");
            return null;
        }
        List<FacilityAttrDetail> networkList = new ArrayList<>();
        for (int i = 0; i < networkCommandPacksIpAddr.size(); i++) {
            NetworkCommandPack net = networkCommandPacksIpAddr.get(i);
            String gateway = ObjectUtil.isNotNull(net.getNetworkGateway()) ? net.getNetworkGateway() : "";
            networkList.add(FacilityAttrDetail.builder()
                    .recordId("network" + i)
                    .value(gateway)
                    .build()
            );
        }
        return networkList;
    }

    /**
     * Each interface costs at least one second, because getBytesRecvOrSend sleeps between its two
     * samples, so n interfaces take at least n seconds in total.
     */
    public static List<FacilityAttrDetail> getNetworkRealTimeRateRecvs() {
        List<NetworkCommandPack> networkCommandPacksIpAddr = CommonShellCaptureUtils.getIpAddrShowNetworkLinux();
        if (CollUtil.isEmpty(networkCommandPacksIpAddr)) {
            log.error("获取的物理网卡数量为0");
            return null;
        }
        List<FacilityAttrDetail> networkList = new ArrayList<>();
        for (int i = 0; i < networkCommandPacksIpAddr.size(); i++) {
            NetworkCommandPack net = networkCommandPacksIpAddr.get(i);
            networkList.add(FacilityAttrDetail.builder()
                    .recordId("network" + i)
                    .value(getBytesRecvOrSend(net, true))
                    .build()
            );
        }
        return networkList;
    }

    /**
     * Uses the same sampling as the receive list with recv set to false, so it reads the TX
     * counter; the same per-interface delay applies.
     */
    public static List<FacilityAttrDetail> getNetworkRealTimeRateSends() {
        List<NetworkCommandPack> networkCommandPacksIpAddr = CommonShellCaptureUtils.getIpAddrShowNetworkLinux();
        if (CollUtil.isEmpty(networkCommandPacksIpAddr)) {
            log.error("获取的物理网卡数量为0");
            return null;
        }
        List<FacilityAttrDetail> networkList = new ArrayList<>();
        for (int i = 0; i < networkCommandPacksIpAddr.size(); i++) {
            NetworkCommandPack net = networkCommandPacksIpAddr.get(i);
            networkList.add(FacilityAttrDetail.builder()
                    .recordId("network" + i)
                    .value(getBytesRecvOrSend(net, false))
                    .build()
            );
        }
        return networkList;
    }

    /**
     * Reads the interface's byte counters from ifconfig twice, one second apart, and hands the
     * chosen counter values and the two timestamps to DataDealUtils.calculateRate, old before new.
     * Returns 0 when either ifconfig run gives no lines.
     */
    public static Double getBytesRecvOrSend(NetworkCommandPack net, boolean recv) {
        // A counter line looks like "RX packets 120  bytes 56789 (56.7 KB)": the text after
        // "bytes" is trimmed and cut at the first space, giving 56789. The output must contain
        // both an "RX packets" and a "TX packets" line, or get() throws NoSuchElementException.
        List<String> listOld = CommandExecutionUtil.executeLinuxCommandWaitTimeout(IFCONFIG + net.getLogicalName(), 2L);
        if (CollUtil.isEmpty(listOld)) {
            return 0D;
        }
        // RX packets 0  bytes 0 (0.0 B)
        long bytesRecvOld = Long.parseLong(listOld.stream().filter(s -> s.contains("RX packets")).findFirst().get()
                .split("bytes")[1].trim().split(" ",2)[0].trim());
        long bytesSentOld = Long.parseLong(listOld.stream().filter(s -> s.contains("TX packets")).findFirst().get()
                .split("bytes")[1].trim().split(" ",2)[0].trim());
        long networkRealTimeRateOld = recv ? bytesRecvOld : bytesSentOld;
        long currentTimeMillisOld = System.currentTimeMillis();
        try {
            // An interrupt during the wait is rethrown as an unchecked RuntimeException and ends
            // the sampling.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        List<String> listNew = CommandExecutionUtil.executeLinuxCommandWaitTimeout(IFCONFIG + net.getLogicalName(), 2L);
        if (CollUtil.isEmpty(listNew)) {
            return 0D;
        }
        long bytesRecvNew = Long.parseLong(listNew.stream().filter(s -> s.contains("RX packets")).findFirst().get()
                .split("bytes")[1].trim().split(" ",2)[0].trim());
        long bytesSentNew = Long.parseLong(listNew.stream().filter(s -> s.contains("TX packets")).findFirst().get()
                .split("bytes")[1].trim().split(" ",2)[0].trim());
        long networkRealTimeRateNew = recv ? bytesRecvNew : bytesSentNew;
        long currentTimeMillisNew = System.currentTimeMillis();
        // Each timestamp is taken after its sample is parsed, so the span passed on covers the
        // sleep plus the second ifconfig run.
        return DataDealUtils.calculateRate(networkRealTimeRateOld, networkRealTimeRateNew, currentTimeMillisOld, currentTimeMillisNew);
    }

    private static Double calculateRate(long oldRate, long newRate, long currentTimeMillisOld, long currentTimeMillisNew) {
        log.debug("oldRate:{},newRate:{},upsertTime:{},localTime:{}", oldRate, newRate, currentTimeMillisOld, currentTimeMillisNew);
        if (oldRate == 0 || newRate == 0) {
            return 0D;
        } else {
            long elapsedTime = currentTimeMillisNew - currentTimeMillisOld;
            double bits = (newRate - oldRate) * 8.0d;
            double seconds = elapsedTime / 1000.0;
            return BigDecimal.valueOf(bits).divide(BigDecimal.valueOf(1000),2, RoundingMode.HALF_UP)
                    .divide(BigDecimal.valueOf(seconds),2, RoundingMode.HALF_UP).doubleValue();
        }
    }

    /**
     * Each value is "UP" or "DOWN" from the header's state word, replaced by "已断开" for interfaces
     * without an IPv4 address.
     */
    public static List<FacilityAttrDetail> getNetworkLinkStatus() {
        List<NetworkCommandPack> networkCommandPacksIpAddr = CommonShellCaptureUtils.getIpAddrShowNetworkLinux();
        if (CollUtil.isEmpty(networkCommandPacksIpAddr)) {
            log.error("获取的物理网卡数量为0");
            return null;
        }
        List<FacilityAttrDetail> networkList = new ArrayList<>();
        for (int i = 0; i < networkCommandPacksIpAddr.size(); i++) {
            NetworkCommandPack net = networkCommandPacksIpAddr.get(i);
            networkList.add(FacilityAttrDetail.builder()
                    .recordId("network" + i)
                    .value(net.getNetworkLinkStatus())
                    .build()
            );
        }
        return networkList;
    }

    /**
     * Finds the active Wi-Fi row for this interface. For row "wlan0=HomeNet:72" and interface
     * wlan0, the text after "=" gives "HomeNet:72". The name is matched case-insensitively against
     * the whole row, and no matching row gives "".
     */
    public static String getLinuxNetworkWifiSignal(NetworkCommandPack net) {
        List<String> list = CommandExecutionUtil.executeLinuxCommandWaitTimeout(NMCLI_SIGNAL_DEV_WIFI, 2L);
        if (CollUtil.isEmpty(list)) {
            // When nmcli returns no rows, interfaces whose name contains "wlan" get ":", which is
            // not blank, while all others get "".
            if (net.getLogicalName().contains("wlan")) {
                return ":";
            } else {
                return "";
            }
        }
        log.debug("get wifilist:{}",list);
        Optional<String> signal = list.stream().filter(s -> StrUtil.containsIgnoreCase(s, net.getLogicalName()))
                .map(s -> {
                    String[] parts = s.split("=");
                    return parts.length > 1 ? parts[1] : "";
                }).findFirst();
        log.info("networkIf 匹配到WiFi:{}", signal);
        return signal.isPresent() ? signal.get() : "";
    }

    /**
     * Keeps only interfaces with a non-blank signal string, so ids can skip numbers, for example
     * "network0" and "network2"; wlan interfaces still appear with ":" when nmcli prints nothing.
     */
    @Deprecated
    public static List<FacilityAttrDetail> getNetworkWifis() {
        List<NetworkCommandPack> networkCommandPacksIpAddr = CommonShellCaptureUtils.getIpAddrShowNetworkLinux();
        if (CollUtil.isEmpty(networkCommandPacksIpAddr)) {
            log.error("获取的物理网卡数量为0");
            return null;
        }
        List<FacilityAttrDetail> networkList = new ArrayList<>();
        for (int i = 0; i < networkCommandPacksIpAddr.size(); i++) {
            NetworkCommandPack net = networkCommandPacksIpAddr.get(i);
            String wifiSignal = getLinuxNetworkWifiSignal(net);
            if (StrUtil.isNotBlank(wifiSignal)) {
                networkList.add(FacilityAttrDetail.builder()
                        .recordId("network" + i)
                        .value(wifiSignal)
                        .build()
                );
            }
        }
        return networkList;
    }

    /**
     * Holds the one line mmcli -L prints when no modem is present; List.equals matches only when
     * the whole output is exactly that single line.
     */
    private static List<String> noModemsFound = new ArrayList<String>() {{
        add("No modems were found");
    }};

    /**
     * Returns "interface:operator+quality" for the first modem whose details mention the interface
     * name, for example "wwan0:OpName+81%". An empty step (no modem list, no token, no detail
     * output) returns "" at once rather than trying later modems.
     */
    private static String getLinuxNetworkMobileSignal(NetworkCommandPack net) {
        List<String> modemList = CommandExecutionUtil.executeLinuxCommandWaitTimeout(MMCLI_L, 2L);
        if (CollUtil.isEmpty(modemList)) {
            return "";
        }
        for (String modem : modemList) {
            // The first token of a line such as "/org/freedesktop/ModemManager1/Modem/0 [vendor]
            // model" is the modem path, and its last "/" segment, "0", is the number passed to
            // mmcli -m.
            String[] modemSplit = modem.trim().split("\\s+");
            if (modemSplit.length == 0) {
                return "";
            }
            String[] split = modemSplit[0].split("/");
            if (split.length == 0) {
                return "";
            }
            String num = split[split.length - 1];
            List<String> mobileInfoList = CommandExecutionUtil.executeLinuxCommandWaitTimeout(MMCLI_M + num, 2L);
            // On the no-modem message the taken "number" is "No"; that query still runs, and the
            // equality with noModemsFound then returns "".
            if(CollUtil.isEmpty(mobileInfoList) || noModemsFound.equals(modemList)) {
                return "";
            }
            // The interface belongs to this modem when any detail line names it, matched
            // case-insensitively; otherwise the next modem line is tried.
            if (mobileInfoList.stream().anyMatch(s -> StrUtil.containsAnyIgnoreCase(s, net.getLogicalName()))) {
                StringBuffer mobileInfo = new StringBuffer(net.getLogicalName());
                Optional<String> operatorSignalQuality = Optional.empty();
                // operator name
                // signal quality
                // 提取： 移动  81%
                List<String> collect = mobileInfoList.stream().filter(s -> StrUtil.containsAnyIgnoreCase(s, "operator name", "signal quality")).map(s -> {
                    // An operator line keeps the text after its first colon, and a signal quality
                    // line such as "signal quality: 81% (recent)" keeps its first word, "81%".
                    if (StrUtil.containsIgnoreCase(s, "operator name")) {
                        String[] manufacturerSplit = s.split(":");
                        s = manufacturerSplit.length > 1 ? manufacturerSplit[1] : "";
                    }
                    if (StrUtil.containsIgnoreCase(s, "signal quality")) {
                        String[] signalQualitySplit = s.split(":");
                        s = signalQualitySplit.length > 1 ? signalQualitySplit[1].trim().split("\\s+")[0] : "";
                    }
                    return s.trim();
                }).collect(Collectors.toList());
                // A single value is joined after an empty first item, giving for example "+81%".
                // Two values are reversed before joining, so output order "81%", "OpName" gives
                // "OpName+81%". Any other count leaves the default "+0%".
                if (collect.size() == 1) {
                    operatorSignalQuality = Optional.of(StrJoiner.of("+").append("").append(collect).toString());
                } else if (collect.size() == 2){
                    operatorSignalQuality = Optional.of(StrJoiner.of("+").append(CollUtil.reverse(collect)).toString());
                }
                // The colon separates the interface name from the operator and quality part.
                mobileInfo.append(":");
                mobileInfo.append(operatorSignalQuality.orElse("+0%"));
                log.info("net.getLogicalName():{} 匹配到移动信号:{}", net.getLogicalName(), operatorSignalQuality);
                return mobileInfo.toString();
            }
        }
        return "";
    }

    /**
     * Like getNetworkWifis, this keeps only interfaces with a non-blank mobile signal, so record
     * ids can have gaps.
     */
    @Deprecated
    public static List<FacilityAttrDetail> getNetworkMobileSignals() {
        List<NetworkCommandPack> networkCommandPacksIpAddr = CommonShellCaptureUtils.getIpAddrShowNetworkLinux();
        if (CollUtil.isEmpty(networkCommandPacksIpAddr)) {
            log.error("获取的物理网卡数量为0");
            return null;
        }
        List<FacilityAttrDetail> networkList = new ArrayList<>();
        for (int i = 0; i < networkCommandPacksIpAddr.size(); i++) {
            NetworkCommandPack net = networkCommandPacksIpAddr.get(i);
            String mobileSignal = getLinuxNetworkMobileSignal(net);
            if (StrUtil.isNotBlank(mobileSignal)) {
                networkList.add(FacilityAttrDetail.builder()
                        .recordId("network" + i)
                        .value(mobileSignal)
                        .build()
                );
            }
        }
        return networkList;
    }

    /**
     * Returns the highest "tempN:" reading from sensors, skipping disabled sensors and any reading
     * equal to 127.0. It returns 0.0 when no reading remains or when anything fails, including a
     * line extractTemperature cannot parse.
     */
    public static double getLinuxBoardTemp() {
        try {
            List<String> list = CommandExecutionUtil.executeLinuxCommandWaitTimeout("sensors", 2L);
            List<String> tempList = list.stream()
                    .filter(s -> s.matches("^temp\\d+:.*"))
                    .collect(Collectors.toList());
            // extractTemperature takes the digits after the first "+" that precedes "°C", so
            // "temp1:  +48.0°C  (limit = +100.0°C, hyst = +95.0°C)" gives 48.0 rather than the
            // limit. A line with no "+number°C" value is left unchanged by replaceAll, parseDouble
            // throws, and the method returns 0.0.
            return tempList.stream()
                    .filter(s -> !StrUtil.containsIgnoreCase(s, "disabled"))
                    .mapToDouble(CommonShellCaptureUtils::extractTemperature)
                    .filter(s -> Double.compare(s, 127.0) != 0)
                    .max()
                    .orElse(0.0);
        } catch (Exception e) {
            log.error("获取主板温度报错：", e);
            return 0.0;
        }
    }

    /**
     * Same as getLinuxBoardTemp except that a reading of 127.0 is kept and can become the maximum.
     */
    public static double getBoardTemp() {
        try {
            List<String> list = CommandExecutionUtil.executeLinuxCommandWaitTimeout("sensors", 2L);
            List<String> tempList = list.stream()
                    .filter(s -> s.matches("^temp\\d+:.*"))
                    .collect(Collectors.toList());
            return tempList.stream()
                    .filter(s -> !StrUtil.containsIgnoreCase(s, "disabled"))
                    .mapToDouble(CommonShellCaptureUtils::extractTemperature)
                    .max()
                    .orElse(0.0);
        } catch (Exception e) {
            log.error("获取主板温度报错：", e);
            return 0.0;
        }
    }

    // 提取合适的温度值
    private static double extractTemperature(String line) {
        // 匹配如下：
        // temp1:        +48.0°C  (limit = +100.0°C, hyst = +95.0°C)
        // temp3:         +Disabled  sensor = AMDTSI
        return Double.parseDouble(line.replaceAll("^.*?\\+([0-9.]+)°C.*$", "$1"));
    }

    /**
     * Group 1 is the speed in a line such as "fan1:  1200 RPM", giving 1200.
     */
    private static final Pattern FAN_PATTERN = Pattern.compile("fan\\d+:\\s+(\\d+) RPM");
    private final static String LINUX_GPU_CMD = "lshw -C display";

    public static List<BoardFan> getLinuxBoardFans() {
        List<String> list = CommandExecutionUtil.executeLinuxCommandWaitTimeout("sensors", 2L);
        List<String> fanList = list.stream().filter(s -> s.matches("^fan\\d+:.*")).collect(Collectors.toList());
        List<BoardFan> boardFanList = ListUtil.list(false);
        // 创建一个AtomicInteger变量来跟踪索引编号。
        AtomicInteger index = new AtomicInteger(1);
        // The index counts every "fanN:" line, matched or not, so names follow line position: if
        // the second fan line has no RPM value, the third fan is still named "boardFan3".
        fanList.forEach(s -> {
            // 从数据字符串中提取风扇转速的正则表达式模式。
            Matcher matcher = FAN_PATTERN.matcher(s);
            // 如果匹配则从匹配中提取转速，并将其添加到"boardFanList"中。
            if (matcher.find()) {
                BoardFan boardFan = BoardFan.builder()
                        .boardFanName("boardFan"+index.get())
                        .boardFanSpeed(Integer.parseInt(matcher.group(1))).build();
                boardFanList.add(boardFan);
            }
            // 递增索引号。
            index.getAndIncrement();
        });
        return boardFanList;
    }

    /**
     * 获取CPU温度
     * linux下/sys/class/thermal/下面存放的是cpu等设备的温度，
     * 这里读取 thermal_zone0 的温度，结果除以一千即为CPU当前温度
     * @return int （°C）
     */
    public static int getCpuTemp() {
        List<String> tempInfo = CommandExecutionUtil.executeLinuxCommand("cat /sys/class/thermal/thermal_zone0/temp");
        if (CollectionUtil.isNotEmpty(tempInfo)) {
            String cpuTemp = tempInfo.get(0);
            // isNumeric accepts only digit characters, so a reading with a minus sign falls
            // through and gives 0.
            if (StrUtil.isNumeric(cpuTemp)) {
                log.debug("getCpuTempByOshi-linuxcommand thermal_zone0/temp:{} ", cpuTemp);
                // The file holds millidegrees; RoundingMode.DOWN truncates, so "48500" and "48999"
                // both give 48.
                return new BigDecimal(cpuTemp).divide(new BigDecimal(1000), 0, RoundingMode.DOWN).intValue();
            }
        }
        return 0;
    }

    /**
     * 获取gpu设备名称
     * @return List<FacilityAttrDetail>
     */
    public static List<FacilityAttrDetail> getGpuName() {
        // Scans every output line and keeps only the last "product" and "bus info" values. The
        // result is one record even when lshw lists several display devices, and both fields stay
        // null if those lines are absent.
        List<String> gpuList = CommandExecutionUtil.executeLinuxSh(LINUX_GPU_CMD);
        // product: ASPEED Graphics Family
        // bus info: pci@0000:49:00.0
        AtomicReference<String> gpuDeviceName = new AtomicReference<>();
        AtomicReference<String> gpuDeviceKey = new AtomicReference<>();
        gpuList.forEach(info -> {
            if (StrUtil.contains(info, "product")) {
                // split(":") keeps only the text up to the next colon, including its leading
                // space, for example " X Graphics Family".
                String[] split = info.split(":");
                gpuDeviceName.set(split[1]);
            }
            if (StrUtil.contains(info, "bus info")) {
                // Splitting at ": " with the space keeps the colons inside the PCI address, so
                // "bus info: pci@0000:49:00.0" gives "pci@0000:49:00.0".
                String[] split = info.split(": ");
                gpuDeviceKey.set(split[1]);
            }
        });
        return Lists.newArrayList(FacilityAttrDetail.builder().recordId(gpuDeviceKey.get()).value(gpuDeviceName.get()).build());
    }

    /**
     * 获取gpu共享内存大小（MB）
     * @return List<FacilityAttrDetail>
     */
    public static List<FacilityAttrDetail> getGpuShareRamMB() {
        // The lambda updates gpuDeviceKey as a side effect. A collection's stream() is sequential,
        // so lines are seen in order and each resources line picks up the bus id read before it.
        // Lines other than resources map to null and are filtered out.
        List<String> gpuList = CommandExecutionUtil.executeLinuxSh(LINUX_GPU_CMD);
        // resources: ... memory:dc000000-ddffffff memory:df820000-df823fff ioport:...
        // The bus info line comes before the resources line of the same device.
        AtomicReference<String> gpuDeviceKey = new AtomicReference<>();
        return gpuList.stream().map(info ->{
            if (StrUtil.contains(info, "bus info")) {
                String[] split = info.split(": ");
                gpuDeviceKey.set(split[1]);
            }
            if (StrUtil.contains(info, "resources")) {
                // 取第二段memory地址范围计算大小，没有第二段时为0
                String[] split = info.split("ioport")[0].trim().split("memory:");
                // Cutting at "ioport" and splitting on "memory:" turns "resources: irq:16
                // memory:dc000000-ddffffff memory:df820000-df823fff ioport:..." into the prefix,
                // "dc000000-ddffffff" and "df820000-df823fff". This takes the second range; with
                // no second range, "0-0" gives 0 MB.
                String[] gpuShareRamMBSplit = (split.length > 2 ? split[2] : "0-0").trim().split("-");
                // End minus start, both in hex, is divided by 1024² and rounded half-up to whole
                // MB: df823fff - df820000 = 16383 bytes, about 0.016 MB, which gives 0.
                int gpuShareRamMB = new BigDecimal(Long.parseLong(gpuShareRamMBSplit[1], 16) - Long.parseLong(gpuShareRamMBSplit[0], 16))
                        .divide(BigDecimal.valueOf(Math.pow(1024.0, 2)), 0, RoundingMode.HALF_UP).intValue();
                return FacilityAttrDetail.builder().recordId(gpuDeviceKey.get()).value(gpuShareRamMB).build();
            }
            return null;
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * 获取gpu专用显存大小（MB）
     * @return List<FacilityAttrDetail>
     */
    public static List<FacilityAttrDetail> getGpuDedicatedRamMB() {
        // Same scan as getGpuShareRamMB, but the size comes from the first memory range of each
        // resources line.
        List<String> gpuList = CommandExecutionUtil.executeLinuxSh(LINUX_GPU_CMD);
        // bus info: pci@0000:49:00.0
        // The bus info line comes before the resources line of the same device.
        AtomicReference<String> gpuDeviceKey = new AtomicReference<>();
        return gpuList.stream().map(info ->{
            if (StrUtil.contains(info, "bus info")) {
                String[] split = info.split(": ");
                gpuDeviceKey.set(split[1]);
            }
            if (StrUtil.contains(info, "resources")) {
                String[] split = info.split("ioport")[0].trim().split("memory:");
                // The first range is required here: a resources line with no "memory:" part makes
                // split[1] throw. For dc000000-ddffffff the difference is 33554431 bytes, about
                // 31.99999 MB, which rounds to 32.
                String[] gpuDedicatedRamMBSplit = split[1].trim().split("-");
                int gpuDedicatedRamMB = new BigDecimal(Long.parseLong(gpuDedicatedRamMBSplit[1], 16) - Long.parseLong(gpuDedicatedRamMBSplit[0], 16))
                        .divide(BigDecimal.valueOf(Math.pow(1024.0, 2)), 0, RoundingMode.HALF_UP).intValue();
                return FacilityAttrDetail.builder().recordId(gpuDeviceKey.get()).value(gpuDedicatedRamMB).build();
            }
            return null;
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * 获取gpu显存总大小（专用+共享，MB）
     * @return List<FacilityAttrDetail>
     */
    public static List<FacilityAttrDetail> getGpuVideoRamMB() {
        // Adds the first and second memory ranges of each resources line, each rounded to MB on
        // its own before summing; the sample ranges give 32 + 0 = 32.
        List<String> gpuList = CommandExecutionUtil.executeLinuxSh(LINUX_GPU_CMD);
        // bus info: pci@0000:49:00.0
        // The bus info line comes before the resources line of the same device.
        AtomicReference<String> gpuDeviceKey = new AtomicReference<>();
        return gpuList.stream().map(info ->{
            if (StrUtil.contains(info, "bus info")) {
                String[] split = info.split(": ");
                gpuDeviceKey.set(split[1]);
            }
            if (StrUtil.contains(info, "resources")) {
                String[] split = info.split("ioport")[0].trim().split("memory:");
                String[] gpuDedicatedRamMBSplit = split[1].trim().split("-");
                String[] gpuShareRamMBSplit = (split.length > 2 ? split[2] : "0-0").trim().split("-");
                int gpuDedicatedRamMB = new BigDecimal(Long.parseLong(gpuDedicatedRamMBSplit[1], 16) - Long.parseLong(gpuDedicatedRamMBSplit[0], 16))
                        .divide(BigDecimal.valueOf(Math.pow(1024.0, 2)), 0, RoundingMode.HALF_UP).intValue();
                int gpuShareRamMB = new BigDecimal(Long.parseLong(gpuShareRamMBSplit[1], 16) - Long.parseLong(gpuShareRamMBSplit[0], 16))
                        .divide(BigDecimal.valueOf(Math.pow(1024.0, 2)), 0, RoundingMode.HALF_UP).intValue();
                int gpuVideoRamMB = gpuDedicatedRamMB + gpuShareRamMB;
                return FacilityAttrDetail.builder().recordId(gpuDeviceKey.get()).value(gpuVideoRamMB).build();
            }
            return null;
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Reads the cached memory description from "<app path>/tmp/.memoryconfig" and returns it as a
     * JSON array string. A missing or empty file, or any read or parse error, gives "Unknown".
     */
    public static String getMemoryModelByCache() {
        String appPath = ApplicationContext.getAppPath();
        File file = FileUtils.getFile(appPath + "/tmp/.memoryconfig");
        if (Objects.isNull(file) || !file.exists()) {
            return "Unknown";
        }
        try (FileReader re = new FileReader(file);
             BufferedReader bu = new BufferedReader(re)) {
            // 获取内存详细信息
            String memoryInfo = IOUtils.toString(bu);
            if (StrUtil.isEmpty(memoryInfo)) {
                return "Unknown";
            }
            // 解析内存详细信息
            return analyzeMemoryStick(memoryInfo);
        } catch (Exception e) {
            log.error("get memory config error.", e);
            return "Unknown";
        }
    }

    /**
     * 解析内存信息，以json形式返回，内存条之间使用json数组展示
     * @param memoryInfo {@link String}
     * @return json数组字符串
     */
    private static String analyzeMemoryStick(String memoryInfo) {
        // 定义内存信息容器
        JSONArray contents = JSONUtil.createArray();
        // 根据`Memory Device`分割字符，每一个内存条的信息封装到一个对象
        List<String> memoryDevices = StrUtil.split(memoryInfo, "Memory Device");
        // Splitting on "Memory Device" also yields the text before the first device;
        // buildMemoryInfo drops that piece and any other without a valid Size line, and with no
        // valid device the result is "[]".
        for (String memoryDevice : memoryDevices) {
            Optional<JSONObject> info = buildMemoryInfo(memoryDevice);
            info.ifPresent(contents::add);
        }
        return contents.toString();
    }

    /**
     * Device text is split into lines with the running platform's line separator, so the cached
     * file's lines must end with that separator to be read one by one.
     */
    private static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * 根据内存信息文本，构建一根内存条的信息
     * 有效的数据如：
     *    Memory Device
     *       Bank Locator: : ChanneLDIMM0
     *       Size: 8 GB
     *       Speed: 3600 MT/s
     *       Manufacturer: Ramaxel
     *       Type: Logical
     * @param memoryDevice {@link String}
     * @return {@link JSONObject}
     */
    private static Optional<JSONObject> buildMemoryInfo(String memoryDevice) {
        // 过滤掉无内存的信息
        if (!StrUtil.contains(memoryDevice, "Size")) {
            // Pieces with no "Size" text anywhere are dropped here, before the line split.
            return Optional.empty();
        }
        // 按行分割
        List<String> infos = StrUtil.splitTrim(memoryDevice, NEW_LINE);
        // 判断是否为无效内存条
        if(isInvalidMemory(infos)) {
            return Optional.empty();
        }
        // 定义返回数据容器
        JSONObject memoryInfo = JSONUtil.createObj();
        // 存储到json中
        for (String info : infos) {
            // Only lines starting with these prefixes become keys; "Type:" with its colon leaves
            // out lines such as "Type Detail".
            if (!StrUtil.startWithAny(info, "Bank Locator", "Locator", "Size", "Speed", "Manufacturer", "Type:")) {
                continue;
            }
            // splitTrim trims the pieces and drops empty ones, so "Bank Locator: : ChanneLDIMM0"
            // gives "Bank Locator" and "ChanneLDIMM0". Only the second piece is kept, so a value
            // with its own colons keeps just the part before the next colon.
            List<String> entry = StrUtil.splitTrim(info, ":");
            if(entry.size() < 2) {
                continue;
            }
            // A repeated key overwrites the earlier value in the JSON object.
            memoryInfo.set(entry.get(0), entry.get(1));
        }
        return Optional.of(memoryInfo);
    }

    /**
     * 判断是否为无效内存条（未安装或无Size信息时返回true）
     * @param infos 内存条数据
     * @return {@link boolean}
     */
    private static boolean isInvalidMemory(List<String> infos) {
        // Only the first line starting with "Size" decides: "Size: No Module Installed" marks the
        // device invalid, while "Size: 8 GB" marks it valid.
        for (String info : infos) {
            if(!StrUtil.startWith(info, "Size")) {
                continue;
            }
            return StrUtil.contains(info, "No Module Installed");
        }
        // Device text with no line starting with "Size" counts as invalid.
        return true;
    }
}
