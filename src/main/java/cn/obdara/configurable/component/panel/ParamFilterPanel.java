/*
 * Settings panel that lists fully qualified parameter class names to exclude from serialization,
 * backed by a DefaultListModel seeded from the constructor's list. The add action prompts for a
 * name. The remove action refuses entries that appear in DefaultConstants.RETURN_UNWRAP_TYPES.
 * getData returns the model's non-empty entries as a new list.
 */
package cn.obdara.configurable.component.panel;

import cn.obdara.entity.constants.DefaultConstants;
import cn.obdara.utils.data.Bundle;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.ListUtil;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBList;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * 序列化参数过滤面板
 *
 */
public class ParamFilterPanel extends JPanel {

  /**
   * 参数类型列表模型
   */
  @Getter
  private final DefaultListModel<String> typeModel;
  private final Project project;

  public ParamFilterPanel(Project project, List<String> paramFilterList) {
    this.project = project;
    typeModel = new DefaultListModel<>();
    // addAll adds the given names to the model's own storage, so later edits change the model and
    // not the caller's list.
    typeModel.addAll(paramFilterList);
    initUI();
  }

  private void initUI() {
    this.setBorder(BorderFactory.createEmptyBorder());
    this.setLayout(new GridLayoutManager(1, 1));
    // A single grid cell with FILL_BOTH and grow policies lets the decorated list take all
    // available space.
    this.add(createPanel(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
  }

  private JPanel createPanel() {
    //创建列表
    JBList<String> jbList = new JBList<>(typeModel);
    //创建面板装饰器
    ToolbarDecorator decorator = ToolbarDecorator.createDecorator(jbList);
    // 禁用上下按钮
    decorator.disableUpDownActions();
    //设置添加操作的动作行为
    decorator.setAddAction(button -> {
      String name = Messages.showInputDialog(project,
        Bundle.getString("base.PleaseEnterTheFullClassNameOfTheParameter"),
        Bundle.getString("base.NoSerializedParametersAreRequired"), null,
        null, new InputValidator() {
        /**
         * 判断输入是否有效
         *
         */
        @Override
        public boolean checkInput(String inputString) {
          // Input is rejected if it is blank or already one of the built-in RETURN_UNWRAP_TYPES
          // names. Other duplicates are not checked, so a custom name can be added twice.
          return !(DefaultConstants.RETURN_UNWRAP_TYPES.contains(inputString)) && StringUtils.isNotBlank(inputString);
        }

        /**
         * 判断是否能退出对话框
         *
         */
        @Override
        public boolean canClose(String inputString) {
          return true;
        }
      });

      // The dialog returns null when cancelled. Null or empty names are not added.
      if (StringUtils.isNotEmpty(name)) {
        typeModel.addElement(name);
      }
    });
    //设置移除操作的动作行为
    decorator.setRemoveAction(button -> {
      // getSelectedValue returns only the first selected entry. If that entry is built-in, the
      // whole removal is refused; otherwise every selected entry is removed.
      String selectedValue = jbList.getSelectedValue();

      //判断是不是内置参数，是就显示弹窗提示不能删除
      if (DefaultConstants.RETURN_UNWRAP_TYPES.contains(selectedValue)) {
        Messages.showMessageDialog(project,
          Bundle.getString("base.BuiltInParametersCannotBeDeleted"),
          Bundle.getString("base.NoSerializedParametersAreRequired"),
          Messages.getInformationIcon());
        return;
      }

      //移除选中的项
      ListUtil.removeSelectedItems(jbList);
    });

    JPanel panel = decorator.createPanel();
    panel.setBorder(IdeBorderFactory.createTitledBorder(Bundle.getString("base.NoSerializedParametersAreRequired2"), false));
    return panel;
  }

  /**
   * 获取配置数据
   *
   */
  public List<String> getData() {
    // Each element is turned into text with toString, and empty strings are dropped from the
    // result.
    Object[] array = typeModel.toArray();
    List<String> list = new ArrayList<>();
    for (Object o : array) {
      String string = o.toString();
      if (StringUtils.isNotEmpty(string)) {
        list.add(string);
      }
    }
    return list;
  }
}
