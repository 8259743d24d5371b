package cn.obdara.entity.enums;

import cn.hutool.json.JSONUtil;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.PlainTextFileType;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Formats of a raw body or a response text; the name is the body mode of a raw body.
 */
@AllArgsConstructor
public enum RawEnum {
    /**
     * getByName matches this first argument exactly, so it must equal the body mode strings stored
     * in V8Api.Body.mode.
     */
    JSON("json", "JSON", ".json"),
    HTML("html", "HTML", ".html"),
    /**
     * PLAIN has no platform type name, so getFileType falls back to the plain text type.
     */
    PLAIN("plain", null, ".txt");

    @Getter
    private final String name;
    /**
     * Name of the platform's standard file type; null for plain text.
     */
    private final String fileTypeName;
    private final String postfix;

    public FileType getFileType() {
        return fileTypeName == null ? PlainTextFileType.INSTANCE : FileTypeManager.getInstance().getStdFileType(fileTypeName);
    }

    /**
     * Only JSON can be beautified, so only it shows the editor's right toolbar.
     */
    public boolean hasEast() {
        return this == JSON;
    }

    public String getBeautifyString(String text) {
        return this == JSON ? JSONUtil.formatJsonStr(text) : text;
    }

    /**
     * Gives null for an unknown name; equals is called on the constant's name, so a null argument
     * gives null without throwing.
     */
    public static RawEnum getByName(String name) {
        return Arrays.stream(values())
                .filter(rawEnum -> rawEnum.getName().equals(name))
                .findAny()
                .orElse(null);
    }

    /**
     * Guesses the format of a text; never null, PLAIN when it is neither JSON nor HTML.
     */
    public static RawEnum getByText(String text) {
        if (JSONUtil.isTypeJSON(text)) {
            return JSON;
        }
        // Leading whitespace and case are ignored, so "  <HTML>" is HTML; html appearing later in
        // the text still gives PLAIN.
        String lower = text.trim().toLowerCase();
        return lower.startsWith("<!doctype html") || lower.startsWith("<html") ? HTML : PLAIN;
    }

    /**
     * File extension for a downloaded response, e.g. ".json".
     */
    public static String getPostfix(RawEnum rawEnum) {
        return rawEnum.postfix;
    }
}
