// Stand-in of the IntelliJ Platform: the project's PropertiesComponent, kept in a state file.
package standin;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;

import java.util.Map;
import java.util.TreeMap;

@State(name = "PropertiesComponent")
public class PropertiesComponentImpl extends PropertiesComponent implements PersistentStateComponent<PropertiesComponentImpl.Values> {
    private final Values values = new Values();

    public static class Values {
        public Map<String, String> map = new TreeMap<>();
    }

    @Override
    public synchronized String getValue(String name) {
        return values.map.get(name);
    }

    @Override
    public synchronized void setValue(String name, String value) {
        // A null value is stored as a null entry here, unlike IntelliJ, where setting null removes
        // the key.
        values.map.put(name, value);
    }

    @Override
    public Values getState() {
        return values;
    }

    @Override
    public synchronized void loadState(Values state) {
        values.map.clear();
        values.map.putAll(state.map);
    }
}
