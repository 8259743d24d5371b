/*
 * Builds the account settings panel from an ApiPostStorage in three sections: server version and
 * URL, account status with login, register or sign-out buttons, and interface language. initUi
 * builds the sections and stores the resulting form in panel. initEvent makes the version combo
 * refill the URL field and subscribes to LoginTopic. On that topic, the current form values are
 * copied into the stored settings and the form is rebuilt so the account section shows the new
 * login state. get and set move version, URL and language between the form and a storage object,
 * and getUrl normalizes the URL text for get, login and registration.
 */
package cn.obdara.configurable.component.panel;

import cn.obdara.action.LoginOutAction;
import cn.obdara.common.component.idea.ComponentPanelBuilder;
import cn.obdara.common.topic.LoginTopic;
import cn.obdara.configurable.component.dialog.LoginDialog;
import cn.obdara.deprecated.upload.Result;
import cn.obdara.entity.constants.DefaultConstants;
import cn.obdara.entity.enums.ClientVersionEnum;
import cn.obdara.entity.enums.LanguageEnum;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.utils.Actions;
import cn.obdara.utils.data.Bundle;
import cn.hutool.core.util.StrUtil;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.SeparatorFactory;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;

/**
 * 认证信息验证面板配置<br>
 *
 */
@Slf4j
public class AuthenticationPanel extends JBPanel<AuthenticationPanel> implements Disposable {

  /**
   * 请求地址
   */
  private final JTextField remoteUrl = new JTextField(5);

  /**
   * 版本选择框
   */
  private final JComboBox<ClientVersionEnum> versionName = new ComboBox<>();

  /**
   * api数据存储层
   */
  private final ApiPostStorage apiPostSettings;
  /**
   * 语言
   */
  private final JComboBox<LanguageEnum> language = new ComboBox<>();

  private final Project project;
  /**
   * 面板
   */
  private JPanel panel;

  /**
   * This is a field because setVersionAndUrl toggles it, and createAccountPanel reuses the same
   * instance on every rebuild.
   */
  private final JButton registerButton = new JButton(Bundle.getString("base.NoAccount"));

  public AuthenticationPanel(Project project, ApiPostStorage settings) {
    super(new BorderLayout(0, 0));
    this.project = project;
    this.apiPostSettings = settings;
    // initEvent runs after initUi, so selecting the stored version during initUi does not call
    // setVersionAndUrl. The URL field stays empty until set fills it or the user picks a version.
    initUi();
    initEvent();
  }

  private void initEvent() {
    versionName.addActionListener(e -> setVersionAndUrl());
    registerButton.addActionListener(e -> {
      try {
        // Opens the system browser at the normalized URL plus the sign-up path. A malformed URI or
        // a failed launch is ignored silently.
        Desktop.getDesktop().browse(new URI(getUrl() + DefaultConstants.SIGN_UP_URL));
      } catch (IOException | URISyntaxException e1) {
        //ignore
      }
    });
    // The subscription ends when the settings page disposes the panel.
    project.getMessageBus().connect(this).subscribe(LoginTopic.TOPIC, new LoginTopic() {
      @Override
      public void action() {
        // The old form must be removed before initUi adds a new one at NORTH; otherwise it would
        // remain a child of this panel next to the new form.
        AuthenticationPanel.this.remove(panel);
        // The current form values are read before rebuilding because initUi refills the combos
        // from apiPostSettings. Copying language, version and URL into it keeps the user's unsaved
        // choices across the rebuild.
        ApiPostStorage aPostSettings = AuthenticationPanel.this.get();
        apiPostSettings.setLanguage(aPostSettings.getLanguage());
        apiPostSettings.setVersion(aPostSettings.getVersion());
        apiPostSettings.setRemoteUrl(aPostSettings.getRemoteUrl());
        initUi();
        AuthenticationPanel.this.repaint();
        AuthenticationPanel.this.updateUI();
      }
    });
  }


  /**
   * Each call creates new section components and records the new form in panel, so the login
   * handler can later remove exactly this form.
   */
  private void initUi() {
    FormBuilder formBuilder = FormBuilder.createFormBuilder();
    formBuilder.addComponent(createUserPanel());
    formBuilder.addComponent(createAccountPanel());
    formBuilder.addComponent(createLanguage());
    this.panel = formBuilder.getPanel();
    add(this.panel, BorderLayout.NORTH);
  }

  @NotNull
  private JPanel createUserPanel() {
    FormBuilder main = FormBuilder.createFormBuilder();
    JPanel content = new JPanel(new BorderLayout(0, 0));
    // The five-space label in WEST indents the section body under its titled separator. The other
    // two sections use the same layout.
    content.add(new JLabel("     "), BorderLayout.WEST);
    TitledSeparator separator = SeparatorFactory.createSeparator(Bundle.getString("base.CloudBasedDomainName"), content);
    main.addComponent(separator);


    FormBuilder formBuilder = new FormBuilder();
    formBuilder.addComponent(versionName);
    // The model is replaced on each build so the combo lists every ClientVersionEnum constant. The
    // stored version string is then mapped back to a constant through getByName.
    this.versionName.setModel(new DefaultComboBoxModel<>(ClientVersionEnum.values()));
    String version = apiPostSettings.getVersion();
    ClientVersionEnum clientVersionEnum = ClientVersionEnum.getByName(version);
    versionName.setSelectedItem(clientVersionEnum);


    JPanel urlPanel = new JPanel(new BorderLayout(0, 0));
    urlPanel.add(remoteUrl, BorderLayout.CENTER);
    formBuilder.addComponent(urlPanel);


    JLabel versionTip = ComponentPanelBuilder.createCommentComponent(Bundle.getString("base.domain.tip"), true, 140);
    formBuilder.addComponent(versionTip);


    content.add(formBuilder.getPanel(), BorderLayout.CENTER);
    main.addComponent(content);
    return main.getPanel();
  }

  @NotNull
  private JPanel createAccountPanel() {
    FormBuilder main = FormBuilder.createFormBuilder();
    JPanel content = new JPanel(new BorderLayout(0, 0));
    content.add(new JLabel("     "), BorderLayout.WEST);
    TitledSeparator separator = SeparatorFactory.createSeparator(Bundle.getString("base.CloudAccount"), content);
    main.addComponent(separator);


    FormBuilder formBuilder = new FormBuilder();
    JLabel accountStatusLabel = new JBLabel();

    // User info is fetched over the network during the UI build, and only when a token is stored
    // but the user or its uid is missing. A failed result leaves the stored user as it was.
    if (StrUtil.isNotEmpty(apiPostSettings.getToken()) && (apiPostSettings.getUser() == null || apiPostSettings.getUser().getUid() == null)) {
      Result<ApiPostStorage.User> userInfo = Actions.getUserInfo(apiPostSettings.getRemoteUrl(), apiPostSettings.getLanguage().getHeader(), apiPostSettings.getToken());
      if (userInfo.isOk()) {
        apiPostSettings.setUser(userInfo.getData());
      }
    }

    ApiPostStorage.User user = apiPostSettings.getUser();
    String nickName = user.getNickName();
    String text;
    // Login state is judged only by the nickname. A null or empty nickname shows "None" with login
    // and register buttons; any other value shows the name with a sign-out button.
    if (StrUtil.isEmpty(nickName)) {
      text = "<html>Account Status: <font color='red'>None</font></html>";
    } else {
      text = "<html>Account Status: <font color='green'>" + nickName + "  (Logged in)</font></html>";
    }

    accountStatusLabel.setText(text);
    formBuilder.addComponent(accountStatusLabel);
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    if (StrUtil.isEmpty(nickName)) {
      JButton loginButton = new JButton(Bundle.getString("base.login"));
      buttonPanel.add(loginButton);
      loginButton.addActionListener(actionEvent -> {
        // The dialog gets the URL, language and version selected when the button is clicked, not
        // the saved values.
        LoginDialog dialog = new LoginDialog(this.getUrl(), project, (LanguageEnum) language.getSelectedItem(), ((ClientVersionEnum) versionName.getSelectedItem()).getName());
        dialog.show();
      });

      // Register is added only for non-private versions. If the user later switches version,
      // setVersionAndUrl enables or disables this same button.
      if (versionName.getSelectedItem() != ClientVersionEnum.PRIVATIZATION) {
        buttonPanel.add(registerButton);
      }
    } else {
      JButton loginOutButton = new JButton(Bundle.getString("base.SignOut"));
      // Sign-out passes the stored settings object itself, not a copy built from the form.
      loginOutButton.addActionListener(actionEvent -> LoginOutAction.loginOut(apiPostSettings, project));
      buttonPanel.add(loginOutButton);
    }

    formBuilder.addComponent(buttonPanel);
    content.add(formBuilder.getPanel(), BorderLayout.CENTER);
    main.addComponent(content);
    return main.getPanel();
  }


  @NotNull
  private JPanel createLanguage() {
    FormBuilder main = FormBuilder.createFormBuilder();
    JPanel content = new JPanel(new BorderLayout(0, 0));
    content.add(new JLabel("     "), BorderLayout.WEST);
    TitledSeparator separator = SeparatorFactory.createSeparator(Bundle.getString("base.language"), content);
    main.addComponent(separator);


    FormBuilder formBuilder = new FormBuilder();
    formBuilder.addComponent(this.language);
    language.setModel(new DefaultComboBoxModel<>(LanguageEnum.values()));
    // The stored LanguageEnum is selected directly, so it must be one of the constants set as the
    // model just above.
    language.setSelectedItem(apiPostSettings.getLanguage());
    content.add(formBuilder.getPanel(), BorderLayout.CENTER);
    main.addComponent(content);
    return main.getPanel();
  }

  /**
   * 切换版本后，设置请求地址
   *
   */
  private void setVersionAndUrl() {
    ClientVersionEnum clientVersionEnum = (ClientVersionEnum) versionName.getSelectedItem();
    String url = clientVersionEnum.getUrl();
    boolean isPrivatization = clientVersionEnum.equals(ClientVersionEnum.PRIVATIZATION);
    // The URL field is focusable only for the private deployment. For hosted versions the field
    // just shows the fixed URL of the selected constant.
    remoteUrl.setFocusable(isPrivatization);
    registerButton.setEnabled(!isPrivatization);
    if (isPrivatization) {
      // When switching to private, the saved URL is reused if the stored version is already
      // private. Otherwise the private constant's default URL is filled in.
      if (ClientVersionEnum.isPrivatization(apiPostSettings.getVersion())) {
        remoteUrl.setText(apiPostSettings.getRemoteUrl());
      } else {
        remoteUrl.setText(ClientVersionEnum.PRIVATIZATION.getUrl());
      }
    } else {
      remoteUrl.setText(url);
    }
  }

  /**
   * 获取配置的数据
   *
   */
  public ApiPostStorage get() {
    // Only URL, version name and language are set here. Token and user are not copied from the
    // stored settings.
    ApiPostStorage settings = new ApiPostStorage();
    settings.setRemoteUrl(getUrl());
    ClientVersionEnum clientVersionEnum = (ClientVersionEnum) versionName.getSelectedItem();
    settings.setVersion(clientVersionEnum.getName());
    settings.setLanguage((LanguageEnum) this.language.getSelectedItem());
    return settings;
  }

  /**
   * 获取当前请求地址
   *
   */
  public String getUrl() {
    // Trims the text and removes at most one trailing slash, so "abc/" becomes "abc" and "abc//"
    // becomes "abc/".
    String url = this.remoteUrl.getText().trim();
    if (url.endsWith("/")) {
      url = url.substring(0, url.length() - 1);
    }

    return url;
  }

  /**
   * 根据保存的settings配置回显到当前可配置面板<br>
   *
   */
  public void set(ApiPostStorage settings) {
    // The URL is written first, but setting the version fires the combo's action listener.
    // setVersionAndUrl then runs and replaces the URL text by its own rules.
    this.remoteUrl.setText(settings.getRemoteUrl());
    String version = settings.getVersion();
    this.versionName.setSelectedItem(ClientVersionEnum.getByName(version));
    this.language.setSelectedItem(settings.getLanguage());
  }

  @Override
  public void dispose() {
  }
}
