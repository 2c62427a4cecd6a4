import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Unpacks the classes.jar (and libs/*.jar) of every AAR in a folder into a class folder: Maven puts no AAR on a class path. */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        Files.createDirectories(out);
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        // listFiles returns null when args[0] is not a readable directory. Nothing is unpacked
        // then, although the output folder has already been created.
        if (aars == null) return;
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), out);
                    }
                }
            }
        }
    }

    static void unjar(InputStream in, Path out) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                // Resources, the manifest and directory entries are skipped, so the output holds
                // class files only.
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                Path p = out.resolve(e.getName()).normalize();
                // Skips any entry whose normalised path would leave out, such as one named
                // ../x.class.
                if (!p.startsWith(out)) continue;
                Files.createDirectories(p.getParent());
                // Files.copy reads the ZipInputStream only to the end of the current entry, so the
                // loop can go on to the next one.
                Files.copy(jar, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
