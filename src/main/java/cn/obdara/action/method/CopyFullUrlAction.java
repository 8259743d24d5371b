/*
 * Copies the full request URLs of the selected method to the clipboard: a base URL, then each API
 * service path, with the method's query parameters appended. The base URL comes from the project's
 * LocalEnvStorage. When none is stored, it falls back to the service host that PropertiesHandler
 * reads from the module's properties. The paths come from apiServices, set during update, so
 * several mappings yield several URLs.
 */
package cn.obdara.action.method;

import cn.obdara.entity.MyParameter;
import cn.obdara.entity.storage.LocalEnvStorage;
import cn.obdara.utils.PopupBalloon;
import cn.obdara.utils.PropertiesHandler;
import cn.obdara.utils.data.Bundle;
import cn.obdara.utils.parser.ApiParser;
import cn.obdara.utils.scanner.framework.Spring;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;

import java.awt.datatransfer.StringSelection;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CopyFullUrlAction extends AnnotatedMethodAction {

    public CopyFullUrlAction() {
        getTemplatePresentation().setText(Bundle.getString("action.CopyFullUrl"));
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Module module = e.getData(LangDataKeys.MODULE);
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        PsiElement psiElement = e.getData(CommonDataKeys.PSI_ELEMENT);
        if (psiElement instanceof PsiMethod psiMethod) {
            MyParameter allParameter = Spring.getInstance().getAllParameter(psiMethod);
            String params = ApiParser.getParams(allParameter.getQuery());//将查询参数拼接
            LocalEnvStorage instance = LocalEnvStorage.getInstance(e.getProject());
            String preUrl = instance.getPreUrl();
            if (preUrl == null) {
                PropertiesHandler propertiesHandler = new PropertiesHandler(module);
                preUrl = propertiesHandler.getServiceHost();
            }
            // Copied into an effectively final local so the lambda below can capture it.
            String finalPreUrl = preUrl;
            // URLs are joined with single spaces, so two mappings give one clipboard string
            // holding both URLs.
            String urls = apiServices.stream().map(apiService -> {
                String path = apiService.getPath();
                // When params is empty no '?' is added, so a path like /users stays /users.
                path = StringUtils.isEmpty(params) ? path : path.concat("?").concat(params);
                return finalPreUrl.concat(path);
            }).collect(Collectors.joining(" "));

            CopyPasteManager.getInstance().setContents(new StringSelection(urls));

            PopupBalloon.showPopupBalloon(Bundle.getString("action.CopyFullPath.success"), editor);
        }
    }
}
