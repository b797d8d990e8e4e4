/*
 * Carries an API request or event message as an integer request id, a method name and a parameter
 * map, plus a nested incident-detail type. EventMessageDetail is both a bean and a HashMap. The
 * builder or setters fill its fields, init copies those fields into the map under keys equal to
 * the field names, and the two add methods put any further entries beside them.
 */
package com.dortavel.ipcbutlercommon.common.vo.event;

import cn.hutool.core.util.ObjectUtil;

import com.dortavel.ipcbutlercommon.common.enums.IncidentLevelEnum;

import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@ToString
@Data
public class EventMessage {
    /**
     * API请求或事件消息唯一标识
     */
    private int requestId;
    /**
     * 方法名
     */
    private String methodName;
    /**
     * 参数
     */
    private Map<String, Object> params;

    /**
     * Field values reach the map only when init runs, so a field set afterwards leaves its map
     * entry stale until init is called again. Equality and hashing come from HashMap, so two
     * details compare by their map entries alone.
     */
    @Getter
    @Setter
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class EventMessageDetail extends HashMap<String, Object> {
        /**
         * 事件id
         */
        private String incidentId;
        /**
         * 事件名称
         */
        private String reportIncidentName;
        /**
         * 事件等级
         */
        private IncidentLevelEnum reportIncidentLevel;
        /**
         * 事件类型
         */
        private String reportIncidentType;
        /**
         * 事件子类型
         */
        private String reportIncidentSubType;
        /**
         * 数据采集时间
         */
        private Long collectionTime;
        /**
         * 异常描述
         */
        private String outlierDesc;
        /**
         * 事件来源
         */
        private String reportIncidentClass;
        /**
         * 联动业务是否需要联动ANR
         */
        private String actionType;
        /**
         * 联动业务执行结果
         */
        private String result;
        /**
         * 联动业务策略码
         */
        private String strategyCode;

        /**
         * 公共参数
         *
         */
        public EventMessageDetail init() {
            // Every key is written even when its field is null, so a null field still appears as a
            // key mapped to null.
            super.put("incidentId",incidentId);
            super.put("reportIncidentName",reportIncidentName);
            super.put("reportIncidentLevel",reportIncidentLevel);
            super.put("reportIncidentType",reportIncidentType);
            super.put("reportIncidentSubType",reportIncidentSubType);
            // A null collectionTime becomes the current time at the moment init runs, while the
            // field itself stays null.
            super.put("collectionTime", ObjectUtil.defaultIfNull(collectionTime, System.currentTimeMillis()));
            super.put("outlierDesc",outlierDesc);
            super.put("reportIncidentClass",reportIncidentClass);
            super.put("actionType",actionType);
            super.put("result",result);
            super.put("strategyCode",strategyCode);
            return this;
        }
        /**
         * 添加消息详细信息
         *
         */
        public EventMessageDetail addMessageDetail(String key,Object value) {
            // A repeated key replaces the earlier value, and a later init call overwrites any of
            // the eleven standard keys set here.
            super.put(key,value);
            return this;
        }
        /**
         * 添加消息详细信息
         *
         */
        public EventMessageDetail addMessageDetails(Map<String,Object> details) {
            // Entries in details replace existing ones with the same key, and a null map makes
            // putAll throw NullPointerException.
            super.putAll(details);
            return this;
        }

    }
}
