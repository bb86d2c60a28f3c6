// Stand-in of the host server's console: reads one MQL command a line from standard input, runs
// it on a new in-memory database and prints its output. "exec program NAME [-method M] [args]"
// builds NAME_mxJPO with (Context, args), calls M (mxMain when no -method) with (Context, args)
// and prints what it returns.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import matrix.db.Context;
import matrix.db.MQLCommand;

public class Mql {
    public static void main(String[] args) throws Exception {
        Context context = new Context();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                Object output = line.isBlank() ? null : run(context, line);
                if (output != null && !"".equals(output.toString())) {
                    System.out.println(output);
                }
            }
            catch (InvocationTargetException e) {
                System.out.println("Error: " + e.getCause().getMessage());
            }
            catch (Exception e) {
                System.out.println("Error: " + e.getMessage());
            }
        }
    }

    private static Object run(Context context, String line) throws Exception {
        List<String> words = MQLCommand.words(line);
        if (words.size() < 3 || !"exec".equalsIgnoreCase(words.get(0)) || !"program".equalsIgnoreCase(words.get(1))) {
            return MQLCommand.exec(context, line);
        }
        String method = "mxMain";
        List<String> args = words.subList(3, words.size());
        if (args.size() > 1 && "-method".equals(args.get(0))) {
            method = args.get(1);
            args = args.subList(2, args.size());
        }
        String[] programArgs = args.toArray(new String[0]);
        Class<?> program = Class.forName(words.get(2) + "_mxJPO");
        Object instance = program.getConstructor(Context.class, String[].class).newInstance(context, programArgs);
        return program.getMethod(method, Context.class, String[].class).invoke(instance, context, programArgs);
    }
}
