/*
 * Runs a JDK HttpServer on the loopback address for each test and calls HttpClient, URLLoader and
 * Task against its /echo context. The echo reply lets one string show what the client sent. setUp
 * must start the server before tests build URLs from base, and tearDown stops it so no port stays
 * held between tests.
 */
package com.alrano.util.net;

import static org.junit.Assert.*;

import com.alrano.net.URLLoader;
import com.alrano.util.thread.Task;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HttpTest {
    HttpServer server;
    String base;

    /** Echoes the method, the X-Test header, the query and the body, over two lines. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base reads the real one back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            // A missing X-Test header and a missing query both print as null, so a GET with query
            // x=1 and no body gives GET null, a CRLF, then x=1 and a space.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test")
                    + "\r\n" + exchange.getRequestURI().getQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getsAndPostsAndNullUnlessOk() {
        HttpClient.HttpRequestData data = new HttpClient.HttpRequestData();
        data.setHttpArgs("a", "1");
        data.setHttpArgs("b", "2");
        // Setting a again replaces its value but keeps its first position, giving a=3 then b=2.
        data.setHttpArgs("a", "3");
        assertEquals("?a=3&b=2", data.createUrl());

        // The server sends CRLF but the assert expects a bare newline, so doGet's text has its
        // line break as \n; the trailing space stands for the empty body.
        assertEquals("GET null\na=3&b=2 ", HttpClient.doGet(base + "/echo" + data.createUrl()));
        // A non-200 status and a malformed URL both give null rather than an exception.
        assertNull(HttpClient.doGet(base + "/missing"));
        assertNull(HttpClient.doGet("not a url"));

        final String[] result = new String[1];
        // The assert right after this call needs the listener to have run before request returns.
        HttpClient.request("POST", Map.of("X-Test", "h"), base + "/echo?q", "body".getBytes(),
                new HttpClient.IHttpClientResultListener() {
                    @Override
                    public void onRequestResult(HttpURLConnection conn) {
                        try {
                            result[0] = HttpClient.getResultString(conn, "UTF-8");
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onRequestException(HttpURLConnection conn, Exception e) {
                        result[0] = "failed";
                    }
                });
        assertEquals("POST h\nq body", result[0]);
    }

    @Test
    public void urlLoaderAndTaskRunOnTheirOwnThread() throws Exception {
        URLLoader loader = new URLLoader();
        CountDownLatch complete = new CountDownLatch(1);
        // The load completes on another thread; the latch lets the test wait for it, for at most
        // 10 seconds.
        loader.EVENT_COMPLETE.add((sender, value) -> complete.countDown());
        loader.load(base + "/echo?x=1");
        assertTrue(complete.await(10, TimeUnit.SECONDS));
        assertEquals("GET null\nx=1 ", loader.data);

        Thread caller = Thread.currentThread();
        // The lambda is true only when it runs on a thread other than the caller's; getResult
        // gives its value.
        Task<Boolean> task = Task.run(() -> Thread.currentThread() != caller);
        assertTrue(task.getAwaiter().getResult());
    }
}
