/*
 * Each constant links a body mode to V8BodyPanel. getComponent gives the card to show, getBody
 * reads the panel into a new V8Api.Body, and setData fills the panel from a stored body. The two
 * table modes share tableBody, which stores the mode name together with the table's rows as
 * parameters. getByName turns a stored mode back into a constant, checking RawEnum names before
 * the body names.
 */
package cn.obdara.entity.enums;

import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.ToolkitUtil;
import cn.obdara.window.component.panel.V8BodyPanel;
import cn.obdara.window.component.panel.V8RawPanel;

import com.intellij.ui.components.JBScrollPane;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JTable;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Body modes in the order of the body panel's radio buttons; each reads and fills its own card.
 * The name is the body mode, except that a raw body stores its RawEnum name.
 */
@AllArgsConstructor
public enum BodyEnum {
    NONE("none") {
        @Override
        public Component getComponent(V8BodyPanel panel) {
            // NONE reads nothing from the panel and writes nothing to it; its card is a new empty
            // panel on each call.
            return new JPanel();
        }

        @Override
        public V8Api.Body getBody(V8BodyPanel panel) {
            return new V8Api.Body();
        }

        @Override
        public void setData(V8BodyPanel panel, V8Api.Body body) {
        }
    },
    FORM_DATA("form-data") {
        @Override
        public Component getComponent(V8BodyPanel panel) {
            // Each call wraps the panel's single form-data table in a new scroll pane; the table
            // itself is reused.
            return new JBScrollPane(panel.getFormDataTable());
        }

        @Override
        public V8Api.Body getBody(V8BodyPanel panel) {
            return tableBody(getName(), panel.getFormDataTable());
        }

        @Override
        public void setData(V8BodyPanel panel, V8Api.Body body) {
            panel.getFormDataTable().addData(body.getParameter());
        }
    },
    URLENCODED("urlencoded") {
        @Override
        public Component getComponent(V8BodyPanel panel) {
            return new JBScrollPane(panel.getUrlencodedTable());
        }

        @Override
        public V8Api.Body getBody(V8BodyPanel panel) {
            return tableBody(getName(), panel.getUrlencodedTable());
        }

        @Override
        public void setData(V8BodyPanel panel, V8Api.Body body) {
            panel.getUrlencodedTable().addData(body.getParameter());
        }
    },
    RAW("raw") {
        @Override
        public Component getComponent(V8BodyPanel panel) {
            return panel.getRawPanel();
        }

        @Override
        public V8Api.Body getBody(V8BodyPanel panel) {
            V8RawPanel rawPanel = panel.getRawPanel();
            V8Api.Body body = new V8Api.Body();
            // The mode stored here is the RawEnum name, not "raw", which is why getByName checks
            // RawEnum first to get back to RAW.
            body.setMode(rawPanel.getRawEnum().getName());
            body.setRaw(rawPanel.getRaw());
            body.setRawParameter(rawPanel.getRawPara());
            return body;
        }

        @Override
        public void setData(V8BodyPanel panel, V8Api.Body body) {
            panel.getRawPanel().setData(body);
            // The file-type selector is set after the raw panel's setData, so it matches the
            // RawEnum that setData left.
            panel.getFileType().setSelectedItem(panel.getRawPanel().getRawEnum());
        }
    };

    /**
     * Lombok generates getName, which tableBody's callers and getByName use.
     */
    @Getter
    private final String name;

    public abstract Component getComponent(V8BodyPanel panel);

    public abstract V8Api.Body getBody(V8BodyPanel panel);

    public abstract void setData(V8BodyPanel panel, V8Api.Body body);

    /**
     * Shared by FORM_DATA and URLENCODED; the mode is the calling constant's name, for example
     * "urlencoded" for URLENCODED.
     */
    private static V8Api.Body tableBody(String mode, JTable table) {
        V8Api.Body body = new V8Api.Body();
        body.setMode(mode);
        body.setParameter(ToolkitUtil.tableToV8ParamList(table));
        return body;
    }

    /**
     * A RawEnum name (the mode of a raw body) gives RAW; an unknown mode gives null.
     */
    public static BodyEnum getByName(String name) {
        // Checked first because the mode of a raw body is a RawEnum name, which none of the body
        // names below would match.
        if (RawEnum.getByName(name) != null) {
            return RAW;
        }
        // The constants' names differ, so at most one matches; no match gives null.
        return Arrays.stream(values())
                .filter(bodyEnum -> bodyEnum.getName().equals(name))
                .findAny()
                .orElse(null);
    }
}
