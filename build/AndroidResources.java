/*
 * Prepares everything the app's build needs from its Android libraries before compilation, in the
 * fixed order that main runs. AARs are unpacked under the work folder; their jars are expanded
 * into the class folders, and their res folders are copied with rewrites that aapt v1 accepts.
 * Apklib sources are rewritten into a generated source folder. While running, main gathers the
 * resource folders in precedence order and the set of packages that need their own R class. A
 * final aapt run turns both into R.java files and a resource package, and the build fails if aapt
 * exits with an error.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by maven-antrun-plugin in generate-sources: unpacks the AAR libraries (jetifying
 * those built on the old support library), puts their classes on the compile class path, copies
 * their resources with the fixes aapt v1 needs, turns the ViewPagerIndicator apklib's sources
 * into AndroidX sources, and links every resource with Debian's aapt into R.java and the
 * resource apk that Robolectric reads.
 *
 * Arguments: project folder, android work folder, main classes folder, framework-res.apk.
 */
public class AndroidResources {
	/** Packages whose R the app's and the stand-ins' code read besides the manifest package. */
	private static final String[] OWN_PACKAGES = {"com.caldara.tapwrench"};
	/** The apklib's support-library names and their AndroidX names. */
	private static final String[][] APKLIB_TYPES = {
			{"android.support.v4.view.ViewPager", "androidx.viewpager.widget.ViewPager"},
			{"android.support.v4.view.PagerAdapter", "androidx.viewpager.widget.PagerAdapter"},
			{"android.support.v4.view.MotionEventCompat", "androidx.core.view.MotionEventCompat"},
			{"android.support.v4.view.ViewConfigurationCompat", "androidx.core.view.ViewConfigurationCompat"}};
	/** apklib classes left out: they need the support library's hidden layout members. */
	private static final Set<String> APKLIB_LEFT_OUT = Set.of("IcsLinearLayout.java", "IconPageIndicator.java", "TabPageIndicator.java");

	/**
	 * The four arguments are positional and none is checked, so a missing one fails with
	 * ArrayIndexOutOfBoundsException before anything is written.
	 */
	public static void main(String[] args) throws Exception {
		Path project = Path.of(args[0]);
		Path work = Path.of(args[1]);
		Path classes = Path.of(args[2]);
		String framework = args[3];

		Path libs = work.resolve("libs");
		Path res = work.resolve("res");
		Files.createDirectories(classes);
		// Starts with the app's own packages; the insertion order and the absence of duplicates
		// carry through to the colon-joined --extra-packages value.
		Set<String> extraPackages = new LinkedHashSet<>(List.of(OWN_PACKAGES));
		// Filled with the rewritten res copies in processing order: AARs first, then apklibs.
		List<Path> resDirs = new ArrayList<>();

		// list already sorts by path, and List.sort is stable, so the next line only moves
		// material AARs to the front. For example, a.aar, x.material.material-N.aar and z.aar end
		// up in the order material, a, z.
		List<Path> aars = list(work.resolve("aar"), ".aar");
		// material's resources come before the ones it overrides
		aars.sort((a, b) -> Boolean.compare(!a.getFileName().toString().contains(".material.material-"), !b.getFileName().toString().contains(".material.material-")));
		for (Path aar : aars) {
			// The name without ".aar" names both the unpack folder under libs and the res copy
			// under res, so two AARs with the same file name would share folders.
			String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
			if (needsJetifier(aar)) {
				// The jetified copy keeps the AAR's file name under work/jetified, and aar is
				// pointed at it, so every later step reads the rewritten archive.
				Path jetified = work.resolve("jetified").resolve(aar.getFileName());
				Files.createDirectories(jetified.getParent());
				Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
						false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
				// Rewrites the single input archive into the output path that the mapping names.
				processor.transform2(Collections.singleton(new FileMapping(aar.toFile(), jetified.toFile())), true, false);
				aar = jetified;
			}
			Path dir = libs.resolve(name);
			unzip(aar, dir);
			// Throws when the manifest has no package attribute, which stops the build.
			String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
			for (Path jar : jarsOf(dir)) {
				// Searches class bytes for the internal name prefix of nested R classes, e.g.
				// "com/example/lib/R$" matches R$id. Only libraries whose code reads their own R
				// get an R generated in their package.
				if (readsOwnR(jar, pkg.replace('.', '/') + "/R$")) {
					extraPackages.add(pkg);
				}
				// All jars unpack into the same class folder, so a class path present in two jars
				// keeps the copy from the jar processed last.
				unzipClasses(jar, classes);
			}
			if (Files.isDirectory(dir.resolve("res"))) {
				Path fixed = res.resolve(name);
				copyResources(dir.resolve("res"), fixed);
				resDirs.add(fixed);
			}
		}
		// Test AARs contribute only classes to test-classes: no jetifying, no resources and no
		// extra package.
		for (Path aar : list(work.resolve("test-aar"), ".aar")) {
			Path dir = libs.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
			unzip(aar, dir);
			for (Path jar : jarsOf(dir)) {
				unzipClasses(jar, work.resolve("test-classes"));
			}
		}
		// Unlike AARs, an apklib's package is always added, and its res folder is copied without
		// checking that it exists.
		for (Path apklib : list(work.resolve("apklib"), ".apklib")) {
			Path dir = libs.resolve(apklib.getFileName().toString());
			unzip(apklib, dir);
			extraPackages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
			copyApklibSources(dir.resolve("src"), work.resolve("apklib-src"));
			Path fixed = res.resolve(apklib.getFileName().toString());
			copyResources(dir.resolve("res"), fixed);
			resDirs.add(fixed);
		}

		// Folder order is precedence for aapt: app res, then each stub's res, then the library
		// copies, then the generated ids.
		List<Path> appRes = new ArrayList<>(List.of(project.resolve("src/main/res")));
		// An empty suffix matches every entry; entries without a res folder, plain files included,
		// are skipped.
		for (Path stub : list(project.resolve("stubs"), "")) {
			if (Files.isDirectory(stub.resolve("res"))) {
				appRes.add(stub.resolve("res"));
			}
		}
		appRes.addAll(resDirs);
		Path ids = work.resolve("ids");
		// Scans appRes before the ids folder is added to it, so the generated file never feeds its
		// own scan.
		writeIds(appRes, ids.resolve("values/ids.xml"));
		appRes.add(ids);

		// -m places R.java in package folders under the -J folder, and -f overwrites an existing
		// resources.ap_. With several -S folders, earlier ones take precedence, and
		// --auto-add-overlay lets later ones add resources the earlier ones lack.
		List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
				"-M", project.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
				"-J", mkdirs(work.resolve("gen")).toString(), "-F", work.resolve("resources.ap_").toString()));
		for (Path dir : appRes) {
			command.add("-S");
			command.add(dir.toString());
		}
		if (Files.isDirectory(project.resolve("src/main/assets"))) {
			command.add("-A");
			command.add(project.resolve("src/main/assets").toString());
		}
		command.add("--extra-packages");
		command.add(String.join(":", extraPackages));
		// Records one argument per line before aapt runs, so the file exists even when aapt fails.
		Files.writeString(work.resolve("aapt-command.txt"), String.join("\n", command));
		// inheritIO sends aapt's messages to the build output. A non-zero exit becomes an
		// exception, which fails the build.
		Process aapt = new ProcessBuilder(command).inheritIO().start();
		if (aapt.waitFor() != 0) {
			throw new IllegalStateException("aapt failed");
		}
	}

	/**
	 * Returns the folder so the -J argument can be built inline.
	 */
	private static Path mkdirs(Path dir) throws IOException {
		return Files.createDirectories(dir);
	}

	/**
	 * A missing folder yields an empty mutable list, so callers can still sort it or loop over it.
	 * Otherwise the entries are matched on file name suffix and sorted by path.
	 */
	private static List<Path> list(Path dir, String suffix) throws IOException {
		if (!Files.isDirectory(dir)) {
			return new ArrayList<>();
		}
		try (Stream<Path> files = Files.list(dir)) {
			return files.filter(p -> p.getFileName().toString().endsWith(suffix)).sorted().collect(Collectors.toList());
		}
	}

	/** An AAR that mentions android.support and holds no androidx class is rewritten to AndroidX. */
	private static boolean needsJetifier(Path aar) throws IOException {
		// An androidx/ entry inside any nested jar returns false at once. Otherwise the result
		// turns true if any class in a nested jar holds "android/support", or any top-level .xml
		// holds "android.support". Once it is true, contents are no longer read, but the entry
		// names are still checked for androidx.
		boolean mentionsSupport = false;
		try (ZipFile zip = new ZipFile(aar.toFile())) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				if (entry.getName().endsWith(".jar")) {
					// ZipFile needs a file, so each nested jar is copied out; finally deletes it,
					// even on the early return.
					Path jar = Files.createTempFile("aar", ".jar");
					try (InputStream in = zip.getInputStream(entry)) {
						Files.copy(in, jar, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
					}
					try (ZipFile classes = new ZipFile(jar.toFile())) {
						for (ZipEntry c : Collections.list(classes.entries())) {
							if (c.getName().startsWith("androidx/")) {
								return false;
							}
							if (!mentionsSupport && c.getName().endsWith(".class")) {
								mentionsSupport = contains(classes.getInputStream(c), "android/support");
							}
						}
					} finally {
						Files.delete(jar);
					}
				} else if (!mentionsSupport && entry.getName().endsWith(".xml")) {
					mentionsSupport = contains(zip.getInputStream(entry), "android.support");
				}
			}
		}
		return mentionsSupport;
	}

	/**
	 * ISO_8859_1 maps each byte to one char, so ASCII text is found inside binary class data
	 * without decoding errors. The stream is closed either way.
	 */
	private static boolean contains(InputStream in, String text) throws IOException {
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.ISO_8859_1).contains(text);
		}
	}

	/**
	 * Entries that normalize to a path outside target, such as ones containing "../", are skipped,
	 * and so are directory entries. Existing files are overwritten, and files left from an earlier
	 * run stay in place.
	 */
	private static void unzip(Path zipFile, Path target) throws IOException {
		try (ZipFile zip = new ZipFile(zipFile.toFile())) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				Path out = target.resolve(entry.getName()).normalize();
				if (!out.startsWith(target) || entry.isDirectory()) {
					continue;
				}
				Files.createDirectories(out.getParent());
				try (InputStream in = zip.getInputStream(entry)) {
					Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static List<Path> jarsOf(Path aarDir) throws IOException {
		List<Path> jars = new ArrayList<>();
		if (Files.exists(aarDir.resolve("classes.jar"))) {
			jars.add(aarDir.resolve("classes.jar"));
		}
		jars.addAll(list(aarDir.resolve("libs"), ".jar"));
		return jars;
	}

	/**
	 * True on the first class whose bytes contain the given prefix; a jar without classes gives
	 * false.
	 */
	private static boolean readsOwnR(Path jar, String rClass) throws IOException {
		try (ZipFile zip = new ZipFile(jar.toFile())) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				if (entry.getName().endsWith(".class") && contains(zip.getInputStream(entry), rClass)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * META-INF entries are not copied, and neither are entries that would land outside target.
	 * Every other entry, class or not, is written under target.
	 */
	private static void unzipClasses(Path jar, Path target) throws IOException {
		try (ZipFile zip = new ZipFile(jar.toFile())) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				Path out = target.resolve(entry.getName()).normalize();
				if (!out.startsWith(target)) {
					continue;
				}
				Files.createDirectories(out.getParent());
				try (InputStream in = zip.getInputStream(entry)) {
					Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/**
	 * Matches the first package="..." anywhere in the file's text rather than parsing the XML.
	 */
	private static String manifestPackage(Path manifest) throws IOException {
		Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
		if (!m.find()) {
			throw new IllegalStateException("no package in " + manifest);
		}
		return m.group(1);
	}

	/**
	 * Copies a library's res folder; in values files `<id name>` becomes `<item type="id">` and
	 * android: attributes lose their format, which aapt v1 refuses to see defined twice.
	 */
	private static void copyResources(Path from, Path to) throws IOException {
		// The walk is collected first so its stream is closed before any files are written.
		List<Path> files;
		try (Stream<Path> walk = Files.walk(from)) {
			files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		for (Path file : files) {
			// Relativizing keeps the qualifier folders, e.g. res/values-v21/styles.xml lands in
			// to/values-v21/styles.xml.
			Path out = to.resolve(from.relativize(file).toString());
			Files.createDirectories(out.getParent());
			// Only XML files directly inside a values* folder are rewritten; layouts, drawables
			// and everything else are copied byte for byte.
			if (file.getParent().getFileName().toString().startsWith("values") && file.toString().endsWith(".xml")) {
				String xml = Files.readString(file);
				// For example <id name="foo"/> becomes <item type="id" name="foo"/>; the next line
				// handles the empty element with an end tag.
				xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
				xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
				// <attr name="android:textColor" format="color"/> becomes <attr
				// name="android:textColor"/>. The next line handles format written before name.
				xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
				xml = xml.replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
				Files.writeString(out, xml);
			} else {
				Files.copy(file, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Declares every @+id once, since material uses some ids before the layout that adds them. */
	private static void writeIds(List<Path> resDirs, Path out) throws IOException {
		// TreeSet keeps each id once and in sorted order, so an id used in many layouts is
		// declared once and the output is the same on every run.
		Set<String> ids = new TreeSet<>();
		Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_]+)");
		for (Path dir : resDirs) {
			List<Path> files;
			try (Stream<Path> walk = Files.walk(dir)) {
				files = walk.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
			}
			for (Path file : files) {
				// Every .xml file is scanned, values files included, so an @+id found anywhere
				// gets declared.
				Matcher m = plusId.matcher(Files.readString(file));
				while (m.find()) {
					ids.add(m.group(1));
				}
			}
		}
		// With no ids found, the result is an empty resources element.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (String id : ids) {
			xml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
		}
		Files.createDirectories(out.getParent());
		Files.writeString(out, xml.append("</resources>\n").toString());
	}

	/** The apklib's sources with the support-library view names mapped to AndroidX. */
	private static void copyApklibSources(Path from, Path to) throws IOException {
		// Left-out files are matched by file name in any subfolder. The renames are plain text
		// replacements applied in table order, so an import of
		// android.support.v4.view.ViewPager.OnPageChangeListener becomes
		// androidx.viewpager.widget.ViewPager.OnPageChangeListener.
		List<Path> files;
		try (Stream<Path> walk = Files.walk(from)) {
			files = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
		}
		for (Path file : files) {
			if (APKLIB_LEFT_OUT.contains(file.getFileName().toString())) {
				continue;
			}
			String source = Files.readString(file);
			for (String[] type : APKLIB_TYPES) {
				source = source.replace(type[0], type[1]);
			}
			// Keeps the package folder layout under the output folder.
			Path out = to.resolve(from.relativize(file).toString());
			Files.createDirectories(out.getParent());
			Files.writeString(out, source);
		}
	}
}
