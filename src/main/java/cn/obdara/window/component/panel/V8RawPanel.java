/*
 * Raw-body editor: a CustomEditor in the centre with a vertical toolbar on the east holding
 * beautify and soft-wrap actions. rawEnum picks both the editor's file type and the beautify
 * format, and setData and resetData change text, file type and rawEnum together so they stay in
 * step. The body panel shows or hides the toolbar through addEast and removeEast.
 */
package cn.obdara.window.component.panel;

import cn.obdara.common.component.editor.CustomEditor;
import cn.obdara.entity.enums.RawEnum;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.common.MySoftWrapsAction;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.jetbrains.annotations.NotNull;

@Data
@EqualsAndHashCode(callSuper = true)
public class V8RawPanel extends JPanel {
    private final CustomEditor panel;
    private final JComponent rightTool;
    private RawEnum rawEnum;
    private List<V8Api.ParameterDetail> rawPara = new ArrayList<>();

    public V8RawPanel(Project project) {
        setLayout(new BorderLayout());
        this.panel = new CustomEditor(project, RawEnum.JSON.getFileType());
        this.rawEnum = RawEnum.JSON;
        add(panel, BorderLayout.CENTER);
        DefaultActionGroup toolGroup = new DefaultActionGroup();
        AnAction action = new AnAction(Bundle.getString("base.Beautify"), Bundle.getString("base.Beautify"), IconUtil.BEAUTIFY) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                String text = panel.getText();
                // The format is read when the action runs, so beautify follows whatever rawEnum is
                // current, not the one set at construction.
                String beautifyString = getRawEnum().getBeautifyString(text);
                panel.setText(beautifyString);
            }
        };
        toolGroup.add(action);
        toolGroup.add(new MySoftWrapsAction(Collections.singletonList(panel)));
        // The false argument makes the toolbar vertical, to fit the east edge.
        ActionToolbar rightToolBar = ActionManager.getInstance().createActionToolbar("right-bar", toolGroup, false);
        // Sets the panel as the toolbar's target component, the context its actions are resolved
        // against.
        rightToolBar.setTargetComponent(this);
        this.rightTool = rightToolBar.getComponent();
        addEast();
    }

    public void setFileType(FileType fileType) {
        panel.setFileType(fileType);
    }

    /**
     * A mode that is not a RawEnum name makes getByName return null, and the editor falls back to
     * JSON.
     */
    public void setData(V8Api.Body body) {
        RawEnum modeRawEnum = RawEnum.getByName(body.getMode());
        if (modeRawEnum == null) {
            this.rawEnum = RawEnum.JSON;
        }
        else {
            this.rawEnum = modeRawEnum;
        }
        this.panel.setText(body.getRaw());
        this.panel.setFileType(rawEnum.getFileType());
        this.rawPara = body.getRawParameter();
    }

    public void resetData() {
        this.rawEnum = RawEnum.JSON;
        this.panel.setText("");
        this.panel.setFileType(rawEnum.getFileType());
        this.rawPara = new ArrayList<>();
    }

    public void addEast() {
        // BorderLayout holds one component per region, so calling this again puts the same toolbar
        // back in place and does not add a second copy.
        add(rightTool, BorderLayout.EAST);
    }

    public void removeEast() {
        remove(rightTool);
    }

    public String getRaw() {
        return panel.getText();
    }
}
