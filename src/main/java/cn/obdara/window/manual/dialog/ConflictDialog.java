/*
 * A dialog that lists conflicting V8Api items as a tree under a "Select All" root, followed by a
 * tip with the number of items and a combo box offering every ConflictTypeEnum value. The tree is
 * built once in the constructor, and the combo box is exposed through a getter so the chosen
 * resolution can be read from outside the dialog.
 */
package cn.obdara.window.manual.dialog;

import cn.obdara.common.component.tree.MyTree;
import cn.obdara.common.component.tree.custom.V8ApiNode;
import cn.obdara.common.component.tree.node.RootNode;
import cn.obdara.entity.enums.ConflictTypeEnum;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.data.Bundle;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.FormBuilder;

import java.util.List;

import javax.swing.JComponent;

import lombok.Getter;

import org.jetbrains.annotations.Nullable;

public class ConflictDialog extends DialogWrapper {
    private final RootNode rootNode;

    private final List<V8Api> v8ApiList;

    @Getter
    private final ComboBox<ConflictTypeEnum>  comboBox = new ComboBox<>(ConflictTypeEnum.values());


    public ConflictDialog(@Nullable Project project, List<V8Api> v8ApiList) {
        super(project);
        this.v8ApiList = v8ApiList;
        // The tree must be built before init(), because DialogWrapper.init calls
        // createCenterPanel, which renders rootNode.
        rootNode = this.getRootNode(v8ApiList);
        setTitle(Bundle.getString("base.ResolvingCloudDataConflicts"));
        setSize(650, 450);
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        FormBuilder formBuilder = new FormBuilder();
        formBuilder.addComponent(new JBLabel(Bundle.getString("base.ConflictingItemsList")));

        MyTree pushTree = new MyTree();
        pushTree.render(rootNode);
        pushTree.expandAll();
        formBuilder.addComponent(pushTree);
        // The tip is filled with the list size, so three conflicting APIs put 3 into the message.
        formBuilder.addComponent(new JBLabel(Bundle.getString("base.ConflictingTip", v8ApiList.size())));
        formBuilder.addComponent(comboBox);
        return formBuilder.getPanel();
    }


    /**
     * One V8ApiNode is added per item, in list order. An empty list gives a root with no children.
     */
    private RootNode getRootNode(List<V8Api>  v8ApiList) {
        RootNode rootNode = new RootNode("Select All");
        v8ApiList.stream().map(V8ApiNode::new).forEach(rootNode::add);
        return rootNode;
    }
}
