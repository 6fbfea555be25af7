/*
 * Generates R.java sources for the unpacked libraries in two passes over their R.txt files. The
 * first pass collects every non-styleable type/name pair of all libraries into one sorted set and
 * numbers them into the static ids map. It then lets names that the app's R.java also declares
 * take the app's ids. The second pass calls write once for each library whose manifest names a
 * package, so every library's R class reads the same shared ids and typeIndex. Numbering must
 * finish before any write, since write looks each name up in ids.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes the R class of each unpacked AAR (its R.txt, under the package its manifest names), as
 * Android's build does for libraries. Debian's aapt cannot compile most of these libraries'
 * resources (AppCompat's are compiled into the app, see pom.xml), so the rest are not in the app:
 * each library resource gets an id of its own in package 0x7e,
 * which no resource table holds (a lookup finds nothing), framework attributes keep their ids, and
 * each styleable's attributes are sorted by id, as obtainStyledAttributes needs.
 * Usage: java LibraryR.java AAR_DIR OUTPUT_SOURCE_DIR [APP_R_JAVA]
 */
public class LibraryR {
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * APP_TYPE marks the start of a nested class in the app's R.java and APP_ID one int field
     * inside it; both match line by line, so a field spread over several lines is not seen.
     */
    private static final Pattern APP_TYPE = Pattern.compile("public static final class (\\w+)");
    private static final Pattern APP_ID = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
    /**
     * Key "type/name", value the id written for it in every library's R class.
     */
    private static final Map<String, Integer> ids = new TreeMap<>();
    /**
     * Type name to its type byte: 1 for the first type in sorted order, 2 for the next, and so on.
     */
    private static final Map<String, Integer> typeIndex = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        List<Path> libraries = new ArrayList<>();
        try (Stream<Path> dirs = Files.list(Paths.get(args[0]))) {
            // Only directories holding both R.txt and AndroidManifest.xml count; sorting fixes the
            // order of the output whatever order the listing gives.
            dirs.filter(d -> Files.isRegularFile(d.resolve("R.txt")) && Files.isRegularFile(d.resolve("AndroidManifest.xml")))
                    .sorted().forEach(libraries::add);
        }
        // Ids are given by type and name over all libraries, so that a name has one id everywhere.
        TreeSet<String> names = new TreeSet<>();
        for (Path library : libraries) {
            for (String line : Files.readAllLines(library.resolve("R.txt"), StandardCharsets.UTF_8)) {
                // A line such as "int attr foo 0x7f010000" splits into kind, type, name and value;
                // the limit of 4 keeps a "{ ... }" array value in one piece.
                String[] parts = line.trim().split(" ", 4);
                // Styleable entries get no id of their own; write rebuilds them from the attr ids.
                if (parts.length == 4 && parts[0].equals("int") && !parts[1].equals("styleable")) {
                    names.add(parts[1] + "/" + parts[2]);
                }
            }
        }
        for (String name : names) {
            String type = name.substring(0, name.indexOf('/'));
            // Names arrive sorted, so each type's names are contiguous and the type gets its byte
            // the first time it appears.
            typeIndex.putIfAbsent(type, typeIndex.size() + 1);
            int type8 = typeIndex.get(type);
            // next counts the names of this type already numbered, so ids run 0, 1, 2 within a
            // type. Example: attr/a, attr/b and color/c give 0x7e010000, 0x7e010001 and
            // 0x7e020000.
            int next = (int) ids.keySet().stream().filter(k -> k.startsWith(type + "/")).count();
            ids.put(name, 0x7e000000 | (type8 << 16) | next);
        }
        // A library resource that the app's own resources define (args[2], the app's R.java)
        // takes the app's id, so that lookups of it find the app's version.
        if (args.length > 2 && Files.isRegularFile(Paths.get(args[2]))) {
            String type = null;
            // type is the nested class seen most recently; fields before the first class line are
            // skipped, and only names already numbered are overridden.
            for (String line : Files.readAllLines(Paths.get(args[2]), StandardCharsets.UTF_8)) {
                Matcher c = APP_TYPE.matcher(line);
                Matcher f = APP_ID.matcher(line);
                if (c.find()) {
                    type = c.group(1);
                } else if (type != null && f.find() && ids.containsKey(type + "/" + f.group(1))) {
                    ids.put(type + "/" + f.group(1), Integer.decode(f.group(2)));
                }
            }
        }
        for (Path library : libraries) {
            // Only the first package attribute in the manifest text is used; a manifest without
            // one produces no R class.
            Matcher m = PACKAGE.matcher(new String(Files.readAllBytes(library.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8));
            if (m.find()) {
                write(m.group(1), Files.readAllLines(library.resolve("R.txt"), StandardCharsets.UTF_8), out);
            }
        }
    }

    private static void write(String pkg, List<String> lines, Path out) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        Map<String, int[]> arrays = new LinkedHashMap<>();
        Map<String, Map<String, Integer>> members = new LinkedHashMap<>();
        for (String line : lines) {
            String[] parts = line.trim().split(" ", 4);
            if (parts.length < 4) {
                continue;
            }
            if (parts[0].equals("int[]")) {
                // Strips braces and whitespace: "{ 0x0101014f, 0x7f010000 }" gives two values, and
                // "{ }" gives an empty array.
                String body = parts[3].replaceAll("[{}\\s]", "");
                String[] values = body.isEmpty() ? new String[0] : body.split(",");
                int[] array = new int[values.length];
                for (int i = 0; i < values.length; i++) {
                    array[i] = Integer.decode(values[i]);
                }
                arrays.put(parts[2], array);
                // Each array gets its member map here, so its "Array_attr" index lines must come
                // after it in R.txt; a line for an array not yet seen finds no owner and is
                // dropped.
                members.put(parts[2], new TreeMap<>());
            } else if (parts[1].equals("styleable")) {
                String owner = null;
                for (String array : arrays.keySet()) {
                    // The longest matching array name wins: with arrays Foo and Foo_Bar,
                    // "Foo_Bar_baz" goes to Foo_Bar as member baz, not to Foo as Bar_baz.
                    if (parts[2].startsWith(array + "_") && (owner == null || array.length() > owner.length())) {
                        owner = array;
                    }
                }
                if (owner != null) {
                    members.get(owner).put(parts[2].substring(owner.length() + 1), Integer.parseInt(parts[3]));
                }
            } else {
                // Older AARs give their own resources ids in the app's package 0x7f; those are
                // replaced too, so that none falls on one of the app's resources.
                int id = ids.get(parts[1] + "/" + parts[2]);
                // Grouped by type; the TreeMap orders the nested classes by name in the output,
                // styleable included.
                types.computeIfAbsent(parts[1], t -> new StringBuilder())
                        .append("        public static int ").append(parts[2]).append(" = 0x").append(Integer.toHexString(id)).append(";\n");
            }
        }
        StringBuilder styleable = new StringBuilder();
        for (Map.Entry<String, int[]> entry : arrays.entrySet()) {
            int[] array = entry.getValue();
            // Each attribute's id: the given one, or its library id; then sorted, indices following.
            TreeMap<Long, String> sorted = new TreeMap<>();
            for (Map.Entry<String, Integer> member : members.get(entry.getKey()).entrySet()) {
                int index = member.getValue();
                // An entry whose top byte is 0x01 keeps its framework id; any other takes the
                // library id of attr/NAME, or 0 when no library declares that attr.
                int id = index < array.length && array[index] >>> 24 == 0x01 ? array[index]
                        : ids.getOrDefault("attr/" + member.getKey(), 0);
                // The key sorts by id and then by old index, so two members with the same id (two
                // 0s, say) both survive; the id comes back out as key >>> 16.
                sorted.put(((long) id << 16) | index, member.getKey());
            }
            StringBuilder values = new StringBuilder();
            int i = 0;
            for (Map.Entry<Long, String> member : sorted.entrySet()) {
                values.append(i == 0 ? "" : ", ").append("0x").append(Long.toHexString(member.getKey() >>> 16));
                // Indices are renumbered in sorted order. Example: Foo_a at 0 with 0x7e010003 and
                // Foo_android_text at 1 with 0x0101014f become Foo_android_text = 0 and Foo_a = 1.
                styleable.append("        public static int ").append(entry.getKey()).append('_').append(member.getValue())
                        .append(" = ").append(i++).append(";\n");
            }
            styleable.append("        public static int[] ").append(entry.getKey()).append(" = {").append(values).append("};\n");
        }
        if (styleable.length() > 0) {
            types.put("styleable", styleable);
        }
        StringBuilder source = new StringBuilder("package ").append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> type : types.entrySet()) {
            source.append("    public static final class ").append(type.getKey()).append(" {\n").append(type.getValue()).append("    }\n");
        }
        source.append("}\n");
        // Written to the package's directory path under the output directory, replacing any file
        // already there.
        Path file = out.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.write(file, source.toString().getBytes(StandardCharsets.UTF_8));
    }
}
