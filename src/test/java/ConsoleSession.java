import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Pipes lines into the console on a new database, as a user does, and gives what it prints. */
final class ConsoleSession {
    /** The output lines, trimmed, blank ones left out. */
    static List<String> run(List<String> setup, String... commands) throws Exception {
        List<String> lines = new ArrayList<>(setup);
        lines.addAll(Arrays.asList(commands));
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes()));
        System.setOut(new PrintStream(printed, true));
        try {
            Mql.main(new String[0]);
        }
        finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString().lines().map(String::trim).filter(line -> !line.isEmpty()).collect(Collectors.toList());
    }
}
