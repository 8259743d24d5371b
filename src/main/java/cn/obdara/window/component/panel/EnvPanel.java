/*
 * Shows a left-aligned clickable entry: a gray text label and, if asked, a drop-down icon after
 * it. Hovering turns the text black on light themes and white on dark ones and shows a hand
 * cursor; leaving restores gray and the default cursor. A click calls the supplied listener with
 * an event whose component is this whole panel, not the label inside it.
 */
package cn.obdara.window.component.panel;

import cn.obdara.utils.IconUtil;

import com.intellij.ui.JBColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class EnvPanel extends JPanel {
    private final JLabel contentLabel;

    public EnvPanel(ClickListener clickListener, Boolean hasIcon) {
        super(new FlowLayout(FlowLayout.LEFT));
        contentLabel = createLabel(new JBColor(Color.GRAY, Color.GRAY));
        add(contentLabel);
        // hasIcon is unboxed here, so passing null would throw a NullPointerException.
        if (hasIcon) {
            add(new JLabel(IconUtil.DROP_DOWN));
        }
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The lambda implements ComponentEvent; EnvPanel.this is needed because plain this
                // would refer to the anonymous MouseAdapter.
                clickListener.onClick(()->{
                    return EnvPanel.this;
                });
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                contentLabel.setForeground(new JBColor(Color.BLACK, Color.WHITE));
                setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                contentLabel.setForeground(JBColor.GRAY);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }

    /**
     * The label starts empty, so the panel shows no text until this is called.
     */
    public void setContent(String text) {
        contentLabel.setText(text);
    }

    private JLabel createLabel(Color color) {
        JLabel jLabel = new JLabel();
        jLabel.setForeground(color);
        jLabel.setText("");
        return jLabel;
    }

    public interface ComponentEvent {
        Component getComponent();
    }

    public interface ClickListener {
        void onClick(ComponentEvent e);
    }
}
