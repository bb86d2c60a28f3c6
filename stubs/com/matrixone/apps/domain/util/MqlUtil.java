// Stand-in of the host server's API: runs an MQL command and gives its output.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class MqlUtil {
    public static String mqlCommand(Context context, String command) throws MatrixException {
        return MQLCommand.exec(context, command);
    }

    public static String mqlCommand(Context context, String command, String[] args) throws MatrixException {
        return MQLCommand.exec(context, command, args);
    }
}
