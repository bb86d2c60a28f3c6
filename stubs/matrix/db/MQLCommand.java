// Stand-in of the host server's API: runs MQL commands on the in-memory database that the Context
// holds: those that the programs send, and those a user needs to put data in (add bus, add
// expression, add policy, trace type N on, set system inivar set).
package matrix.db;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.util.MatrixException;

public class MQLCommand {
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private static final Pattern WHERE_WORD = Pattern.compile("'[^']*'|&&|~~|[!()]|[^\\s!()'&]+");
    private static final Pattern PROPERTY = Pattern.compile("property\\[(.+)\\]\\.value");

    /** Splits a command into its words; text in double quotes is one word. */
    public static List<String> words(String command) {
        List<String> words = new ArrayList<>();
        Matcher word = WORD.matcher(command);
        while (word.find()) {
            words.add(word.group(1) != null ? word.group(1) : word.group(2));
        }
        return words;
    }

    /** Runs a command in which the words $1, $2... stand for the arguments, and gives its output. */
    public static String exec(Context context, String command, String... args) throws MatrixException {
        List<String> w = words(command);
        for (int i = 0; i < w.size(); i++) {
            if (w.get(i).matches("\\$[1-9][0-9]*") && Integer.parseInt(w.get(i).substring(1)) <= args.length) {
                w.set(i, args[Integer.parseInt(w.get(i).substring(1)) - 1]);
            }
        }
        Map<String, String> expressions = context.expressions;
        if (is(w, "print trace")) {
            return String.join("\n", context.traces);
        }
        if (is(w, "trace type _ on")) {
            context.traces.add("type " + w.get(2) + " on");
            return "";
        }
        if (is(w, "list expression _")) {
            return expressions.containsKey(w.get(2)) ? w.get(2) : "";
        }
        if (is(w, "print expression _ select value dump")) {
            return get(expressions, "expression", w.get(2));
        }
        if (is(w, "modify expression _ value _") || is(w, "add expression _ value _")) {
            if ("modify".equalsIgnoreCase(w.get(0))) {
                get(expressions, "expression", w.get(2));
            }
            expressions.put(w.get(2), w.get(4));
            return "";
        }
        if (is(w, "add policy _")) {
            context.policies.putIfAbsent(w.get(2), new HashMap<>());
            return "";
        }
        if (is(w, "modify policy _ property _ value _")) {
            get(context.policies, "policy", w.get(2)).put(w.get(4), w.get(6));
            return "";
        }
        Matcher property = PROPERTY.matcher(w.size() == 6 ? w.get(4) : "");
        if (is(w, "print policy _ select _ dump") && property.matches()) {
            return get(context.policies, "policy", w.get(2)).getOrDefault(property.group(1), "");
        }
        if (is(w, "print system inivar _")) {
            return w.get(3) + " = " + get(context.iniVars, "ini var", w.get(3));
        }
        if (is(w, "set system inivar set _ _")) {
            context.iniVars.put(w.get(4), w.get(5));
            return "";
        }
        if (is(w, "list set _") || is(w, "list set _ select name dump")) {
            return context.sets.containsKey(w.get(2)) ? w.get(2) : "";
        }
        if (is(w, "add set _")) {
            context.sets.put(w.get(2), new LinkedHashSet<>());
            return "";
        }
        if (is(w, "delete set _")) {
            get(context.sets, "set", w.get(2));
            context.sets.remove(w.get(2));
            return "";
        }
        if (is(w, "mod set _ add businessobject _")) {
            get(context.sets, "set", w.get(2)).addAll(objectIds(context, w.get(5)));
            return "";
        }
        if (is(w, "mod set _ remove businessobject _")) {
            objectIds(context, w.get(5)).forEach(get(context.sets, "set", w.get(2))::remove);
            return "";
        }
        if (is(w, "print set _ select physicalid dump")) {
            return String.join("\n", get(context.sets, "set", w.get(2)));
        }
        if (is(w, "transition composee add access set _ as _ for _ logeventsoff updatesovoff norelcomposer")) {
            for (String id : get(context.sets, "set", w.get(5))) {
                context.objects.get(id).getSelectDataList("access").add(w.get(7) + " for " + w.get(9));
            }
            return "";
        }
        if (is(w, "eval expr _ on temp query bus _ _ _ vault _ where _") && "count true".equals(w.get(2))) {
            return Integer.toString(find(context, null, w.get(7), w.get(8), w.get(9), w.get(11), w.get(13), 0).size());
        }
        if (is(w, "update accesslist on temp query bus _ _ _ vault _ size _")) {
            // The in-memory database keeps no access index to recompute.
            return "";
        }
        if (is(w, "add bus _ _ _ policy _ vault _")) {
            get(context.policies, "policy", w.get(6));
            BusinessObjectWithSelect object = new BusinessObjectWithSelect();
            // Ids here count up in creation order as 32 hex digits, so tests can rebuild them;
            // physical ids on the real server are not such counters.
            String id = String.format("%032X", context.objects.size() + 1);
            object.getSelectDataList("physicalid").add(id);
            Map.of("type", 2, "name", 3, "revision", 4, "policy", 6, "vault", 8)
                    .forEach((select, index) -> object.getSelectDataList(select).add(w.get(index)));
            context.objects.put(id, object);
            return id;
        }
        // Only the forms matched above run; other MQL commands, and other spellings of these that
        // MQL accepts, such as abbreviations, throw here.
        throw new MatrixException("Unknown command: " + command);
    }

    /** The objects of the ids (all when null) that match the patterns and the where clause. */
    static List<BusinessObjectWithSelect> find(Context context, List<String> ids, String types, String names, String revisions,
            String vaults, String where, int limit) throws MatrixException {
        Predicate<BusinessObjectWithSelect> filter = like("type", types.split(",")).and(like("name", names.split(",")))
                .and(like("revision", revisions.split(","))).and(like("vault", vaults.split(",")));
        if (!where.isBlank()) {
            Deque<String> words = new ArrayDeque<>();
            Matcher word = WHERE_WORD.matcher(where);
            while (word.find()) {
                words.add(word.group());
            }
            filter = filter.and(and(words));
            if (!words.isEmpty()) {
                throw new MatrixException("Invalid where clause near " + words.peek());
            }
        }
        Stream<BusinessObjectWithSelect> objects = ids == null ? context.objects.values().stream()
                : ids.stream().map(context.objects::get).filter(Objects::nonNull);
        return objects.filter(filter).limit(limit > 0 ? limit : Long.MAX_VALUE).collect(Collectors.toList());
    }

    private static Predicate<BusinessObjectWithSelect> and(Deque<String> words) throws MatrixException {
        Predicate<BusinessObjectWithSelect> filter = term(words);
        while ("&&".equals(words.peek())) {
            words.pop();
            filter = filter.and(term(words));
        }
        return filter;
    }

    /** select ~~ 'pattern', select matchlist 'values' 'separator', !term or (expression). */
    private static Predicate<BusinessObjectWithSelect> term(Deque<String> words) throws MatrixException {
        String select = next(words);
        if ("!".equals(select)) {
            return term(words).negate();
        }
        if ("(".equals(select)) {
            Predicate<BusinessObjectWithSelect> filter = and(words);
            if (!")".equals(next(words))) {
                throw new MatrixException("Invalid where clause: ) expected");
            }
            return filter;
        }
        // Only ~~, matchlist, ! and && with parentheses are parsed; MQL where clauses also take
        // operators such as == and ||, which throw here.
        String operator = next(words);
        String value = next(words).replace("'", "");
        if ("~~".equals(operator)) {
            return like(select, value);
        }
        if (!"matchlist".equals(operator)) {
            throw new MatrixException("Invalid where clause near " + operator);
        }
        List<String> values = Arrays.asList(value.split(Pattern.quote(next(words).replace("'", ""))));
        return object -> values.contains(object.getSelectData(select));
    }

    private static String next(Deque<String> words) throws MatrixException {
        if (words.isEmpty()) {
            throw new MatrixException("Invalid where clause: it ends too early");
        }
        return words.pop();
    }

    /** True when a value of the select matches one of the patterns, case ignored; * stands for any text. */
    private static Predicate<BusinessObjectWithSelect> like(String select, String... patterns) {
        String regex = Arrays.stream(patterns).map(pattern -> Pattern.quote(pattern).replace("*", "\\E.*\\Q"))
                .collect(Collectors.joining("|"));
        Predicate<String> matches = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).asMatchPredicate();
        return object -> object.getSelectDataList(select).stream().anyMatch(matches);
    }

    private static List<String> objectIds(Context context, String ids) throws MatrixException {
        List<String> list = Arrays.asList(ids.split(","));
        for (String id : list) {
            get(context.objects, "business object", id);
        }
        return list;
    }

    private static <T> T get(Map<String, T> map, String kind, String name) throws MatrixException {
        T value = map.get(name);
        if (value == null) {
            throw new MatrixException(kind + " '" + name + "' does not exist");
        }
        return value;
    }

    private static boolean is(List<String> words, String form) {
        String[] parts = form.split(" ");
        if (parts.length != words.size()) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            if (!"_".equals(parts[i]) && !parts[i].equalsIgnoreCase(words.get(i))) {
                return false;
            }
        }
        return true;
    }
}
