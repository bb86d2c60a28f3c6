// Stand-in of the host server's API: a session on the stand-in's in-memory database, which this
// class holds and MQLCommand reads and writes.
package matrix.db;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Context {
    final Map<String, String> iniVars = new HashMap<>();
    final Map<String, String> expressions = new HashMap<>();
    final Map<String, Map<String, String>> policies = new HashMap<>();
    final Set<String> traces = new LinkedHashSet<>();
    final Map<String, BusinessObjectWithSelect> objects = new LinkedHashMap<>();
    final Map<String, Set<String>> sets = new HashMap<>();

    /** The frame context works on the same database. */
    public Context getFrameContext() {
        return this;
    }
}
