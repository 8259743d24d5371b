/*
 * Sends one HTTP request described by a V8Request through Apache HttpClient and turns the reply
 * into a ResponseResult meant for display. request adds an http scheme when none is given and
 * builds the request with getHttpRequestBase, which also percent-encodes query values. It then
 * adds headers, one of three body kinds and a Cookie header from getCookie, and times the call.
 * The reply bytes, the headers grouped by name, the cookies from getResponseCookieList and an HTML
 * status line from getStatus and getLength fill the result. An exception inside the main try
 * yields the fixed getErrorStatus line plus a message body instead. All methods are static and
 * share no state.
 */
package cn.obdara.utils;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.entity.DataTypes;
import cn.obdara.entity.ResponseCookie;
import cn.obdara.entity.ResponseResult;
import cn.obdara.entity.V8Request;
import cn.obdara.entity.enums.BodyEnum;
import cn.obdara.entity.enums.ParamInTypeEnum;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.data.Bundle;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 请求工具类
 *
 */
public class RequestUtil {
    public static ResponseResult request(V8Request myRequest) {
        ResponseResult result = new ResponseResult();
        String url = myRequest.getUrl();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        // A new client is built for every call and closed by try-with-resources after the response
        // has been read.
        try (CloseableHttpClient client = HttpClientBuilder.create()
                .build()) {
            // The entity-enclosing base is used for every method, so a body can be attached
            // whatever the verb.
            HttpEntityEnclosingRequestBase httpRequestBase = getHttpRequestBase(myRequest.getMethod(), url);
            if (CollectionUtil.isNotEmpty(myRequest.getHeader())) {
                // The header rows are converted to a name-value map, and each entry is added as
                // its own request header.
                Map<String, String> headerMap = ToolkitUtil.parameterToV8ParamMap(myRequest.getHeader());
                headerMap.forEach(httpRequestBase::addHeader);
            }
            V8Api.Body body = myRequest.getBody();
            String mode = body.getMode();

            // The body mode picks at most one of the three entity kinds below. Any other mode
            // leaves the request without an entity.
            BodyEnum bodyEnum = BodyEnum.getByName(mode);
            if (bodyEnum.equals(BodyEnum.FORM_DATA)) {
                MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                for (V8Api.ParameterDetail parameterDetail : body.getParameter()) {
                    // A row is sent only if it is checked (isChecked == 1) and both its key and
                    // its value are non-null.
                    if (parameterDetail.getIsChecked() == 1
                            && parameterDetail.getKey() != null
                            && parameterDetail.getValue() != null) {
                        if (DataTypes.isFile(parameterDetail.getFieldType())) {
                            String value = parameterDetail.getValue();
                            //文件
                            String[] split = value.split(",");
                            for (String s : split) {
                                File file = new File(s);
                                //文件处理，设置文件名称编码方式等
                                multipartEntityBuilder.addBinaryBody(parameterDetail.getKey(), file,
                                        ContentType.DEFAULT_BINARY,
                                        URLEncoder.encode(file.getName(), StandardCharsets.UTF_8));
                            }
                        } else {
                            //文本
                            ContentType contentType = ContentType.create("text/plain", StandardCharsets.UTF_8);
                            multipartEntityBuilder.addTextBody(parameterDetail.getKey(), parameterDetail.getValue(), contentType);
                        }
                    }
                }
                httpRequestBase.setEntity(multipartEntityBuilder.build());
            }
            if (bodyEnum.equals(BodyEnum.URLENCODED)) {
                // The form rows go through the same map conversion as the headers and are then
                // encoded as UTF-8 name=value pairs.
                Map<String, String> formMap = ToolkitUtil.parameterToV8ParamMap(body.getParameter());
                List<NameValuePair> nameValuePairs = map2NameValuePairList(formMap);
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, StandardCharsets.UTF_8);
                httpRequestBase.setEntity(urlEncodedFormEntity);
            }
            if (bodyEnum.equals(BodyEnum.RAW)) {
                String raw = body.getRaw();
                StringEntity stringEntity = new StringEntity(raw, StandardCharsets.UTF_8);
                // The content type is inferred from the raw text by Hutool rather than taken from
                // the headers.
                String contentType = HttpUtil.getContentTypeByRequestBody(raw);
                stringEntity.setContentType(contentType);
                httpRequestBase.setEntity(stringEntity);
            }
            List<V8Api.ParameterDetail> cookie = myRequest.getCookie();
            if (CollectionUtil.isNotEmpty(cookie)) {
                String cookieStr = getCookie(cookie);
                // The header name comes from ParamInTypeEnum.COOKIE. The header is added even if
                // getCookie returns an empty string because no row qualified.
                httpRequestBase.addHeader(ParamInTypeEnum.COOKIE.getName(), cookieStr);
            }
            // The end time is taken as soon as execute returns, before the entity is read. The
            // shown time therefore excludes downloading the body.
            long start = System.currentTimeMillis();
            try (CloseableHttpResponse response = client.execute(httpRequestBase)) {

                long end = System.currentTimeMillis();
                int statusCode = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                // The whole body is buffered in memory, and its byte count is the size shown in
                // the status line.
                byte[] responseByte = EntityUtils.toByteArray(entity);

                //设置响应状态
                result.setStatus(getStatus(statusCode, responseByte.length, end - start));

                Header[] allHeaders = response.getAllHeaders();
                // Headers with the same name are gathered into one list in arrival order, so
                // repeated Set-Cookie headers are all kept.
                Map<String, List<String>> responseHeaderMap = Arrays.stream(allHeaders)
                        .filter(header -> header.getName() != null)
                        .collect(Collectors.groupingBy(
                                NameValuePair::getName,
                                Collectors.mapping(NameValuePair::getValue, Collectors.toList())
                        ));
                //设置响应头
                result.setHeaders(responseHeaderMap);

                //获取cookie

                //如果有?，去掉再创建uri对象
                String uriString = url;
                // The query is cut off because this URI is used only to supply the default cookie
                // path and domain.
                int questionMarkIndex = url.indexOf('?');
                if (questionMarkIndex != -1) {
                    uriString = url.substring(0, questionMarkIndex);
                }
                List<ResponseCookie> responseCookieList = getResponseCookieList(new URI(uriString), responseHeaderMap);
                //设置响应cookie
                result.setCookies(responseCookieList);

                // Both branches store the raw bytes, so non-2xx bodies are returned to the caller
                // as well.
                if (statusCode < 200 || statusCode >= 300) {
                    //异常也要返回响应
                    result.setResponse(responseByte);
                } else {
                    result.setResponse(responseByte);
                }
            }

        } catch (Exception e) {
            result.setStatus(getErrorStatus());
            // The message is the bundle text, the URL, a blank line and the exception message,
            // encoded with the platform default charset.
            String responseBody = Bundle.getString("base.SendError") + url + "\n\n" + e.getMessage();
            result.setResponse(responseBody.getBytes());
            return result;
        }

        return result;

    }

    /**
     * Builds a header value such as "a=1; b=x+y". Values are URL-encoded but keys are not.
     * Unchecked rows and rows with an empty key or value are skipped.
     */
    private static String getCookie(List<V8Api.ParameterDetail> cookie) {
        return cookie.stream()
                .filter(parameterDetail -> parameterDetail.getIsChecked() == 1
                        && StrUtil.isNotEmpty(parameterDetail.getKey())
                        && StrUtil.isNotEmpty(parameterDetail.getValue()))
                .map(parameterDetail ->
                        parameterDetail.getKey()
                                .concat("=")
                                .concat(URLEncoder.encode(parameterDetail.getValue(), StandardCharsets.UTF_8))
                ).collect(Collectors.joining("; "));
    }

    /**
     * Builds an HTML fragment in which a 2xx status is green and any other status is red. Times
     * above 1000 ms are shown in seconds to three places, so 1534 becomes "1.534s", while exactly
     * 1000 stays "1000ms".
     */
    private static String getStatus(int statusCode, int size, long time) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("<html> ")
                .append(Bundle.getString("base.status"))
                .append(" ");
        if (statusCode >= 200 && statusCode < 300) {
            stringBuilder.append("<font color='green'>")
                    .append(statusCode)
                    .append(" </font>");
        } else {
            stringBuilder.append("<font color='red'>")
                    .append(statusCode)
                    .append(" </font>");
        }

        stringBuilder
                .append(Bundle.getString("base.Times"))
                .append(" ");

        if (time > 1000) {
            //转成秒
            BigDecimal seconds = BigDecimal.valueOf(time).divide(new BigDecimal(1000), 3, RoundingMode.HALF_UP);
            stringBuilder.append("<font color='green'>")
                    .append(seconds)
                    .append("s </font>");
        } else {
            stringBuilder.append("<font color='green'>")
                    .append(time)
                    .append("ms </font>");
        }

        stringBuilder.append(Bundle.getString("base.size"))
                .append(" ");

        stringBuilder.append("<font color='green'>")
                .append(getLength(size))
                .append("</font>");

        stringBuilder.append("</html>");

        return stringBuilder.toString();
    }

    private static List<NameValuePair> map2NameValuePairList(Map<String, String> formMap) {
        // Each map entry is wrapped in an anonymous NameValuePair that reads the entry. The list
        // order follows the map's iteration order.
        return formMap.entrySet().stream().map(entry -> new NameValuePair() {
            @Override
            public String getName() {
                return entry.getKey();
            }

            @Override
            public String getValue() {
                return entry.getValue();
            }
        }).collect(Collectors.toList());
    }

    private static String getErrorStatus() {
        // Always reports 500, 0ms and 0B, whatever the real cause of the failure was.
        return "<html>" + Bundle.getString("base.status") + " <font color='red'>500 </font>" +
                Bundle.getString("base.Times") + " <font color='green'>0ms </font>" +
                Bundle.getString("base.size") + " <font color='green'>0B</font></html>";
    }

    @NotNull
    private static String getLength(long size) {
        String length;
        if (size < 1024) {
            length = size + "B";
        } else if (size < Math.pow(1024, 2)) {
            length = String.format("%.3fKB", size / 1024.0);
        } else if (size < Math.pow(1024, 3)) {
            length = String.format("%.3fMB", size / (1024.0 * 1024));
        } else if (size < Math.pow(1024, 4)) {
            length = String.format("%.3fGB", size / (1024.0 * 1024 * 1024));
        } else {
            length = String.format("%.3fTB", size / (1024.0 * 1024 * 1024 * 1024));
        }
        return length;
    }

    private static HttpEntityEnclosingRequestBase getHttpRequestBase(HttpMethod method, String url) throws UnsupportedEncodingException {
        HttpEntityEnclosingRequestBase httpRequestBase;
        // The anonymous subclass reports method.toString() as the verb, so that text must be a
        // valid HTTP method name.
        httpRequestBase = new HttpEntityEnclosingRequestBase() {
            @Override
            public String getMethod() {
                return method.toString();
            }
        };
        // The URL is split only at the first '?'. Each '&' pair has its value encoded and its key
        // left as is, so "?q=a b&x" becomes "?q=a+b&x=".
        String[] split = url.split("\\?", 2);
        if (split.length > 1) {
            String params = Arrays.stream(split[1].split("&"))
                    .map(s -> {
                        String[] keyValue = s.split("=", 2);
                        String value = keyValue.length > 1 ? keyValue[1] : "";
                        return keyValue[0].concat("=").concat(URLEncoder.encode(value, StandardCharsets.UTF_8));
                    }).collect(Collectors.joining("&"));
            url = split[0] + "?" + params;
        }

        // URI.create throws IllegalArgumentException on bad syntax, and request's catch turns that
        // into the error result.
        httpRequestBase.setURI(URI.create(url));
        return httpRequestBase;
    }

    /**
     * Collects every Set-Cookie and Set-Cookie2 value, matching the names case-insensitively, and
     * parses each value with HttpCookie.parse. One header can yield several cookies.
     */
    public static List<ResponseCookie> getResponseCookieList(URI uri, Map<String, List<String>> responseHeaders) {
        //获取cookie
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter
                .ofPattern("yyyy-MM-dd HH:mm:ss");

        List<String> cookieList = responseHeaders
                .entrySet().stream()
                .filter(entry -> entry.getKey().equalsIgnoreCase("Set-Cookie2") ||
                        entry.getKey().equalsIgnoreCase("Set-Cookie"))
                .flatMap(entry -> entry.getValue().stream())
                .collect(Collectors.toList());


        List<HttpCookie> httpCookieList = cookieList
                .stream()
                .flatMap(headerValue -> HttpCookie.parse(headerValue).stream())
                .peek(cookie -> {
                    // The default path is the directory of the request path: "/a/b" gives "/a/",
                    // "/a" or "" gives "/", and "/a/" is kept unchanged.
                    if (cookie.getPath() == null) {
                        String path = uri.getPath();
                        if (!path.endsWith("/")) {
                            int slashIndex = path.lastIndexOf('/');
                            if (slashIndex > 0) {
                                path = path.substring(0, slashIndex + 1);
                            } else {
                                path = "/";
                            }
                        }
                        cookie.setPath(path);
                    }
                    if (cookie.getDomain() == null) {
                        // 如果没有指定域名，使用应用程序的域名
                        String host = uri.getHost();
                        // 没有点的主机名补上.local
                        if (host != null && !host.contains(".")) {
                            host = host + ".local";
                        }
                        cookie.setDomain(host);
                    }
                }).collect(Collectors.toList());

        return httpCookieList.stream().map(cookie -> {
            ResponseCookie responseCookie = new ResponseCookie();
            responseCookie.setName(cookie.getName());
            responseCookie.setValue(cookie.getValue());
            // The boolean flags are stored as the strings "true" or "false".
            responseCookie.setHttpOnly(String.valueOf(cookie.isHttpOnly()));
            responseCookie.setDomain(cookie.getDomain());
            // A max-age of -1 means the cookie has no expiry time and shows as "-". Otherwise the
            // expiry is the shared start time plus max-age seconds, so max-age 0 shows that start
            // time.
            String expires = "-";
            long maxAge = cookie.getMaxAge();
            if (maxAge > -1) {
                LocalDateTime offset = LocalDateTimeUtil.offset(now, maxAge, ChronoUnit.SECONDS);
                expires = offset.format(dateTimeFormatter);
            }
            responseCookie.setExpires(expires);
            responseCookie.setPath(cookie.getPath());
            responseCookie.setSecure(String.valueOf(cookie.getSecure()));
            return responseCookie;
        }).collect(Collectors.toList());
    }

}
