/*
 * Runs the PortCxMigration program through the console and checks what it prints, the ids in the
 * set its -prepare step fills, how many objects carry the access of a migrated object, and the
 * MX_CHANGE_CESTAMP ini var. Each ConsoleSession.run starts on a new in-memory database built by
 * database(), which can also append steps such as an earlier -prepare. Object ids follow creation
 * order, which id(n) rebuilds. Every add bus prints the new id, so tests check only the tail of
 * the output.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PortCxMigrationTest {
    private static final String RUN = "exec program PortCxMigration ";
    private static final String PRINT_SET = "print set Set_INTERNALDS_BaselinePORTCXMigr select physicalid dump";
    /**
     * An object counts once migrated(n) or the program has given it an access entry for
     * FromRelationshipKernel, so the fixture alone counts 1, object 6.
     */
    private static final String COUNT = "eval expr \"count true\" on temp query bus * * * vault * where \"access ~~ *FromRelationshipKernel\"";
    private static final String PRINT_INI_VARS = "print system inivar MX_CHANGE_CESTAMP";

    /** Ini vars, and the objects: 1 and 2 for the filter to pick, 3 to 6 for it to leave alone (6 is migrated). */
    private static List<String> database(String... lines) {
        // Objects 3, 4 and 5 each differ from object 1 in one thing only: policy, type and vault.
        List<String> setup = new ArrayList<>(List.of(
                "set system inivar set MX_CHANGE_MODIFIED_DATES TRUE",
                "set system inivar set MX_CHANGE_CESTAMP TRUE",
                "set system inivar set MX_ENABLE_SECURITY_INDEX_COMPOSEE_OV_SHARING FALSE",
                "add policy VPLM_SMB_PORT_Definition", "add policy VPLM_PosDeliverableCnx", "add policy Other",
                "add bus PLMPort p1 A policy VPLM_SMB_PORT_Definition vault vplm",
                "add bus PLMConnection c2 A policy VPLM_PosDeliverableCnx vault vplm_archive",
                "add bus PLMPort p3 A policy Other vault vplm",
                "add bus Part x4 A policy VPLM_SMB_PORT_Definition vault vplm",
                "add bus PLMPort p5 A policy VPLM_SMB_PORT_Definition vault other",
                "add bus PLMPort p6 A policy VPLM_SMB_PORT_Definition vault vplm"));
        // This must follow the adds because mod set throws for an id that does not exist yet; it
        // adds no object, so objects the caller adds start at id 7.
        setup.addAll(migrated(6));
        setup.addAll(List.of(lines));
        return setup;
    }

    /** Gives object n the access of a migrated object. */
    private static List<String> migrated(int n) {
        // The transition gives each object in the set a "read for FromRelationshipKernel" access
        // entry, which the where clause of COUNT matches.
        return List.of("add set done", "mod set done add businessobject " + id(n),
                "transition composee add access set done as read for FromRelationshipKernel logeventsoff updatesovoff norelcomposer",
                "delete set done");
    }

    private static String id(int n) {
        // This matches the stub's add bus, which formats the object count plus one the same way:
        // id(7) is 31 zeros and 7, and id(10) ends in A.
        return String.format("%032X", n);
    }

    private static void assertPrinted(List<String> output, String... starts) {
        for (String start : starts) {
            assertTrue(output.stream().anyMatch(line -> line.startsWith(start)), start + " not in " + output);
        }
    }

    @Test
    void prepareRecordsTheObjectsTheFilterPicksAndReplacesTheSetWhenRunAgain() throws Exception {
        // The setup's -prepare runs before p7 exists and before object 1 is marked, so the set
        // ends as 2 and 7 only if the second -prepare drops 1 and adds 7.
        List<String> setup = database(RUN + "-prepare", "add bus PLMPort p7 A policy VPLM_SMB_PORT_Definition vault vplm");
        setup.addAll(migrated(1));
        List<String> output = ConsoleSession.run(setup, RUN + "-prepare", PRINT_SET);
        assertEquals(List.of(id(2), id(7)), output.subList(output.size() - 2, output.size()));
        assertPrinted(ConsoleSession.run(database(), RUN + "-prepare", RUN + "-prepare", RUN + "-migrate", RUN + "-prepare"),
                "-> No object to migrate.");
    }

    @Test
    void migrateFinishesTheSetThenMigratesTheRestAndPutsTheIniVarsBack() throws Exception {
        // The set from setup holds 1 and 2, then 2 is marked and 7 is outside the set: 2 is
        // expected to be removed, 1 migrated in a first job and 7 in a second.
        List<String> setup = database(RUN + "-prepare", "add bus PLMPort p7 A policy VPLM_SMB_PORT_Definition vault vplm");
        setup.addAll(migrated(2));
        List<String> output = ConsoleSession.run(setup, RUN + "-migrate", "list set Set_INTERNALDS_BaselinePORTCXMigr",
                COUNT, PRINT_INI_VARS);
        assertPrinted(output, "Removing 1 already migrated objects", "- 1 - Migrating 1 PORT and CX objects",
                "Total number of PORT & CX to migrate: 1", "- 2 - Migrating 1 PORT and CX objects", "- Accesslist update done");
        // Objects 6 and 2 from setup plus 1 and 7 give 4.
        assertEquals(List.of("4", "MX_CHANGE_CESTAMP = TRUE"), output.subList(output.size() - 2, output.size()));
    }

    @Test
    void prepareAndOneJobTakeAtMost10000Objects() throws Exception {
        List<String> setup = database();
        // With objects 1 and 2 there are 20003 to pick; 10000 go into the set, 10003 remain for
        // jobs of 10000 and 3, and object 6 makes the final count 20004.
        for (int i = 0; i < 20001; i++) {
            setup.add("add bus PLMConnection c" + i + " A policy VPLM_PosDeliverableCnx vault vplm");
        }
        List<String> output = ConsoleSession.run(setup, RUN + "-prepare", RUN + "-migrate", COUNT);
        assertPrinted(output, "- 1 - Migrating 10000 PORT and CX objects", "Total number of PORT & CX to migrate: 10003",
                "- 2 - Migrating 10000 PORT and CX objects", "- 3 - Migrating 3 PORT and CX objects");
        assertEquals("20004", output.get(output.size() - 1));
    }

    @Test
    void limitCountsTheSetFirstAndAccessListUpdateCanBeSkipped() throws Exception {
        List<String> setup = database(RUN + "-prepare", "add bus PLMPort p7 A policy VPLM_SMB_PORT_Definition vault vplm",
                "add bus PLMPort p8 A policy VPLM_SMB_PORT_Definition vault vplm");
        // A count of 4 is object 6 plus exactly 3 migrated: 1 and 2 from the set and one of 7 and
        // 8.
        List<String> output = ConsoleSession.run(setup, RUN + "-migrate -limit 3 -no_accesslist_update", COUNT);
        assertEquals("4", output.get(output.size() - 1));
        assertTrue(output.stream().noneMatch(line -> line.startsWith("- Accesslist update")), output.toString());
    }

    @Test
    void wrongInputsAndAMissingPrepareMigrateNothing() throws Exception {
        // The bare RUN and -limit without a value are the two wrong inputs; a count of 1 shows
        // nothing was migrated.
        List<String> output = ConsoleSession.run(database(), RUN, RUN + "-migrate -limit", RUN + "-migrate",
                COUNT, PRINT_INI_VARS);
        assertEquals(2, output.stream().filter(line -> line.equals("-> Wrong inputs")).count());
        assertPrinted(output, "-> It seems that \"prepare\" step was not executed at first");
        assertEquals(List.of("1", "MX_CHANGE_CESTAMP = TRUE"), output.subList(output.size() - 2, output.size()));
    }
}
