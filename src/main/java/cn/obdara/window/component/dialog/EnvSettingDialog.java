/*
 * Hosts EnvForm in a dialog for editing the project's local environments. The form edits copies
 * read from LocalEnvStorage at construction. Only the OK action stores the edited list, checks the
 * stored active environment name against it, and publishes a refresh on LocalEnvTopic through the
 * project message bus.
 */
package cn.obdara.window.component.dialog;

import cn.obdara.common.topic.LocalEnvTopic;
import cn.obdara.entity.storage.LocalEnvStorage;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.component.form.EnvForm;
import cn.hutool.core.util.StrUtil;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class EnvSettingDialog extends DialogWrapper {
    private final Project project;
    private final EnvForm envForm;
    private final LocalEnvStorage localEnvStorage;

    /**
     * The storage is fetched before the form because EnvForm copies its entries in its
     * constructor, and init() comes last because it calls createCenterPanel, which needs envForm.
     */
    public EnvSettingDialog(Project project) {
        super(project, false);
        this.project = project;
        localEnvStorage = LocalEnvStorage.getInstance(project);
        envForm = new EnvForm(project, localEnvStorage);
        setSize(600, 500);
        setTitle(Bundle.getString("action.Env.text"));
        init();
    }

    @Override
    protected void doOKAction() {
        super.doOKAction();
        // getLocalEnvList also folds in the edits from the selected environment's detail form, so
        // they are stored even if the selection never changed.
        List<LocalEnvStorage.LocalEnv> localEnvList = envForm.getLocalEnvList();
        // 更新本地变量
        localEnvStorage.setLocalEnvList(localEnvList);
        // If the active environment name was removed or renamed, the selection is cleared. Listeners
        // are always told to refresh, since the active environment's base URL may have changed.
        String envName = localEnvStorage.getEnvName();
        // Example: a stored name test with edited names dev and prod is cleared. A null or empty
        // stored name is left alone, and names must match exactly.
        if (StrUtil.isNotEmpty(envName) && localEnvList.stream().noneMatch(env -> env.getEnvName().equals(envName))) {
            // 重置
            localEnvStorage.setEnvName(null);
        }
        // 发布刷新本地变量的消息
        project.getMessageBus().syncPublisher(LocalEnvTopic.TOPIC).refreshLocalEnv();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return envForm.getTotalPanel();
    }
}
