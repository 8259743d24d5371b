package cn.obdara.navigation;

import cn.obdara.navigation.search.RestServiceContributor;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Popup that finds an API by its URL and jumps to its source.
 */
public class GotoRequestMappingAction extends DumbAwareAction {

    /**
     * Passed to the found items: 1 jumps to the source, null selects the API in the tree.
     */
    private final Integer position;

    public GotoRequestMappingAction() {
        this(Bundle.getString("action.GotoRequestMapping.text"), IconUtil.JUMP, 1);
    }

    protected GotoRequestMappingAction(String text, Icon icon, @Nullable Integer position) {
        this.position = position;
        getTemplatePresentation().setText(text);
        getTemplatePresentation().setIcon(icon);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        GotoRequestMappingModel model = new GotoRequestMappingModel(project, new ChooseByNameContributor[]{new RestServiceContributor(position)});
        List<NavigationItem> items = new ArrayList<>();
        for (String name : new LinkedHashSet<>(List.of(model.getNames(false)))) {
            for (Object element : model.getElementsByName(name, false, name)) {
                items.add((NavigationItem) element);
            }
        }
        @SuppressWarnings("unchecked")
        ListCellRenderer<NavigationItem> renderer = model.getListCellRenderer();
        JBPopupFactory.getInstance()
                .createPopupChooserBuilder(items)
                .setTitle(model.getPromptText())
                .setRenderer(renderer)
                .setNamerForFiltering(NavigationItem::getName)
                .setItemChosenCallback(item -> item.navigate(true))
                .createPopup()
                .showCenteredInCurrentWindow(project);
    }
}
