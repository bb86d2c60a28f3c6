// Stand-in of the host server's API: a business object of the in-memory database with its
// selectable values (physicalid, type, name, revision, policy, vault, access).
package matrix.db;

import java.util.HashMap;
import java.util.Map;

import matrix.util.StringList;

public class BusinessObjectWithSelect {
    final Map<String, StringList> selects = new HashMap<>();

    public String getSelectData(String select) {
        StringList values = getSelectDataList(select);
        return values.isEmpty() ? "" : values.get(0);
    }

    public StringList getSelectDataList(String select) {
        return selects.computeIfAbsent(select, key -> new StringList());
    }
}
