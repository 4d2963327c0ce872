/*
 * Prepares an Android build for plain JVM tests in a fixed order. main first walks every AAR in
 * target/aars, unpacking its jar classes into target/classes, gathering its R.txt lines under its
 * manifest package, and writing a rewritten copy of its res/ under target/aar-res. AARs found only
 * in target/aars-test add classes to test-classes. One aapt run then packs the app and library res
 * and writes the app R and an R.txt, which writeLibraryRs reads to give each library R the same
 * ids. copyRes, fixStyleables and extractInlineDrawables edit the XML as text and DOM before aapt
 * reads it.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin, generate-sources): Maven puts no AAR on a class
 * path, so this unpacks each AAR's classes onto it, copies its res/ (with the fix-ups that the
 * old aapt and the API 29 framework-res.apk need), runs aapt over the app's and libraries' res
 * into target/resources.ap_ with the app's R, and writes an R class for each library package
 * plus the test_config.properties that Robolectric reads.
 * Arguments: project dir, build dir, framework-res.apk.
 */
public class AndroidPrepare {
    /**
     * Package that aapt puts the app R class under and that test_config names; a library whose
     * manifest declares this same package gets no separate R from writeLibraryRs.
     */
    static final String APP_PACKAGE = "com.ralvero.gorurabiotech";
    /**
     * Absolute project and build dirs, set at the start of main; unpackClasses reads target for
     * its marker paths, so main must set it before any unpack.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        Path framework = Paths.get(args[2]);
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path resOut = target.resolve("aar-res");
        // Cleared each run so that, inside copyRes, an existing output dir can only come from
        // files copied in this run.
        deleteTree(resOut);
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        Map<String, Set<String>> libSymbols = new TreeMap<>();
        List<String> resDirs = new ArrayList<>();
        Set<String> mainAars = new HashSet<>();
        // list returns paths sorted by name, so the -S order given to aapt stays the same from run
        // to run.
        for (Path aar : list(target.resolve("aars"))) {
            // For example, a file named foo-1.0.aar gives the name foo-1.0, which keys both its
            // marker file and its res output dir.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            mainAars.add(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                unpackClasses(zip, classes, name);
                if (name.startsWith("support-compat-")) continue; // classes only, for Dexter
                String pkg = manifestPackage(zip);
                ZipEntry rTxt = zip.getEntry("R.txt");
                if (pkg != null && rTxt != null) {
                    // Lines from several AARs that declare the same package merge into one sorted
                    // set, which drops exact duplicate lines.
                    Set<String> symbols = libSymbols.computeIfAbsent(pkg, k -> new TreeSet<>());
                    // Each R.txt line, such as "int id foo 0x7f0a0001", is kept trimmed and whole;
                    // writeLibraryRs later splits it into type, kind, name and value.
                    for (String line : read(zip, rTxt).split("\n")) if (!line.isBlank()) symbols.add(line.trim());
                }
                Path res = resOut.resolve(name);
                // An AAR joins the aapt -S list only when copyRes reports that it wrote some res.
                if (copyRes(zip, res)) resDirs.add(res.toString());
            }
        }
        for (Path aar : list(target.resolve("aars-test"))) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // An AAR also present in aars was already unpacked into classes, which Maven also puts
            // on the test class path.
            if (mainAars.contains(name)) continue;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                unpackClasses(zip, testClasses, name);
            }
        }

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path symDir = target.resolve("r-symbols");
        Files.createDirectories(symDir);
        // -m with -J makes aapt write R.java into gen, and --auto-add-overlay lets the later -S
        // dirs add resources that the app's res lacks; -I supplies the framework for android:
        // references.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Library dirs follow the app's src/main/res, in the sorted order of their AARs.
        for (String dir : resDirs) { cmd.add("-S"); cmd.add(dir); }
        cmd.addAll(List.of("-I", framework.toString(), "-J", gen.toString(), "--custom-package", APP_PACKAGE,
                "--output-text-symbols", symDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build before writeLibraryRs reads an R.txt that this run did
        // not produce.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Must run after aapt, because the ids it copies come from the R.txt that aapt wrote into
        // symDir.
        writeLibraryRs(gen, symDir.resolve("R.txt"), libSymbols);

        // Written under test-classes so the file sits on the test class path at
        // com/android/tools/test_config.properties.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * A missing dir gives an empty list, so a build without test AARs still runs.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    static String read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /** Unpacks classes.jar and libs/*.jar once; a marker file records that it was done. */
    static void unpackClasses(ZipFile zip, Path into, String name) throws IOException {
        Path marker = target.resolve("aar-unpacked/" + name);
        // The unpack is skipped only when both the marker and the destination dir exist, so
        // deleting target/classes causes a fresh unpack.
        if (Files.exists(marker) && Files.exists(into)) return;
        for (ZipEntry e : Collections.list(zip.entries())) {
            String n = e.getName();
            // Only classes.jar and jars under libs/ are read; libs/a.jar passes, but
            // libs/notes.txt and res/x.jar do not.
            if (!n.equals("classes.jar") && !(n.startsWith("libs/") && n.endsWith(".jar"))) continue;
            try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                    if (c.isDirectory() || !c.getName().endsWith(".class")) continue;
                    Path out = into.resolve(c.getName());
                    Files.createDirectories(out.getParent());
                    // Files.copy reads the ZipInputStream only to the end of the current entry, so
                    // the loop goes on to the next one; a class that appears in two jars keeps the
                    // later copy.
                    Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Files.createDirectories(marker.getParent());
        // The empty marker is written only after every jar unpacked without an exception, so a
        // failed run redoes the work.
        Files.writeString(marker, "");
    }

    static String manifestPackage(ZipFile zip) throws IOException {
        ZipEntry e = zip.getEntry("AndroidManifest.xml");
        if (e == null) return null;
        // Takes the first package="..." match in the raw manifest text, without parsing the XML.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, e));
        return m.find() ? m.group(1) : null;
    }

    // ---- res fix-ups for aapt v1 against the API 29 framework ----

    static final Pattern QUALIFIER_V = Pattern.compile("-v(\\d+)$");
    /** android attributes that the API 29 framework does not define. */
    static final Set<String> NEWER_ANDROID_ATTRS = Set.of("lStar", "windowSplashScreenAnimatedIcon",
            "windowSplashScreenBackground", "windowSplashScreenAnimationDuration", "windowSplashScreenIconBackgroundColor",
            "windowSplashScreenBrandingImage", "windowLayoutInDisplayCutoutMode", "isCredential",
            "autoHandwritingEnabled", "handwritingBoundsOffsetLeft", "handwritingBoundsOffsetTop",
            "handwritingBoundsOffsetRight", "handwritingBoundsOffsetBottom", "fontProviderSystemFontFamily",
            "localeConfig", "enableOnBackInvokedCallback", "dialogCornerRadius");

    /**
     * Non-XML files are copied at once, but the XML files are first held in a path-sorted map.
     * That way every macro and percent dimen across the AAR is known before any file is rewritten,
     * and all files are written at the end.
     */
    static boolean copyRes(ZipFile zip, Path res) throws IOException {
        Map<String, String> files = new TreeMap<>();
        for (ZipEntry e : Collections.list(zip.entries())) {
            String n = e.getName();
            if (!n.startsWith("res/") || e.isDirectory()) continue;
            String folder = n.substring(4, n.lastIndexOf('/'));
            Matcher v = QUALIFIER_V.matcher(folder);
            // Folders qualified above API 29 are dropped, both XML and binary; values-v29 stays
            // because 29 is not greater than 29.
            if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
            if (n.endsWith(".xml")) files.put(n.substring(4), read(zip, e));
            else {
                Path out = res.resolve(n.substring(4));
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
            }
        }
        // No XML and no copied file means there is nothing for aapt, and the dir is not added to
        // the -S list.
        if (files.isEmpty() && !Files.exists(res)) return false;
        Map<String, String> macros = new HashMap<>();
        // Macros from every file are collected, so a reference in one file resolves to a
        // definition in another; a later duplicate name overwrites the earlier one.
        Pattern macro = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
        for (String xml : files.values()) {
            Matcher m = macro.matcher(xml);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Set<String> fractions = new HashSet<>();
        // Gathers the names of dimens whose whole value is a percent, such as w in <dimen
        // name="w">50%</dimen>, so references to them can be renamed too.
        Pattern percent = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>[0-9.]+%</dimen>");
        for (String xml : files.values()) {
            Matcher m = percent.matcher(xml);
            while (m.find()) fractions.add(m.group(1));
        }
        Map<String, String> extra = new TreeMap<>();
        for (Map.Entry<String, String> f : files.entrySet()) {
            String path = f.getKey(), xml = f.getValue();
            boolean values = path.startsWith("values");
            // Macro definitions are removed, then each @macro/name is replaced by the macro's
            // trimmed text.
            xml = macro.matcher(xml).replaceAll("");
            for (Map.Entry<String, String> m : macros.entrySet()) xml = xml.replace("@macro/" + m.getKey(), m.getValue());
            // Only @dimen/name followed by < or a quote is renamed, so the fraction w changes
            // ">@dimen/w<" to ">@fraction/w<" but leaves @dimen/width alone.
            for (String n : fractions) xml = xml.replace("@dimen/" + n + "<", "@fraction/" + n + "<").replace("@dimen/" + n + "\"", "@fraction/" + n + "\"");
            if (values) {
                xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // For example, <dimen name="w">50%</dimen> becomes <item type="fraction"
                // name="w">50%</item>.
                xml = xml.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([0-9.]+%)</dimen>", "<item type=\"fraction\" name=\"$1\">$2</item>");
                xml = fixStyleables(xml);
                // Style items that set any of the newer attributes are deleted, in both their text
                // and self-closing forms.
                for (String a : NEWER_ANDROID_ATTRS) {
                    xml = xml.replaceAll("<item\\s+name=\"android:" + a + "\"[^>]*>[^<]*</item>", "");
                    xml = xml.replaceAll("<item\\s+name=\"android:" + a + "\"[^>]*/>", "");
                }
            } else {
                // Outside values, @id/ references become @+id/, so aapt creates any id that a
                // layout or drawable refers to.
                xml = xml.replaceAll("\"@id/", "\"@+id/");
                // Newer android: attributes are cut from the tags together with the whitespace
                // before them.
                for (String a : NEWER_ANDROID_ATTRS) xml = xml.replaceAll("\\s+android:" + a + "=\"[^\"]*\"", "");
                // Extracted files go into extra rather than files, because files is being
                // iterated; they are merged in after the loop.
                xml = extractInlineDrawables(path, xml, extra);
            }
            f.setValue(xml);
        }
        files.putAll(extra);
        for (Map.Entry<String, String> f : files.entrySet()) {
            Path out = res.resolve(f.getKey());
            Files.createDirectories(out.getParent());
            Files.writeString(out, f.getValue());
        }
        return true;
    }

    /** Inside declare-styleable: android attrs lose their format, newer ones become local attrs. */
    static String fixStyleables(String xml) {
        // (?s) with a non-greedy body makes each match span lines but stop at its own closing tag;
        // text between blocks is copied unchanged by appendReplacement and appendTail.
        Matcher s = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (s.find()) {
            String block = s.group();
            // The format is removed from android: attrs whether it comes before or after name, so
            // <attr name="android:textSize" format="dimension"/> becomes <attr
            // name="android:textSize"/>.
            block = block.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
            for (String a : NEWER_ANDROID_ATTRS) {
                // If the block already declares a local attr of that name, the android: one is
                // simply removed, so the name is not listed twice.
                boolean hasLocal = block.matches("(?s).*<attr\\s+name=\"" + a + "\".*");
                block = block.replaceAll("<attr\\s+name=\"android:" + a + "\"\\s*/>", hasLocal ? "" : "<attr name=\"" + a + "\"/>");
            }
            // Repeated self-closing attrs in one block shrink to their first occurrence; attrs
            // that have a body are not matched, so they are kept.
            Set<String> seen = new HashSet<>();
            Matcher attr = Pattern.compile("<attr\\s+name=\"([^\"]+)\"\\s*/>").matcher(block);
            StringBuilder b = new StringBuilder();
            while (attr.find()) attr.appendReplacement(b, seen.add(attr.group(1)) ? Matcher.quoteReplacement(attr.group()) : "");
            attr.appendTail(b);
            s.appendReplacement(sb, Matcher.quoteReplacement(b.toString()));
        }
        s.appendTail(sb);
        return sb.toString();
    }

    /** Moves each inline <aapt:attr> value (a drawable, an animator ...) into its own file. */
    static String extractInlineDrawables(String path, String xml, Map<String, String> extra) throws IOException {
        // Files without aapt:attr pass through as text and are never parsed.
        if (!xml.contains("aapt:attr")) return xml;
        try {
            javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed to find aapt:attr by its namespace URI and for
            // getLocalName below.
            f.setNamespaceAware(true);
            org.w3c.dom.Document doc = f.newDocumentBuilder().parse(new org.xml.sax.InputSource(new StringReader(xml)));
            org.w3c.dom.NodeList list = doc.getElementsByTagNameNS("http://schemas.android.com/aapt", "attr");
            // For example, drawable/ic_x.xml gives the stem ic_x and the folder drawable.
            String stem = path.substring(path.lastIndexOf('/') + 1).replace(".xml", "");
            String folder = path.substring(0, path.lastIndexOf('/'));
            // Walks backward because the list is live. Nested aapt:attr elements come later in
            // document order, so they are replaced by a reference before their container is copied
            // out, and i also names the file, e.g. ic_x__inline0.
            for (int i = list.getLength() - 1; i >= 0; i--) {
                org.w3c.dom.Element attr = (org.w3c.dom.Element) list.item(i);
                org.w3c.dom.Element value = null;
                // The last element child is taken as the value.
                for (org.w3c.dom.Node n = attr.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof org.w3c.dom.Element) value = (org.w3c.dom.Element) n;
                String name = stem + "__inline" + i;
                String tag = value.getLocalName();
                // objectAnimator, set, animator and propertyValuesHolder map to animator,
                // pathInterpolator maps to interpolator, and any other tag, such as vector, maps
                // to drawable.
                String type = tag.equals("objectAnimator") || tag.equals("set") || tag.equals("animator")
                        || tag.equals("propertyValuesHolder") ? "animator" : tag.equals("pathInterpolator") ? "interpolator" : "drawable";
                // Only the leading letters change, so qualifiers survive: drawable-v24 with type
                // animator gives animator-v24.
                String outFolder = folder.replaceFirst("^[a-z]+", type);
                org.w3c.dom.Document sub = f.newDocumentBuilder().newDocument();
                sub.appendChild(sub.importNode(value, true));
                String body = serialize(sub);
                // The extracted body is scanned again, then stored under a key such as
                // animator/ic_x__inline0.xml.
                extra.put(outFolder + "/" + name + ".xml", extractInlineDrawables(outFolder + "/" + name + ".xml", body, extra));
                org.w3c.dom.Element parent = (org.w3c.dom.Element) attr.getParentNode();
                String an = attr.getAttribute("name");
                // The aapt:attr's name becomes an attribute on its parent pointing at the new
                // file, e.g. android:drawable="@drawable/ic_x__inline1"; android: names get the
                // Android namespace URI, and others get none.
                parent.setAttributeNS(an.startsWith("android:") ? "http://schemas.android.com/apk/res/android" : null, an, "@" + type + "/" + name);
                parent.removeChild(attr);
            }
            return serialize(doc);
        } catch (Exception e) {
            // Any parse or transform failure comes back as an IOException that carries the file's
            // path.
            throw new IOException(path, e);
        }
    }

    static String serialize(org.w3c.dom.Document doc) throws Exception {
        javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        StringWriter w = new StringWriter();
        t.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(w));
        return w.toString();
    }

    // ---- R classes of the library packages ----

    static void writeLibraryRs(Path gen, Path appSymbols, Map<String, Set<String>> libSymbols) throws IOException {
        // Maps "kind name" from the app's R.txt to the value aapt gave it, so "id foo" maps to its
        // hex id; lines that do not have four parts are skipped.
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(appSymbols)) {
            String[] parts = line.trim().split(" ", 4);
            if (parts.length == 4) values.put(parts[1] + " " + parts[2], parts[3]);
        }
        for (Map.Entry<String, Set<String>> lib : libSymbols.entrySet()) {
            // The app's own package already has the R that aapt wrote.
            if (lib.getKey().equals(APP_PACKAGE)) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            // done keeps one entry per kind and name; since the set is sorted, a duplicate uses
            // the type from the line that sorts first.
            Set<String> done = new HashSet<>();
            for (String line : lib.getValue()) {
                String[] parts = line.split(" ", 4);
                if (parts.length < 3 || !done.add(parts[1] + " " + parts[2])) continue;
                boolean array = parts[0].equals("int[]");
                String value = values.get(parts[1] + " " + parts[2]);
                // A styleable such as Foo_android_textSize that the app's R.txt lacks falls back
                // to the app's Foo_textSize.
                if (value == null && parts[1].equals("styleable") && parts[2].contains("_android_"))
                    value = values.get(parts[1] + " " + parts[2].replace("_android_", "_"));
                // Symbols missing from the app's R.txt still compile, as 0 or as an empty array.
                if (value == null) value = array ? "{ }" : "0";
                // Entries are grouped by kind in sorted order, and each kind becomes a nested
                // class such as R.string.
                types.computeIfAbsent(parts[1], k -> new StringBuilder()).append("        public static final ")
                        .append(parts[0]).append(' ').append(parts[2]).append(" = ").append(value).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet())
                src.append("    public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("    }\n");
            src.append("}\n");
            // Package a.b is written to a/b/R.java under gen.
            Path out = gen.resolve(lib.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, src);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Sorting in reverse puts children before their directory, so each dir is already
            // empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
