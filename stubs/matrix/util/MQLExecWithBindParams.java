// Stand-in of the host server's API: an MQL command with bound arguments and selects, giving its
// output lines.
package matrix.util;

import matrix.db.Context;
import matrix.db.MQLCommand;

public class MQLExecWithBindParams {
    private String cmd;
    private String[] args = {};
    private String[] selects = {};

    public static MQLExecWithBindParams getParams() {
        return new MQLExecWithBindParams();
    }

    public MQLExecWithBindParams setCmd(String cmd) {
        this.cmd = cmd;
        return this;
    }

    public MQLExecWithBindParams setArgs(String... args) {
        this.args = args;
        return this;
    }

    public MQLExecWithBindParams setSelects(String... selects) {
        this.selects = selects;
        return this;
    }

    public StringList execList(Context context) throws MatrixException {
        String select = selects.length == 0 ? "" : " select " + String.join(",", selects) + " dump";
        String output = MQLCommand.exec(context, cmd + select, args);
        return output.isEmpty() ? new StringList() : StringList.create(output.split("\n"));
    }
}
