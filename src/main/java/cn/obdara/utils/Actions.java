/*
 * Static helpers that call the remote API service over HTTP with Hutool and turn each reply into a
 * Result, plus one helper that brings the plugin's tool window to a given method. Each network
 * method joins a base URL to a DefaultConstants path, sets headers from its arguments or the
 * stored settings, runs the request with a fixed timeout, and closes the response afterwards. A
 * status that isOk rejects, an envelope whose success flag is false, and any thrown exception each
 * become an error Result with a Bundle message; only a successful envelope yields its data.
 * pullAPi chains apiList and apisDetails: the list supplies target ids and the detail call returns
 * full records. No state is shared between calls, since settings and tokens arrive as arguments.
 */
package cn.obdara.utils;

import cn.obdara.deprecated.upload.Result;
import cn.obdara.deprecated.upload.UploadResponse;
import cn.obdara.entity.ApiTokenResponse;
import cn.obdara.entity.CreateEnvParam;
import cn.obdara.entity.EnvDTO;
import cn.obdara.entity.LoginCheckResponse;
import cn.obdara.entity.ModelUpload;
import cn.obdara.entity.PreLoginResponse;
import cn.obdara.entity.ServerResponse;
import cn.obdara.entity.constants.DefaultConstants;
import cn.obdara.entity.enums.TargetTypeEnum;
import cn.obdara.entity.storage.ApiPostStorage;
import cn.obdara.entity.storage.ProjectStorage;
import cn.obdara.entity.storage.UploadStorage;
import cn.obdara.entity.team.Team;
import cn.obdara.entity.v8.ManualPushResponse;
import cn.obdara.entity.v8.V8Api;
import cn.obdara.entity.v8.V8SaveRequest;
import cn.obdara.utils.data.Bundle;
import cn.obdara.window.WindowFactory;
import cn.obdara.window.auto.Window;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.TypeReference;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.psi.PsiMethod;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import java.awt.Component;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.Nullable;

/**
 * Actions
 * 接口操作
 *
 */

@Slf4j
public class Actions {


    /**
     * Private so the class is only used through its static methods; it holds no fields.
     */
    private Actions() {
    }

    /**
     * 跳转到apipost服务的tree中
     *
     * @param psiMethod
     */
    public static void gotoApiServiceTree(@Nullable PsiMethod psiMethod, String urlPath) {
        // A null method leaves nothing to navigate to, so the call does nothing.
        if (psiMethod == null) {
            return;
        }
        // If the plugin's Window panel cannot be obtained the method stops here, before it changes
        // the tool window's selection.
        Window window = WindowFactory.getToolWindow(psiMethod.getProject(), true);
        if (window == null) {
            return;
        }
        // Scans the tool window's contents and selects the first whose component is a Window, so
        // that panel is the one on screen when navigation runs; contents with other component
        // types are passed over.
        ToolWindow toolWindow = WindowFactory.getWindow(psiMethod.getProject());
        if (toolWindow != null) {
            ContentManager contentManager = toolWindow.getContentManager();
            for (Content content : contentManager.getContents()) {
                if (content != null) {
                    Component component = content.getComponent();
                    if (component instanceof Window) {
                        toolWindow.getContentManager().setSelectedContent(content);
                        break;
                    }
                }
            }
        }
        // Navigation still runs when getWindow returned null; only the selection step above is
        // skipped in that case.
        window.navigationToView(psiMethod, urlPath);
    }

    /**
     * 接口上传
     *
     * @param v8ApiList
     * @return
     */
    public static Result<?> uploadApi(Collection<V8Api> v8ApiList,
                                      ApiPostStorage apiPostSettings,
                                      UploadStorage uploadStorage) throws ExecutionException, InterruptedException {
        // The stored remote URL and the batch-save path are joined by plain concatenation, with no
        // separator added.
        String url = apiPostSettings.getRemoteUrl().concat(DefaultConstants.BATCH_SAVE_AUTO);
        V8SaveRequest v8SaveRequest = new V8SaveRequest();
        v8SaveRequest.setApis(v8ApiList);
        // Only the strategy's code is put in the request, not the enum itself.
        v8SaveRequest.setResponseStrategy((uploadStorage.getResponseStrategy().getCode()));
        Gson gson = new Gson();
        String json = gson.toJson(v8SaveRequest);
        log.info("接口上传的入参为:{}", json);
        //接口总数
        long size = v8ApiList.stream().filter(v8Api -> TargetTypeEnum.API.getName().equals(v8Api.getTargetType())).count();
        try {
            HttpResponse httpResponse =
                    HttpRequest.post(url)
                            .body(json)
                            .header(DefaultConstants.TERMINAL_TOKEN, apiPostSettings.getToken())
                            .header(DefaultConstants.LANGUAGE, apiPostSettings.getLanguage().getHeader())
                            .header(DefaultConstants.TERMINAL, DefaultConstants.IDEA)
                            .header(DefaultConstants.TERMINAL_VERSION, DefaultConstants.VERSION)
                            .timeout(30000)
                            .execute();
            try {
                // The status check comes first: a status that isOk rejects returns the generic
                // system error without reading the body.
                boolean ok = httpResponse.isOk();
                if(!ok){
                    return Result.error(Bundle.getString("upload.System.error"));
                }
                String body = httpResponse.body();
                log.info("接口上传的出参为:{}", body);
                // The body is parsed into the raw UploadResponse envelope. A false success flag
                // puts the server's own msg into the upload.fail text.
                UploadResponse uploadResponse = JSONUtil.toBean(body, UploadResponse.class);
                if (!uploadResponse.isSuccess()) {
                    return Result.error(Bundle.getString("upload.fail",uploadResponse.getMsg()));
                }
                return Result.okMsg(Bundle.getString("upload.Success", size));
            } finally {
                // Because this sits in the finally block, the response is released on every return
                // path above, including the error returns.
                if (httpResponse != null) {
                    httpResponse.close();
                }

            }

        } catch (Exception e) {
            // An exception from the request, the body parse or the message lookup ends here, and
            // its message is placed into upload.fail, so this path returns an error Result instead
            // of propagating.
            return Result.error(Bundle.getString("upload.fail",e.getMessage()));
        }
    }

    /**
     * jetbrains登录预登录
     * @param url
     * @return
     */
    public static Result<PreLoginResponse> preLogin(String url, String language){
        // Pre-login sends only the language and terminal headers because no token exists yet, and
        // it uses a 5 s timeout.
        try {
            HttpResponse execute = HttpRequest.get(url.concat(DefaultConstants.PRE_LOGIN))
                    .header(DefaultConstants.LANGUAGE, language)
                    .header(DefaultConstants.TERMINAL, DefaultConstants.IDEA)
                    .timeout(5000).execute();
            try {
                if(!execute.isOk()){
                    return Result.error(Bundle.getString("upload.networkerror"));
                }
                String body = execute.body();
                // The trailing true is Hutool's ignoreError flag, so fields that fail to convert
                // are skipped instead of aborting the parse. The TypeReference keeps the generic
                // type, so getData returns a PreLoginResponse.
                UploadResponse<PreLoginResponse> response = JSONUtil.toBean(body, new TypeReference<UploadResponse<PreLoginResponse>>() {
                }, true);
                if(!response.isSuccess()){
                    // Server-side failures carry the server's code alongside the localized
                    // message. Transport failures below use the one-argument form with no code, so
                    // the two kinds of failure come back in different shapes.
                    return Result.error(response.getCode(), Bundle.getString("preLogin.error", response.getMsg()));
                }
                PreLoginResponse preLoginResponse = response.getData();
                return Result.ok(preLoginResponse);
            } finally {
                if (execute != null) {
                    execute.close();
                }
            }
        } catch (Exception e) {
            // Connection failures, timeouts and unparsable bodies all collapse into the same
            // network error text.
            return Result.error(Bundle.getString("upload.networkerror"));
        }
    }

    public static Result<LoginCheckResponse> loginCheck(String url, String language){
        try {
            // The URL is used exactly as given, with no path appended and no terminal headers, so
            // the caller passes the full check address.
            HttpResponse execute = HttpRequest.get( url)
                    .header(DefaultConstants.LANGUAGE, language)
                    .timeout(5000).execute();
            try {
                if(!execute.isOk()){
                    return Result.error(Bundle.getString("upload.networkerror"));
                }
                String body = execute.body();
                UploadResponse<LoginCheckResponse> response = JSONUtil.toBean(body, new TypeReference<UploadResponse<LoginCheckResponse>>() {
                }, true);
                if(!response.isSuccess()){
                    return Result.error(response.getCode(), Bundle.getString("loginCheck.error", response.getMsg()));
                }
                LoginCheckResponse loginCheckResponse = response.getData();
                return Result.ok(loginCheckResponse);
            } finally {
                if (execute != null) {
                    execute.close();
                }
            }
        } catch (Exception e) {
            return Result.error(Bundle.getString("upload.networkerror"));
        }
    }

    /**
     * The logout response is closed without being read, and any exception is ignored. Nothing is
     * returned, so the caller gets no signal whether the request reached the server.
     */
    public static void loginOut(String url, String loginToken){
        try {
            HttpResponse execute = HttpRequest.get(url.concat(DefaultConstants.LOGOUT))
                    .header(DefaultConstants.TERMINAL_TOKEN, loginToken)
                    .header(DefaultConstants.TERMINAL, DefaultConstants.IDEA)
                    .timeout(5000).execute();
            if (execute != null) {
                execute.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取用户信息
     * @param remoteUrl
     * @param language
     * @param loginToken
     * @return
     */
    public static Result<ApiPostStorage.User> getUserInfo(String remoteUrl, String language, String loginToken){
        // Sends the login token as TERMINAL_TOKEN and returns the envelope's data as the stored
        // User type. Server failures are tagged getuser.error.
        try {
            HttpResponse execute = HttpRequest.get(remoteUrl.concat(DefaultConstants.USER_INFO))
                    .header(DefaultConstants.LANGUAGE, language)
                    .header(DefaultConstants.TERMINAL_TOKEN, loginToken)
                    .header(DefaultConstants.TERMINAL, DefaultConstants.IDEA)
                    .header(DefaultConstants.TERMINAL_VERSION, DefaultConstants.VERSION)
                    .timeout(5000).execute();
            try {
                if(!execute.isOk()){
                    return Result.error(Bundle.getString("upload.networkerror"));
                }
                String body = execute.body();
                UploadResponse<ApiPostStorage.User> response = JSONUtil.toBean(body, new TypeReference<UploadResponse<ApiPostStorage.User>>() {
                }, true);
                if(!response.isSuccess()){
                    return Result.error(response.getCode(), Bundle.getString("getuser.error", response.getMsg()));
                }
                ApiPostStorage.User user = response.getData();
                return Result.ok(user);
            } finally {
                if (execute != null) {
                    execute.close();
                }
            }
        } catch (Exception e) {
            return Result.error(Bundle.getString("upload.networkerror"));
        }
    }

    /**
     * 获取团队列表
     * @param apiPostStorage
     * @return
     */
    public static Result<List<Team>> tpTreeList(ApiPostStorage apiPostStorage) {
        try {
            // Base URL, language and token come from the stored settings rather than arguments. A
            // null language there throws inside the try and comes back as the network error.
            HttpResponse execute = HttpRequest.get(apiPostStorage.getRemoteUrl().concat(DefaultConstants.TP_TREE_LIST))
                    .header(DefaultConstants.LANGUAGE, apiPostStorage.getLanguage().getHeader())
                    .header(DefaultConstants.TERMINAL_TOKEN, apiPostStorage.getToken())
                    .header(DefaultConstants.TERMINAL, DefaultConstants.IDEA)
                    .header(DefaultConstants.TERMINAL_VERSION, DefaultConstants.VERSION)
                    .timeout(5000).execute();
            try {
                if (!execute.isOk()) {
                    return Result.error(Bundle.getString("upload.networkerror"));
                }
                String body = execute.body();
                UploadResponse<List<Team>> response = JSONUtil.toBean(body, new TypeReference<UploadResponse<List<Team>>>() {
                }, true);
                if (!response.isSuccess()) {
                    return Result.error(response.getCode(), Bundle.getString("getTpTreeList.error", response.getMsg()));
                }
                // The team list is returned as parsed, with no filtering.
                return Result.ok(response.getData());
            } finally {
                if (execute != null) {
                    execute.close();
                }
            }
        } catch (Exception e) {
            return Result.error(Bundle.getString("upload.networkerror"));
        }
    }

    /**
     * 拉取apipost上的接口
     * @param remoteUrl
     * @param projectId
     * @param token
     * @param language
     * @return
     */
    public static Result<List<V8Api>> pullAPi(String remoteUrl, String projectId, String token, String language) {
        // An error from the list call, whose message already names the list, is passed on as it
        // is. Details are fetched only after the list succeeds.
        Result<List<V8Api>> response = apiList(remoteUrl, projectId, token, language);
        if(!response.isOk()){
            return response;
        }
        List<V8Api> data = response.getData();
        // An empty or absent list short-circuits to an empty result, so a project without APIs
        // triggers no detail request.
        if(CollectionUtil.isEmpty(data)){
            return Result.ok(new ArrayList<>());
        }

        //开始获取详情
        try {
            // Collecting into a Set drops duplicate ids. Folder entries are included too, because
            // apiList keeps both API and folder types. For example, ids a, b, a lead to a detail
            // request for {a, b}.
            Set<String> targetIdSet = data.stream().map(V8Api::getTargetId).collect(Collectors.toSet());
            return apisDetails(remoteUrl, projectId, token, language, targetIdSet);
        } catch (Exception e) {
            return Result.error(Bundle.getString("upload.networkerror"));
        }

    }

    /**
     * 获取接口列表
     * @param remoteUrl
     * @param projectId
     * @param token
     * @param language
     * @return
     */
    public static Result<List<V8Api>> apiList(String remoteUrl, String projectId, String token, String language){
        try {
            // The project id is appended to the list path by plain concatenation. The 20 s timeout
            // is longer than the 5 s used by the login calls.
            HttpResponse execute = HttpRequest.get(remoteUrl.concat(DefaultConstants.APIS_LIST).concat(projectId))
                    .header(DefaultConstants.LANGUAGE, language)
                    .header(DefaultConstants.TERMINAL_TOKEN, token)
                    .header(DefaultConstants.TERMINAL, DefaultConstants.IDEA)
                    .header(DefaultConstants.TERMINAL_VERSION, DefaultConstants.VERSION)
                    .timeout(20000).execute();
            try {
                if(!execute.isOk()){
                    return Result.error(Bundle.getString("upload.networkerror"));
                }
                String body = execute.body();
                UploadResponse<JSONObject> response = JSONUtil.toBean(body, new TypeReference<UploadResponse<JSONObject>>() {
                }, true);
                if(!response.isSuccess()){
                    return Result.error(response.getCode(), Bundle.getString("getAPiList.error", response.getMsg()));
                }
                // getJSONArray yields null when the data object has no list key, and isEmpty
                // treats null and [] alike, so both give an empty result. If data itself is null,
                // this line throws and the result is the network error.
                JSONArray list = response.getData().getJSONArray("list");
                if(CollectionUtil.isEmpty(list)){
                    return Result.ok(new ArrayList<>());
                }

                // Keeps only entries whose target_type equals the API or folder name; any other
                // type is dropped before conversion. For example, types api, folder and x produce
                // two V8Api records.
                List<V8Api> v8ApiList = list.stream().filter(obj -> {
                    JSONObject jsonObject = (JSONObject)obj;
                    String targetType = jsonObject.getStr("target_type");
                    return TargetTypeEnum.API.getName().equals(targetType) || TargetTypeEnum.FOLDER.getName().equals(targetType);
                }).map(obj -> {
                    JSONObject jsonObject = (JSONObject)obj;
                    return JSONUtil.toBean(jsonObject, V8Api.class);
                }).collect(Collectors.toList());
                return Result.ok(v8ApiList);
            }  finally {
                if (execute != null) {
                    execute.close();
                }
            }
        } catch (Exception e) {
            return Result.error(Bundle.getString("upload.networkerror"));
        }

    }

    /**
     * 获取接口详情
     * @param remoteUrl
     * @param projectId
     * @param token
     * @param language
     * @return
     */
    public static Result<List<V8Api>> apisDetails(String remoteUrl, String projectId,
                                                  String token, String language,
                                                  Set<String> targetIdSet){
        try {
            // The request body is {"project_id": id, "target_ids": [...]}, with the Set written as
            // a JSON array.
            JSONObject param = new JSONObject();
            param.set("project_id", projectId);
            param.set("target_ids", targetIdSet);
            HttpResponse apiExecute = HttpRequest.post(remoteUrl.concat(DefaultConstants.APIS_DETAILS))
                    .header(DefaultConstants.LANGUAGE, language)
                    .header(DefaultConstants.TERMINAL_TOKEN, token)
                    .header(DefaultConstants.TERMINAL, DefaultConstants.IDEA)
                    .header(DefaultConstants.TERMINAL_VERSION, DefaultConstants.VERSION)
                    .body(param.toString())
                    .timeout(20000).execute();

            try {
                if(!apiExecute.isOk()){
                    return Result.error(Bundle.getString("upload.networkerror"));
                }
                String body = apiExecute.body();
                UploadResponse<JSONObject> apiDetailResponse = JSONUtil.toBean(body, new TypeReference<UploadResponse<JSONObject>>() {
                }, true);
                if(!apiDetailResponse.isSuccess()){
                    return Result.error(apiDetailResponse.getCode(), Bundle.getString("getAPiDetails.error", apiDetailResponse.getMsg()));
                }
                // The detail list is converted whole into V8Api with no type filtering, so its
                // order and membership follow the server reply, not targetIdSet.
                JSONArray array = apiDetailResponse.getData().getJSONArray("list");
                return Result.ok(JSONUtil.toList(array, V8Api.class));
            } finally {
                if (apiExecute != null) {
                    apiExecute.close();
                }
            }


        } catch (Exception e) {
            return Result.error(Bundle.getString("upload.networkerror"));
        }

    }

    /**
     * 手动推送接口数据
     * @param remoteUrl
     * @param token
     * @param language
     * @param v8ApiList
     * @return
     */
    public static Result<List<ManualPushResponse>> pushApi(String remoteUrl, String token, String language,
                                                           String projectId, List<V8Api> v8ApiList){
        try {
            Gson gson = new Gson();
            // Guava's TypeToken captures List<V8Api> so Gson writes each element by its declared
            // type.
            Type type = new TypeToken<List<V8Api>>() {
            }.getType();
            String json = gson.toJson(v8ApiList, type);
            // The JSON is parsed back into a JsonArray so it can be nested as a tree under "apis".
            // Adding the string directly with addProperty would embed it as one quoted string
            // instead.
            JsonArray jsonArray = gson.fromJson(json, JsonArray.class);
            JsonObject param = new JsonObject();
            param.addProperty("project_id", projectId);
            param.add("apis", jsonArray);
            HttpResponse apiExecute = HttpRequest.post(remoteUrl.concat(DefaultConstants.APIS_BATCH_SAVE))
                    .header(DefaultConstants.LANGUAGE, language)
                    .header(DefaultConstants.TERMINAL_TOKEN, token)
                    .header(DefaultConstants.TERMINAL, DefaultConstants.IDEA)
                    .header(DefaultConstants.TERMINAL_VERSION, DefaultConstants.VERSION)
                    .body(param.toString())
                    .timeout(30000).execute();

            try {
                if(!apiExecute.isOk()){
                    return Result.error(Bundle.getString("upload.networkerror"));
                }
                String body = apiExecute.body();
                UploadResponse<JSONObject> pushResponse = JSONUtil.toBean(body, new TypeReference<UploadResponse<JSONObject>>() {
                }, true);
                if(!pushResponse.isSuccess()){
                    // Unlike most other calls here, the server message is returned raw, without a
                    // Bundle wrapper.
                    return Result.error(pushResponse.getCode(), pushResponse.getMsg());
                }
                // Each element of data.list becomes one ManualPushResponse.
                JSONArray array = pushResponse.getData().getJSONArray("list");
                return Result.ok(JSONUtil.toList(array, ManualPushResponse.class));
            } finally {
                if (apiExecute != null) {
                    apiExecute.close();
                }
            }


        } catch (Exception e) {
            return Result.error(Bundle.getString("upload.networkerror"));
        }
    }

    public static Result<String> emailLogin(String remoteUrl, String language, String email, String password){
        JSONObject jsonObject = new JSONObject();
        jsonObject.set("email", email);
        // The password is sent as the MD5 hex digest from Hutool's SecureUtil, never as entered.
        jsonObject.set("password", SecureUtil.md5(password));
        try {
            HttpResponse execute = HttpRequest.post(remoteUrl.concat(DefaultConstants.EMAIL_LOGIN_URL))
                    .header(DefaultConstants.LANGUAGE, language)
                    .header(DefaultConstants.TERMINAL, DefaultConstants.IDEA)
                    .body(jsonObject.toString())
                    .timeout(5000).execute();
            try {
                if(!execute.isOk()){
                    return Result.error(Bundle.getString("upload.networkerror"));
                }
                String body = execute.body();
                UploadResponse<JSONObject> response = JSONUtil.toBean(body, new TypeReference<UploadResponse<JSONObject>>() {
                }, true);
                if(!response.isSuccess()){
                    return Result.error(response.getCode(), response.getMsg());
                }
                JSONObject data = response.getData();
                // The token is read from data.token. If the key is absent the Result is ok with a
                // null value. A null data object throws here and becomes the network error.
                String apiToken = data.getStr("token");
                return Result.ok(apiToken);
            } finally {
                if (execute != null) {
                    execute.close();
                }
            }
        } catch (Exception e) {
            return Result.error(Bundle.getString("upload.networkerror"));
        }
    }

    /**
     * 创建服务信息
     * @param envList
     * @param projectId
     * @param apiPostSettings
     * @return
     */
    public static Result<List<ServerResponse.ServerList>> createEnv(List<EnvDTO> envList, String projectId, ApiPostStorage apiPostSettings){

        // An empty or null list returns an empty success without any HTTP call.
        if(CollectionUtil.isEmpty(envList)){
            return Result.ok(new ArrayList<>());
        }

        CreateEnvParam createEnvParam = new CreateEnvParam();
        createEnvParam.setProjectId(projectId);

        // This mapping runs before the try block. An exception here, such as from an EnvDTO with a
        // null urlMap, reaches the caller instead of becoming an error Result.
        List<CreateEnvParam.Env> envs = envList.stream().map(envDTO -> {
            CreateEnvParam.Env env = new CreateEnvParam.Env();
            env.setName(envDTO.getEnv());

            LinkedHashMap<String, String> urlMap = envDTO.getUrlMap();
            // Produces one Server per urlMap entry in the LinkedHashMap's insertion order, with
            // the key as first constructor argument and the value as second. For example, {a=x,
            // b=y} gives servers (a,x) then (b,y).
            List<CreateEnvParam.Server> serverList = urlMap.entrySet().stream()
                    .map(entry -> new CreateEnvParam.Server(entry.getKey(), entry.getValue()))
                    .collect(Collectors.toList());
            env.setServerList(serverList);
            return env;
        }).collect(Collectors.toList());
        createEnvParam.setEnvList(envs);

        try {
            HttpResponse execute = HttpRequest.post(apiPostSettings.getRemoteUrl().concat(DefaultConstants.CREATE_ENV))
                    .body(new Gson().toJson(createEnvParam))
                    .header(DefaultConstants.TERMINAL_TOKEN, apiPostSettings.getToken())
                    .header(DefaultConstants.LANGUAGE, apiPostSettings.getLanguage().getHeader())
                    .header(DefaultConstants.TERMINAL, DefaultConstants.IDEA)
                    .header(DefaultConstants.TERMINAL_VERSION, DefaultConstants.VERSION)
                    .timeout(10000)
                    .execute();

            try {
                if(!execute.isOk()){
                    return Result.error(Bundle.getString("upload.networkerror"));
                }
                String body = execute.body();
                UploadResponse<ServerResponse> response = JSONUtil.toBean(body, new TypeReference<UploadResponse<ServerResponse>>() {
                }, true);
                if(!response.isSuccess()){
                    return Result.error(response.getCode(), Bundle.getString("upload.env.error", response.getMsg()));
                }
                // Only the server list is returned; any other ServerResponse fields are dropped.
                return Result.ok(response.getData().getServerList());
            } finally {
                if (execute != null) {
                    execute.close();
                }
            }
        } catch (Exception e) {
            return Result.error(Bundle.getString("upload.networkerror"));
        }

    }

    public static Result<Map<String, String>> uploadModel(Map<String, ModelUpload.Model> modelMap,
                                                          ProjectStorage projectStorage,
                                                 ApiPostStorage apiPostSettings){

        // An empty or null map returns an empty map with no request.
        if(CollectionUtil.isEmpty(modelMap)){
            return Result.ok(new HashMap<>());
        }

        String url = apiPostSettings.getRemoteUrl().concat(DefaultConstants.UPLOAD_MODEL);
        List<ModelUpload.Model> models = new ArrayList<>();
        // Only the map's values are uploaded and its keys are not sent. The list order follows the
        // map's iteration order.
        Collection<ModelUpload.Model> values = modelMap.values();
        models.addAll(values);
        ModelUpload modelUpload = new ModelUpload();
        modelUpload.setProjectId(projectStorage.getProjectId());
        modelUpload.setModels(models);
        Gson gson = new Gson();
        String json = gson.toJson(modelUpload);
        log.info("模型上传的入参为:{}", json);

        try {
            // The 60 s timeout is the longest of these calls. The request carries no
            // TERMINAL_VERSION header.
            HttpResponse httpResponse =
                    HttpRequest.post(url)
                            .body(json)
                            .header(DefaultConstants.TERMINAL_TOKEN, apiPostSettings.getToken())
                            .header(DefaultConstants.TERMINAL, DefaultConstants.IDEA)
                            .header(DefaultConstants.LANGUAGE, apiPostSettings.getLanguage().getHeader())
                            .timeout(60000)
                            .execute();
            try {
                boolean ok = httpResponse.isOk();
                if(!ok){
                    return Result.error(Bundle.getString("upload.System.error"));
                }
                String body = httpResponse.body();
                UploadResponse<JSONArray> uploadResponse = JSONUtil.toBean(body, new TypeReference<UploadResponse<JSONArray>>() {
                }, true);
                log.info("模型上传的出参为:{}", body);
                if (!uploadResponse.isSuccess()) {
                    return Result.error(Bundle.getString("upload.model.fail",uploadResponse.getMsg()));
                }
                // Turns each reply element into a source_model_id to target_model_id entry, so
                // [{source_model_id: m1, target_model_id: t9}] gives {m1=t9}. A repeated source id
                // makes toMap throw IllegalStateException, and a null target id throws
                // NullPointerException. Either lands in the outer catch and returns upload.fail
                // with that message.
                Map<String, String> responaeMap = uploadResponse.getData().stream().collect(Collectors.toMap(obj -> {
                    return JSONUtil.parseObj(obj).getStr("source_model_id");
                }, obj -> {
                    return JSONUtil.parseObj(obj).getStr("target_model_id");
                }));
                return Result.ok(responaeMap);
            } finally {
                if (httpResponse != null) {
                    httpResponse.close();
                }

            }

        } catch (Exception e) {
            return Result.error(Bundle.getString("upload.fail",e.getMessage()));
        }
    }

    /**
     * Exchanges the login token for an ApiTokenResponse at the TO_API_TOKEN path with a 20 s
     * timeout. The envelope is handled as in the other GET calls, and server failures are tagged
     * toApiToken.error.
     */
    public static  Result<ApiTokenResponse> getApiToken(String remoteUrl, String language, String token){
        try {
            HttpResponse execute = HttpRequest.get(remoteUrl.concat(DefaultConstants.TO_API_TOKEN))
                    .header(DefaultConstants.LANGUAGE, language)
                    .header(DefaultConstants.TERMINAL_TOKEN, token)
                    .header(DefaultConstants.TERMINAL, DefaultConstants.IDEA)
                    .header(DefaultConstants.TERMINAL_VERSION, DefaultConstants.VERSION)
                    .timeout(20000).execute();
            try {
                if(!execute.isOk()){
                    return Result.error(Bundle.getString("upload.networkerror"));
                }
                String body = execute.body();
                UploadResponse<ApiTokenResponse> response = JSONUtil.toBean(body, new TypeReference<UploadResponse<ApiTokenResponse>>() {
                }, true);
                if(!response.isSuccess()){
                    return Result.error(response.getCode(), Bundle.getString("toApiToken.error", response.getMsg()));
                }
                ApiTokenResponse apiTokenResponse = response.getData();
                return Result.ok(apiTokenResponse);
            } finally {
                if (execute != null) {
                    execute.close();
                }
            }
        } catch (Exception e) {
            return Result.error(Bundle.getString("upload.networkerror"));
        }
    }

}
