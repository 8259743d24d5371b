/*
 * Uploads parsed APIs to a remote service. Subclasses only supply an UploadDTO through
 * getV8ApiList. upload() builds the DTO in a read phase and then passes it to uploadApi. uploadApi
 * checks the stored credentials, refreshes the user, shows the project dialog, creates
 * environments and uploads models. It then rewrites the API list through parseUploadRequest and
 * sends it, and each remote step stops with a notice on a token error or a failure. The recursive
 * pase* helpers walk JSON schemas and repoint "$ref" ids to the ids returned by the model upload.
 */
package cn.obdara.upload.action;

import cn.obdara.configurable.AuthenticationSetting;
import cn.obdara.deprecated.upload.Result;
import cn.obdara.entity.ServerResponse;
import cn.obdara.entity.UploadDTO;
import cn.obdara.entity.constants.DefaultConstants;
import cn.obdara.entity.enums.TargetTypeEnum;
import cn.obdara.entity.enums.YesOrNoEnum;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.entity.storage.ProjectStorage;
import cn.obdara.entity.storage.UploadStorage;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.upload.dialog.ApiPostSettingsDialog;
import cn.obdara.utils.Actions;
import cn.obdara.utils.Async;
import cn.obdara.utils.NotificationUtils;
import cn.obdara.utils.data.Bundle;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public abstract class BaseUpload {

    protected final Project project;

    protected BaseUpload(Project project) {
        this.project = project;
    }

    /**
     * Runs inside the read phase of upload(), so implementations may read PSI; a DTO without APIs
     * ends in the "service not found" error notice.
     */
    protected abstract UploadDTO getV8ApiList();

    /**
     * Skips the read phase and runs uploadApi on the calling thread with a DTO the caller already
     * built.
     */
    protected final void uploadFromDto(@NotNull UploadDTO uploadDTO) {
        this.uploadApi(uploadDTO);
    }

    public void upload() {
        // The first lambda builds the DTO and the second consumes it; disposal is checked in both
        // because the project can close between the two phases.
        Async.runRead(project,
                () -> {
                    if (project.isDisposed()) {
                        return new UploadDTO();
                    } else {
                        return this.getV8ApiList();
                    }
                },
                uploadDTO -> {
                    if (project.isDisposed()) {
                        return;
                    }
                    BaseUpload.this.uploadApi(uploadDTO);
                });
    }

    private void uploadApi(UploadDTO uploadDTO) {
        List<V8Api> apiList = uploadDTO.getApiList();

        if (CollectionUtil.isEmpty(apiList)) {
            NotificationUtils.notifyError(DefaultConstants.NAME, Bundle.getString("upload.Service.notfound"), project);
            return;
        }

        // 设置页数据
        ApiPostStorage apiPostSettings = ApiPostStorage.getInstance();

        // When the URL or the token is missing, the settings dialog opens; later steps read the
        // storage again through its getters, so values entered in that dialog are the ones used.
        String loginToken = apiPostSettings.getToken();
        String remoteUrl = apiPostSettings.getRemoteUrl();
        if (StrUtil.isEmpty(remoteUrl) || StrUtil.isEmpty(loginToken)) {
            ShowSettingsUtil.getInstance().showSettingsDialog(project, AuthenticationSetting.class);
        }
        ApiPostStorage.User user = apiPostSettings.getUser();

        // 获取用户最新信息
        if (StrUtil.isNotEmpty(apiPostSettings.getToken()) && (apiPostSettings.getUser() == null || apiPostSettings.getUser().getUid() == null)) {
            Result<ApiPostStorage.User> userInfo = Actions.getUserInfo(apiPostSettings.getRemoteUrl(), apiPostSettings.getLanguage().getHeader(), apiPostSettings.getToken());
            if (userInfo.isOk()) {
                apiPostSettings.setUser(userInfo.getData());
                user = apiPostSettings.getUser();
            }
        }


        // 校验用户登录态
        if (user == null || StrUtil.isEmpty(user.getUid())) {
            return;
        }

        // 项目配置
        ApiPostSettingsDialog apiPostSettingsDialog = new ApiPostSettingsDialog(project);
        // Modal dialog for the project and folder choices that ProjectStorage supplies below;
        // cancelling aborts with a warning.
        apiPostSettingsDialog.show();

        if (!apiPostSettingsDialog.isOK()) {
            NotificationUtils.notifyWarning(Bundle.getString("base.PushIsCancelled"), project);
            return;
        }

        ProjectStorage projectStorage = ProjectStorage.getInstance(project);

        UploadStorage uploadStorage = UploadStorage.getInstance(project);
        // 创建环境
        Result<List<ServerResponse.ServerList>> envResult = Actions.createEnv(uploadStorage.getEnvList(), projectStorage.getProjectId(), apiPostSettings);
        // tokenError is tested before isOk, so an expired token gets its own notice rather than
        // the generic error.
        if (envResult.tokenError()) {
            NotificationUtils.tokenError(project, apiPostSettings);
            return;
        }
        if (!envResult.isOk()) {
            NotificationUtils.notifyError(envResult.getMsg(), project);
            return;
        }

        // 上传 Model
        Result<Map<String, String>> modelResult = Actions.uploadModel(uploadDTO.getModelMap(), projectStorage, apiPostSettings);
        if (modelResult.tokenError()) {
            NotificationUtils.tokenError(project, apiPostSettings);
            return;
        }
        if (!modelResult.isOk()) {
            NotificationUtils.notifyError(modelResult.getMsg(), project);
            return;
        }

        // 更新数据
        Collection<V8Api> v8Apis = parseUploadRequest(envResult, projectStorage, apiList, modelResult.getData());
        // 执行请求
        Result<?> result;
        try {
            result = Actions.uploadApi(v8Apis, apiPostSettings, uploadStorage);
            if (result.isOk()) {
                NotificationUtils.notifyUrlInfo(Bundle.getString("upload.Result"), result.getMsg(), project);
            } else if (result.tokenError()) {
                NotificationUtils.tokenError(project, apiPostSettings);
            } else if (!result.isOk()) {
                NotificationUtils.notifyError(Bundle.getString("upload.Result"), result.getMsg(), project);
            }
        } catch (ExecutionException | InterruptedException e) {
            // A failed or interrupted upload call is reported as an info notice carrying the
            // upload.fail text.
            NotificationUtils.notifyInfo(Bundle.getString("upload.Result"), Bundle.getString("upload.fail", ""), project);
        }

    }

    /**
     * Merges duplicate folders and APIs and fills in project, parent and server ids and model
     * references. The LinkedHashMap keeps the first occurrence of each key in input order. For
     * example, two folders named "user" under the same parent with ids A and B keep A, map B to A
     * in idMap, and an API later listed under B is re-parented to A.
     */
    private static Collection<V8Api> parseUploadRequest(Result<List<ServerResponse.ServerList>> envResult,
                                                        ProjectStorage projectStorage, List<V8Api> apiList,
                                                        Map<String, String> modelMap) {
        List<ServerResponse.ServerList> serverList = envResult.getData();
        // Collectors.toMap throws IllegalStateException when two servers share a name.
        Map<String, String> serverMap = serverList.stream().collect(Collectors.toMap(ServerResponse.ServerList::getName, ServerResponse.ServerList::getServerId));
        String folderId = projectStorage.getFolderId();
        Map<String, V8Api> map = new LinkedHashMap<>();
        Map<String, String> idMap = new HashMap<>();
        for (V8Api v8Api : apiList) {
            v8Api.setProjectId(projectStorage.getProjectId());
            // Parent "0" marks a top-level item, which is moved under the folder chosen in the
            // project dialog.
            if ("0".equals(v8Api.getParentId())) {
                v8Api.setParentId(folderId);
            }
            // Children of a dropped duplicate folder take the id of the folder that was kept, before
            // their own key is built; this only works when parents come before their children.
            String parentId = idMap.get(v8Api.getParentId());
            if (StrUtil.isNotEmpty(parentId)) {
                v8Api.setParentId(parentId);
            }
            // Items that are neither folder nor API keep this empty key, so only the first such
            // item survives.
            String key = "";
            // 文件夹区分 parentId + name
            if (v8Api.getTargetType().equals(TargetTypeEnum.FOLDER.getName())) {
                key = v8Api.getParentId() + "|" + v8Api.getName();
            }
            if (v8Api.getTargetType().equals(TargetTypeEnum.API.getName())) {
                // 接口区分 parentId + method + path
                String path = getPath(v8Api.getUrl());
                key = v8Api.getParentId() + "|" + v8Api.getMethod() + "|" + path;
            }
            V8Api value = map.get(key);
            if (value != null) {
                idMap.put(v8Api.getTargetId(), value.getTargetId());
            } else {
                map.put(key, v8Api);
                // 更新 ServerId
                if (YesOrNoEnum.YES.getCode().equals(v8Api.getIsModule())) {
                    // A module folder is matched to the environment whose name is its own name
                    // prefixed with DefaultConstants.IDEA_; with no match the server id stays
                    // unchanged.
                    String serverId = serverMap.get(DefaultConstants.IDEA_.concat(v8Api.getName()));
                    if (StrUtil.isNotEmpty(serverId)) {
                        v8Api.setServerId(serverId);
                    }
                }

                if (TargetTypeEnum.API.getName().equals(v8Api.getTargetType())) {
                    V8Api.Body body = v8Api.getRequest().getBody();
                    JSONObject bodyRawSchema = body.getRawSchema();
                    JSONObject schema = getSchema(bodyRawSchema, modelMap);
                    body.setRawSchema(schema);

                    // Only the first example flagged as default gets its schema references
                    // rewritten.
                    v8Api.getResponse().getExample().stream()
                            .filter(example -> example.getExpect().getIsDefault().equals(YesOrNoEnum.YES.getCode()))
                            .findFirst().ifPresent(example -> {
                                V8Api.Expect expect = example.getExpect();
                                expect.setSchema(getSchema(expect.getSchema(), modelMap));
                            });
                }
            }
        }
        return map.values();
    }

    /**
     * An empty schema is replaced by the shared DEFAULT_SCHEMA constant; otherwise the object is
     * changed in place and returned. Each pase* helper checks the type itself, so only the ones
     * that match act.
     */
    private static JSONObject getSchema(JSONObject jsonObject, Map<String, String> modelMap) {
        if (MapUtil.isEmpty(jsonObject)) {
            return DefaultConstants.DEFAULT_SCHEMA;
        }
        String type = jsonObject.getStr("type");
        paseObject(modelMap, type, jsonObject);
        paseArray(modelMap, type, jsonObject);
        paseMap(modelMap, type, jsonObject);
        return jsonObject;
    }

    /**
     * An object that has properties is treated as a map: only its "KEY" property is followed, and
     * the walk recurses through all three helpers.
     */
    private static void paseMap(Map<String, String> modelMap, String type, JSONObject jsonObject) {
        JSONObject properties = jsonObject.getJSONObject("properties");
        // 如果是 Map
        if (type.equals("object") && MapUtil.isNotEmpty(properties)) {
            // 只要一个 .KEY
            JSONObject keyObject = properties.getJSONObject("KEY");
            String keyType = keyObject.getStr("type");
            paseMap(modelMap, keyType, keyObject);
            paseArray(modelMap, keyType, keyObject);
            paseObject(modelMap, keyType, keyObject);
        }
    }

    /**
     * Follows "items" recursively, so an array of arrays of objects reaches the innermost object
     * reference.
     */
    private static void paseArray(Map<String, String> modelMap, String type, JSONObject jsonObject) {
        if (type.equals("array")) {
            // 替换 Array 中的Type
            JSONObject items = jsonObject.getJSONObject("items");
            // 有可能type: zList : [null]
            if ( null == items) {
                return;
            }
            String itemType = items.getStr("type");
            // 替换 Array 中的Type
            paseArray(modelMap, itemType, items);
            paseMap(modelMap, itemType, items);
            paseObject(modelMap, itemType, items);
        }
    }

    /**
     * Only an object without properties counts as a model reference. The first x-schema-refs entry
     * has its "$ref" tail looked up in modelMap; for example, "#/components/schemas/abc" with abc
     * mapped to "xyz" becomes "#/components/schemas/xyz". An unknown id leaves the reference as it
     * was. The entry is written back under the same key, so the change lands in xSchemaRefs
     * whatever parseObj returned.
     */
    private static void paseObject(Map<String, String> modelMap, String type, JSONObject jsonObject) {
        JSONObject properties = jsonObject.getJSONObject("properties");
        // 如果有 x-schema-refs 字段
        if (type.equals("object") && MapUtil.isEmpty(properties)) {
            JSONObject xSchemaRefs = jsonObject.getJSONObject("x-schema-refs");
            if (MapUtil.isEmpty(xSchemaRefs)) {
                return;
            }
            // 只有一个，所以这里使用 findFirst
            xSchemaRefs.entrySet().stream().findFirst().ifPresent(entry -> {
                Object value = entry.getValue();
                JSONObject refJson = JSONUtil.parseObj(value);
                String refString = refJson.getStr("$ref");
                int lastSlashIndex = refString.lastIndexOf('/');
                String oldId = refString.substring(lastSlashIndex + 1);
                // newId 可能为空
                String refId = modelMap.get(oldId);
                if (refId != null) {
                    refJson.set("$ref", getRefId(refId));
                }
                xSchemaRefs.set(entry.getKey(), refJson);
            });
        }

    }

    private static String getRefId(String refId) {
        return "#/components/schemas/".concat(refId);
    }

    /**
     * Strips the query part: "/user?id=1" gives "/user", and a url without "?" is returned whole.
     */
    private static String getPath(String url) {
        int i = url.indexOf('?');
        if (i == -1) {
            return url;
        }
        return url.substring(0, i);
    }
}
