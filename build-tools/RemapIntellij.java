/*
 * Copies the jar named by the first argument to the path in the second, entry by entry. Each class
 * has its type names under org/jetbrains/kotlin/com/intellij/ stripped of the
 * org/jetbrains/kotlin/ prefix, and every other entry is copied unchanged.
 */
import java.io.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** Rewrites a compiler plugin jar built for kotlin-compiler-embeddable so kotlin-compiler can load it. */
public class RemapIntellij {
    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                return name.startsWith("org/jetbrains/kotlin/com/intellij/")
                        ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    // Flags 0 recompute nothing, so frames and max sizes are copied as they were
                    // read; only names change.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
