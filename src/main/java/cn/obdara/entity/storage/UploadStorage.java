/*
 * Holds per-project upload settings (route type, response strategy, environments, parameter filter
 * and mapping lists, naming rule and parent-field option) and persists them in UploadStorage.xml
 * through the IntelliJ PersistentStateComponent mechanism. Callers read the settings with
 * getInstance, which fetches the project service and fills any null property with its default.
 * Callers save edits with storeInstance, which copies a state object into that same service
 * instance through loadState, so the service itself is never replaced.
 */
package cn.obdara.entity.storage;

import cn.obdara.entity.EnvDTO;
import cn.obdara.entity.ParamMappingDTO;
import cn.obdara.entity.constants.DefaultConstants;
import cn.obdara.entity.enums.ApiRouteTypeEnum;
import cn.obdara.entity.enums.HasParentFieldEnum;
import cn.obdara.entity.enums.NamingRuleEnum;
import cn.obdara.entity.enums.ResponseStrategyEnum;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Data
@State(name = "UploadStorage", storages = {@Storage("UploadStorage.xml")})
public class UploadStorage implements PersistentStateComponent<UploadStorage> {

    /**
     * route type of the uploaded method
     */
    private ApiRouteTypeEnum apiRouteType = ApiRouteTypeEnum.MODULE_CLASS_NAME;


    /**
     * strategy of response
     */
    private ResponseStrategyEnum responseStrategy = ResponseStrategyEnum.COVER;

    /**
     * environments
     */
    private List<EnvDTO> envList = new ArrayList<>();

    /**
     * filter type of param
     */
    private List<String> paramFilterList = DefaultConstants.RETURN_UNWRAP_TYPES;

    /**
     * mapping of param type
     */
    private List<ParamMappingDTO> paramMappingList = DefaultConstants.paramMappingList;

    /**
     * rule of naming param
     */
    private NamingRuleEnum namingRule = NamingRuleEnum.KEEP_INTACT;


    /**
     * has parent field in param
     */
    private HasParentFieldEnum paramHasParentField = HasParentFieldEnum.HAS;


    public static UploadStorage getInstance(Project project) {
        UploadStorage uploadStorage = project.getService(UploadStorage.class);
        // Each of the seven properties found null is reset to the value its field initializer
        // gives, so callers can read every property without a null check.
        if (uploadStorage.getApiRouteType() == null) {
            uploadStorage.setApiRouteType(ApiRouteTypeEnum.MODULE_CLASS_NAME);
        }
        if (uploadStorage.getEnvList() == null) {
            uploadStorage.setEnvList(new ArrayList<>());
        }
        if (uploadStorage.getParamFilterList() == null) {
            uploadStorage.setParamFilterList(DefaultConstants.RETURN_UNWRAP_TYPES);
        }
        if (uploadStorage.getParamMappingList() == null) {
            uploadStorage.setParamMappingList(DefaultConstants.paramMappingList);
        }
        if (uploadStorage.getNamingRule() == null) {
            uploadStorage.setNamingRule(NamingRuleEnum.KEEP_INTACT);
        }
        if (uploadStorage.getParamHasParentField() == null) {
            uploadStorage.setParamHasParentField(HasParentFieldEnum.HAS);
        }

        if (uploadStorage.getResponseStrategy() == null) {
            uploadStorage.setResponseStrategy(ResponseStrategyEnum.COVER);
        }
        // getState returns this, so the caller gets the registered service object itself, not a
        // copy.
        return uploadStorage.getState();
    }

    // getInstance runs first, so defaults are filled before the given state is copied over the
    // service's properties.
    public static void storeInstance(@NotNull UploadStorage state, Project project) {
        UploadStorage.getInstance(project).loadState(state);
    }

    // Returning this makes the platform serialize the component's own properties.
    @Override
    @Nullable
    public UploadStorage getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull UploadStorage uploadStorage) {
        // Copies the bean properties of uploadStorage into this instance, so the registered
        // service object stays the same after a load.
        XmlSerializerUtil.copyBean(uploadStorage, this);
    }
}
