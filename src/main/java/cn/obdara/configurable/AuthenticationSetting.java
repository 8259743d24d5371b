/*
 * Settings page for the remote URL, version and language held in ApiPostStorage, edited through an
 * AuthenticationPanel. isModified compares only those three values between the stored settings and
 * the panel. apply copies them into the stored settings object, dropping one trailing slash from
 * the URL, stores it, and refreshes the project's tool window when the language changed. The panel
 * is released through Disposer when the page closes.
 */
package cn.obdara.configurable;

import cn.obdara.configurable.component.panel.AuthenticationPanel;
import cn.obdara.entity.enums.LanguageEnum;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.WindowFactory;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class AuthenticationSetting implements Configurable {
    private AuthenticationPanel authenticationPanel;
    private final ApiPostStorage settings = ApiPostStorage.getInstance();
    private final Project project;

    public AuthenticationSetting(Project project) {
        this.project = project;
        authenticationPanel = new AuthenticationPanel(project, settings);
    }

    @Nls(capitalization = Nls.Capitalization.Title)
    @Override
    public String getDisplayName() {
        return Bundle.getString("base.Authentication");
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        return authenticationPanel;
    }

    @Override
    public boolean isModified() {
        String oldVersion = settings.getVersion();
        String oldHost = settings.getRemoteUrl();
        LanguageEnum oldLanguage = settings.getLanguage();

        final ApiPostStorage panelStorage = authenticationPanel.get();
        String newVersion = panelStorage.getVersion();
        String newHost = panelStorage.getRemoteUrl();
        LanguageEnum newLanguage = panelStorage.getLanguage();
        // The stored version, URL and language must be non-null here, because equals is called on
        // them; the panel's values are only passed as arguments.
        return !oldVersion.equals(newVersion) || !oldHost.equals(newHost) || !oldLanguage.equals(newLanguage);
    }

    @Override
    public void apply() {
        ApiPostStorage apiPostStorage = authenticationPanel.get();
        String host = apiPostStorage.getRemoteUrl();
        // Removes just one slash, so a URL that ends in two slashes keeps one.
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        // Read before the setters overwrite it, so the check below compares the language from
        // before this apply with the new one.
        LanguageEnum oldLanguage = settings.getLanguage();
        settings.setRemoteUrl(host);
        settings.setLanguage(apiPostStorage.getLanguage());
        settings.setVersion(apiPostStorage.getVersion());
        // Stores the same object that isModified compares against, so right after apply the page
        // no longer counts as modified.
        ApiPostStorage.storeInstance(settings);
        LanguageEnum newLanguage = settings.getLanguage();
        // An identity comparison is enough because each enum constant is a single instance.
        if (oldLanguage != newLanguage) {
            //强制刷新接口数据
            WindowFactory.refreshToolWindow(this.project);
        }
    }

    @Override
    public void reset() {
        authenticationPanel.set(settings);
    }

    @Override
    public void disposeUIResources() {
        // Disposer.dispose releases the panel and any disposables registered under it. Only the
        // constructor creates the panel, so no other method may run after this.
        Disposer.dispose(authenticationPanel);
        authenticationPanel = null;
    }
}
