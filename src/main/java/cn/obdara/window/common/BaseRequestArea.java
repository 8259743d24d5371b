/*
 * Builds an abstract request editor panel for an IDE tool window: a toolbar, a row with the HTTP
 * method, the URL, a send button and one button the subclass sets up, and tabs for header, query,
 * path, body and cookie parameters. A response tab appears among them only when the splitter
 * layout includes it. Subclasses hold the selected API in data and turn the UI into a V8Request.
 * Sending runs that request in a background task, shows the result on the event thread and appends
 * it to the send history. History is kept per key in MethodRecordStorage as JSON, and the oldest
 * record is dropped once a key holds 20. The history dialog also converts records from an older
 * storage format the first time it is opened for a record type and key.
 */
package cn.obdara.window.common;

import cn.obdara.action.BaseAction;
import cn.obdara.common.component.tree.beans.MethodRecordDetail;
import cn.obdara.common.method.HttpMethod;
import cn.obdara.deprecated.upload.Body;
import cn.obdara.deprecated.upload.ParameterDetail;
import cn.obdara.entity.ResponseCookie;
import cn.obdara.entity.ResponseResult;
import cn.obdara.entity.SendOrSave;
import cn.obdara.entity.V8Request;
import cn.obdara.entity.enums.ParamInTypeEnum;
import cn.obdara.entity.enums.SplitterLayoutEnum;
import cn.obdara.entity.storage.MethodRecord;
import cn.obdara.entity.storage.MethodRecordStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.MyIdUtil;
import cn.obdara.utils.NotificationUtils;
import cn.obdara.utils.RequestUtil;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.component.panel.ResponsePanel;
import cn.obdara.window.component.panel.V8BodyPanel;
import cn.obdara.window.component.table.V8HeaderTable;
import cn.obdara.window.component.table.V8ParamTable;
import cn.obdara.window.component.table.renderer.IconListCellRenderer;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.intellij.execution.ui.layout.impl.JBRunnerTabs;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.tabs.JBTabs;
import com.intellij.ui.tabs.TabInfo;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 请求区域抽象类
 *
 */
@Data
public abstract class BaseRequestArea<T> {

    /**
     * Owning project; passed to the response and body panels, the runner tabs, notifications and
     * record storage lookups.
     */
    protected final Project project;

    /**
     * 主面板
     */
    protected JPanel totalPanel;

    /**
     * 请求地址
     */
    protected final JBTextField urlField = new JBTextField();

    /**
     * 请求方法选择
     */
    protected final JComboBox<HttpMethod> methodField = new ComboBox<>(HttpMethod.VALUES);

    /**
     * 发送按钮
     */
    private final JButton sendButton = new JButton(Bundle.getString("base.send"), IconUtil.SEND);

    /**
     * 请求参数标签切换
     */
    protected JBTabs requestTabs;

    /**
     * header参数面板
     */
    protected V8HeaderTable requestHeaderTable;

    /**
     * Cookie parameters use the header table type, so cookies are edited as key/value rows in the
     * same way as headers.
     */
    protected V8HeaderTable requestCookieTable;

    /**
     * query参数面板
     */
    protected V8ParamTable requestParamTable;

    /**
     * rest参数面板
     */
    protected V8ParamTable requestRestTable;

    /**
     * body参数面板
     */
    protected V8BodyPanel bodyPanel;

    /**
     * 返回参数面板
     */
    protected ResponsePanel responsePanel;

    /**
     * Tab handles are kept as fields, but in this class only responseTabInfo is later added,
     * removed or selected, by setSplitterType and after a send.
     */
    protected TabInfo headerTabInfo;

    protected TabInfo queryTabInfo;

    protected TabInfo restTabInfo;

    protected TabInfo bodyTabInfo;

    protected TabInfo cookieTabInfo;

    protected TabInfo responseTabInfo;

    /**
     * restful返回数据
     */
    private ResponseResult responseResult;

    /**
     * 接口数据
     */
    protected T data;


    /**
     * initView runs inside this constructor, so the subclass hooks initActionGroup and
     * initUrlPanelLastButton are called before the subclass's own field initializers and
     * constructor body have run; those hooks must not depend on subclass instance fields.
     */
    public BaseRequestArea(Project project) {
        this.project = project;
        initView();
    }

    /**
     * The response tab is built once in initView but not added to the tab bar. INCLUDE appends it
     * after the five parameter tabs, and any other layout removes it again.
     */
    public void setSplitterType(SplitterLayoutEnum splitterLayout) {

        if (splitterLayout == SplitterLayoutEnum.INCLUDE) {
            requestTabs.addTab(responseTabInfo);
        } else {
            requestTabs.removeTab(responseTabInfo);
        }
    }


    /**
     * Loads a stored history record into the editor. The previous response is cleared, so a later
     * SAVE of this request stores no response unless it is sent again first.
     */
    public void setMethodRecord(MethodRecord methodRecord) {
        requestHeaderTable.addData(methodRecord.getV8Header());
        requestParamTable.addData(methodRecord.getV8Query());
        requestRestTable.addData(methodRecord.getV8Restful());
        bodyPanel.setData(methodRecord.getV8Body());

        requestCookieTable.addData(methodRecord.getV8Cookie());
        responsePanel.resetData();
        responseResult = null;

        methodField.setSelectedItem(methodRecord.getHttpMethod());
        // Records created by saveRecord carry the URL without its query string, while converted
        // legacy records only set the path, so an empty URL falls back to the path.
        urlField.setText(StrUtil.isEmpty(methodRecord.getUrl())?methodRecord.getPath():methodRecord.getUrl());

    }

    /**
     * Returns the area to its empty state. With data set to null, both send paths and the
     * send-history action only show a warning until setData is called again.
     */
    public void reset() {
        data = null;

        requestHeaderTable.resetData();
        requestParamTable.resetData();
        requestRestTable.resetData();
        bodyPanel.resetData();

        requestCookieTable.resetData();

        responsePanel.resetData();
        responseResult = null;

        // GET and an empty URL are the defaults shown when nothing is selected.
        methodField.setSelectedItem(HttpMethod.GET);
        urlField.setText("");

    }

    /**
     * 设置数据
     *
     * @param data 接口数据
     */
    public abstract void setData(T data);

    public abstract String getPath();

    protected abstract V8Request getMyRequest();

    protected abstract String getV8Key();

    protected abstract String getModuleName();

    protected abstract String getKey();


    /**
     * 初始化toolbar的action
     */
    protected abstract void initActionGroup(DefaultActionGroup actionGroup);

    /**
     * 初始化url区域的最后按钮
     *
     * @param lastButton 按钮
     */
    protected abstract void initUrlPanelLastButton(JButton lastButton);


    /**
     * Order matters: totalPanel must exist before initActionToolbar, which makes it the toolbar's
     * target component. The field initializers for urlField, methodField and sendButton have
     * already run, so initUrlPanel can lay them out.
     */
    private void initView() {
        totalPanel = new JPanel(new GridLayoutManager(3, 1));
        totalPanel.add(this.initActionToolbar(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        totalPanel.add(this.initUrlPanel(), new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        requestTabs = this.getJTabbedPane();
        totalPanel.add(requestTabs.getComponent(), new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        // The response panel is created after the tab bar and wrapped in its own TabInfo without
        // being added; setSplitterType decides whether it joins the tabs.
        responsePanel = new ResponsePanel(project);
        responseTabInfo = new TabInfo(responsePanel);
        responseTabInfo.setText(ParamInTypeEnum.RESPONSE.getName());
    }

    /**
     * Builds the tab bar in a fixed order: header, query, path, body, cookie. The tables are
     * wrapped in scroll panes, and the body panel is added as it is.
     */
    private JBTabs getJTabbedPane() {
        // The project is passed both as the project and as the parent disposable, so the tabs are
        // disposed with the project.
        JBTabs requestTabs = JBRunnerTabs.create(project, project);

        requestHeaderTable = new V8HeaderTable();

        headerTabInfo = new TabInfo(new JBScrollPane(requestHeaderTable));
        headerTabInfo.setText(ParamInTypeEnum.HEADER.getName());

        requestTabs.addTab(headerTabInfo);

        requestParamTable = new V8ParamTable();

        queryTabInfo = new TabInfo(new JBScrollPane(requestParamTable));
        queryTabInfo.setText(ParamInTypeEnum.QUERY.getName());

        requestTabs.addTab(queryTabInfo);

        requestRestTable = new V8ParamTable();

        restTabInfo = new TabInfo(new JBScrollPane(requestRestTable));
        restTabInfo.setText(ParamInTypeEnum.PATH.getName());

        requestTabs.addTab(restTabInfo);

        bodyPanel = new V8BodyPanel(project);

        bodyTabInfo = new TabInfo(bodyPanel);
        bodyTabInfo.setText(ParamInTypeEnum.BODY.getName());

        requestTabs.addTab(bodyTabInfo);

        requestCookieTable = new V8HeaderTable();
        cookieTabInfo = new TabInfo(new JBScrollPane(requestCookieTable));
        cookieTabInfo.setText(ParamInTypeEnum.COOKIE.getName());
        requestTabs.addTab(cookieTabInfo);

        return requestTabs;
    }

    /**
     * The toolbar holds only what the subclass puts into initActionGroup; the inner SendAction and
     * SendRecordAction classes are available for that.
     */
    private JComponent initActionToolbar() {
        DefaultActionGroup actionGroup = new DefaultActionGroup();
        initActionGroup(actionGroup);
        // The true argument lays the toolbar out horizontally.
        ActionToolbar actionToolbar = ActionManager.getInstance().createActionToolbar("toolbar", actionGroup, true);
        actionToolbar.setTargetComponent(totalPanel);
        return actionToolbar.getComponent();
    }

    private JPanel initUrlPanel() {
        JPanel urlPanel = new JPanel();
        urlPanel.setLayout(new BoxLayout(urlPanel, BoxLayout.X_AXIS));

        // The combo box is sized to fit the DELETE entry, so its width stays fixed as the
        // selection changes.
        methodField.setPrototypeDisplayValue(HttpMethod.DELETE);
        methodField.setRenderer(new IconListCellRenderer());

        urlPanel.add(methodField);

        urlPanel.add(urlField);

        // The click is handled in a later event-queue pass through invokeLater rather than inside
        // the listener itself.
        this.sendButton.addActionListener(e -> ApplicationManager.getApplication().invokeLater(this::sendActionListener));
        urlPanel.add(sendButton);

        // A blank button whose text, icon and listener are set entirely by the subclass.
        JButton lastButton = new JButton();
        this.initUrlPanelLastButton(lastButton);

        urlPanel.add(lastButton);
        return urlPanel;
    }


    /**
     * Send flow: the request and key are read on the calling thread, the HTTP call runs in a
     * background task, the panel update goes back to the event thread, and the record is saved
     * from the background thread.
     */
    protected void sendActionListener() {
        if (this.data == null) {
            NotificationUtils.notifyWarning(Bundle.getString("base.selectApiToEnable"), project);
            return;
        }
        // Built here, on the thread that handled the click, before the background task starts.
        V8Request myRequest = getMyRequest();
        String v8Key = getV8Key();
        // A null project means the progress task is not tied to a project.
        ProgressManager.getInstance().run(new Task.Backgroundable(null, "Sending Request") {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                // The result is also stored in the field, so the runnable below and a later SAVE
                // through saveRecord read the same response.
                BaseRequestArea.this.responseResult = RequestUtil.request(myRequest);
                ApplicationManager.getApplication().invokeLater(() -> {

                    responsePanel.setResponseResult(responseResult);
                    // getIndexOf returns -1 when setSplitterType has removed the response tab, and
                    // selecting is then skipped.
                    if (requestTabs.getIndexOf(responseTabInfo) != -1) {
                        requestTabs.select(responseTabInfo, true);
                    }
                });
                // Runs on the background thread right after the UI update is queued, without
                // waiting for the panel to be filled. saveRecord reads the response field, which
                // is already set at this point.
                saveRecord(v8Key, SendOrSave.SEND, myRequest);
            }
        });

    }


    /**
     * 调用历史记录弹框
     *
     * @param key        唯一key
     * @param sendOrSave 保存或者发送
     */
    protected void showMethodRecordDialog(String key, SendOrSave sendOrSave) {
        // Shows the newest 20 records for key. The first call for a given record type and v8 key
        // also converts the legacy records stored under getModuleName and getKey into MethodRecord
        // objects and appends them to the list.
        MethodRecordStorage instance = MethodRecordStorage.getInstance();
        Map<String, List<MethodRecord>> methodRecordMap = sendOrSave.getMethodRecordMap(instance);
        // When the key has no records, getOrDefault returns a new list that is not yet in the map;
        // it is put back after the dialog.
        List<MethodRecord> methodRecordList = methodRecordMap.getOrDefault(key, new ArrayList<>());
        Set<String> transformSet = instance.getTransformSet();
        if (transformSet == null) {
            transformSet = new HashSet<>();
        }
        // The marker joins the enum constant name with the v8 key, so SEND and SAVE histories of
        // the same API are converted separately.
        String transformKey = sendOrSave.name().concat(this.getV8Key());
        if (!transformSet.contains(transformKey)) {
            Map<String, List<LinkedTreeMap>> v7Map = sendOrSave.getStorage().getValue(this.getProject(), this.getModuleName(), Map.class);
            List<LinkedTreeMap> methodRecordDetails = v7Map.getOrDefault(this.getKey(), new ArrayList<>());
            Gson gson = new Gson();
            for (int i = 0; i < methodRecordDetails.size(); i++) {
                LinkedTreeMap linkedTreeMap = methodRecordDetails.get(i);
                // Each raw map is turned back into a JSON tree and read as MethodRecordDetail,
                // giving typed access to the legacy fields.
                MethodRecordDetail methodRecordDetail = gson.fromJson(gson.toJsonTree(linkedTreeMap), MethodRecordDetail.class);
                MethodRecord methodRecord = new MethodRecord();
                // The legacy URL becomes the path and url stays unset, so setMethodRecord later
                // shows this path.
                methodRecord.setPath(methodRecordDetail.getUrl());
                methodRecord.setHttpMethod(methodRecordDetail.getSelectedItem());
                methodRecord.setTime(methodRecordDetail.getTime());
                methodRecord.setTitle(methodRecordDetail.getTitle());

                // For each part the legacy list is converted first, and the v8 list overwrites it
                // when non-empty, so newer data wins when a record has both.
                List<ParameterDetail> header = methodRecordDetail.getHeader();
                if (CollectionUtil.isNotEmpty(header)) {
                    List<V8Api.ParameterDetail> parameterDetails = this.parameterDetail2V8(header);
                    methodRecord.setV8Header(parameterDetails);
                }
                List<V8Api.ParameterDetail> v8Header = methodRecordDetail.getV8Header();
                if (CollectionUtil.isNotEmpty(v8Header)) {
                    methodRecord.setV8Header(v8Header);
                }

                List<ParameterDetail> query = methodRecordDetail.getQuery();
                if (CollectionUtil.isNotEmpty(query)) {
                    List<V8Api.ParameterDetail> parameterDetails = this.parameterDetail2V8(query);
                    methodRecord.setV8Query(parameterDetails);
                }
                List<V8Api.ParameterDetail> v8Query = methodRecordDetail.getV8Query();
                if (CollectionUtil.isNotEmpty(v8Query)) {
                    methodRecord.setV8Query(v8Query);
                }

                List<ParameterDetail> rest = methodRecordDetail.getRest();
                if (CollectionUtil.isNotEmpty(rest)) {
                    List<V8Api.ParameterDetail> parameterDetails = this.parameterDetail2V8(rest);
                    methodRecord.setV8Restful(parameterDetails);
                }
                List<V8Api.ParameterDetail> v8Rest = methodRecordDetail.getV8Rest();
                if (CollectionUtil.isNotEmpty(v8Rest)) {
                    methodRecord.setV8Restful(v8Rest);
                }

                List<ParameterDetail> cookie = methodRecordDetail.getCookie();
                if (CollectionUtil.isNotEmpty(cookie)) {
                    List<V8Api.ParameterDetail> parameterDetails = this.parameterDetail2V8(cookie);
                    methodRecord.setV8Cookie(parameterDetails);
                }
                List<V8Api.ParameterDetail> v8Cookie = methodRecordDetail.getV8Cookie();
                if (CollectionUtil.isNotEmpty(v8Cookie)) {
                    methodRecord.setV8Cookie(v8Cookie);
                }
                Body body = methodRecordDetail.getBody();

                if (body != null) {
                    V8Api.Body v8Body = this.body2V8(body);
                    methodRecord.setV8Body(v8Body);
                }
                V8Api.Body v8Body = methodRecordDetail.getV8Body();
                if (v8Body != null) {
                    methodRecord.setV8Body(v8Body);
                }


                // A response object is attached even when the legacy record stored no body,
                // headers or cookies; it is then empty. getBytes uses the platform default
                // charset.
                ResponseResult responseResult = new ResponseResult();

                String responseBody = methodRecordDetail.getResponseBody();
                if (StrUtil.isNotEmpty(responseBody)) {
                    responseResult.setResponse(responseBody.getBytes());
                }
                Map<String, List<String>> responseHeader = methodRecordDetail.getResponseHeader();

                if (CollectionUtil.isNotEmpty(responseHeader)) {
                    responseResult.setHeaders(responseHeader);
                }
                List<ResponseCookie> responseCookieList = methodRecordDetail.getResponseCookieList();

                if (CollectionUtil.isNotEmpty(responseCookieList)) {
                    responseResult.setCookies(responseCookieList);
                }

                methodRecord.setResponseResult(responseResult);

                methodRecordList.add(methodRecord);
            }
            // The marker is only added to the local set here. It reaches storage together with the
            // map at the end, and the early return below for an empty list stores neither.
            transformSet.add(transformKey);

        }


        if (CollectionUtil.isEmpty(methodRecordList)) {
            NotificationUtils.notifyWarning(Bundle.getString("base.NoRecord"), this.getProject());
            return;
        }
        // Newest first and at most 20: with 23 records, the 20 with the latest times remain, and
        // the 3 oldest are no longer in the map when it is written back. On cancel the trimmed
        // list is stored, and on OK the dialog's list replaces it.
        methodRecordList = methodRecordList.stream()
                .sorted(Comparator.comparing(MethodRecord::getTime).reversed())
                .limit(20).collect(Collectors.toList());

        MethodRecordDialog methodRecordDialog = new MethodRecordDialog(this, methodRecordList, sendOrSave);

        methodRecordDialog.show();

        if (!methodRecordDialog.isOK()) {
            methodRecordMap.put(key, methodRecordList);
        } else {
            methodRecordMap.put(key, methodRecordDialog.getMethodRecordList());
        }
        // The whole map for this record type is serialized again and written through the enum,
        // then the storage instance is stored with the updated marker set.
        String jsonStr = JSONUtil.toJsonStr(methodRecordMap);
        sendOrSave.saveRecord(instance, jsonStr);
        instance.setTransformSet(transformSet);
        MethodRecordStorage.storeInstance(instance);
    }


    /**
     * Appends one history record for key. SAVE asks for a title first and stops with a warning
     * when the dialog is cancelled or returns nothing; SEND records get a null title.
     */
    protected void saveRecord(String key, SendOrSave sendOrSave, V8Request myRequest) {
        MethodRecordStorage instance = MethodRecordStorage.getInstance();
        // For SAVE and SEND this empty map is replaced by the stored map before use.
        Map<String, List<MethodRecord>> methodRecordMap = new HashMap<>();
        String title = null;
        if (sendOrSave.equals(SendOrSave.SAVE)) {
            methodRecordMap = sendOrSave.getMethodRecordMap(instance);
            // The validator disables OK for blank input. Cancelling returns null, which the check
            // below catches.
            title = Messages.showInputDialog(getProject(), null, Bundle.getString("base.PleaseEnterTheTitle"), null, null, new InputValidator() {
                @Override
                public boolean checkInput(String inputString) {
                    return StringUtils.isNotBlank(inputString);
                }

                @Override
                public boolean canClose(String inputString) {
                    return true;
                }
            });
            if (StrUtil.isEmpty(title)) {
                NotificationUtils.notifyWarning(Bundle.getString("base.PleaseEnterTheTitle"), this.getProject());
                return;
            }
        }
        if (sendOrSave.equals(SendOrSave.SEND)) {
            methodRecordMap = sendOrSave.getMethodRecordMap(instance);
        }

        // The list may be stored in either order, so with 20 entries the oldest by time is removed
        // and one is added, keeping the list at 20.
        List<MethodRecord> list = methodRecordMap.getOrDefault(key, new ArrayList<>(20));
        if (list.size() >= 20) {
            list.remove(Collections.min(list, Comparator.comparing(MethodRecord::getTime)));
        }

        MethodRecord methodRecord = new MethodRecord();
        // Path and URL are stored separately, and setMethodRecord prefers the URL when it is not
        // empty.
        methodRecord.setPath(myRequest.getPath());

        // The query string is cut off, e.g. /a?x=1 becomes /a; query parameters are saved
        // separately through setV8Query.
        int index = myRequest.getUrl().indexOf("?");
        String url;
        if (index!=-1){
            url=  myRequest.getUrl().substring(0,index);
        }else {
            url=myRequest.getUrl();
        }
        methodRecord.setUrl(url);
        methodRecord.setHttpMethod(myRequest.getMethod());
        methodRecord.setV8Header(myRequest.getHeader());
        methodRecord.setV8Query(myRequest.getQuery());
        methodRecord.setV8Restful(myRequest.getRestful());
        methodRecord.setV8Cookie(myRequest.getCookie());
        methodRecord.setV8Body(myRequest.getBody());

        // For SAVE, this is what the last send of the loaded request returned, or null.
        ResponseResult responseResult = this.getResponseResult();
        if (responseResult != null) {
            methodRecord.setResponseResult(responseResult);
        }
        // The timestamp drives both the trimming above and the newest-first order of the history
        // dialog.
        methodRecord.setTime(LocalDateTime.now());
        methodRecord.setTitle(title);

        list.add(methodRecord);
        methodRecordMap.put(key, list);

        // Every call rewrites the whole map for this record type as JSON, not just the new record.
        String jsonStr = JSONUtil.toJsonStr(methodRecordMap);
        sendOrSave.saveRecord(instance, jsonStr);
        MethodRecordStorage.storeInstance(instance);

    }

    /**
     * Maps the legacy body to the v8 body field by field; rawPara becomes rawParameter.
     */
    private V8Api.Body body2V8(Body body) {
        V8Api.Body v8Body = new V8Api.Body();
        v8Body.setMode(body.getMode());
        v8Body.setParameter(this.parameterDetail2V8(body.getParameter()));
        v8Body.setRaw(body.getRaw());
        v8Body.setRawParameter(this.parameterDetail2V8(body.getRawPara()));
        return v8Body;
    }

    /**
     * Each converted parameter gets a fresh snowflake id, so converting the same legacy list twice
     * yields different ids. Flags map to 1 or -1: isChecked is compared as the number 1 and
     * notNull as the string "1", and any other value, including 0, becomes -1.
     */
    private List<V8Api.ParameterDetail> parameterDetail2V8(List<ParameterDetail> parameterDetailList) {
        return parameterDetailList.stream().map(param -> {
            V8Api.ParameterDetail parameterDetail = new V8Api.ParameterDetail();
            parameterDetail.setParamId(MyIdUtil.snowflakeHexString());
            parameterDetail.setKey(param.getKey());
            parameterDetail.setValue(param.getValue());
            parameterDetail.setDescription(param.getDescription());
            parameterDetail.setIsChecked(param.getIsChecked() == 1 ? 1 : -1);
            parameterDetail.setNotNull(param.getNotNull().equals("1") ? 1 : -1);
            parameterDetail.setFieldType(param.getFieldType());
            return parameterDetail;
        }).collect(Collectors.toList());


    }

    /**
     * Toolbar action that opens the send history for the current API; like sending, it needs data
     * to be set.
     */
    public class SendRecordAction extends BaseAction {

        public SendRecordAction() {
            this.getTemplatePresentation().setText(Bundle.getString("base.SendingRecord"));
            this.getTemplatePresentation().setIcon(IconUtil.HISTORY);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            if (data == null) {
                NotificationUtils.notifyWarning(Bundle.getString("base.selectApiToEnable"), BaseRequestArea.this.project);
                return;
            }
            String v8Key = BaseRequestArea.this.getV8Key();
            showMethodRecordDialog(v8Key, SendOrSave.SEND);
        }
    }

    /**
     * Toolbar action that calls sendActionListener directly, unlike the send button, which goes
     * through invokeLater.
     */
    public class SendAction extends BaseAction {

        public SendAction() {
            this.getTemplatePresentation().setText(Bundle.getString("base.send"));
            this.getTemplatePresentation().setIcon(IconUtil.SEND);
        }

        @Override
        public void actionPerformed(@groovyjarjarantlr4.v4.runtime.misc.NotNull AnActionEvent e) {
            sendActionListener();
        }
    }

}
