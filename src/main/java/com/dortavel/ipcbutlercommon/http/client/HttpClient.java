/*
 * Keeps one process-wide pooled Apache HttpClient 5 client, built once when the class loads, and
 * runs each request through it with a response handler the caller supplies. Any exception from the
 * call is logged and swallowed, so callers get a freshly constructed HttpResponseResult instead of
 * an error.
 */
package com.dortavel.ipcbutlercommon.http.client;

import lombok.extern.slf4j.Slf4j;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.message.BasicClassicHttpRequest;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;

@Slf4j
public class HttpClient {

    /**
     * Seconds to wait for a connection to come free in the pool before the request fails.
     */
    private static final long REQUEST_TIMEOUT = 30;

    /**
     * Seconds to wait for response data once the request has been sent.
     */
    private static final long RESPONSE_TIMEOUT = 120;

    /**
     * Seconds a connection may sit idle in the pool before the background evictor closes it.
     */
    private static final long EVICT_IDLE_TIME = 5;

    /**
     * Shared by every caller of execute, so all requests draw on the same connection pool.
     */
    private static CloseableHttpClient httpClient = initHttpClient();

    private static CloseableHttpClient initHttpClient() {
        // The pool allows 100 connections in all and 50 per route, so a single host can hold at
        // most half of the pool.
        return HttpClients.custom()
            .setDefaultRequestConfig(RequestConfig.custom()
                .setConnectionRequestTimeout(Timeout.ofSeconds(REQUEST_TIMEOUT))
                .setResponseTimeout(Timeout.ofSeconds(RESPONSE_TIMEOUT))
                .build())
            .setConnectionManager(
                PoolingHttpClientConnectionManagerBuilder.create()
                    .setMaxConnTotal(100)
                    .setMaxConnPerRoute(50)
                    .build()
            )
            .evictExpiredConnections()
            .evictIdleConnections(TimeValue.ofSeconds(EVICT_IDLE_TIME))
            .build();
    }

    /**
     * 执行http请求
     *
     * @param request         请求对象
     * @param responseHandler 响应处理器
     * @return 响应结果
     */
    public static HttpResponseResult execute(BasicClassicHttpRequest request,
                                             HttpClientResponseHandler<HttpResponseResult> responseHandler) {
        HttpResponseResult response = new HttpResponseResult();
        try {
            // The handler turns the raw response into the result; if it throws, the default object
            // built above is returned.
            response = httpClient.execute(request, responseHandler);
        } catch (Exception e) {
            log.error("HttpClient execute error", e);
        }
        return response;
    }

}
