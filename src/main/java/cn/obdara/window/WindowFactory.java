/*
 * Builds and looks up the "Apipost" tool window, which holds two tabs: an automatic API panel
 * (Window) and a manual one (CustomWindow). The IDE calls createToolWindowContent, and
 * refreshToolWindow can rebuild the same content later; both go through initContent. The static
 * getters find the registered tool window by id and scan its tabs for the first component of the
 * wanted panel type. Callers can ask for the window to be shown first.
 */
package cn.obdara.window;

import cn.obdara.utils.data.Bundle;
import cn.obdara.window.auto.Window;
import cn.obdara.window.common.UploadSettingAction;
import cn.obdara.window.manual.CustomWindow;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WindowFactory implements ToolWindowFactory {

    /**
     * Registered id of the tool window; getWindow looks the window up by this exact string.
     */
    public static final String TOOL_WINDOW_ID = "Apipost";

    /**
     * 获取工具窗口
     *
     * @param project project
     * @return window
     */
    @Nullable
    public static Window getToolWindow(@Nullable Project project) {
        // A null show flag means the window is only looked up, never brought to the front.
        return getToolWindow(project, null);
    }

    /**
     * 获取手动工具窗口
     *
     * @param project project
     * @return window
     */
    @Nullable
    public static CustomWindow getCustomWindow(@Nullable Project project) {
        // Passes a null show flag, so the window's visibility is left unchanged.
        return getCustomToolWindow(project, null);

    }

    @Nullable
    public static CustomWindow getCustomToolWindow(@Nullable Project project, Boolean show) {
        if (project == null) {
            return null;
        }

        ToolWindow toolWindow = getWindow(project);
        // A null Boolean counts as false, which avoids an unboxing error.
        if (show != null && show) {
            // Shows the window without a callback; the lookup below still uses the tool window
            // fetched earlier.
            showWindow(project, null);
        }

        if (toolWindow != null) {
            ContentManager contentManager = toolWindow.getContentManager();
            for (Content content : contentManager.getContents()) {
                if (content != null) {
                    Component component = content.getComponent();
                    // Returns the first matching tab in content order; initContent adds the manual
                    // panel second.
                    if (component instanceof CustomWindow) {
                        return (CustomWindow) component;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取工具窗口
     *
     * @param project project
     * @param show    show
     * @return window
     */
    @Nullable
    public static Window getToolWindow(@Nullable Project project, Boolean show) {
        if (project == null) {
            return null;
        }

        ToolWindow toolWindow = getWindow(project);
        // Same null-as-false handling as the manual lookup.
        if (show != null && show) {
            showWindow(project, null);
        }

        if (toolWindow != null) {
            ContentManager contentManager = toolWindow.getContentManager();
            for (Content content : contentManager.getContents()) {
                if (content != null) {
                    Component component = content.getComponent();
                    // The automatic panel is added first by initContent, so it is normally found
                    // in the first tab.
                    if (component instanceof Window) {
                        return (Window) component;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取工具窗口
     *
     * @param project project
     * @return window
     */
    @Nullable
    public static ToolWindow getWindow(@NotNull Project project) {
        // 工具窗口
        return ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID);
    }

    /**
     * 显示工具窗口
     *
     * @param project project
     * @param onShow  onShow 回调函数
     */
    public static void showWindow(@NotNull Project project, @Nullable Runnable onShow) {
        ToolWindow toolWindow = getWindow(project);
        if (toolWindow == null) {
            return;
        }
        // The callback is handed to the platform unchanged and may be null.
        toolWindow.show(onShow);
    }

    /**
     * 隐藏工具窗口
     *
     * @param project project
     * @param onShow  onShow 回调函数
     */
    public static void hideWindow(@NotNull Project project, @Nullable Runnable onShow) {
        ToolWindow toolWindow = getWindow(project);
        if (toolWindow == null) {
            return;
        }
        // Hides the window the same way, passing the callback through.
        toolWindow.hide(onShow);
    }

    /**
     * 初始化窗口
     *
     * @param project    project
     * @param toolWindow tool window
     */
    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        // Called by the IDE when the tool window is created; the same content setup is reused on
        // refresh.
        initContent(project, toolWindow);
    }

    /**
     * refresh window
     * @param project project
     */
    public static void refreshToolWindow(Project project) {
        ToolWindow toolWindow = getWindow(project);
        if (toolWindow == null) {
            return;
        }

        ContentManager contentManager = toolWindow.getContentManager();
        // Removing and disposing the old tabs first keeps initContent from stacking a second pair
        // of panels.
        contentManager.removeAllContents(true);
        initContent(project, toolWindow);
    }

    /**
     * 初始化窗口内容
     *
     * @param project    project
     * @param toolWindow tool window
     */
    private static void initContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        ContentFactory contentFactory = toolWindow.getContentManager().getFactory();
        // Tab titles come from bundle keys; the false flag makes the tab not lockable.
        Content content = contentFactory.createContent(new Window(project), Bundle.getString("base.AutoAPIs"), false);
        toolWindow.getContentManager().addContent(content);

        Content content2 = contentFactory.createContent(new CustomWindow(project), Bundle.getString("base.ManualAPIs"), false);
        toolWindow.getContentManager().addContent(content2);

        // Replaces the window's title-bar actions with a fresh list, so repeated refreshes do not
        // add duplicates.
        toolWindow.setTitleActions(getAnActionList());
    }

    /**
     * @return anActionList
     */
    private static List<? extends AnAction> getAnActionList() {

        List<AnAction> actions = new ArrayList<>();

        // The title bar carries a single action, the upload-settings action.
        actions.add(new UploadSettingAction());

        return actions;
    }
}
