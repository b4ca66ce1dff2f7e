package com.baidu.yuedupro.host;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

/**
 * Stand-in (host side) for the device's dex files: on a device ARouter ({@code ClassUtils.getFileNameByPackageName})
 * opens the APK with {@link DexFile} and lists its class names to find the generated
 * {@code com.alibaba.android.arouter.routes.*} classes. Under Robolectric DexFile's natives do nothing, so the list
 * is empty and no route gets registered. This shadow answers the one native that matters,
 * {@code getClassNameList}, with the classes found on the test class path (directories and jars) under
 * {@link #PACKAGES}. Everything else in DexFile (constructors, loadDex, entries(), close()) runs as is.
 *
 * <p>Registered once for all tests in src/test/resources/robolectric.properties ({@code shadows=}).
 */
@Implements(DexFile.class)
public class ShadowClassPathDexFile extends ShadowDexFile {

    /** Package prefixes a "dex file" reports. ARouter only looks for its generated route classes. */
    private static final String[] PACKAGES = {"com.alibaba.android.arouter.routes"};

    private static volatile String[] cached;

    @Implementation
    protected static String[] getClassNameList(Object cookie) {
        String[] names = cached;
        if (names == null) {
            names = scanClassPath();
            cached = names;
        }
        return names.clone();
    }

    private static String[] scanClassPath() {
        TreeSet<String> found = new TreeSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.isEmpty()) {
                continue;
            }
            File f = new File(entry);
            for (String pkg : PACKAGES) {
                String dir = pkg.replace('.', '/') + '/';
                if (f.isDirectory()) {
                    addFromDirectory(f.toPath(), f.toPath().resolve(dir), found);
                } else if (f.isFile()) {
                    addFromJar(f, dir, found);
                }
            }
        }
        return found.toArray(new String[0]);
    }

    private static void addFromDirectory(Path root, Path dir, TreeSet<String> out) {
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(p -> p.toString().endsWith(".class"))
                    .forEach(p -> out.add(toClassName(root.relativize(p).toString().replace(File.separatorChar, '/'))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void addFromJar(File jar, String dir, TreeSet<String> out) {
        try (ZipFile zip = new ZipFile(jar)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(dir) && name.endsWith(".class")) {
                    out.add(toClassName(name));
                }
            }
        } catch (IOException e) {
            // not a zip (or unreadable): nothing to list
        }
    }

    private static String toClassName(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
