/*
 * Settings panel for a two-column key/value table of entity parameter mappings. The model starts
 * from DefaultConstants.paramMappingList and then appends the caller's mappings. Add and remove
 * actions run later on the event queue, and remove refuses rows whose key matches a built-in
 * mapping. getParamMapping reads every row whose key and value are both non-empty into new DTOs.
 */
package cn.obdara.configurable.component.panel;

import cn.obdara.configurable.component.table.ParamMappingTableModel;
import cn.obdara.entity.ParamMappingDTO;
import cn.obdara.entity.constants.DefaultConstants;
import cn.obdara.utils.data.Bundle;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.TableUtil;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * 实体类参数映射配置面板<br>
 *
 */
public class ParamMappingPanel extends JPanel {
  /**
   * 实体类参数映射
   */
  @Getter
  private final ParamMappingTableModel model;

  private final Project project;

  /**
   * 配置面板
   *
   */
  public ParamMappingPanel(Project project, List<ParamMappingDTO> paramMappingList) {
    this.project = project;
    // The built-in mappings become the first rows, and the caller's stored mappings are appended
    // after them.
    this.model = new ParamMappingTableModel(DefaultConstants.paramMappingList);
    this.model.addRowBatch(paramMappingList);
    initUI();
  }

  /**
   * 初始化UI
   *
   */
  private void initUI() {
    this.setBorder(BorderFactory.createEmptyBorder());
    this.setLayout(new GridLayoutManager(1, 1));
    // A single grid cell with FILL_BOTH and grow policies lets the decorated table fill the panel.
    this.add(createPanel(model), new GridConstraints(0, 0, 1, 1,
      GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
      GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
      GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
      null, null, null));
  }

  /**
   * 创建参数映射面板
   *
   */
  private Component createPanel(ParamMappingTableModel model) {
    JBTable jbTable = new JBTable(model);
    jbTable.getTableHeader().setReorderingAllowed(false);
    //创建面板装饰器
    ToolbarDecorator decorationToolbar = ToolbarDecorator.createDecorator(jbTable);
    // 禁用上下按钮
    decorationToolbar.disableUpDownActions();
    // Adding is queued on the event thread like removal, so it runs after the toolbar event
    // finishes.
    decorationToolbar.setAddAction(button -> EventQueue.invokeLater(model::addRow));

    decorationToolbar.setRemoveAction(button -> EventQueue.invokeLater(() -> {
      // Only the first selected row's key is checked. It is compared as text with every built-in
      // key; on a match a dialog is shown and nothing is removed, otherwise all selected rows are
      // removed.
      int selectedRow = jbTable.getSelectedRow();
      Object valueAt = jbTable.getValueAt(selectedRow, 0);
      boolean contains = DefaultConstants.paramMappingList.stream().anyMatch(item -> item.getKey().equals(valueAt.toString()));
      if (contains) {
        Messages.showMessageDialog(project,
          Bundle.getString("base.BuiltInParametersCannotBeDeleted"),
          Bundle.getString("base.ParameterMapping"),
          Messages.getInformationIcon());
        return;
      }
      TableUtil.removeSelectedItems(jbTable);
    }));

    final JPanel panel = decorationToolbar.createPanel();
    final Border title = IdeBorderFactory.createTitledBorder(Bundle.getString("base.ParameterMapping"), false);
    panel.setBorder(title);
    return panel;
  }

  /**
   * 获取实体类参数映射配置<br>
   *
   */
  public List<ParamMappingDTO> getParamMapping() {
    // A new list is built on each call, and it includes built-in rows still in the model as long
    // as both their cells are non-empty.
    List<ParamMappingDTO> paramMappingList = new ArrayList<>();

    List<Object[]> list = model.list;
    for (Object[] objects : list) {
      // Both cells are converted with toString. A row is kept only when neither string is empty,
      // so half-filled rows are dropped silently.
      String key = objects[0].toString();
      String value = objects[1].toString();
      if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
        ParamMappingDTO paramMappingDTO = new ParamMappingDTO();
        paramMappingDTO.setKey(key);
        paramMappingDTO.setValue(value);
        paramMappingList.add(paramMappingDTO);
      }
    }
    return paramMappingList;
  }
}
