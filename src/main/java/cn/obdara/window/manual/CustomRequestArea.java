/*
 * Request panel for manually created APIs, held as V8ApiNode tree nodes. setData copies a node's
 * stored V8Api into the header, query, rest, body and cookie tables and the method and URL fields;
 * getMyRequest reads them back into a V8Request, filling rest placeholders and appending query
 * parameters to the URL. setApiNodeData writes the panel back into the node's V8Api or, with no
 * node loaded, asks for a name and adds a new local API to the tree and to CustomApiStorage; the
 * Save button and PushAction both run it before refreshing the tree or pushing.
 */
package cn.obdara.window.manual;

import cn.obdara.action.BaseAction;
import cn.obdara.common.component.tree.custom.V8ApiNode;
import cn.obdara.common.method.HttpMethod;
import cn.obdara.common.topic.TreeUITopic;
import cn.obdara.entity.V8Request;
import cn.obdara.entity.enums.BodyEnum;
import cn.obdara.entity.enums.TargetTypeEnum;
import cn.obdara.entity.enums.YesOrNoEnum;
import cn.obdara.entity.storage.CustomApiStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.NotificationUtils;
import cn.obdara.utils.PushApiUtil;
import cn.obdara.utils.ToolkitUtil;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.WindowFactory;
import cn.obdara.window.common.BaseRequestArea;
import cn.obdara.window.manual.action.PullAction;
import cn.hutool.core.collection.CollectionUtil;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidator;
import com.intellij.openapi.ui.Messages;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.swing.JButton;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * @description: Http Request Panel
 */
public class CustomRequestArea extends BaseRequestArea<V8ApiNode> {


    public CustomRequestArea(Project project) {
        super(project);
    }

    @Override
    public void setData(V8ApiNode data) {
        this.data = data;
        try {
            // The table and field updates run inside a write command on the project; any exception
            // is printed and the panel is left as far as it got.
            WriteCommandAction.runWriteCommandAction(getProject(), () -> {
                V8Api v8Api = data.getSource();
                V8Api.Request request = v8Api.getRequest();
                List<V8Api.ParameterDetail> headerList = request.getHeader().getParameter();
                requestHeaderTable.addData(headerList);
                List<V8Api.ParameterDetail> queryList = request.getQuery().getParameter();
                requestParamTable.addData(queryList);
                List<V8Api.ParameterDetail> restList = request.getRestful().getParameter();
                requestRestTable.addData(restList);
                bodyPanel.setData(request.getBody());
                List<V8Api.ParameterDetail> cookieList = request.getCookie().getParameter();
                requestCookieTable.addData(cookieList);
                responsePanel.resetData();
                setResponseResult(null);
                methodField.setSelectedItem(HttpMethod.valueOf(v8Api.getMethod()));
                urlField.setText(v8Api.getUrl());
                // Each non-empty section selects its tab in the order header, query, rest, body,
                // cookie, so the last one wins: with headers and a body, the body tab stays
                // selected. flag stays true only when all are empty, and then the query tab is
                // shown.
                boolean flag = true;
                if (CollectionUtil.isNotEmpty(headerList)) {
                    requestTabs.select(headerTabInfo, true);
                    flag = false;
                }
                if (CollectionUtil.isNotEmpty(queryList)) {
                    requestTabs.select(queryTabInfo, true);
                    flag = false;
                }
                if (CollectionUtil.isNotEmpty(restList)) {
                    requestTabs.select(restTabInfo, true);
                    flag = false;
                }
                // A body counts as filled when its mode is anything but the NONE mode name.
                if (!request.getBody().getMode().equals(BodyEnum.NONE.getName())) {
                    requestTabs.select(bodyTabInfo, true);
                    flag = false;
                }
                if (CollectionUtil.isNotEmpty(cookieList)) {
                    requestTabs.select(cookieTabInfo, true);
                    flag = false;
                }
                if (flag) {
                    requestTabs.select(queryTabInfo, true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public String getPath() {
        return urlField.getText();
    }

    @Override
    protected V8Request getMyRequest() {
        // The URL is built from the field text in two steps: rest placeholders are filled first,
        // then query parameters are appended.
        V8Request myRequest = new V8Request();
        String url = urlField.getText();
        List<V8Api.ParameterDetail> restList = ToolkitUtil.tableToV8ParamList(requestRestTable);
        Map<String, String> restMap = ToolkitUtil.parameterToV8ParamMap(restList);
        if (!restMap.isEmpty()) {
            // Each rest key replaces the first brace placeholder starting with that key, e.g.
            // "/user/{id}" with id=5 becomes "/user/5". The key is used as a regex, so special
            // characters in it change the match; the value is put in as it is.
            for (String key : restMap.keySet()) {
                url = url.replaceFirst("\\{(" + key + "[\\s\\S]*?)}", Matcher.quoteReplacement(restMap.get(key)));
            }
        }
        List<V8Api.ParameterDetail> parameterDetailList = ToolkitUtil.tableToV8ParamList(requestParamTable);
        Map<String, String> paramMap = ToolkitUtil.parameterToV8ParamMap(parameterDetailList);
        String params = ToolkitUtil.textToRequestParam(paramMap);
        if (!params.isEmpty()) {
            // Parameters join with & when the URL already has a query part, e.g. "/a?x=1" gets "&"
            // plus the params; otherwise they join with ?.
            if (url.contains("?")) {
                url = url + "&" + params;
            } else {
                url = url + "?" + params;
            }
        }
        // Path and URL both get the finished string, with placeholders filled and the query
        // appended.
        myRequest.setPath(url);
        myRequest.setUrl(url);
        myRequest.setRestful(restList);

        myRequest.setQuery(parameterDetailList);
        List<V8Api.ParameterDetail> headerList = ToolkitUtil.tableToV8HeaderList(requestHeaderTable);
        myRequest.setHeader(headerList);

        myRequest.setMethod((HttpMethod) methodField.getSelectedItem());

        myRequest.setBody(bodyPanel.getData());

        // Cookies are read with the same header-list conversion as the header table, while rest
        // and query use the parameter-list conversion.
        List<V8Api.ParameterDetail> cookieList = ToolkitUtil.tableToV8HeaderList(requestCookieTable);
        myRequest.setCookie(cookieList);


        return myRequest;
    }

    @Override
    protected String getV8Key() {
        // Both this and getKey return the target id of the loaded node's V8Api, so a node must be
        // set first.
        return data.getSource().getTargetId();
    }

    @Override
    protected String getModuleName() {
        return "Manual APIs";
    }

    @Override
    protected String getKey() {
        return data.getSource().getTargetId();
    }

    @Override
    protected void initActionGroup(DefaultActionGroup group) {
        group.add(new SendAction());
        group.add(new SendRecordAction());
        group.add(new PushAction());
        group.add(new PullAction(Bundle.getString("base.Pull"), IconUtil.PULL));
    }

    @Override
    protected void initUrlPanelLastButton(JButton saveButton) {
        saveButton.setIcon(IconUtil.SAVE);
        saveButton.setText(Bundle.getString("base.Save"));
        saveButton.addActionListener(e -> {
            this.setApiNodeData();
            // data stays null when a new API was not saved, as when the name dialog is cancelled,
            // so no tree refresh is sent then.
            if (data != null) {
                project.getMessageBus().syncPublisher(TreeUITopic.TOPIC).refreshTreeUI(data);
            }
        });
    }

    public void setApiNodeData() {
        V8Request myRequest = getMyRequest();
        V8Api apiTree = new V8Api();
        // An existing node's V8Api is changed in place; only when none is loaded is a fresh V8Api
        // filled and added below.
        if (data != null) {
            apiTree = data.getSource();
        }
        V8Api.Request request = new V8Api.Request();
        request.setBody(myRequest.getBody());
        request.setQuery(new V8Api.Query(myRequest.getQuery()));
        request.setRestful(new V8Api.Restful(myRequest.getRestful()));
        request.setHeader(new V8Api.Header(myRequest.getHeader()));
        request.setCookie(new V8Api.Cookie(myRequest.getCookie()));
        apiTree.setRequest(request);
        // The stored URL is the raw field text with its placeholders, not the filled path from
        // getMyRequest, so rest values stay in the restful list.
        apiTree.setMethod(methodField.getSelectedItem().toString());
        apiTree.setUrl(urlField.getText());
        if (data == null) {
            apiTree.setIsLocal(YesOrNoEnum.YES.getCode());
            apiTree.setTargetType(TargetTypeEnum.API.getName());
            apiTree.setParentId("0");
            String title = TargetTypeEnum.API.getTitle();
            // The validator only enables OK for non-blank input; cancelling returns null, which
            // the isEmpty check below treats as an abort, leaving the new API unsaved.
            String apiName = Messages.showInputDialog(project, "", title, null, title, new InputValidator() {
                @Override
                public boolean checkInput(String inputString) {
                    return StringUtils.isNotBlank(inputString);
                }

                @Override
                public boolean canClose(String s) {
                    return true;
                }
            });
            if (StringUtils.isEmpty(apiName)) {
                return;
            }
            apiTree.setName(apiName);
            CustomApiStorage instance = CustomApiStorage.getInstance();
            CustomWindow window = WindowFactory.getCustomToolWindow(project, true);
            // If no custom tool window is returned, the API is dropped without being stored or
            // added to the tree.
            if (window == null) {
                return;
            }
            DefaultMutableTreeNode root = window.getTreePanel().getTreeRoot();
            // Sort order is the shared global sort for the local project, otherwise one more than
            // the last root child's sort, e.g. 4 gives 5, or 1 for an empty root.
            if (CustomApiStorage.localProjectId.equals(instance.getProjectId())) {
                apiTree.setSort(instance.getGlobalSort());
            } else {
                int childCount = root.getChildCount();
                Integer sort = 0;
                if (childCount > 0) {
                    V8ApiNode lastChild = (V8ApiNode) root.getLastChild();
                    sort = lastChild.getSource().getSort();
                }
                apiTree.setSort(sort + 1);
            }
            // The new node becomes data, so later saves and pushes edit it in place; it is
            // attached under the tree root and appended to the list returned by
            // getV8DataByProjectId.
            data = new V8ApiNode(apiTree);
            // 添加一个node
            root.add(data);
            //新增加一个node
            List<V8Api> list = instance.getV8DataByProjectId();
            list.add(apiTree);
        }
    }


    class PushAction extends BaseAction {

        public PushAction() {
            getTemplatePresentation().setText(Bundle.getString("base.push"));
            getTemplatePresentation().setIcon(IconUtil.PUSH);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            // Pushing needs a loaded node; the panel's current contents are saved into it first,
            // so unsaved edits are pushed too.
            if (data == null) {
                NotificationUtils.notifyWarning(Bundle.getString("base.selectApiToEnable"), project);
                return;
            }
            CustomRequestArea.this.setApiNodeData();
            PushApiUtil.push(project, data);
        }
    }
}
