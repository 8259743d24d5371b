/*
 * Converts the class captured by ClassAction.update into a pretty-printed JSON sample, copies it
 * to the clipboard and shows a confirmation balloon in the editor. actionPerformed relies on the
 * psiClass field set during update, and returns silently when none was captured. The conversion
 * builds a KernelParser from the project's UploadStorage and the class's module. It parses the
 * class type into a Property, turns that into a raw request object through RequestParser and
 * serializes it with Hutool's JSONUtil.
 */
package cn.obdara.action;

import cn.obdara.entity.Property;
import cn.obdara.entity.storage.UploadStorage;
import cn.obdara.utils.PopupBalloon;
import cn.obdara.utils.data.Bundle;
import cn.obdara.utils.parser.KernelParser;
import cn.obdara.utils.parser.RequestParser;
import cn.hutool.json.JSONUtil;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTypesUtil;

import java.awt.datatransfer.StringSelection;

public class Class2JSONAction extends ClassAction {
    public Class2JSONAction() {
        getTemplatePresentation().setText(Bundle.getString("action.Convert2JSON"));
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        if (psiClass == null) {
            return;
        }
        String json = convertClassToJSON(e.getProject());

        CopyPasteManager.getInstance().setContents(new StringSelection(json));

        Editor myEditor = e.getData(CommonDataKeys.EDITOR);

        PopupBalloon.showPopupBalloon(Bundle.getString("action.Convert2JSONSuccess.text"), myEditor);
    }

    private String convertClassToJSON(Project project) {
        UploadStorage uploadStorage = UploadStorage.getInstance(project);
        KernelParser kernelParser = new KernelParser(project, ModuleUtil.findModuleForPsiElement(psiClass), uploadStorage);
        Property property = kernelParser.parse(PsiTypesUtil.getClassType(psiClass));
        Object requestRaw = RequestParser.getRequestRaw(property);
        try {
            return JSONUtil.parse(requestRaw).toStringPretty();
        } catch (Exception ignored) {
        }
        // Reached only when parsing or pretty-printing throws; the clipboard then receives an
        // empty JSON object.
        return "{}";
    }
}
