// Stand-in of the host server's API: a list of strings.
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class StringList extends ArrayList<String> {
    public StringList() {
    }

    public StringList(String value) {
        add(value);
    }

    public static StringList create(String... values) {
        return create(Arrays.asList(values));
    }

    public static StringList create(Collection<String> values) {
        StringList list = new StringList();
        list.addAll(values);
        return list;
    }

    /** The values from fromIndex to the end. */
    public List<String> subList(int fromIndex) {
        return subList(fromIndex, size());
    }

    public String join(String separator) {
        return String.join(separator, this);
    }
}
