/*
 * Tool window that shows the scanned API tree next to a RequestArea and an environment selector.
 * initAttribute creates the env panel, tree and request area. initEvent links a tree choice to
 * RequestArea.setData, RefreshServiceTreeTopic to refreshWindow, and LocalEnvTopic to the env
 * label. renderApiServiceTree builds a root, module and class node tree from the module-keyed API
 * map in a background task and hands it to the tree panel. Picking an environment stores its name
 * and publishes ChooseLocalEnvTopic, which RequestArea's listener uses to rebuild its URL.
 */
package cn.obdara.window.auto;

import cn.obdara.common.component.tree.BaseNode;
import cn.obdara.common.component.tree.beans.ApiService;
import cn.obdara.common.component.tree.beans.ModuleTree;
import cn.obdara.common.component.tree.node.ModuleNode;
import cn.obdara.common.component.tree.node.RootNode;
import cn.obdara.common.component.tree.node.ServiceNode;
import cn.obdara.common.topic.ChooseLocalEnvTopic;
import cn.obdara.common.topic.LocalEnvTopic;
import cn.obdara.common.topic.RefreshServiceTreeTopic;
import cn.obdara.entity.storage.LocalEnvStorage;
import cn.obdara.navigation.GotoRequestMappingAction;
import cn.obdara.navigation.search.GotoRequestAction;
import cn.obdara.utils.ApiServices;
import cn.obdara.utils.Async;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.WindowFactory;
import cn.obdara.window.auto.action.EnvAction;
import cn.obdara.window.auto.action.RefreshAction;
import cn.obdara.window.auto.action.WithLibraryAction;
import cn.obdara.window.common.BaseWindow;
import cn.obdara.window.common.ContactUsAction;
import cn.obdara.window.common.HelpDocAction;
import cn.obdara.window.common.SplitterTypeAction;
import cn.obdara.window.common.UploadSettingAction;
import cn.obdara.window.component.panel.EnvPanel;
import cn.hutool.core.util.StrUtil;

import com.intellij.ide.CommonActionsManager;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class Window extends BaseWindow<ApiService, Map<String, List<ApiService>>> implements EnvPanel.ClickListener {


    /**
     * Created with this window as its click listener, so a click on it lands in onClick.
     */
    private EnvPanel envPanel;

    public Window(@NotNull Project project) {
        super(project);
    }

    public void navigationToView(@NotNull PsiMethod psiMethod, String urlPath) {
        // Navigation to the method and URL path is passed to showWindow as a callback rather than
        // run directly.
        WindowFactory.showWindow(project, () -> treePanel.navigationToTree(psiMethod, urlPath));
    }

    @Override
    protected void initAttribute() {

        // Creates the env panel, tree and request area; initEvent connects the tree to the request
        // area.
        envPanel = new EnvPanel(this, true);
        treePanel = new ApiServiceTreePanel(project);
        requestArea = new RequestArea(project);
    }


    //环境面板设置
    @Override
    public void onClick(EnvPanel.ComponentEvent component) {
        // The popup lists the environment settings action, a separator, a default entry, and then
        // each stored environment in storage order.
        DefaultActionGroup group = new DefaultActionGroup();
        group.add(new EnvAction(Bundle.getString("action.Env.text"), IconUtil.ENV_SETTING));
        group.addSeparator();


        LocalEnvStorage instance = LocalEnvStorage.getInstance(project);
        // The default entry is a new LocalEnv holding only the localized default name, and
        // choosing it stores that name.
        LocalEnvStorage.LocalEnv defaultEnv = new LocalEnvStorage.LocalEnv();
        defaultEnv.setEnvName(Bundle.getString("base.defaultEnv"));
        group.add(new EnvironmentItemAnAction(project, defaultEnv));
        for (LocalEnvStorage.LocalEnv localEnv : instance.getLocalEnvList()) {
            group.add(new EnvironmentItemAnAction(project, localEnv));
        }
        // The data context comes from the clicked component, so the popup's actions get that
        // component's context.
        DataContext dataContext = DataManager.getInstance().getDataContext(component.getComponent());

        // SPEEDSEARCH lets typing filter the entries, and the popup opens under the clicked
        // component.
        JBPopupFactory.getInstance()
                .createActionGroupPopup(null,
                        group,
                        dataContext,
                        JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                        false,
                        null)
                .showUnderneathOf(component.getComponent()); // 显示在按钮下
    }

    @NotNull
    @Override
    protected JPanel initToolbar() {
        // 工具栏
        final DefaultActionGroup group = new DefaultActionGroup();

        //刷新接口列表
        group.add(new RefreshAction());
        group.addSeparator();

        group.add(new GotoRequestMappingAction());
        group.add(new GotoRequestAction());
        group.addSeparator();

        CommonActionsManager commonActionsManager = CommonActionsManager.getInstance();

        AnAction expandAllAction = commonActionsManager.createExpandAllAction(treePanel, this);
        expandAllAction.getTemplatePresentation().setIcon(IconUtil.EXPANDALL);
        expandAllAction.getTemplatePresentation().setText(Bundle.getString("base.expandAll"));
        group.add(expandAllAction);
        AnAction collapseAllAction = commonActionsManager.createCollapseAllAction(treePanel, this);
        collapseAllAction.getTemplatePresentation().setIcon(IconUtil.COLLAPSEALL);
        collapseAllAction.getTemplatePresentation().setText(Bundle.getString("base.collapseAll"));
        group.add(collapseAllAction);

        group.add(new SplitterTypeAction());
        group.add(new WithLibraryAction());
        group.addSeparator();

        group.add(new UploadSettingAction());
        group.addSeparator();

        group.add(new HelpDocAction());
        group.add(new ContactUsAction());


        // The left toolbar holds the tree and navigation actions. The right side holds the
        // global-parameter action and the env label.
        ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("toolbar", group, true);
        toolbar.setTargetComponent(this);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(toolbar.getComponent(), BorderLayout.WEST);

        // A second group and toolbar hold only the global-parameter action. Both toolbars use the
        // place name "toolbar".
        DefaultActionGroup group2 = new DefaultActionGroup();
        ActionToolbar toolbar2 = ActionManager.getInstance().createActionToolbar("toolbar", group2, true);
        toolbar2.setTargetComponent(this);

        group2.add(new EnvAction(Bundle.getString("action.GlobalParam.text"), IconUtil.PARAM));

        final JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        jPanel.add(toolbar2.getComponent());
        // The label starts at the stored environment name, or the localized default when that name
        // is empty.
        envPanel.setContent(getEnvName());
        jPanel.add(envPanel);
        // 放置到右侧
        mainPanel.add(jPanel, BorderLayout.EAST);
        return mainPanel;
    }


    @Override
    protected void initEvent() {
        // A tree choice goes straight to RequestArea.setData, which reloads the request editor.
        this.treePanel.setChooseCallback(this.requestArea::setData);
        project.getMessageBus().connect().subscribe(RefreshServiceTreeTopic.TOPIC, this::refreshWindow);
        // Keeps the env label in step with later changes published on LocalEnvTopic.
        project.getMessageBus().connect().subscribe(LocalEnvTopic.TOPIC, () ->
                envPanel.setContent(getEnvName()));

    }

    @NotNull
    @Override
    protected Map<String, List<ApiService>> getRequests() {
        // Keys of the map become module node names, and each list holds that module's APIs.
        return ApiServices.getApis(project);
    }

    @Override
    protected void renderApiServiceTree(Map<String, List<ApiService>> apiServices) {
        // The false flag makes the background task not cancellable from the UI. The tree is then
        // built inside it.
        ProgressManager.getInstance().run(new Task.Backgroundable(project, "Reload restful apis", false) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                indicator.setIndeterminate(false);
                // Filled by ModuleNode.Util.getChildren while the tree is built, then passed with
                // the root to renderAll.
                Map<PsiMethod, List<ServiceNode>> serviceNodes = new HashMap<>();
                // 后台读取
                Callable<RootNode> producer = () -> {
                    // A cancelled indicator makes the producer return null, and the consumer then
                    // skips rendering.
                    if (indicator.isCanceled()) {
                        return null;
                    }
                    // The "Find empty" label stays only when the map is empty; otherwise the
                    // consumer replaces it with the API count.
                    final RootNode root = new RootNode("Find empty");
                    indicator.setText("Initialize");
                    apiServices.entrySet().stream()
                            .map(entry -> {
                                final String itemName = entry.getKey();
                                final List<ApiService> requests = entry.getValue();

                                final ModuleNode moduleNode = new ModuleNode(new ModuleTree(itemName));

                                // APIs are grouped by their PsiClass, and class groups are ordered
                                // by the class's simple name.
                                final Map<PsiClass, List<ApiService>> classListMap = requests.stream()
                                        .collect(Collectors.groupingBy(ApiService::getPsiClass));
                                final List<Map.Entry<PsiClass, List<ApiService>>> entryList = classListMap.entrySet().stream()
                                        .filter(Objects::nonNull)
                                        .sorted(Comparator.comparing(entryValue -> entryValue.getKey().getName()))
                                        .collect(Collectors.toList());

                                final Set<BaseNode<?>> children = ModuleNode.Util.getChildren(serviceNodes, entryList);
                                children.forEach(moduleNode::add);
                                return moduleNode;
                            })
                            .sorted(Comparator.comparing(moduleNode -> moduleNode.getSource().getModuleName()))
                            .forEach(root::add);

                    indicator.setText("Waiting to re-render");
                    return root;
                };
                final Consumer<RootNode> consumer = root -> {
                    if (root == null) {
                        return;
                    }
                    if (!apiServices.isEmpty()) {
                        // Sums the list sizes. For lists of 3 and 2 APIs, the count is 5 and the
                        // label reads "Find 5 APIs".
                        final Integer count = apiServices.values().stream()
                                .map(List::size)
                                .reduce(0, Integer::sum);
                        root.setSource("Find " + count + " APIs");
                    }
                    // 渲染树
                    treePanel.renderAll(root, serviceNodes);
                };
                // The producer and consumer go to Async.runRead together with the default modality
                // state.
                Async.runRead(Window.this.project, producer, ModalityState.defaultModalityState(), consumer);
            }
        });
    }

    private String getEnvName() {
        LocalEnvStorage instance = LocalEnvStorage.getInstance(project);
        String envName = instance.getEnvName();

        // Both null and "" fall back to the localized default name.
        if (StrUtil.isEmpty(envName)) {
            return Bundle.getString("base.defaultEnv");
        }
        return envName;
    }

    /**
     * One popup entry per environment. Its text is the environment's name.
     */
    private class EnvironmentItemAnAction extends AnAction {
        private final LocalEnvStorage.LocalEnv localEnv;
        private final Project project;

        public EnvironmentItemAnAction(Project project, LocalEnvStorage.LocalEnv localEnv) {
            super(localEnv.getEnvName());
            this.localEnv = localEnv;
            this.project = project;
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            // 切换到所选环境，并通知刷新请求地址
            envPanel.setContent(localEnv.getEnvName());

            LocalEnvStorage instance = LocalEnvStorage.getInstance(project);
            instance.setEnvName(localEnv.getEnvName());

            ChooseLocalEnvTopic chooseLocalEnvTopic = project.getMessageBus().syncPublisher(ChooseLocalEnvTopic.TOPIC);
            chooseLocalEnvTopic.refreshUrl();

        }
    }
}
