package cn.obdara.window.auto;

import cn.obdara.common.component.editor.CustomEditor;
import cn.obdara.entity.storage.LocalEnvStorage;
import cn.obdara.entity.storage.MethodRecordStorage;

import com.intellij.openapi.project.Project;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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

/** Job 3: choosing an API fills the request, Send shows the response and keeps a send record. */
class SendTest {

    @Test
    void sendsChosenApiAndShowsResponseAndRecord(@TempDir Path config) throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.set(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = "{\"id\":7}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Project project = openDemo(config);
            LocalEnvStorage.LocalEnv env = new LocalEnvStorage.LocalEnv();
            env.setEnvName("local");
            env.setPreUrl("http://127.0.0.1:" + server.getAddress().getPort());
            LocalEnvStorage.getInstance(project).getLocalEnvList().add(env);
            LocalEnvStorage.getInstance(project).setEnvName("local");

            Window window = autoWindow(project);
            chooseApi(window, "/orders  List");
            RequestArea area = (RequestArea) window.getRequestArea();
            assertEquals(env.getPreUrl() + "/orders", area.getUrlField().getText());
            edt(() -> area.getRequestParamTable().setValueAt("3", 0, 2));

            press(area.getTotalPanel(), "Send");
            await(() -> find(area.getResponsePanel(), JLabel.class, l -> String.valueOf(l.getText()).contains("200")));
            assertEquals("GET /orders?userId=3", received.get());
            assertTrue(find(area.getResponsePanel(), CustomEditor.class, e -> true).getText().contains("\"id\""));
            await(() -> String.valueOf(MethodRecordStorage.getInstance().getSendRecord()).contains("/orders"));

            pressLater(area.getTotalPanel(), "Send Records");
            JDialog history = dialog("Send Records");
            assertTrue(find(history, JTable.class, t -> t.getRowCount() >= 1) != null);
            press(history, "Cancel");
        } finally {
            server.stop(0);
        }
    }
}
