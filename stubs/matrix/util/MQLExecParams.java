// Stand-in of the host server's API: an MQL command with bound arguments, giving its output.
package matrix.util;

import matrix.db.Context;
import matrix.db.MQLCommand;

public class MQLExecParams {
    private String cmd;
    private StringList args = new StringList();

    public static MQLExecParams getParams() {
        return new MQLExecParams();
    }

    public MQLExecParams setCmd(String cmd) {
        this.cmd = cmd;
        return this;
    }

    public MQLExecParams setArgs(StringList args) {
        this.args = args;
        return this;
    }

    public String exec(Context context) throws MatrixException {
        return MQLCommand.exec(context, cmd, args.toArray(new String[0]));
    }
}
