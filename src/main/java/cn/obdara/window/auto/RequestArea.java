/*
 * Fills a request editor from a selected ApiService and turns the edited fields back into a
 * V8Request. setData extracts the method's parameters inside a write command, fills the header,
 * query, restful, body and cookie tables, clears the old response, sets the HTTP method and URL,
 * and then picks a tab. The URL prefix is LocalEnvStorage's pre-URL, or else the service host of
 * the module found through the PsiMethod and then the PsiClass. Two message-bus listeners rebuild
 * the URL when an environment is chosen or changed. The upload, save and record actions each warn
 * and stop when no API is selected.
 */
package cn.obdara.window.auto;

import cn.obdara.action.BaseAction;
import cn.obdara.common.component.tree.beans.ApiService;
import cn.obdara.common.method.HttpMethod;
import cn.obdara.common.topic.ChooseLocalEnvTopic;
import cn.obdara.common.topic.LocalEnvTopic;
import cn.obdara.entity.MyParameter;
import cn.obdara.entity.SendOrSave;
import cn.obdara.entity.V8Request;
import cn.obdara.entity.enums.BodyEnum;
import cn.obdara.entity.storage.LocalEnvStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.upload.action.UploadDebugPanel;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.NotificationUtils;
import cn.obdara.utils.PropertiesHandler;
import cn.obdara.utils.ToolkitUtil;
import cn.obdara.utils.data.Bundle;
import cn.obdara.utils.psi.PsiGenericUtils;
import cn.obdara.utils.scanner.framework.Spring;
import cn.obdara.window.common.BaseRequestArea;
import cn.hutool.core.collection.CollectionUtil;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;

import groovyjarjarantlr4.v4.runtime.misc.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.swing.JButton;

import lombok.Getter;
import lombok.Setter;

public class RequestArea extends BaseRequestArea<ApiService> {
    @Setter
    @Getter
    private LocalEnvStorage localEnvStorage;

    public RequestArea(Project project) {
        super(project);
        localEnvStorage = LocalEnvStorage.getInstance(project);

        // Runs when an environment is picked in the popup, because Window's
        // EnvironmentItemAnAction publishes refreshUrl on this topic. Nothing changes until an API
        // with a path has been loaded into data.
        project.getMessageBus().connect().subscribe(ChooseLocalEnvTopic.TOPIC, () -> {
            String preUrl = localEnvStorage.getPreUrl();
            if (this.data != null && this.data.getPath() != null) {
                if (preUrl == null) {

                    Module module = resolveModuleForApiService(this.data);
                    PropertiesHandler propertiesHandler = new PropertiesHandler(module);
                    preUrl = propertiesHandler.getServiceHost();
                }
                this.urlField.setText(preUrl.concat(this.data.getPath()));
            }
        });

        // Runs the same prefix resolution as the listener above, but for changes published on
        // LocalEnvTopic, so edits to the environment also refresh the URL.
        project.getMessageBus().connect().subscribe(LocalEnvTopic.TOPIC, () -> {
            String preUrl = localEnvStorage.getPreUrl();
            if (this.data != null && this.data.getPath() != null) {
                if (preUrl == null) {

                    Module module = resolveModuleForApiService(this.data);
                    PropertiesHandler propertiesHandler = new PropertiesHandler(module);
                    preUrl = propertiesHandler.getServiceHost();
                }
                this.urlField.setText(preUrl.concat(this.data.getPath()));
            }
        });
    }

    @Override
    public void setData(ApiService nodeData) {
        // Assigned before the write action so that getUrl and the other reads of this.data inside
        // the lambda see the new node.
        this.data = nodeData;
        try {
            // Exceptions that reach this try are only printed, so a failure can leave the tables
            // partly filled.
            WriteCommandAction.runWriteCommandAction(getProject(), () -> {
//                提供一个map ：泛型类型映射。<T,String>
                Map<String, PsiType> genericMap = PsiGenericUtils.getGenericMap(nodeData.getPsiClass());

                // The generic map lets type variables of the controller class resolve to concrete
                // types while the method's parameters are split into header, query, restful, body
                // and cookie parts.
                MyParameter myParameter = Spring.getInstance().getAllParameter(this.data.getPsiMethod(),genericMap);
                requestHeaderTable.addData(myParameter.getHeader());
                requestParamTable.addData(myParameter.getQuery());
                requestRestTable.addData(myParameter.getRestful());
                bodyPanel.setData(myParameter.getBody());

                requestCookieTable.addData(myParameter.getCookie());
                // Clears the previous API's response so it is not shown next to the new request.
                responsePanel.resetData();
                setResponseResult(null);
                methodField.setSelectedItem(this.data.getMethod());
                urlField.setText(getUrl());
                // Each non-empty section below selects its own tab, so the last one checked wins.
                // If both query and body have data, the body tab ends up selected. flag stays true
                // only when every section is empty.
                boolean flag = true;

                if (CollectionUtil.isNotEmpty(myParameter.getHeader())) {
                    requestTabs.select(headerTabInfo, true);
                    flag = false;
                }
                if (CollectionUtil.isNotEmpty(myParameter.getQuery())) {
                    requestTabs.select(queryTabInfo, true);
                    flag = false;
                }

                if (CollectionUtil.isNotEmpty(myParameter.getRestful())) {
                    requestTabs.select(restTabInfo, true);
                    flag = false;
                }
                // The body counts as present when its mode is anything other than BodyEnum.NONE's
                // name.
                if (!myParameter.getBody().getMode().equals(BodyEnum.NONE.getName())) {
                    requestTabs.select(bodyTabInfo, true);
                    flag = false;
                }

                if (CollectionUtil.isNotEmpty(myParameter.getCookie())) {
                    requestTabs.select(cookieTabInfo, true);
                    flag = false;
                }

                //如果都没有 显示查询参数
                if (flag) {
                    requestTabs.select(queryTabInfo, true);
                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same prefix rule as the two listeners: the stored pre-URL if there is one,
     * otherwise the service host that PropertiesHandler reads for the API's module.
     */
    private String getUrl() {
        String preUrl = localEnvStorage.getPreUrl();
        if (preUrl == null) {
            Module module = resolveModuleForApiService(data);
            PropertiesHandler propertiesHandler = new PropertiesHandler(module);
            preUrl = propertiesHandler.getServiceHost();
        }
        return preUrl.concat(data.getPath());
    }

    /**
     * Prefers the method's module and falls back to the class's module. isValid skips PSI elements
     * that edits have invalidated. Returns null for null data or when neither element is valid.
     */
    private static Module resolveModuleForApiService(ApiService data) {
        if (data == null) {
            return null;
        }
        PsiMethod psiMethod = data.getPsiMethod();
        if (psiMethod != null && psiMethod.isValid()) {
            return ModuleUtil.findModuleForPsiElement(psiMethod);
        }
        PsiClass psiClass = data.getPsiClass();
        if (psiClass != null && psiClass.isValid()) {
            return ModuleUtil.findModuleForPsiElement(psiClass);
        }
        return null;
    }

    /**
     * Return the api path specified by the request mapping
     */
    @Override
    public String getPath() {
        return data.getPath();
    }

    /**
     * Builds the request from what the editor currently shows, not from data, except for the raw
     * path.
     */
    @Override
    protected V8Request getMyRequest() {
        V8Request myRequest = new V8Request();
        String url = urlField.getText();

        // Restful values come from the table, so edits made after setData are used.
        List<V8Api.ParameterDetail> restList = ToolkitUtil.tableToV8ParamList(requestRestTable);
        Map<String, String> restMap = ToolkitUtil.parameterToV8ParamMap(restList);
        if (!restMap.isEmpty()) {
            for (String key : restMap.keySet()) {
                // Only the first {key...} placeholder is replaced for each key, and the match is
                // any brace group that starts with the key. Example: key "id" with value "5" turns
                // "/u/{id:\\d+}/x" into "/u/5/x". The key is used as regex text, so "$" or "\" in
                // it is interpreted; the value is put in as it is.
                url = url.replaceFirst("\\{(" + key + "[\\s\\S]*?)}", Matcher.quoteReplacement(restMap.get(key)));
            }
        }

        // The query string is appended after the placeholders are substituted. It joins with "&"
        // if the URL already has "?": "/a?x=1" plus "y=2" gives "/a?x=1&y=2", and "/a" gives
        // "/a?y=2".
        List<V8Api.ParameterDetail> parameterDetailList = ToolkitUtil.tableToV8ParamList(requestParamTable);
        Map<String, String> paramMap = ToolkitUtil.parameterToV8ParamMap(parameterDetailList);
        String params = ToolkitUtil.textToRequestParam(paramMap);
        if (!params.isEmpty()) {
            if (url.contains("?")) {
                url = url + "&" + params;
            } else {
                url = url + "?" + params;
            }
        }
        myRequest.setUrl(url);
        // Path stays the unsubstituted mapping path, while url holds the final address.
        myRequest.setPath(data.getPath());


        myRequest.setRestful(restList);
        myRequest.setQuery(parameterDetailList);


        List<V8Api.ParameterDetail> envHeader = localEnvStorage.getEnvHeader();
        // Copying into a new list keeps addAll from changing the stored environment header list.
        // Environment headers come first and table headers follow; a name in both is kept twice.
        List<V8Api.ParameterDetail> headers = new ArrayList<>(envHeader);


        List<V8Api.ParameterDetail> headerList = ToolkitUtil.tableToV8HeaderList(requestHeaderTable);
        headers.addAll(headerList);
        myRequest.setHeader(headers);

        myRequest.setMethod((HttpMethod) methodField.getSelectedItem());
        myRequest.setBody(bodyPanel.getData());

        List<V8Api.ParameterDetail> cookieList = ToolkitUtil.tableToV8HeaderList(requestCookieTable);
        myRequest.setCookie(cookieList);

        return myRequest;


    }

    /**
     * Joins project, module, the method's text and the path. For project "demo", module "web" and
     * path "/user", the result is "demo:web:" + method + "/user", with no separator before the
     * path.
     */
    @Override
    protected String getV8Key() {
        String moduleName = getModuleName();
        String projectName = project.getName();

        return projectName.concat(":").concat(moduleName).concat(":").concat(data.getMethod().toString()).concat(data.getPath());


    }

    @Override
    public String getModuleName() {
        Module moduleForPsiElement = resolveModuleForApiService(data);
        // A null module, for example an API found in a library, is reported as "lib", and that
        // value also goes into getV8Key.
        return moduleForPsiElement == null ? "lib" : moduleForPsiElement.getName();
    }

    /**
     * Unlike getV8Key, this is only the path, so the same path in different modules or methods
     * gives the same key.
     */
    @Override
    public String getKey() {
        return data.getPath();
    }


    @Override
    protected void initActionGroup(DefaultActionGroup group) {
        // Actions appear in the group in this order.
        group.add(new SendAction());
        group.add(new RequestAreaUpLoadAction());
        group.add(new SaveAction());
        group.add(new SaveRecordAction());
        group.add(new SendRecordAction());
    }


    @Override
    protected void initUrlPanelLastButton(JButton lastButton) {
        // Turns the URL panel's last button into a second upload trigger that behaves like
        // RequestAreaUpLoadAction.
        lastButton.setIcon(IconUtil.UPLOAD);
        lastButton.setText(Bundle.getString("action.upload"));
        lastButton.addActionListener(l -> {
            // 判断是否选择了请求
            if (this.data == null) {
                NotificationUtils.notifyWarning(Bundle.getString("base.selectApiToEnable"), project);
                return;
            }
            // The request is built when the button is clicked, so unsent edits in the editor are
            // uploaded.
            UploadDebugPanel uploadDebugPanel = new UploadDebugPanel(project, this.data, getMyRequest());
            uploadDebugPanel.upload();
        });
    }

    /**
     * Toolbar form of upload. It uses the outer instance's data and project, so it only makes
     * sense inside this RequestArea.
     */
    class RequestAreaUpLoadAction extends BaseAction {
        public RequestAreaUpLoadAction() {
            getTemplatePresentation().setText(Bundle.getString("action.upload"));
            getTemplatePresentation().setIcon(IconUtil.UPLOAD);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {

            if (data == null) {
                NotificationUtils.notifyWarning(Bundle.getString("base.selectApiToEnable"), project);
                return;
            }
            UploadDebugPanel uploadDebugPanel = new UploadDebugPanel(project, data, getMyRequest());
            uploadDebugPanel.upload();
        }
    }

    /**
     * Saves the current editor state under this API's V8 key, marked as SAVE.
     */
    class SaveAction extends BaseAction {
        public SaveAction() {
            getTemplatePresentation().setText(Bundle.getString("base.Save"));
            getTemplatePresentation().setIcon(IconUtil.SAVE);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            if (data == null) {
                NotificationUtils.notifyWarning(Bundle.getString("base.selectApiToEnable"), project);
                return;
            }

            V8Request myRequest = getMyRequest();
            String v8Key = getV8Key();

            saveRecord(v8Key, SendOrSave.SAVE, myRequest);
        }
    }

    /**
     * Opens the record dialog for this API's V8 key with the SAVE kind; it does not build a
     * request itself.
     */
    class SaveRecordAction extends BaseAction {
        public SaveRecordAction() {
            getTemplatePresentation().setText(Bundle.getString("base.SaveRecord"));
            getTemplatePresentation().setIcon(IconUtil.SAVERECORD);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            if (data == null) {
                NotificationUtils.notifyWarning(Bundle.getString("base.selectApiToEnable"), project);
                return;
            }
            String v8Key = getV8Key();
            showMethodRecordDialog(v8Key, SendOrSave.SAVE);
        }
    }

}
