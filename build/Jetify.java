/*
 * Streams each .class entry of the input jar into a ClassReader, renames types through a
 * ClassRemapper using the prefix table NAMES, and writes the result under the output folder at the
 * entry's own path. Other entries are skipped. A support name with no match throws from the
 * remapper, which stops the run and leaves already written classes in place.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Writes the classes of a jar built on the old support library (args[0]) into a folder (args[1]),
 * their support class names rewritten to AndroidX, as Android's jetifier does. Fails on a support
 * name it has no AndroidX name for.
 */
public class Jetify {
    /**
     * Keys match as prefixes of internal names, so one entry also covers nested types:
     * android/support/v7/widget/Toolbar$OnMenuItemClickListener becomes
     * androidx/appcompat/widget/Toolbar$OnMenuItemClickListener.
     */
    static final Map<String, String> NAMES = Map.of(
            "android/support/annotation/", "androidx/annotation/",
            "android/support/v4/app/Fragment", "androidx/fragment/app/Fragment",
            "android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat",
            "android/support/v7/app/ActionBar", "androidx/appcompat/app/ActionBar",
            "android/support/v7/app/AppCompatActivity", "androidx/appcompat/app/AppCompatActivity",
            "android/support/v7/widget/Toolbar", "androidx/appcompat/widget/Toolbar");

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Names outside android/support/ return unchanged, so they never reach the throw
                // below.
                if (!name.startsWith("android/support/")) {
                    return name;
                }
                for (Map.Entry<String, String> e : NAMES.entrySet()) {
                    if (name.startsWith(e.getKey())) {
                        return e.getValue() + name.substring(e.getKey().length());
                    }
                }
                throw new IllegalStateException("No AndroidX name for " + name);
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.getName().endsWith(".class")) {
                    ClassWriter writer = new ClassWriter(0);
                    // On a ZipInputStream, readAllBytes reads only the current entry. Flag 0 makes
                    // ASM copy max stack and frames as read, with their type names remapped.
                    new ClassReader(in.readAllBytes()).accept(new ClassRemapper(writer, remapper), 0);
                    Path out = Path.of(args[1], entry.getName());
                    Files.createDirectories(out.getParent());
                    Files.write(out, writer.toByteArray());
                }
            }
        }
    }
}
