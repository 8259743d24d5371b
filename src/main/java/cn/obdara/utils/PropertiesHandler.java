package cn.obdara.utils;

import cn.hutool.core.util.StrUtil;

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
        if (module == null || module.isDisposed()) {
            return;
        }
        for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots()) {
            VirtualFile file = root.findChild(FILE_NAME);
            if (file != null) {
                try {
                    properties.load(new ByteArrayInputStream(file.contentsToByteArray()));
                } catch (IOException ignored) {
                }
                return;
            }
        }
    }

    /**
     * "http://localhost:{server.port}{context path}", without a trailing slash.
     */
    public String getServiceHost() {
        String port = getValue("server.port", "8080");
        String contextPath = getValue("server.servlet.context-path", getValue("server.context-path", ""));
        if (StrUtil.isNotEmpty(contextPath) && !contextPath.startsWith("/")) {
            contextPath = "/" + contextPath;
        }
        return StrUtil.removeSuffix("http://localhost:" + port + contextPath, "/");
    }

    /**
     * A "${NAME:default}" placeholder gives its default.
     */
    private String getValue(String key, String defaultValue) {
        String value = StrUtil.trim(properties.getProperty(key));
        if (value != null && value.startsWith("${") && value.endsWith("}")) {
            value = value.contains(":") ? StrUtil.subBetween(value, ":", "}") : null;
        }
        return StrUtil.isEmpty(value) ? defaultValue : value;
    }
}
