package cn.obdara.navigation.search;

import cn.obdara.navigation.GotoRequestMappingAction;
import cn.obdara.utils.IconUtil;
import cn.obdara.utils.data.Bundle;

/**
 * Popup that finds an API by its URL and selects it in the API tree.
 */
public class GotoRequestAction extends GotoRequestMappingAction {

    public GotoRequestAction() {
        super(Bundle.getString("action.GotoRequest.text"), IconUtil.TREE_SEARCH, null);
    }
}
