package com.dortavel.ipcbutlercommon.http.client;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.hc.core5.http.Header;

/**
 * http响应结果; an empty one stands for a failed request.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class HttpResponseResult {
    /**
     * 响应码
     */
    private int code;
    /**
     * 响应内容
     */
    private String data;
    /**
     * 响应描述
     */
    private String reasonPhrase;
    /**
     * 响应头
     */
    private Header[] headers;
    /**
     * 文件是否下载成功
     */
    private boolean downloadSuccess;
}
