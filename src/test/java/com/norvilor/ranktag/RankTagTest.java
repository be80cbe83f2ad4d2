/*
 * Replays each transcript in src/test/resources through the server console: lines starting "> "
 * are typed input and all other lines are expected output, so the test passes only if standard
 * output equals the transcript with its input lines removed. Runs of one transcript share the
 * temporary plugins folder, seeded with a tags.yml holding one tag named bad.
 */
package com.norvilor.ranktag;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class RankTagTest {

    @TempDir
    Path plugins;

    @ParameterizedTest
    @ValueSource(strings = {"tag", "refusals", "tab", "chat", "restart", "quit"})
    void consoleTranscript(String job) throws Exception {
        Files.createDirectories(plugins.resolve("RankTag"));
        Files.writeString(plugins.resolve("RankTag/tags.yml"), "tags:\n  bad:\n    rank: ADMIN\n");
        String transcript = Files.readString(Path.of("src/test/resources", job + ".txt"));
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed));
        // Each "> stop" line ends one run and starts a new server, which then reads whatever files
        // the earlier run saved.
        for (String run : transcript.split("> stop\n")) {
            String input = run.replaceAll("(?m)^(?!> ).*\n", "").replace("> ", "");
            System.setIn(new ByteArrayInputStream(input.getBytes()));
            Server.main(new String[] {plugins.toString()});
        }
        System.setOut(stdout);
        assertEquals(transcript.replaceAll("(?m)^> .*\n", ""), printed.toString());
    }
}
