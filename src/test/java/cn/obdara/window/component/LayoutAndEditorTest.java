/*
 * Runs one sequence against the demo project's auto window. The Layout button steps the stored
 * splitter layout on, and the raw body panel beautifies JSON and toggles soft wraps. A form-data
 * file cell keeps its path through an edit. The response panel saves its body to a chosen file and
 * decodes a GBK body once that charset is selected. Each step reads its result back from storage,
 * from component state or from the written file.
 */
package cn.obdara.window.component;

import cn.obdara.common.component.editor.CustomEditor;
import cn.obdara.entity.DataTypes;
import cn.obdara.entity.ResponseResult;
import cn.obdara.entity.enums.ChaesetEnum;
import cn.obdara.entity.enums.SplitterLayoutEnum;
import cn.obdara.entity.storage.SplitterTypeStorage;
import cn.obdara.window.auto.Window;
import cn.obdara.window.common.SplitterTypeAction;
import cn.obdara.window.component.panel.ResponsePanel;
import cn.obdara.window.component.panel.V8RawPanel;
import cn.obdara.window.component.table.V8FormDataTable;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;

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
import static cn.obdara.UiTestSupport.showInFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Splitter layouts, soft wraps, beautify of a raw body and download of a response. */
class LayoutAndEditorTest {

    @Test
    void layoutSoftWrapsBeautifyAndDownload(@TempDir Path config) throws Exception {
        Project project = openDemo(config);
        Window window = autoWindow(project);
        showInFrame(window);
        SplitterLayoutEnum layout = SplitterTypeStorage.getInstance(project).getSplitterLayout();
        press(window, "Layout");
        // One press moves the stored layout from its starting value to that value's getNext().
        assertEquals(layout.getNext(), SplitterTypeStorage.getInstance(project).getSplitterLayout());
        // the button shows the layout that the next click switches to
        AnActionEvent event = AnActionEvent.createFromDataContext("toolbar", null, id -> CommonDataKeys.PROJECT.getName().equals(id) ? project : null);
        new SplitterTypeAction().update(event);
        // After one press the stored layout is start.getNext(), so the icon shows one step
        // further: start.getNext().getNext().
        assertEquals(layout.getNext().getNext().getIcon(), event.getPresentation().getIcon());

        chooseApi(window, "/orders  Place");
        V8RawPanel raw = find(window.getRequestArea().getBodyPanel(), V8RawPanel.class, p -> true);
        edt(() -> raw.getPanel().setText("{\"a\":1}"));
        press(raw, "Beautify");
        // Beautify spreads the one-line {"a":1} over several lines, so the raw text gains a
        // newline.
        assertTrue(raw.getRaw().contains("\n"));
        JTextArea text = (JTextArea) raw.getPanel().getEditor().getContentComponent();
        // Line wrap starts on, so one Soft Wraps press turns it off.
        assertTrue(text.getLineWrap());
        press(raw, "Soft Wraps");
        assertFalse(text.getLineWrap());

        // a form-data file cell that is clicked into and left keeps its file
        V8FormDataTable form = find(window.getRequestArea().getBodyPanel(), V8FormDataTable.class, t -> true);
        edt(() -> {
            // Column 3 is set to FILE before column 2 gets the path. The cell is then opened and
            // closed without change, and the assertion below checks that the path survives.
            form.setValueAt(DataTypes.FILE, 0, 3);
            form.setValueAt("/tmp/report.pdf", 0, 2);
            form.editCellAt(0, 2);
            form.getCellEditor().stopCellEditing();
        });
        assertEquals("/tmp/report.pdf", form.getValueAt(0, 2));

        ResponsePanel responsePanel = window.getRequestArea().getResponsePanel();
        ResponseResult result = new ResponseResult();
        result.setStatus("200");
        result.setResponse("{\"x\":1}".getBytes(StandardCharsets.UTF_8));
        edt(() -> responsePanel.setResponseResult(result));
        pressLater(responsePanel, "Download");
        // Download opens a save dialog holding a file chooser. The target sits in the temporary
        // directory, so it is removed with it.
        JFileChooser chooser = find(dialog("Save"), JFileChooser.class, c -> true);
        File target = config.resolve("response.json").toFile();
        edt(() -> {
            chooser.setSelectedFile(target);
            chooser.approveSelection();
        });
        // The file appears only after the selection is approved, so the test waits for it before
        // reading the contents back.
        await(target::exists);
        assertEquals("{\"x\":1}", Files.readString(target.toPath()));

        // a response in GBK reads right once that charset is chosen
        ResponseResult gbk = new ResponseResult();
        gbk.setStatus("200");
        // The text is encoded as GBK bytes. These do not decode to the same characters under
        // UTF-8, so the check below needs GBK to be selected.
        gbk.setResponse("{\"name\":\"中文\"}".getBytes(Charset.forName("GBK")));
        edt(() -> {
            responsePanel.setResponseResult(gbk);
            // The charset box is told apart from any other combo box by its selected item being a
            // ChaesetEnum.
            find(responsePanel, JComboBox.class, c -> c.getSelectedItem() instanceof ChaesetEnum).setSelectedItem(ChaesetEnum.GBK);
        });
        assertTrue(find(responsePanel, CustomEditor.class, e -> true).getText().contains("中文"));
    }
}
