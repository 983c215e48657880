package com.selnerio.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs Driver.main in a child JVM, because usage ends the JVM. */
class DriverCommandLineTest {

    @TempDir
    Path dir;

    private String run(String classPathHead, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                classPathHead + System.getProperty("java.class.path"), "com.selnerio.jdbc.Driver"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void versionAndNativeLibraryProbe() throws Exception {
        String out = run("", "-mimcomm", "-version");
        // Actions run in their fixed order: version before mimcomm.
        assertTrue(out.startsWith("com.selnerio.jdbc.Driver version 3.26"), out);
        assertTrue(out.contains("Unable to load mimcomm library"), out);
    }

    @Test
    void illegalArgumentPrintsUsageBeforeAnyAction() throws Exception {
        String out = run("", "-version", "-bogus");
        assertTrue(out.startsWith("-bogus: illegal argument"), out);
        assertTrue(out.contains("Usage: com.selnerio.jdbc.Driver <options>"), out);
        assertFalse(out.contains("version 3.26"), out);
    }

    @Test
    void errorsListTheMappingFile() throws Exception {
        File res = dir.resolve("com/selnerio/jdbc/ErrorMappings.dat").toFile();
        res.getParentFile().mkdirs();
        try (DataOutputStream os = new DataOutputStream(new FileOutputStream(res))) {
            os.writeShort(2);
            os.writeShort(-22006);
            os.writeShort(3);
            os.writeBytes("07006");
            os.writeShort(-22042);
            os.writeShort(4);
            os.writeBytes("08003");
        }
        String head = dir + File.pathSeparator;
        assertEquals(Arrays.asList(" -22006  07006  Error -22006", " -22042  08003  Error -22042"),
                Arrays.asList(run(head, "-errors").split("\\R")));
        String html = run(head, "-errorshtml");
        assertTrue(html.startsWith("<table>"), html);
        assertTrue(html.contains("<tr><td>-22042</td><td>08003</td><td>Error -22042</td></tr>"), html);
        // Without the mapping file there is nothing to list.
        assertEquals("", run("", "-errors"));
    }
}
