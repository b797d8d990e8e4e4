/*
 * Calls HttpClient.execute twice: once against a JDK HttpServer on a free loopback port, and once
 * against a port where nothing listens. One handler copies the code, body, reason and headers into
 * an HttpResponseResult, so the first case can check what execute hands back and the second can
 * check the result it gives on failure.
 */
package com.dortavel.ipcbutlercommon.http.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.junit.jupiter.api.Test;

class HttpClientTest {

    private static final HttpClientResponseHandler<HttpResponseResult> HANDLER = response -> HttpResponseResult.builder()
            .code(response.getCode())
            .data(EntityUtils.toString(response.getEntity()))
            .reasonPhrase(response.getReasonPhrase())
            .headers(response.getHeaders())
            .build();

    @Test
    void executeReturnsWhatTheHandlerBuilt() throws IOException {
        HttpServer server = startServer();
        try {
            HttpResponseResult result = HttpClient.execute(
                    new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/ping"), HANDLER);
            assertEquals(201, result.getCode());
            assertEquals("pong /ping", result.getData());
            // Header names are compared ignoring case, so the check does not rest on how the
            // server spells the name.
            assertEquals("yes", Arrays.stream(result.getHeaders()).filter(header -> header.getName().equalsIgnoreCase("X-test"))
                    .findFirst().orElseThrow().getValue());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void refusedConnectionGivesEmptyResult() throws Exception {
        // Binding port 0 picks a free port, and closing the socket frees it again, so the request
        // meets a refused connection.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        HttpResponseResult result = HttpClient.execute(new HttpGet("http://127.0.0.1:" + port + "/"), HANDLER);
        // The failure result equals a no-argument instance by Lombok's value equals: code 0, null
        // fields and a false flag.
        assertEquals(new HttpResponseResult(), result);
        assertNull(result.getData());
    }

    private static HttpServer startServer() throws IOException {
        // Port 0 lets the system choose; getAddress gives the chosen port back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("pong " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-test", "yes");
            // Sending the exact byte length lets the client read the body to its end once the
            // exchange closes.
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
