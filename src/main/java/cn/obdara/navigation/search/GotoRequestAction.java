package cn.obdara.navigation.search;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.navigation.GotoRequestMappingAction;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;

import com.intellij.ide.util.gotoByName.ChooseByNameFilterConfiguration;
import com.intellij.openapi.project.Project;

/**
 * Popup that finds an API by its URL and selects it in the API tree.
 */
public class GotoRequestAction extends GotoRequestMappingAction {

    public GotoRequestAction() {
        // A null position makes chosen items select the API in the tree instead of opening the
        // source.
        super(Bundle.getString("action.GotoRequest.text"), IconUtil.TREE_SEARCH, null);
    }

    @Override
    protected ChooseByNameFilterConfiguration<HttpMethod> getFilterConfiguration(Project project) {
        // A separate configuration keeps this popup's method filter apart from that of
        // GotoRequestMappingAction.
        return ApipostGotoRequestConfiguration.getInstance(project);
    }
}
