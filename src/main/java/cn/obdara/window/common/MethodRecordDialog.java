/*
 * Shows the method records of a request area in a dialog whose title comes from the SendOrSave
 * value. The records are ordered by time, newest first, and handed to a MethodRecordForm. That
 * form's panel becomes the dialog body.
 */
package cn.obdara.window.common;

import cn.obdara.entity.SendOrSave;
import cn.obdara.entity.storage.MethodRecord;
import cn.obdara.window.component.form.MethodRecordForm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;

import lombok.Getter;
import lombok.Setter;

import org.jetbrains.annotations.Nullable;

/**
 * 记录弹窗
 */
@Getter
public class MethodRecordDialog extends DialogWrapper {
    @Setter
    private MethodRecordForm methodRecordForm;
    private final List<MethodRecord> methodRecordList;
    private final SendOrSave sendOrSave;
    private final Project project;
    private final BaseRequestArea<?> baseRequestArea;


    public MethodRecordDialog(BaseRequestArea<?> baseRequestArea, List<MethodRecord> methodRecordList, SendOrSave sendOrSave) {
        super(baseRequestArea.getProject());
        this.methodRecordList = new ArrayList<>();
        this.project = baseRequestArea.getProject();
        this.sendOrSave = sendOrSave;
        this.setTitle(sendOrSave.getTitle());
        this.baseRequestArea = baseRequestArea;

        // 使用 Comparator 实现按照要求排序
        methodRecordList.sort(Comparator.comparing(MethodRecord::getTime).reversed());
        // The caller's list was just sorted in place, so the caller sees the new order too. The
        // dialog keeps its own copy.
        this.methodRecordList.addAll(methodRecordList);
        this.methodRecordForm = new MethodRecordForm(this);
        // Must follow the form's creation, because DialogWrapper's init calls createCenterPanel,
        // which returns the form's panel.
        init();

    }


    @Override
    protected @Nullable JComponent createCenterPanel() {
        return this.methodRecordForm.getTotalPanel();
    }

}
