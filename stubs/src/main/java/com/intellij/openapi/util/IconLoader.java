// Stand-in of the IntelliJ Platform: IconLoader. Loads the image from the classpath; an empty
// (fully transparent), missing or undecodable image (SVG) gives a blank icon.
package com.intellij.openapi.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import standin.BlankIcon;

public final class IconLoader {
    private IconLoader() {
    }

    public static Icon getIcon(String path, Class<?> aClass) {
        try (InputStream in = aClass.getResourceAsStream(path)) {
            BufferedImage image = in == null ? null : ImageIO.read(in);
            if (image != null && !isEmpty(image)) {
                return new ImageIcon(image, path);
            }
        } catch (IOException ignored) {
            // unreadable: blank icon below
        }
        return new BlankIcon();
    }

    private static boolean isEmpty(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) >>> 24) != 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
