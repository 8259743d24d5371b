/*
 * Pushes the API entries around a selected tree node to the remote service. push requires a login
 * token, then gathers the node's ancestor and descendant API nodes and asks the user for a target
 * project. It then works out each API's version. For APIs with a non-zero version it fetches the
 * cloud copies, resolves version conflicts through a dialog and copies cloud-side fields into the
 * local entries. After a successful push it writes the returned versions and target ids back into
 * the stored APIs. getTreeNode rebuilds a parent/child tree from the flat list for the push
 * dialog.
 */
package cn.obdara.utils;

import cn.obdara.action.LoginAction;
import cn.obdara.common.component.tree.AbstractNode;
import cn.obdara.common.component.tree.BaseNode;
import cn.obdara.common.component.tree.custom.V8ApiNode;
import cn.obdara.common.component.tree.node.RootNode;
import cn.obdara.deprecated.upload.Result;
import cn.obdara.entity.constants.DefaultConstants;
import cn.obdara.entity.enums.ConflictTypeEnum;
import cn.obdara.entity.enums.TargetTypeEnum;
import cn.obdara.entity.enums.YesOrNoEnum;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.entity.storage.CustomApiStorage;
import cn.obdara.entity.v8.ManualPushResponse;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.manual.dialog.ConflictDialog;
import cn.obdara.window.manual.dialog.PushDialog;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.tree.TreeNode;

public class PushApiUtil {

    /**
     * Each stage stops with a notification and sends nothing further when the token is missing, a
     * dialog is cancelled, the token is rejected or a request fails.
     */
    public static void push(Project project, BaseNode<?> baseNode) {
        ApiPostStorage instance = ApiPostStorage.getInstance();
        String loginToken = instance.getToken();

        if (StrUtil.isEmpty(loginToken)) {
            NotificationUtils.notify(NotificationType.WARNING, DefaultConstants.NAME, Bundle.getString("base.signinTip"),
                    project, new LoginAction(instance.getRemoteUrl(), instance.getLanguage(), instance.getVersion()));

            return;
        }

        List<V8Api> v8ApiList = getV8ApiList(baseNode);

        PushDialog pushDialog = new PushDialog(project, getTreeNode(v8ApiList));
        pushDialog.show();

        if (!pushDialog.isOK()) {
            NotificationUtils.notifyError(Bundle.getString("base.PushIsCancelled"), project);

            return;
        }

        // Every collected API is stamped with the chosen project before versions are resolved and
        // the push is sent.
        String projectId = pushDialog.getProjectId();
        for (V8Api v8Api : v8ApiList) {
            v8Api.setProjectId(projectId);
        }

        CustomApiStorage customApiStorage = CustomApiStorage.getInstance();
        // Local storage keeps one version per remote project in each stored API's version map. For
        // example, target "t1" with map {"p1":3} gets version 3 when pushed to p1 and 0 when
        // pushed to p2. Target ids must be unique among stored APIs, because toMap rejects
        // duplicate keys. For a non-local project the versions stay as collected.
        if (Objects.equals(customApiStorage.getProjectId(), CustomApiStorage.localProjectId)) {
            // 本地项目
            Map<String, Map<String, Integer>> versionMap = customApiStorage.getV8DataByProjectId().stream()
                    .collect(Collectors.toMap(V8Api::getTargetId, V8Api::getVersionMap));

            for (V8Api v8Api : v8ApiList) {
                Map<String, Integer> map = versionMap.get(v8Api.getTargetId());
                // An API with no stored entry counts as never pushed.
                if (map == null) {
                    // 只要从0到N的那一次
                    v8Api.setVersion(0);
                    continue;
                }

                Integer version = map.getOrDefault(projectId, 0);
                v8Api.setVersion(version);
            }
        }

        // version 为0的代表新增数据，不需要进行冲突检测
        List<V8Api> apiList = v8ApiList.stream()
                .filter(v8Api -> v8Api.getVersion() != 0)
                .collect(Collectors.toList());

        // Conflict checks and the cloud lookup happen only when at least one API already exists
        // remotely.
        if (CollectionUtil.isNotEmpty(apiList)) {
            // 已存在于云端数据
            Set<String> targetIdSet = apiList.stream()
                    .map(V8Api::getTargetId)
                    .collect(Collectors.toSet());

            Result<List<V8Api>> result = Actions.apisDetails(instance.getRemoteUrl(), projectId, instance.getToken(),
                    instance.getLanguage().getHeader(), targetIdSet);

            if (result.tokenError()) {
                NotificationUtils.tokenError(project, instance);
                return;
            }

            if (!result.isOk()) {
                NotificationUtils.notifyError(result.getMsg(), project);
                return;
            }

            // 云端的接口数据
            List<V8Api> data = result.getData();

            // A target missing from the cloud response maps to null, so its local version never
            // matches and it counts as a conflict. For example, local 2 against cloud 3 conflicts,
            // and 3 against 3 does not.
            Map<String, Integer> versionMap = data.stream().collect(
                    Collectors.toMap(V8Api::getTargetId, V8Api::getVersion));

            List<V8Api> conflictList = apiList.stream()
                    .filter(api -> !api.getVersion().equals(versionMap.get(api.getTargetId())))
                    .collect(Collectors.toList());

            if (CollectionUtil.isNotEmpty(conflictList)) {
                ConflictDialog conflictDialog = new ConflictDialog(project, conflictList);
                conflictDialog.show();

                if (!conflictDialog.isOK()) {
                    NotificationUtils.notifyError(Bundle.getString("base.PushIsCancelled"), project);
                    return;
                }

                // Any choice other than CLOUD keeps the conflicting APIs in the list, so their
                // local copies are pushed over the cloud ones.
                int selectedIndex = conflictDialog.getComboBox().getSelectedIndex();
                // The dialog's index maps by position onto ConflictTypeEnum.values(). Choosing
                // CLOUD keeps the cloud copy of each conflicting API and pushes the rest.
                if (ConflictTypeEnum.CLOUD == ConflictTypeEnum.values()[selectedIndex]) {
                    // The conflict entries are the same objects held in v8ApiList, so removeAll
                    // finds them.
                    v8ApiList.removeAll(conflictList);
                }
            }

            // 将V8Api实体类中缺失的字段从云端数据中获取
            Map<String, V8Api> dataMap = data.stream()
                    .collect(Collectors.toMap(V8Api::getTargetId, Function.identity()));

            // Only APIs present in the cloud response are changed. Their description, server,
            // sort, response and request auth and tasks are overwritten with the cloud values.
            for (V8Api v8Api : v8ApiList) {
                V8Api dataApi = dataMap.get(v8Api.getTargetId());
                if (dataApi != null) {
                    v8Api.setDescription(dataApi.getDescription());
                    v8Api.setServerId(dataApi.getServerId());
                    v8Api.setSort(dataApi.getSort());
                    v8Api.setResponse(dataApi.getResponse());

                    V8Api.Request request = v8Api.getRequest();
                    V8Api.Request apiRequest = dataApi.getRequest();

                    request.setAuth(apiRequest.getAuth());
                    request.setPreTasks(apiRequest.getPreTasks());
                    request.setPostTasks(apiRequest.getPostTasks());

                    // Folders also take their body parameters, header, cookie and query from the
                    // cloud copy. Other target types keep the values collected locally.
                    if (v8Api.getTargetType().equals(TargetTypeEnum.FOLDER.getName())) {
                        V8Api.Body body = request.getBody();
                        V8Api.Body dataBody = apiRequest.getBody();

                        body.setParameter(dataBody.getParameter());

                        request.setHeader(apiRequest.getHeader());
                        request.setCookie(apiRequest.getCookie());
                        request.setQuery(apiRequest.getQuery());
                    }
                }
            }
        }

        // 开始推送接口数据
        Result<List<ManualPushResponse>> result = Actions.pushApi(instance.getRemoteUrl(), instance.getToken(),
                instance.getLanguage().getHeader(), projectId, v8ApiList);
        if (result.tokenError()) {
            NotificationUtils.tokenError(project, instance);
            return;
        }

        if (!result.isOk()) {
            NotificationUtils.notifyError(Bundle.getString("pushError", result.getMsg()), project);
            return;
        }

        // 更改全部数据的CustomApi
        Map<String, ManualPushResponse> pushResponseMap = result.getData().stream()
                .collect(Collectors.toMap(ManualPushResponse::getOldTargetId, Function.identity()));

        // Responses are matched to every stored API of the current storage project by the target
        // id that was sent. That id is replaced when the response carries a new one.
        List<V8Api> v8Apis = customApiStorage.getV8DataByProjectId();
        // In a local project the returned version is recorded under the remote project id, which
        // is where the version lookup earlier in push reads it on the next push.
        if (customApiStorage.getProjectId().equals(CustomApiStorage.localProjectId)) {
            // 本地项目更新
            for (V8Api v8Api : v8Apis) {
                ManualPushResponse manualPushResponse = pushResponseMap.get(v8Api.getTargetId());
                if (manualPushResponse != null) {
                    Integer version = manualPushResponse.getVersion();
                    if (version != null) {
                        v8Api.getVersionMap().put(projectId, version);
                    }

                    String targetId = manualPushResponse.getTargetId();
                    if (targetId != null) {
                        v8Api.setTargetId(targetId);
                    }
                }
            }
        } else {
            // 云端项目更新
            for (V8Api v8Api : v8Apis) {
                ManualPushResponse manualPushResponse = pushResponseMap.get(v8Api.getTargetId());
                if (manualPushResponse != null) {
                    Integer version = manualPushResponse.getVersion();
                    if (version != null) {
                        v8Api.setVersion(version);
                    }

                    String targetId = manualPushResponse.getTargetId();
                    if (targetId != null) {
                        v8Api.setTargetId(targetId);
                    }

                    // A pushed API in a cloud project is marked as no longer local.
                    v8Api.setIsLocal(YesOrNoEnum.NO.getCode());
                }
            }
        }

        NotificationUtils.notifyInfo(Bundle.getString("base.pushSuccess"), project);
    }

    /**
     * Ancestors come first, root to node and including the node itself when it is an API node,
     * followed by descendants in depth-first pre-order.
     */
    private static List<V8Api> getV8ApiList(BaseNode<?> node) {
        List<V8ApiNode> ancestorV8Api = getAncestorV8Api(node);
        List<V8ApiNode> childrenV8Api = getChildrenV8Api(node);

        ancestorV8Api.addAll(childrenV8Api);

        return ancestorV8Api.stream()
                .map(AbstractNode::getSource)
                .collect(Collectors.toList());
    }

    private static List<V8ApiNode> getAncestorV8Api(BaseNode<?> node) {
        List<V8ApiNode> list = new ArrayList<>();

        TreeNode[] path = node.getPath();
        for (TreeNode treeNode : path) {
            if (treeNode instanceof V8ApiNode parent) {
                list.add(parent);
            }
        }

        return list;
    }

    private static List<V8ApiNode> getChildrenV8Api(BaseNode<?> node) {
        List<V8ApiNode> list = new ArrayList<>();

        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TreeNode treeNode = node.getChildAt(i);
            // Only API-node children are entered, so the subtrees under any other kind of node are
            // skipped.
            if (treeNode instanceof V8ApiNode child) {
                list.add(child);

                list.addAll(getChildrenV8Api(child));
            }
        }

        return list;
    }

    /**
     * Nodes are keyed by target id, so duplicate ids make toMap throw. Because nodes are attached
     * in ascending sort order, siblings end up sorted. An API whose parent id is not in the list
     * hangs directly under root. For example, A (sort 1, parent x) and B (sort 2, parent A) give
     * root→A→B.
     */
    private static RootNode getTreeNode(List<V8Api> list) {
        RootNode root = new RootNode("Select All");

        Map<String, V8ApiNode> idMap = list.stream()
                .collect(Collectors.toMap(V8Api::getTargetId, V8ApiNode::new));

        // 按sort升序排序
        List<Map.Entry<String, V8ApiNode>> sortList = idMap.entrySet()
                .stream()
                .sorted(Comparator.comparing(entry -> entry.getValue().getSource().getSort()))
                .collect(Collectors.toList());

        for (Map.Entry<String, V8ApiNode> entry : sortList) {
            V8ApiNode apiNode = entry.getValue();
            V8Api apiTree = apiNode.getSource();

            V8ApiNode apiNodeParent = idMap.get(apiTree.getParentId());
            if (apiNodeParent == null) {
                root.add(apiNode);

                continue;
            }

            apiNodeParent.add(apiNode);
        }

        return root;
    }

}
