// Stand-in of the host server's API: the business objects a query found.
package matrix.db;

import java.util.Iterator;
import java.util.List;

public class QueryIterator implements Iterator<BusinessObjectWithSelect>, Iterable<BusinessObjectWithSelect>, AutoCloseable {
    private final Iterator<BusinessObjectWithSelect> found;

    QueryIterator(List<BusinessObjectWithSelect> found) {
        this.found = found.iterator();
    }

    public boolean hasNext() {
        return found.hasNext();
    }

    public BusinessObjectWithSelect next() {
        return found.next();
    }

    public Iterator<BusinessObjectWithSelect> iterator() {
        return this;
    }

    public void close() {
    }
}
