/*
 * Shows a dialog, titled with a localized string from Bundle, whose only content is a bundled
 * image scaled to 300 by 300 pixels inside a 10-pixel empty border.
 */
package cn.obdara.window.component.dialog;

import cn.obdara.utils.data.Bundle;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.BorderLayout;
import java.awt.Image;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

/**
 * @description: 联系我们
 */
public class ContactUsDialog extends DialogWrapper {
    /**
     * init() comes last because DialogWrapper builds its content by calling createCenterPanel from
     * it.
     */
    public ContactUsDialog(Project project) {
        super(project, false);
        this.setTitle(Bundle.getString("base.EnterpriseWeChat"));
        init();
    }

    /**
     * A missing image resource makes requireNonNull throw, and the scaling ignores the image's
     * aspect ratio.
     */
    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        // 创建主面板，使用 BorderLayout
        JPanel root = new JPanel(new BorderLayout());
        // 设置根组件的边框，上下左右各10像素
        root.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // 加载图标并缩放
        ImageIcon imageIcon = new ImageIcon(Objects.requireNonNull(getClass().getResource("/icons/enterprise-wechat.png")));
        // 将图标添加到主面板的中心位置
        root.add(new JLabel(new ImageIcon(imageIcon.getImage().getScaledInstance(300, 300, Image.SCALE_SMOOTH))));
        return root;
    }
}
