/*
 * Loads the first application.properties found directly under one of the module's source roots and
 * builds a localhost base URL from it, with port 8080 and an empty context path when unset.
 */
package cn.obdara.utils;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads the service address from the module's application.properties.
 */
public class PropertiesHandler {

    private static final String FILE_NAME = "application.properties";

    private final Properties properties = new Properties();

    public PropertiesHandler(Module module) {
        if (module == null) {
            return;
        }
        for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots()) {
            VirtualFile file = root.findChild(FILE_NAME);
            if (file != null) {
                try {
                    properties.load(new ByteArrayInputStream(file.contentsToByteArray()));
                } catch (IOException ignored) {
                }
                // The search stops at the first file found, even when it could not be read.
                return;
            }
        }
    }

    /**
     * "http://localhost:{server.port}{context path}"; Spring requires the context path to start
     * with "/" and not to end with it.
     */
    public String getServiceHost() {
        return "http://localhost:" + properties.getProperty("server.port", "8080").trim()
                + properties.getProperty("server.servlet.context-path", "").trim();
    }
}
