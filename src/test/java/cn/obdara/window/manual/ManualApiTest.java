/*
 * Starts an HTTP server on a free loopback port that records the latest request URI and answers
 * pong, then drives the Manual APIs window. First, an API saved from the request area with a path
 * value, a query and an unticked parameter is reloaded and sent. Next, a folder and an API are
 * created, sent and saved, and finally the folder is renamed and the API deleted. Each result is
 * checked against CustomApiStorage, looked up by target id or by name, or against the URI the
 * server saw. The server is stopped in the finally block.
 */
package cn.obdara.window.manual;

import cn.obdara.entity.enums.TargetTypeEnum;
import cn.obdara.entity.storage.CustomApiStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.window.WindowFactory;

import com.intellij.openapi.project.Project;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.obdara.UiTestSupport.answer;
import static cn.obdara.UiTestSupport.await;
import static cn.obdara.UiTestSupport.clickRow;
import static cn.obdara.UiTestSupport.edt;
import static cn.obdara.UiTestSupport.find;
import static cn.obdara.UiTestSupport.later;
import static cn.obdara.UiTestSupport.onEdt;
import static cn.obdara.UiTestSupport.openDemo;
import static cn.obdara.UiTestSupport.press;
import static cn.obdara.UiTestSupport.pressLater;
import static cn.obdara.UiTestSupport.refreshed;
import static cn.obdara.UiTestSupport.showInFrame;
import static cn.obdara.UiTestSupport.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Manual APIs are created, edited, sent, renamed and deleted, and kept in CustomApiStorage. */
class ManualApiTest {

    @Test
    void createEditSendRenameAndDelete(@TempDir Path config) throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The handler keeps only the latest request URI and replies 200 with the 4-byte body pong.
        server.createContext("/", exchange -> {
            received.set(String.valueOf(exchange.getRequestURI()));
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("pong".getBytes());
            exchange.close();
        });
        server.start();
        try {
            Project project = openDemo(config);
            CustomWindow window = onEdt(() -> WindowFactory.getCustomToolWindow(project, true));
            showInFrame(window);
            await(() -> window.getTreePanel().getTreeRoot().toString().startsWith("All APIs"));
            JTree tree = find(window.getTreePanel(), JTree.class, t -> true);

            // with no manual APIs yet, one saved from the request area keeps its URL text, query included,
            // and unticked row after a refresh, and a changed path value is what is sent
            CustomApiStorage.getInstance().getApiMap().remove(CustomApiStorage.localProjectId);
            CustomRequestArea area = (CustomRequestArea) window.getRequestArea();
            String host = "http://127.0.0.1:" + server.getAddress().getPort();
            edt(() -> {
                area.getUrlField().setText(host + "/users/{id}?v=1");
                // Row 0 of the path table binds id to 5 for the {id} placeholder. The query row
                // debug=1 is then unticked in column 0.
                area.getRequestRestTable().setValueAt("id", 0, 1);
                area.getRequestRestTable().setValueAt("5", 0, 2);
                area.getRequestParamTable().setValueAt("debug", 0, 1);
                area.getRequestParamTable().setValueAt("1", 0, 2);
                area.getRequestParamTable().setValueAt(false, 0, 0);
            });
            pressLater(area.getTotalPanel(), "Save");
            answer("New API", "hello");
            // The checks after the refresh show what the saved copy kept once the tree was
            // reloaded.
            refreshed(tree, () -> press(window, "Refresh"));
            await(() -> window.getTreePanel().getTreeRoot().toString().equals("All APIs(1)"));
            clickRow(tree, "hello", false);
            assertEquals(host + "/users/{id}?v=1", area.getUrlField().getText());
            assertEquals(false, area.getRequestParamTable().getValueAt(0, 0));
            edt(() -> area.getRequestRestTable().setValueAt("7", 0, 2));
            press(area.getTotalPanel(), "Send");
            // {id} is filled from the path table with 7, the typed ?v=1 stays, and the unticked
            // debug row is left out, giving /users/7?v=1.
            assertEquals("/users/7?v=1", await(received::get));

            String folder = "folder-" + System.nanoTime();
            pressLater(window, "New Folder");
            answer("New Folder", folder);
            pressLater(window, "New API");
            answer("New API", "ping");

            String url = host + "/ping";
            edt(() -> area.getUrlField().setText(url));
            press(area.getTotalPanel(), "Send");
            // Waiting for a label containing 200 shows the response has arrived before Save.
            await(() -> find(area.getResponsePanel(), JLabel.class, l -> String.valueOf(l.getText()).contains("200")));
            press(area.getTotalPanel(), "Save");
            // The request area's source API is the one Save stored, so its target id finds the
            // stored copy.
            V8Api api = area.getData().getSource();
            assertEquals(url, stored(api.getTargetId()).getUrl());

            clickRow(tree, folder, true);
            // Rename is clicked without waiting, because the next line answers the input dialog it
            // opens.
            later(showing(JMenuItem.class, i -> "Rename".equals(i.getText()))::doClick);
            answer("Rename", folder + "-renamed");
            // The renamed entry is looked up by its new name and must still be a folder.
            assertEquals(TargetTypeEnum.FOLDER.getName(), await(() -> named(folder + "-renamed")).getTargetType());

            clickRow(tree, "ping", true);
            // Unlike Rename, Delete is clicked through edt, and no dialog is answered before the
            // storage check.
            edt(showing(JMenuItem.class, i -> "Delete".equals(i.getText()))::doClick);
            assertNull(stored(api.getTargetId()));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Finds a stored API by target id, or null once it has been deleted.
     */
    private static V8Api stored(String targetId) {
        return CustomApiStorage.getInstance().getV8DataByProjectId().stream()
                .filter(api -> Objects.equals(targetId, api.getTargetId())).findFirst().orElse(null);
    }

    /**
     * Finds a stored API by exact name, or null, so await keeps polling until the rename is
     * stored.
     */
    private static V8Api named(String name) {
        return CustomApiStorage.getInstance().getV8DataByProjectId().stream()
                .filter(api -> name.equals(api.getName())).findFirst().orElse(null);
    }
}
