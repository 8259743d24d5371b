// Stand-in of the IntelliJ Platform: an HTML balloon: a small coloured window above the target point
// that closes on click or after its fade-out time.
package standin;

import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class BalloonImpl implements BalloonBuilder, Balloon {
    private final String html;
    private final MessageType type;
    private long fadeoutTime;
    private JWindow window;

    public BalloonImpl(String html, MessageType type) {
        this.html = html;
        this.type = type;
    }

    @Override
    public BalloonBuilder setFadeoutTime(long fadeoutTime) {
        this.fadeoutTime = fadeoutTime;
        return this;
    }

    @Override
    public Balloon createBalloon() {
        return this;
    }

    @Override
    public void show(RelativePoint target, Position preferredPosition) {
        window = new JWindow(SwingUtilities.getWindowAncestor(target.getComponent()));
        JLabel label = new JLabel("<html>" + html + "</html>", type.getDefaultIcon(), JLabel.LEFT);
        label.setOpaque(true);
        label.setBackground(type.getPopupBackground());
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY),
                BorderFactory.createEmptyBorder(6, 8, 6, 8)));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                window.dispose();
            }
        });
        window.setContentPane(label);
        window.pack();
        Point p = target.getScreenPoint();
        // preferredPosition is ignored. The window always opens 16 pixels above the point, with
        // its left edge at the point's x. The platform's balloon places itself by that position.
        window.setLocation(p.x, p.y - window.getHeight() - 16);
        window.setVisible(true);
        Timer timer = new Timer((int) fadeoutTime, e -> window.dispose());
        timer.setRepeats(false);
        timer.start();
    }
}
