/*
 * Opens the demo project against a loopback server that records the method, URI and the X-Env,
 * X-Token and Cookie headers of each request. It drives the Auto window's RequestArea by choosing
 * APIs, editing tables and pressing buttons, and checks the URL, the body JSON, what the server
 * received, the response panel and the send and save records in MethodRecordStorage. An
 * environment added partway through changes the base URL and adds a header for every later send.
 * Sends run in the background, so results are awaited.
 */
package cn.obdara.window.auto;

import cn.obdara.common.component.editor.CustomEditor;
import cn.obdara.common.method.HttpMethod;
import cn.obdara.entity.SendOrSave;
import cn.obdara.entity.storage.LocalEnvStorage;
import cn.obdara.entity.storage.MethodRecord;
import cn.obdara.entity.storage.MethodRecordStorage;
import cn.obdara.entity.v8.V8Api;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.intellij.openapi.project.Project;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.obdara.UiTestSupport.answer;
import static cn.obdara.UiTestSupport.autoWindow;
import static cn.obdara.UiTestSupport.await;
import static cn.obdara.UiTestSupport.chooseApi;
import static cn.obdara.UiTestSupport.dialog;
import static cn.obdara.UiTestSupport.edt;
import static cn.obdara.UiTestSupport.find;
import static cn.obdara.UiTestSupport.openDemo;
import static cn.obdara.UiTestSupport.press;
import static cn.obdara.UiTestSupport.pressLater;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Choosing an API fills the request area; Send takes the URL, parameters, path variables, headers and cookies from the request area, shows the response and keeps a send record. */
class SendTest {

    @Test
    void sendsChosenApiAndShowsResponseAndRecord(@TempDir Path config) throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // getRequestHeaders().get returns a list, printed like "[e]", or null when the header is
        // absent.
        server.createContext("/", exchange -> {
            received.set(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().get("X-Env")
                    + " " + exchange.getRequestHeaders().get("X-Token") + " " + exchange.getRequestHeaders().get("Cookie"));
            byte[] body = "{\"id\":7}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Project project = openDemo(config);
            Window window = autoWindow(project);
            RequestArea area = (RequestArea) window.getRequestArea();
            // without an environment the URL takes the module's port and context path; a body parameter gives its JSON
            chooseApi(window, "/api/users/create");
            assertEquals(HttpMethod.POST, area.getMethodField().getSelectedItem());
            assertEquals("http://localhost:8081/user/api/users/create", area.getUrlField().getText());
            JSONObject body = JSONUtil.parseObj(area.getBodyPanel().getRawPanel().getRaw());
            // The body's keys follow the DTO's field order.
            assertEquals(List.of("name", "email", "gender", "address", "tags", "level", "attributes"), new ArrayList<>(body.keySet()));
            assertEquals("", body.getByPath("address.city"));

            LocalEnvStorage.LocalEnv env = new LocalEnvStorage.LocalEnv();
            env.setEnvName("local");
            String host = "http://127.0.0.1:" + server.getAddress().getPort();
            // The trailing slash on the pre-URL does not double up: the chosen path gives host +
            // "/orders".
            env.setPreUrl(host + "/");
            V8Api.ParameterDetail envHeader = new V8Api.ParameterDetail();
            envHeader.setKey("X-Env");
            envHeader.setValue("e");
            envHeader.setIsChecked(1);
            env.getHeader().add(envHeader);
            LocalEnvStorage.getInstance(project).getLocalEnvList().add(env);
            LocalEnvStorage.getInstance(project).setEnvName("local");

            chooseApi(window, "/orders  List");
            assertEquals(host + "/orders", area.getUrlField().getText());
            // Column 2 of row 0 is the value of the first query parameter, so the request carries
            // userId=3.
            edt(() -> area.getRequestParamTable().setValueAt("3", 0, 2));

            press(area.getTotalPanel(), "Send");
            // The response arrives in the background, so the test waits for a label showing 200.
            await(() -> find(area.getResponsePanel(), JLabel.class, l -> String.valueOf(l.getText()).contains("200")));
            // Only the environment's X-Env header is sent; no token or cookie is set yet, so both
            // print null.
            assertEquals("GET /orders?userId=3 [e] null null", received.get());
            assertTrue(find(area.getResponsePanel(), CustomEditor.class, e -> true).getText().contains("\"id\""));
            // The record is written after the response, so it too is awaited.
            await(() -> String.valueOf(MethodRecordStorage.getInstance().getSendRecord()).contains("/orders"));

            // with 20 records, which the Send Records dialog keeps newest first, a send drops the oldest
            MethodRecordStorage records = MethodRecordStorage.getInstance();
            // The first send record of this API serves as a template for the twenty copies.
            MethodRecord sent = SendOrSave.SEND.getMethodRecordMap(records).get(area.getV8Key()).get(0);
            List<MethodRecord> full = new ArrayList<>();
            // Built oldest first, from day 20 down to day 1, and stored in that order.
            for (int day = 20; day >= 1; day--) {
                MethodRecord record = BeanUtil.copyProperties(sent, MethodRecord.class);
                record.setTime(LocalDateTime.now().minusDays(day));
                record.setTitle("day" + day);
                full.add(record);
            }
            records.setSendRecord(JSONUtil.toJsonStr(Map.of(area.getV8Key(), full)));
            // pressLater is used because the dialog is modal and would block a direct press.
            pressLater(area.getTotalPanel(), "Send Records");
            JDialog history = dialog("Send Records");
            assertEquals(20, find(history, JTable.class, t -> true).getRowCount());
            press(history, "Cancel");
            // Once the dialog closes, the stored list is newest first: day1 comes before day20.
            await(() -> records.getSendRecord().indexOf("\"day1\"") < records.getSendRecord().indexOf("\"day20\""));
            press(area.getTotalPanel(), "Send");
            // A twenty-first send removes the oldest record, day20, and keeps day1.
            await(() -> !records.getSendRecord().contains("\"day20\""));
            assertTrue(records.getSendRecord().contains("\"day1\""));

            // path variables are filled in; headers and cookies of the tables follow the environment's
            chooseApi(window, "/api/users/{id}/detail");
            // saved before it is sent, the request carries no response of the API sent before
            pressLater(area.getTotalPanel(), "Save");
            answer("Please enter the title", "unsent");
            // Every saved record of this API has a null response, since the save came before any
            // send of this API.
            assertTrue(await(() -> SendOrSave.SAVE.getMethodRecordMap(records).get(area.getV8Key())).stream()
                    .allMatch(r -> r.getResponseResult() == null));
            edt(() -> {
                // Column 2 holds values: the path variable id becomes 5, the header gets t, and
                // the cookie "a b" is sent encoded as "session=a+b".
                area.getRequestRestTable().setValueAt("5", 0, 2);
                area.getRequestHeaderTable().setValueAt("t", 0, 2);
                area.getRequestCookieTable().setValueAt("a b", 0, 2);
            });
            // Cleared so that the await waits for this send and not the earlier one.
            received.set(null);
            press(area.getTotalPanel(), "Send");
            assertEquals("GET /api/users/5/detail [e] [t] [session=a+b]", await(received::get));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }
}
