/*
 * Starts a loopback HTTP server that records the last request it receives, then sends requests
 * through RequestUtil.request and checks two things: what reached the wire, and what the returned
 * ResponseResult reports. The helpers request and row build V8Request objects and parameter rows,
 * so each case sets only what it tests. The two tests share the server and the got map. An
 * assertion made right after a send reads that send's record, because the handler clears the map
 * on every exchange. The server sends a 404 with cookies only for the path /api/v1/users; every
 * other path gets 200 "ok".
 */
package cn.obdara.utils;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.entity.DataTypes;
import cn.obdara.entity.ResponseCookie;
import cn.obdara.entity.ResponseResult;
import cn.obdara.entity.V8Request;
import cn.obdara.entity.enums.BodyEnum;
import cn.obdara.entity.enums.RawEnum;
import cn.obdara.entity.v8.V8Api;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.obdara.UiTestSupport.openDemo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules by which Send builds the request and reads the response (RequestUtil). */
class RequestUtilTest {

    @TempDir
    static Path dir;
    static HttpServer server;
    static String base;
    /** What the server received last: method, raw query, some headers and the body. */
    static final Map<String, String> got = new ConcurrentHashMap<>();

    /**
     * Opens the demo project before any send, then binds the server to port 0 so the system
     * chooses a free loopback port.
     */
    @BeforeAll
    static void start() throws Exception {
        openDemo(dir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Clearing at the start of each exchange stops values from an earlier request leaking
            // into the next assertion.
            got.clear();
            got.put("method", exchange.getRequestMethod());
            got.put("query", String.valueOf(exchange.getRequestURI().getRawQuery()));
            for (String name : List.of("Cookie", "X-A", "X-B", "Content-Type")) {
                // String.valueOf turns an absent header into the text "null", which the X-B
                // assertion below compares against.
                got.put(name, String.valueOf(exchange.getRequestHeaders().getFirst(name)));
            }
            got.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Matching is on the path alone, so "/api/v1/users?x=1" still takes this branch.
            boolean missing = exchange.getRequestURI().getPath().equals("/api/v1/users");
            // 1536 zero bytes is 1.5 × 1024, which is why the status text is expected to show
            // "1.500KB".
            byte[] body = missing ? new byte[1536] : "ok".getBytes(StandardCharsets.UTF_8);
            if (missing) {
                exchange.getResponseHeaders().add("Set-Cookie", "sid=1; Max-Age=3600");
                exchange.getResponseHeaders().add("Set-Cookie", "theme=dark; Path=/");
            }
            // The declared length equals the body length, so the client reads exactly 1536 or 2
            // bytes.
            exchange.sendResponseHeaders(missing ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Built from the bound address, so it carries the port the system actually chose.
        base = "127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    void buildsQueryHeadersCookiesAndBodies() throws Exception {
        // no scheme: plain http; each query value is encoded, a key without "=" gets an empty value,
        // and only the first "?" starts the query
        V8Request get = request(HttpMethod.GET, base + "/q?a=x y&b&t=a=b&q=ok?", BodyEnum.NONE.getName());
        // X-B is unchecked, so it is never sent, and the server records "null" for it.
        get.setHeader(List.of(row("X-A", "1", true), row("X-B", "2", false)));
        // Of these cookies, u is unchecked and e has an empty value; neither reaches the Cookie
        // header. "a b" is form-encoded to "a+b", and the sent pairs are joined with "; ".
        get.setCookie(List.of(row("s", "a b", true), row("u", "1", false), row("e", "", true), row("k", "v", true)));
        assertTrue(RequestUtil.request(get).getStatus().contains("200"));
        assertEquals("GET", got.get("method"));
        // Trace: "x y" becomes "x+y"; "b" with no "=" becomes "b="; "t=a=b" splits at its first
        // "=" so its value "a=b" encodes to "a%3Db"; the second "?" stays in the value of q and
        // encodes to "%3F".
        assertEquals("a=x+y&b=&t=a%3Db&q=ok%3F", got.get("query"));
        assertEquals("1", got.get("X-A"));
        assertEquals("null", got.get("X-B"));
        assertEquals("s=a+b; k=v", got.get("Cookie"));

        // url-encoded form: only checked rows with a key
        V8Request form = request(HttpMethod.POST, "http://" + base + "/f", BodyEnum.URLENCODED.getName());
        // Only the first row survives: "off" is unchecked and the third row has an empty key. Its
        // value "v 1" is encoded to "v+1".
        form.getBody().setParameter(List.of(row("k", "v 1", true), row("off", "x", false), row("", "y", true)));
        RequestUtil.request(form);
        assertEquals("k=v+1", got.get("body"));
        // The check uses startsWith because a charset parameter may follow the media type.
        assertTrue(got.get("Content-Type").startsWith("application/x-www-form-urlencoded"));

        // raw: the content type follows the text
        V8Request raw = request(HttpMethod.PUT, "http://" + base + "/r", RawEnum.JSON.getName());
        // The mode is RawEnum.JSON's name and not a BodyEnum value, which is what selects the raw
        // branch with a JSON content type.
        raw.getBody().setRaw("{\"a\":1}");
        RequestUtil.request(raw);
        assertEquals("PUT {\"a\":1}", got.get("method") + " " + got.get("body"));
        // The second argument prints the actual content type if the check fails.
        assertTrue(got.get("Content-Type").startsWith("application/json"), got.get("Content-Type"));

        // multipart: text rows and every file of a comma-separated file row
        Path a = Files.writeString(dir.resolve("a.txt"), "AAA");
        Path b = Files.writeString(dir.resolve("b.txt"), "BBB");
        V8Request multipart = request(HttpMethod.POST, "http://" + base + "/m", BodyEnum.FORM_DATA.getName());
        // A single row names both files, separated by a comma; the field type set on the next line
        // marks it as a file row.
        V8Api.ParameterDetail files = row("file", a + "," + b, true);
        files.setFieldType(DataTypes.FILE);
        multipart.getBody().setParameter(List.of(row("name", "ann", true), files, row("off", "x", false)));
        RequestUtil.request(multipart);
        String body = got.get("body");
        assertTrue(got.get("Content-Type").startsWith("multipart/form-data"));
        // The unchecked "off" row must not appear as a form part.
        assertTrue(body.contains("name=\"name\"") && body.contains("ann") && !body.contains("name=\"off\""), body);
        assertTrue(body.contains("filename=\"a.txt\"") && body.contains("AAA") && body.contains("filename=\"b.txt\"") && body.contains("BBB"), body);
    }

    @Test
    void readsStatusSizeHeadersAndCookiesAndReportsFailure() throws Exception {
        // The path /api/v1/users makes the server answer 404 with 1536 bytes and two Set-Cookie
        // headers.
        ResponseResult result = RequestUtil.request(request(HttpMethod.GET, "http://" + base + "/api/v1/users?x=1", BodyEnum.NONE.getName()));
        // an error status is red and still keeps its body; sizes are in 1024 steps
        assertTrue(result.getStatus().contains("<font color='red'>404 </font>"), result.getStatus());
        // 1536 / 1024 = 1.5, shown with three decimals.
        assertTrue(result.getStatus().contains("1.500KB"), result.getStatus());
        assertEquals(1536, result.getResponse().length);
        // Header names are matched without regard to case. Both Set-Cookie values are kept as a
        // list of two under a single key.
        assertEquals(2, result.getHeaders().entrySet().stream()
                .filter(e -> e.getKey().equalsIgnoreCase("Set-Cookie")).findFirst().orElseThrow().getValue().size());

        // a cookie without a path takes the request's folder; the host is its domain
        ResponseCookie sid = cookie(result, "sid");
        // sid has no Path attribute, so it gets the request path up to its last slash:
        // "/api/v1/users" gives "/api/v1/".
        assertEquals("/api/v1/", sid.getPath());
        assertEquals("127.0.0.1", sid.getDomain());
        // Max-Age=3600 yields an expiry; theme has none, so its expiry is shown as "-".
        assertNotEquals("-", sid.getExpires());
        ResponseCookie theme = cookie(result, "theme");
        assertEquals("/", theme.getPath());
        assertEquals("-", theme.getExpires());

        // nothing listens: status 500 and the reason as the body
        int port;
        // Binding port 0 and closing the socket at the end of the try yields a port that is, for
        // the moment, free with nothing listening.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        ResponseResult failed = RequestUtil.request(request(HttpMethod.GET, "http://127.0.0.1:" + port + "/x", BodyEnum.NONE.getName()));
        // A connection failure is reported as a result, not thrown: the status carries 500 and the
        // body starts with "Send failed: " and the URL.
        assertTrue(failed.getStatus().contains("500"));
        assertTrue(new String(failed.getResponse(), StandardCharsets.UTF_8).startsWith("Send failed: http://127.0.0.1:" + port + "/x"));
    }

    /**
     * Throws NoSuchElementException if no cookie has that name, which fails the test.
     */
    private static ResponseCookie cookie(ResponseResult result, String name) {
        return result.getCookies().stream().filter(c -> name.equals(c.getName())).findFirst().orElseThrow();
    }

    /**
     * Gives every request a fresh body whose mode is the given name.
     */
    private static V8Request request(HttpMethod method, String url, String mode) {
        V8Request request = new V8Request();
        request.setMethod(method);
        request.setUrl(url);
        request.setBody(new V8Api.Body());
        request.getBody().setMode(mode);
        return request;
    }

    /**
     * Maps checked to 1 and unchecked to -1, and sets the field type to STRING unless the caller
     * changes it.
     */
    private static V8Api.ParameterDetail row(String key, String value, boolean checked) {
        V8Api.ParameterDetail row = new V8Api.ParameterDetail();
        row.setKey(key);
        row.setValue(value);
        row.setIsChecked(checked ? 1 : -1);
        row.setFieldType(DataTypes.STRING);
        return row;
    }
}
