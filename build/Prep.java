/*
 * Prepares the Android project's generated inputs before compilation, using only the JDK. The main
 * AARs are unpacked first, then the test AARs, and each one's resources are rewritten and
 * collected. A public.xml built from the app's R.java then pins aapt's resource ids. main drives
 * one fixed sequence in which each step reads files that an earlier step wrote under the build
 * folder; base and out are the shared state every other method reads. aapt's text symbol table is
 * checked against R.java and turned into an R class per library package, and the SDK's
 * aapt-generated R is copied beside them. A native build script and the test properties file
 * finish the run.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run before compiling (generate-sources), with no library but the JDK:
 * 1. unpacks each AAR's classes into the class folders and its res/ (rewritten for aapt v1) into a work folder;
 * 2. pins the resource table to the ids of the given R.java (public.xml) and packs the resources with aapt;
 * 3. fails where the table differs from R.java, writes an R class for each AAR package and the SDK's R;
 * 4. builds the native stand-ins (stubs/native/build.sh) and Robolectric's test_config.properties.
 * Arguments: project folder, build folder.
 */
public class Prep {
    /**
     * Project and build folders, made absolute by main before any other method runs. Every path
     * below resolves against them, so calling another method first fails on a null.
     */
    static Path base, out;
    /**
     * The app's own R comes from the given R.java, so writeLibraryRs skips an AAR that declares
     * this package; it is also the custom package the test config names.
     */
    static final String APP = "com.weldatix.app.jjyong";
    /**
     * Framework resource package passed to aapt with -I, so android: references resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        out = Paths.get(args[1]).toAbsolutePath();
        // Both maps fill across the main and test passes in sorted file order. libRes is keyed by
        // AAR name, and its order later becomes the order of aapt's -S folders. libSymbols is
        // keyed by manifest package, so a second AAR with the same package replaces the first.
        Map<String, Path> libRes = new LinkedHashMap<>();
        Map<String, Path> libSymbols = new LinkedHashMap<>();
        Set<String> mainAars = unpackAars(out.resolve("aar/main"), out.resolve("classes"), libRes, libSymbols, Set.of());
        // A test AAR with the same name as a main one is skipped, so its classes land only in
        // classes and its res is not added twice.
        unpackAars(out.resolve("aar/test"), out.resolve("test-classes"), libRes, libSymbols, mainAars);
        Map<String, Map<String, String>> pinned = readRJava(base.resolve("src/main/java/com/weldatix/app/jjyong/R.java"));
        Path publicDir = out.resolve("res-public");
        // The app res is scanned together with every library res, so each extra type gets a slot
        // even when only a library uses it.
        List<Path> allRes = new ArrayList<>(List.of(base.resolve("src/main/res")));
        allRes.addAll(libRes.values());
        writePublic(publicDir, pinned, otherTypes(allRes, pinned));
        // The order matters. public.xml must exist before aapt packs, and checkPinned must pass
        // before any R class is written from the table.
        Path symbols = runAapt(publicDir, libRes.values());
        Map<String, String> table = readSymbols(symbols);
        checkPinned(pinned, table);
        writeLibraryRs(libSymbols, table);
        copySdkR();
        buildNative();
        writeTestConfig();
    }

    // ---- AARs ----
    static Set<String> unpackAars(Path dir, Path classes, Map<String, Path> libRes, Map<String, Path> libSymbols,
                                  Set<String> already) throws IOException {
        // Returns every AAR name in dir, skipped ones included. A missing dir yields an empty set
        // and leaves classes uncreated.
        Set<String> names = new TreeSet<>();
        if (!Files.isDirectory(dir)) return names;
        Files.createDirectories(classes);
        List<Path> aars;
        try (Stream<Path> s = Files.list(dir)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            names.add(name);
            if (already.contains(name)) continue;
            Path work = out.resolve("aar-unpacked").resolve(name);
            // The work folder is cleared first, so res or R.txt left by an earlier run of the same
            // AAR can't mix into this one.
            deleteTree(work);
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // classes.jar and every jar under libs/ are merged into one class folder; a
                    // later entry with the same path overwrites the earlier one.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) { unzipJar(in, classes); }
                    } else if (n.startsWith("res/")) {
                        Path to = work.resolve(n);
                        Files.createDirectories(to.getParent());
                        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING); }
                    } else if (n.equals("R.txt")) {
                        Path to = work.resolve(n);
                        Files.createDirectories(to.getParent());
                        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING); }
                    } else if (n.equals("AndroidManifest.xml")) {
                        // The package attribute is read from the manifest text with a regex. It
                        // only names the R class, so an AAR without one gets no R.
                        String m = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                        if (pm.find()) pkg = pm.group(1);
                    }
                }
            }
            Path res = work.resolve("res");
            if (Files.isDirectory(res)) {
                // Only AARs that have a res folder become aapt inputs, and only after rewriting.
                rewriteRes(res);
                libRes.put(name, res);
            }
            // An empty or absent R.txt, or a missing package, means no R class is generated for
            // that AAR.
            if (pkg != null && Files.exists(work.resolve("R.txt")) && Files.size(work.resolve("R.txt")) > 0) {
                libSymbols.put(pkg, work.resolve("R.txt"));
            }
        }
        return names;
    }

    static void unzipJar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory()) continue;
            // Keeps class files outside the multi-release META-INF/versions folders, plus Kotlin
            // module files and service registrations. && binds tighter than ||, so the META-INF
            // test is a second, independent case.
            boolean keep = n.endsWith(".class") && !n.startsWith("META-INF/versions/")
                    || n.startsWith("META-INF/") && (n.endsWith(".kotlin_module") || n.startsWith("META-INF/services/"));
            if (!keep) continue;
            Path to = classes.resolve(n);
            Files.createDirectories(to.getParent());
            // Byte 7 is the low byte of the class file's major version, so 51 means Java 7 and 50
            // means Java 6. The StackMapTable test is a plain text search over the whole file, and
            // only that one byte is ever changed.
            byte[] bytes = zin.readAllBytes();
            // A Java 7 class built for Android's dexer may lack the stack map frames that the JVM's verifier needs
            // from that version on (the WeChat SDK's): marked Java 6, it is verified by inferring them.
            if (n.endsWith(".class") && bytes[7] == 51
                    && !new String(bytes, StandardCharsets.ISO_8859_1).contains("StackMapTable")) bytes[7] = 50;
            Files.write(to, bytes);
        }
    }

    /** Makes an AAR's res readable by aapt v1 (see BUILD-NOTES). */
    static void rewriteRes(Path res) throws IOException {
        List<Path> dirs;
        // The top-level folders are listed before anything is deleted, so the loop walks a fixed
        // list.
        try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
        Matcher v = Pattern.compile("-v(\\d+)").matcher("");
        Map<String, String> macros = new HashMap<>();
        // Folders qualified for API 30 or above are dropped whole: values-v31 gives 31 and goes,
        // values-v21 stays. find() accepts -v anywhere in the name, so values-sw600dp-v30 goes
        // too.
        for (Path d : dirs) {
            if (v.reset(d.getFileName().toString()).find() && Integer.parseInt(v.group(1)) >= 30) deleteTree(d);
        }
        // The first pass collects every macro from all files, because @macro/ may be used in a
        // file other than the one that defines it. A name defined twice keeps the last definition
        // read.
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String t = Files.readString(f);
                Matcher mm = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(t);
                while (mm.find()) macros.put(mm.group(1), mm.group(2));
            }
        }
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String t = Files.readString(f), o = t;
                // Macro definitions are removed and each @macro/name is replaced with its
                // collected text.
                t = t.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
                for (Map.Entry<String, String> e : macros.entrySet()) t = t.replace("@macro/" + e.getKey(), e.getValue());
                // <id> elements, whether self-closed or empty, become item type="id".
                t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                t = t.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // A dimen whose value ends in % becomes a generic dimen item.
                t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
                // Every android:lStar attr declaration, style item and XML attribute is removed.
                // writeLibraryRs depends on this for one styleable index.
                t = t.replaceAll("\\s*<attr name=\"android:lStar\"[^>]*/>", "");
                t = t.replaceAll("\\s*<item name=\"android:lStar\">[^<]*</item>", "");
                t = t.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                // Each @id/ reference becomes @+id/, so the id is declared wherever it is
                // referenced.
                t = t.replace("\"@id/", "\"@+id/");
                if (t.contains("<declare-styleable")) t = fixStyleables(t);
                // Only files whose text changed are written back.
                if (!t.equals(o)) Files.writeString(f, t);
            }
        }
    }

    static String fixStyleables(String t) {
        // Each declare-styleable block is handled on its own, so an attr repeated across two
        // styleables is kept in both.
        Matcher m = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String block = m.group();
            Set<String> seen = new HashSet<>();
            // The leading whitespace is part of the match, so a removed attr leaves no blank line;
            // both self-closed attrs and attrs with a body are matched.
            Matcher a = Pattern.compile("(?s)\\s*<attr\\b([^>]*?)(/>|>.*?</attr>)").matcher(block);
            StringBuilder b = new StringBuilder();
            while (a.find()) {
                Matcher n = Pattern.compile("name=\"([^\"]+)\"").matcher(a.group(1));
                // An attr with no name gets the name "", so a second nameless attr in the same
                // block is also dropped.
                String name = n.find() ? n.group(1) : "", attr = a.group();
                // The first attr with a given name is kept and later ones become empty text.
                // android: attrs keep their name but lose their format attribute.
                if (!seen.add(name)) attr = "";
                else if (name.startsWith("android:")) attr = attr.replaceAll("\\s+format=\"[^\"]*\"", "");
                // quoteReplacement keeps $ and \ in the text from being read as group references.
                a.appendReplacement(b, Matcher.quoteReplacement(attr));
            }
            a.appendTail(b);
            m.appendReplacement(sb, Matcher.quoteReplacement(b.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ---- resource table ----
    /** type -> name -> value of the given R.java (int fields only; styleables left out). */
    static Map<String, Map<String, String>> readRJava(Path r) throws IOException {
        Map<String, Map<String, String>> byType = new LinkedHashMap<>();
        // type is the last inner class header seen; fields before any header are ignored.
        String type = null;
        for (String line : Files.readAllLines(r)) {
            Matcher c = Pattern.compile("static final class (\\w+)").matcher(line);
            if (c.find()) { type = c.group(1); continue; }
            // Only decimal literals on lines of the form static int name = digits; are taken.
            Matcher f = Pattern.compile("static int (\\w+) = (\\d+);").matcher(line);
            if (type != null && !type.equals("styleable") && f.find()) {
                byType.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(f.group(1), f.group(2));
            }
        }
        return byType;
    }

    /**
     * aapt v1 puts each unpinned type into the first free type slot and aborts unless that slot (0x01) holds attr;
     * R.java has anim there. So each type the resources hold beside R.java's gets one entry pinned to a slot that
     * neither R.java nor attr uses; the rest of the type follows it.
     */
    static Map<String, String> otherTypes(List<Path> resDirs, Map<String, Map<String, String>> pinned) throws IOException {
        // The TreeMap keeps types in name order, which decides the slot order below. putIfAbsent
        // keeps the first resource name seen per type, and the app res is scanned before the
        // libraries.
        Map<String, String> first = new TreeMap<>();
        // Only these value kinds match. item type="x" gives x in group 2, and any kind ending in
        // array collapses to array.
        Pattern value = Pattern.compile("<(dimen|bool|integer|plurals|array|string-array|integer-array|fraction|item type=\"(\\w+)\")[^>]*?name=\"([^\"]+)\"");
        for (Path res : resDirs) {
            if (!Files.isDirectory(res)) continue;
            try (Stream<Path> s = Files.walk(res)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    // The folder type is the part before the first dash: drawable-hdpi gives
                    // drawable, values-v21 gives values.
                    String folder = f.getParent().getFileName().toString().split("-")[0];
                    if (folder.equals("values")) {
                        Matcher m = value.matcher(Files.readString(f));
                        while (m.find()) {
                            String type = m.group(2) != null ? m.group(2) : m.group(1).endsWith("array") ? "array" : m.group(1);
                            first.putIfAbsent(type, m.group(3));
                        }
                    } else {
                        // A file outside values names its resource by the file name up to the
                        // first dot, e.g. ic_back.9.png gives ic_back.
                        first.putIfAbsent(folder, f.getFileName().toString().replaceAll("\\..*$", ""));
                    }
                }
            }
        }
        // Slots 1 and 3 are never handed out. A pinned id's type slot is its third byte, e.g.
        // 2131034130 = 0x7f050012 gives 5.
        Set<Integer> used = new HashSet<>(Set.of(1, 3));
        for (Map<String, String> t : pinned.values()) {
            for (String v : t.values()) used.add((int) ((Long.parseLong(v) >> 16) & 0xff));
        }
        Map<String, String> ids = new LinkedHashMap<>();
        // Slots are handed out upward from 2, skipping used ones. With 1 to 5 used, the first
        // other type gets 6 and the id 0x7f060000, the next gets 7.
        int slot = 2;
        for (Map.Entry<String, String> e : first.entrySet()) {
            // Types R.java already pins are skipped, except anim, which writePublic never pins.
            // attr and styleable never get a slot.
            if (pinned.containsKey(e.getKey()) && !e.getKey().equals("anim") || e.getKey().equals("attr") || e.getKey().equals("styleable")) continue;
            while (used.contains(slot)) slot++;
            used.add(slot);
            ids.put(e.getKey() + "/" + e.getValue(), String.format("0x7f%02x0000", slot));
        }
        return ids;
    }

    static void writePublic(Path dir, Map<String, Map<String, String>> pinned, Map<String, String> others) throws IOException {
        // The folder is rebuilt on each run; runAapt passes it as the first -S folder.
        deleteTree(dir);
        Path values = dir.resolve("values");
        Files.createDirectories(values);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Map<String, String>> t : pinned.entrySet()) {
            if (t.getKey().equals("anim")) continue; // aapt v1 can't pin anim at 0x7f01 (see README)
            for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                // R.java's decimal value is written as hex, e.g. 2131034130 becomes 0x7f050012.
                pub.append("  <public type=\"").append(t.getKey()).append("\" name=\"").append(e.getKey())
                        .append("\" id=\"0x").append(Long.toHexString(Long.parseLong(e.getValue()))).append("\"/>\n");
                // Each pinned id is also declared in ids.xml, so the name exists for public.xml to
                // pin even if no layout defines it.
                if (t.getKey().equals("id")) ids.append("  <item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
            }
        }
        // Each extra type's first resource pins that type's slot at entry 0; the rest of the type
        // follows it.
        for (Map.Entry<String, String> e : others.entrySet()) {
            String[] tn = e.getKey().split("/", 2);
            pub.append("  <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1]).append("\" id=\"").append(e.getValue()).append("\"/>\n");
        }
        Files.writeString(values.resolve("public.xml"), pub.append("</resources>\n"));
        Files.writeString(values.resolve("ids.xml"), ids.append("</resources>\n"));
    }

    static Path runAapt(Path publicDir, Collection<Path> libRes) throws Exception {
        Path scratch = out.resolve("aapt-r"), symbols = out.resolve("aapt-symbols");
        // Both output folders are cleared, so only this run's R.txt and R.java files are read
        // afterwards.
        deleteTree(scratch);
        deleteTree(symbols);
        Files.createDirectories(scratch);
        Files.createDirectories(symbols);
        // With -m and -J, R.java is written under package folders for the manifest's package and
        // for com.evvemex.lv5.sdk via --extra-packages; copySdkR reads the latter.
        // --output-text-symbols writes the R.txt that readSymbols parses.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-crunch", "-m",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-F", out.resolve("resources.ap_").toString(), "-J", scratch.toString(),
                "--output-text-symbols", symbols.toString(), "--extra-packages", "com.evvemex.lv5.sdk",
                "-S", publicDir.toString(), "-S", base.resolve("src/main/res").toString()));
        // Library res folders follow public.xml and the app res, in libRes order.
        for (Path p : libRes) { cmd.add("-S"); cmd.add(p.toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        // inheritIO sends aapt's messages to the build output, and a nonzero exit aborts the
        // build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        return symbols.resolve("R.txt");
    }

    /** "type/name" -> value (hex for ints, "{ ... }" for arrays) from aapt's R.txt. */
    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        // For example, "int drawable icon 0x7f020000" gives drawable/icon = 0x7f020000. "int[]
        // styleable X { 0x1, 0x2 }" keeps "{ 0x1, 0x2 }" whole, because split stops at four parts.
        // Shorter lines are skipped, and a repeated key keeps the last value.
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) m.put(p[1] + "/" + p[2], p[3].trim());
        }
        return m;
    }

    static void checkPinned(Map<String, Map<String, String>> pinned, Map<String, String> table) {
        // Every mismatch is collected before throwing, so one failure lists all ids that moved.
        List<String> bad = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> t : pinned.entrySet()) {
            if (t.getKey().equals("anim")) continue;
            for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                String got = table.get(t.getKey() + "/" + e.getKey());
                // Long.decode reads the table's hex and R.java is decimal, so 0x7f050012 matches
                // 2131034130. A name missing from the table is reported as table=null.
                if (got == null || Long.decode(got) != Long.parseLong(e.getValue())) {
                    bad.add(t.getKey() + "/" + e.getKey() + " R.java=" + e.getValue() + " table=" + got);
                }
            }
        }
        if (!bad.isEmpty()) throw new IllegalStateException("resource ids differ from R.java:\n" + String.join("\n", bad));
    }

    /** An R class for each AAR package: its R.txt names with the final table's values (0 where none). */
    static void writeLibraryRs(Map<String, Path> libSymbols, Map<String, String> table) throws IOException {
        Path gen = out.resolve("generated-sources/r");
        // Cleared on each run; copySdkR writes into this same folder afterwards, so it must run
        // later.
        deleteTree(gen);
        for (Map.Entry<String, Path> lib : libSymbols.entrySet()) {
            String pkg = lib.getKey();
            // The app's R is the given R.java and the SDK's R is copied from aapt, so neither is
            // written here.
            if (pkg.equals(APP) || pkg.equals("com.evvemex.lv5.sdk")) continue;
            Map<String, List<String>> byType = new TreeMap<>();
            for (String line : Files.readAllLines(lib.getValue())) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                String key = p[1] + "/" + p[2];
                String value = table.get(key);
                // rewriteRes strips android:lStar from styleables, so this index has no table
                // entry and borrows the value of ColorStateListItem_lStar.
                if (value == null && key.equals("styleable/ColorStateListItem_android_lStar")) {
                    value = table.get("styleable/ColorStateListItem_lStar");
                }
                boolean array = p[0].equals("int[]");
                // A name missing from the final table becomes 0 or an empty array, so the class
                // still compiles.
                if (value == null) value = array ? "{ }" : "0";
                // Types are sorted by the TreeMap; within a type, fields keep R.txt order. An
                // int[] value gets new int[] put before the braces copied from the table.
                byType.computeIfAbsent(p[1], k -> new ArrayList<>()).add(
                        "    public static " + (array ? "int[] " : "int ") + p[2] + " = " + (array ? "new int[] " : "") + value + ";");
            }
            StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (Map.Entry<String, List<String>> t : byType.entrySet()) {
                src.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String f : t.getValue()) src.append(f).append('\n');
                src.append("  }\n");
            }
            // The path mirrors the package, e.g. a.b gives generated-sources/r/a/b/R.java.
            Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, src.append("}\n"));
        }
    }

    static void copySdkR() throws IOException {
        // Relies on runAapt's -J output for the extra package, and Files.copy fails if aapt didn't
        // write it.
        Path from = out.resolve("aapt-r/com/evvemex/lv5/sdk/R.java");
        Path to = out.resolve("generated-sources/r/com/evvemex/lv5/sdk/R.java");
        Files.createDirectories(to.getParent());
        Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
    }

    static void buildNative() throws Exception {
        Path script = base.resolve("stubs/native/build.sh");
        // When the script is absent this step is skipped without error. Otherwise it gets the
        // native output folder, and a nonzero exit aborts.
        if (!Files.exists(script)) return;
        Process p = new ProcessBuilder("bash", script.toString(), out.resolve("native").toString()).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("native stand-ins failed to build");
    }

    static void writeTestConfig() throws IOException {
        // Written under test-classes so the file sits on the test classpath at com/android/tools.
        // It names the app manifest, the resources.ap_ that runAapt packed, and APP.
        Path f = out.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + out.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP + "\n");
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their parents; a missing path returns at once.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
