/*
 * Calls methods of the TeamSecuritySetup program through the console, each ConsoleSession.run on a
 * new in-memory database, and compares every printed line: what each method returns, messages it
 * prints, and the expression and policy property values read after it. Setup commands and empty
 * outputs print nothing, so a list holds one line per command that gives a non-empty value.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TeamSecuritySetupTest {
    /**
     * Mql takes the word after -method as the method to call and passes the remaining words as its
     * arguments.
     */
    private static final String RUN = "exec program TeamSecuritySetup -method ";
    private static final String PRINT_NAT = "print expression NativeClientRevisionAuthoringOnServer select value dump";
    private static final String PRINT_PROPERTY = " select property[IPML.VersionBranchGeneratorMode].value dump";

    /** A database in mode 1, without the ExtRev expression, and then the given lines. */
    private static List<String> mode1(String... lines) {
        // MyPolicy lies outside the program's own policy list, for the cases that name a policy.
        List<String> setup = new ArrayList<>(List.of(
                "add expression EnableMinorRevisionAuthoringCommands value false",
                "add expression MinorRevisionPolicyChoice value false",
                "add expression NativeClientRevisionAuthoringOnServer value FULL_PLMQL",
                "add policy MyPolicy"));
        // Each policy the program names is created without properties, since modify policy throws
        // for a policy that does not exist.
        for (String policy : TeamSecuritySetup_mxJPO.POLICY_NAME) {
            setup.add("add policy " + policy);
        }
        setup.addAll(List.of(lines));
        return setup;
    }

    @Test
    void setRevModeWritesTheModeAndGetRevModeFindsItWithoutExtRev() throws Exception {
        assertEquals(List.of("0", "3", "AUTHORING_ENOVersioning", "PrimarySequence"), ConsoleSession.run(mode1(),
                RUN + "setRevMode 3", RUN + "getRevMode", PRINT_NAT, "print policy VPLM_SMB_Resource_MajorRev" + PRINT_PROPERTY));
    }

    @Test
    void setRevModeWritesSwOnDefinitionOnlyAndANamedPolicyAlone() throws Exception {
        // An empty property prints nothing.
        assertEquals(List.of("0", "0", "PrimarySequenceSW",
                "SW_WithoutMinorCmd"), ConsoleSession.run(mode1(), RUN + "setRevMode 3", RUN + "setRevMode SW_WithoutMinorCmd", "print policy VPLM_SMB_Definition" + PRINT_PROPERTY,
                "print policy VPLM_SMB_Evaluation" + PRINT_PROPERTY, RUN + "getRevMode"));
        // With a policy named, only MyPolicy gets the property and VPLM_SMB_Definition stays
        // empty.
        assertEquals(List.of("0", "PrimarySequence"), ConsoleSession.run(mode1(),
                RUN + "setRevMode 3 MyPolicy", "print policy VPLM_SMB_Definition" + PRINT_PROPERTY, "print policy MyPolicy" + PRINT_PROPERTY));
    }

    @Test
    void setRevModeRejectsWrongInputsAndChangesNothing() throws Exception {
        // Each rejected setRevMode prints its message and then 1; the closing 1 from getRevMode
        // shows the mode is still 1.
        assertEquals(List.of(
                "-> Supported mode are: 1,2,3,4,5,SW_WithoutMinorCmd or SW_WithMinorCmd", "1",
                "-> Error: IRPC policy as input is forbidden", "1",
                "-> Error: Policy \"MyPolicy\" can only be used with mode 1 or 3", "1",
                "-> Usage: exec program TeamSecuritySetup -method setRevMode <mode> <policy name (optional)>",
                "<mode> is 1,2,3,4,5,SW_WithoutMinorCmd or SW_WithMinorCmd", "1",
                "-> Usage: exec program TeamSecuritySetup -method setRevMode <mode> <policy name (optional)>",
                "<mode> is 1,2,3,4,5,SW_WithoutMinorCmd or SW_WithMinorCmd", "1",
                "-> mode 1 is active", "1"),
                ConsoleSession.run(mode1("trace type revmode on"), RUN + "setRevMode 9", RUN + "setRevMode 3 VPLM_SMB_Evaluation",
                        RUN + "setRevMode 2 MyPolicy", RUN + "setRevMode", RUN + "setRevMode 3 MyPolicy more", RUN + "getRevMode"));
    }

    @Test
    void getRevModeFindsNoModeWhenPoliciesDisagreeAndSkipsNativeClientWhenExtRevIsTrue() throws Exception {
        String disagree = "modify policy VPLM_SMB_Resource property IPML.VersionBranchGeneratorMode value PrimarySequence";
        // Giving one policy a value the others lack makes getRevMode report UnknownSetup; the 1
        // comes from resetStack.
        assertEquals(List.of("UnknownSetup", "1"), ConsoleSession.run(mode1(disagree), RUN + "getRevMode", RUN + "resetStack"));
        // With the ExtRev expression true, changing the native client value still leaves
        // getRevMode at 1.
        assertEquals(List.of("1"), ConsoleSession.run(mode1("add expression NativeClientRevisionAuthoringOnServer_ExtRev value true",
                "modify expression NativeClientRevisionAuthoringOnServer value other"), RUN + "getRevMode"));
    }

    @Test
    void get3DPartPolicyFollowsTheMinorRevisionExpressions() throws Exception {
        assertEquals(List.of("VPLM_SMB_Definition_MajorRev", "0", "VPLM_SMB_Definition"), ConsoleSession.run(mode1(),
                RUN + "get3DPartPolicy", RUN + "setRevMode 2", RUN + "get3DPartPolicy"));
    }

    @Test
    void stackingKeepsTheNativeClientValueUntilReset() throws Exception {
        // Lines map one to one to the ten commands: after setVGStack, setRevMode 2 makes the mode
        // 2 but leaves the native client value at AUTHORING_ENOVersioning, and only resetStack
        // brings back FULL_PLMQL and an ExtRev of false.
        assertEquals(List.of("0", "AUTHORING_ENOVersioning", "true", "1", "0", "AUTHORING_ENOVersioning",
                "2", "0", "FULL_PLMQL", "false"),
                ConsoleSession.run(mode1("add expression NativeClientRevisionAuthoringOnServer_ExtRev value false"),
                        RUN + "setVGStack", RUN + "isVGStackActive", RUN + "isExtRevActive", RUN + "getRevMode",
                        RUN + "setRevMode 2", PRINT_NAT, RUN + "getRevMode", RUN + "resetStack", RUN + "isVGStackActive", RUN + "isExtRevActive"));
    }
}
