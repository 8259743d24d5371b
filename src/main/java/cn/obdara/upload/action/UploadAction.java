/*
 * Upload started from an action event. The APIs are taken from the code at the caret when an
 * editor is open, and otherwise from the selected files. A method at the caret takes precedence
 * over its class.
 */
package cn.obdara.upload.action;

import cn.obdara.entity.UploadDTO;
import cn.obdara.utils.parser.ApiParser;
import cn.obdara.utils.psi.PsiFileUtils;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class UploadAction extends BaseUpload {

    private final AnActionEvent event;

    public UploadAction(AnActionEvent event) {
        super(event.getProject());
        this.event = event;
    }

    @Override
    protected UploadDTO getV8ApiList() {
        if (this.project == null) {
            return new UploadDTO();
        }

        Editor editor = event.getDataContext().getData(CommonDataKeys.EDITOR);
        PsiFile editorFile = event.getDataContext().getData(CommonDataKeys.PSI_FILE);
        // Both the editor and the PSI file are needed to turn the caret offset into an element.
        if (!(editor == null || editorFile == null)) {
            // 查找选中的element
            PsiElement referenceAt = editorFile.findElementAt(editor.getCaretModel().getOffset());
            PsiMethod selectedMethod = PsiTreeUtil.getContextOfType(referenceAt, PsiMethod.class);

            if (Objects.nonNull(selectedMethod)) {
                // Uploads only the APIs of the method around the caret, even when its class
                // declares more.
                return ApiParser.methodParseApis(selectedMethod, this.project);
            } else {
                PsiClass selectedClass = PsiTreeUtil.getContextOfType(referenceAt, PsiClass.class);
                if (Objects.nonNull(selectedClass)) {
                    return ApiParser.classParseApis(Collections.singletonList(selectedClass), this.project);
                }
            }
        }
        // Reached when there is no editor, or when the caret is inside neither a method nor a
        // class; the selected files are then parsed class by class.
        VirtualFile[] selectedFiles = event.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
        if (selectedFiles != null) {
            List<PsiClass> psiClassList = PsiFileUtils.getPsiClassByVirtualFile(this.project, selectedFiles);
            return ApiParser.classParseApis(psiClassList, this.project);
        }

        // Nothing selected yields an empty DTO, which the base class reports as "not found".
        return new UploadDTO();
    }
}
