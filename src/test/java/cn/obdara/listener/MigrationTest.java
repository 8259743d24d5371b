/*
 * Fills the old CustomApiTreeStorage with a folder and an API inside it, then starts every
 * application component named in the plugin descriptor, as at start-up. The moved entries are read
 * from the list under key "0" of CustomApiStorage's API map. Their types must have become target
 * types, the parent link must be rebuilt from the folder's new target id, and the old storage must
 * end up empty.
 */
package cn.obdara.listener;

import cn.obdara.common.method.HttpMethod;
import cn.obdara.deprecated.ApiTree;
import cn.obdara.deprecated.CustomApiTreeStorage;
import cn.obdara.entity.storage.CustomApiStorage;
import cn.obdara.entity.v8.V8Api;

import com.intellij.openapi.components.ApplicationComponent;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ApplicationImpl;
import standin.PluginDescriptor;

import static cn.obdara.UiTestSupport.openDemo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** At start-up the custom trees of the old storage move into CustomApiStorage. */
class MigrationTest {

    @Test
    void oldCustomTreesMoveIntoCustomApiStorage(@TempDir Path config) {
        openDemo(config);
        // Type 1 is the folder and type 2 the API; the API's parent id "1" is the folder's id, and
        // the folder's parent "0" is the root.
        ApiTree folder = tree("1", "0", 1, "old folder");
        ApiTree api = tree("2", "1", 2, "old api");
        api.setUrl("/old");
        CustomApiTreeStorage.storeInstance(new ArrayList<>(List.of(folder, api)));

        // the application components of plugin.xml, started as the IDE starts them
        PluginDescriptor.get().applicationComponents
                .forEach(name -> ((ApplicationComponent) ApplicationImpl.newInstance(name)).initComponent());

        List<V8Api> migrated = CustomApiStorage.getInstance().getApiMap().get("0");
        V8Api newFolder = migrated.stream().filter(a -> "old folder".equals(a.getName())).findFirst().orElseThrow();
        V8Api newApi = migrated.stream().filter(a -> "old api".equals(a.getName())).findFirst().orElseThrow();
        assertEquals("folder", newFolder.getTargetType());
        assertEquals("api", newApi.getTargetType());
        // Comparing against the folder's new target id keeps the check from depending on the old
        // id "1" being kept.
        assertEquals(newFolder.getTargetId(), newApi.getParentId());
        assertEquals("/old", newApi.getUrl());
        assertTrue(CustomApiTreeStorage.getData().isEmpty());
    }

    private static ApiTree tree(String id, String parentId, int type, String name) {
        ApiTree tree = new ApiTree();
        tree.setId(id);
        tree.setParentId(parentId);
        tree.setType(type);
        tree.setName(name);
        tree.setMethod(HttpMethod.GET);
        // The sort order is the id read as a number, 1 for the folder and 2 for the API, so ids
        // passed here must be numeric strings.
        tree.setSort(Integer.valueOf(id));
        return tree;
    }
}
