/*
 * Builds a settings panel holding an annotation mapping table and one radio button, and converts
 * between that UI and an AnnotationMappingStorage. The constructor only sets the radio button; the
 * table starts empty and is filled by resetData, which clears the model before adding the stored
 * mappings. getData reads the model rows back, skips rows with an empty first or second cell, and
 * returns a new storage object that carries the radio button state.
 */
package cn.obdara.configurable.component.panel;

import cn.obdara.configurable.component.table.ParamMappingTableModel;
import cn.obdara.entity.ParamMappingDTO;
import cn.obdara.entity.constants.SpringConstants;
import cn.obdara.entity.storage.AnnotationMappingStorage;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.component.table.editor.CellEditorComBoBox;
import cn.obdara.window.component.table.renderer.CellRendererComBoBox;
import cn.hutool.core.util.StrUtil;

import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.TableUtil;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.table.JBTable;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.table.TableColumn;

import lombok.Getter;

/**
 * 注解映射配置面板<br>
 *
 */
public class AnnotationMappingPanel extends JBPanel<AnnotationMappingPanel> {

  /**
   * 注解映射表模型
   */
  @Getter
  private final ParamMappingTableModel model;

  /**
   * 跳转按钮
   */
  @Getter
  private final JRadioButton radioButton = new JRadioButton(Bundle.getString("base.isShowGoto"));

  /**
   * 配置面板
   *
   */
  public AnnotationMappingPanel(AnnotationMappingStorage settings) {
    super(new BorderLayout(0, 0));
    // The table starts with no rows, so a caller must call resetData after construction for stored
    // mappings to appear.
    this.model = new ParamMappingTableModel(new ArrayList<>());
    radioButton.setSelected(settings.getIsShowNavigationButton());
    initUI();
  }

  /**
   * 初始化UI
   *
   */
  private void initUI() {
    FormBuilder formBuilder = FormBuilder.createFormBuilder();
    formBuilder.addComponent(createAnnotationMappingPanel(model));
    formBuilder.addComponent(otherPanel());
    JPanel panel = formBuilder.getPanel();
    // Placing the form at NORTH keeps it at its preferred height instead of stretching it over the
    // whole panel.
    add(panel, BorderLayout.NORTH);
  }

  private JPanel otherPanel() {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    panel.add(radioButton);
    panel.setBorder(IdeBorderFactory.createTitledBorder(Bundle.getString("base.other.setting"), false));
    return panel;
  }

  /**
   * 创建注解映射面板
   *
   */
  private JPanel createAnnotationMappingPanel(ParamMappingTableModel model) {
    JBTable jbTable = new JBTable(model);
    jbTable.getTableHeader().setReorderingAllowed(false);
    TableColumn column = jbTable.getColumnModel().getColumn(0);
    // The editor and the renderer for column 0 both take their choices from
    // SpringConstants.getDataTypes(), so the value shown and the values offered come from the same
    // list.
    column.setCellEditor(new CellEditorComBoBox(jbTable, SpringConstants.getDataTypes()));
    //创建列表渲染组件
    column.setCellRenderer(new CellRendererComBoBox(SpringConstants.getDataTypes()));
    ToolbarDecorator decorationToolbar = ToolbarDecorator.createDecorator(jbTable);
    // 禁用上下按钮
    decorationToolbar.disableUpDownActions();
    // Each added row has the RestController annotation name as its key and an empty value. getData
    // skips the row until a value is entered.
    decorationToolbar.setAddAction(button -> model.addRow("org.springframework.web.bind.annotation.RestController", ""));
    // Removal is queued on the event thread, so it runs after the current toolbar event finishes
    // and removes the rows selected at that moment.
    decorationToolbar.setRemoveAction(button -> EventQueue.invokeLater(() -> TableUtil.removeSelectedItems(jbTable)));
    JPanel panel = decorationToolbar.createPanel();
    panel.setBorder(IdeBorderFactory.createTitledBorder(Bundle.getString("base.Annotation.mapping.configuration"), false));
    return panel;
  }

  /**
   * 设置配置注解映射数据
   *
   */
  public void resetData(AnnotationMappingStorage settings) {
    // Clearing first means repeated resets replace the rows instead of duplicating them.
    model.clear();
    model.addRowBatch(settings.getAnnoMappingList());
    radioButton.setSelected(settings.getIsShowNavigationButton());
  }

  /**
   * 获取配置的注解映射数据
   *
   */
  public AnnotationMappingStorage getData() {
    List<ParamMappingDTO> paramMappingList = new ArrayList<>();

    List<Object[]> list = model.list;
    for (Object[] objects : list) {
      // isEmptyIfStr counts null and empty strings as empty, so a row missing its key or its value
      // is never saved. Non-string cells pass this check and are saved through toString().
      if (StrUtil.isEmptyIfStr(objects[0]) || StrUtil.isEmptyIfStr(objects[1])) {
        continue;
      }

      ParamMappingDTO paramMappingDTO = new ParamMappingDTO(objects[0].toString(), objects[1].toString());
      paramMappingList.add(paramMappingDTO);
    }
    // Each call returns a new storage object. The settings passed to the constructor or to
    // resetData are left unchanged.
    AnnotationMappingStorage annotationMappingStorage = new AnnotationMappingStorage();
    annotationMappingStorage.setAnnoMappingList(paramMappingList);
    annotationMappingStorage.setIsShowNavigationButton(radioButton.isSelected());


    return annotationMappingStorage;
  }

}
