// Stand-in of the host server's API: a query on the business objects of the in-memory database.
// The objects found carry all their selectable values.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class QueryParams {
    private StringList ids;
    private String typePattern = "*";
    private String namePattern = "*";
    private String revisionPattern = "*";
    private String vaultPattern = "*";
    private String whereExpression = "";
    private short findLimit;

    public static QueryParams getParams() {
        return new QueryParams();
    }

    public QueryParams setIds(StringList ids) {
        this.ids = ids;
        return this;
    }

    public QueryParams setTypePattern(String typePattern) {
        this.typePattern = typePattern;
        return this;
    }

    public QueryParams setNamePattern(String namePattern) {
        this.namePattern = namePattern;
        return this;
    }

    public QueryParams setRevisionPattern(String revisionPattern) {
        this.revisionPattern = revisionPattern;
        return this;
    }

    public QueryParams setVaultPattern(String vaultPattern) {
        this.vaultPattern = vaultPattern;
        return this;
    }

    public QueryParams setWhereExpression(String whereExpression) {
        this.whereExpression = whereExpression;
        return this;
    }

    /** At most this many objects are found; 0 finds all. */
    public QueryParams setFindLimit(short findLimit) {
        this.findLimit = findLimit;
        return this;
    }

    public QueryParams setSelectStatements(StringList selects) {
        return this;
    }

    public QueryIterator exec(Context context) throws MatrixException {
        return new QueryIterator(MQLCommand.find(context, ids, typePattern, namePattern, revisionPattern, vaultPattern, whereExpression, findLimit));
    }
}
