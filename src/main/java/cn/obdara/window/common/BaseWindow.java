/*
 * Base panel for a tool window that pairs a tree with a request area. The constructor fixes the
 * order of setup. Subclasses create treePanel and requestArea in initAttribute, then the toolbar
 * and splitter layout are built and events are wired. Once indexing finishes, the data from
 * getRequests is passed to renderApiServiceTree. refreshWindow repeats that load later, and
 * setSplitterType can be called again to rebuild the layout.
 */
package cn.obdara.window.common;

import cn.obdara.common.component.tree.AbstractTreePanel;
import cn.obdara.entity.enums.SplitterLayoutEnum;
import cn.obdara.entity.storage.SplitterTypeStorage;
import cn.obdara.utils.Async;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.JBSplitter;

import javax.swing.JPanel;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;

public abstract class BaseWindow<T, U> extends SimpleToolWindowPanel implements Disposable {

    protected final transient Project project;
    @Getter
    protected AbstractTreePanel<T> treePanel;
    @Getter
    protected BaseRequestArea<T> requestArea;


    public BaseWindow(@NotNull Project project) {
        super(true, false);
        this.project = project;
        // Runs inside the superclass constructor, so subclass field initializers have not run yet.
        // treePanel and requestArea must be set here because setSplitterType uses them next.
        this.initAttribute();
        this.setToolbar(this.initToolbar());
        setSplitterType();
        this.initEvent();
        // Waits for smart mode so that getRequests is not called while indexes are being built.
        DumbService.getInstance(project).smartInvokeLater(() -> {
            Async.runRead(project, this::getRequests, this::renderApiServiceTree);
        });
        Disposer.register(project, this);
    }

    public void setSplitterType() {

        // 获取分割显示类型
        SplitterTypeStorage instance = SplitterTypeStorage.getInstance(project);
        SplitterLayoutEnum splitterLayout = instance.getSplitterLayout();
        // Vertical unless the layout is LEFT_RIGHT, so INCLUDE and any other value stack the tree
        // above the request area.
        boolean isVertical = splitterLayout != SplitterLayoutEnum.LEFT_RIGHT;
        JBSplitter contentView = new JBSplitter(isVertical);
        contentView.setFirstComponent(this.treePanel);
        this.requestArea.setSplitterType(splitterLayout);
        // 左右,上下
        if (splitterLayout != SplitterLayoutEnum.INCLUDE) {
            // Split layouts give the request panel and the response panel their own vertical
            // splitter. INCLUDE places only the total panel.
            JBSplitter splitter = new JBSplitter(true);
            splitter.setFirstComponent(this.requestArea.getTotalPanel());
            splitter.setSecondComponent(this.requestArea.getResponsePanel());
            contentView.setSecondComponent(splitter);
        } else {
            contentView.setSecondComponent(this.requestArea.getTotalPanel());
        }
        this.setContent(contentView);
    }

    @NotNull
    protected abstract JPanel initToolbar();

    protected abstract void initEvent();

    @NotNull
    protected abstract U getRequests();

    protected abstract void renderApiServiceTree(U u);

    protected abstract void initAttribute();


    public void refreshWindow() {
        Async.runRead(this.project, this::getRequests, data -> {
            // Resets the request area before the new tree is rendered from the freshly loaded
            // data.
            this.requestArea.reset();
            renderApiServiceTree(data);
        });
    }

    @Override
    public void dispose() {
    }


}
