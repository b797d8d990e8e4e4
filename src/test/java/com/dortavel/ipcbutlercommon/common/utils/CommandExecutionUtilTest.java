/*
 * Runs CommandExecutionUtil against real processes: Linux commands with and without a shell,
 * timeouts, Windows runs, a Python script and a process lookup, plus its list-splitting and
 * netmask helpers. Output is compared as a list of lines, and an empty list is what each runner
 * gives for empty input or a timeout.
 */
package com.dortavel.ipcbutlercommon.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Windows commands run through the stand-ins stubs/cmd and stubs/tasklist, which the build puts
 * on the tests' PATH.
 */
class CommandExecutionUtilTest {

    @TempDir
    Path dir;

    @Test
    void linuxCommandsRunWithAndWithoutShell() {
        // executeLinuxSh hands the pipe to echo as a plain word, so the text comes back unchanged,
        // while executeLinuxCommand lets a shell run the pipe, and tr turns a into b.
        assertEquals(List.of("a | b"), CommandExecutionUtil.executeLinuxSh("echo a | b"));
        assertEquals(List.of("b"), CommandExecutionUtil.executeLinuxCommand("echo a | tr a b"));
    }

    @Test
    void commandPastTimeoutGivesEmptyList() {
        // The elapsed-time check proves that both calls returned at their one-second timeout
        // rather than waiting out the five-second sleep, and that the early output is dropped.
        long start = System.nanoTime();
        assertEquals(List.of(), CommandExecutionUtil.executeLinuxCommandWaitTimeout("echo early; sleep 5", 1));
        assertEquals(List.of(), CommandExecutionUtil.executeWinCommandWaitTimeout("echo early; sleep 5", 1));
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(4));
    }

    @Test
    void windowsCommandsPastTimeoutAreStopped() throws Exception {
        Path single = dir.resolve("single");
        Path batch = dir.resolve("batch");
        // touch would run only after the two-second sleep, so files still missing after 2.5
        // seconds show the timed-out processes were killed.
        assertEquals(List.of(), CommandExecutionUtil.executeWinCommandWaitTimeout("sleep 2; touch " + single, 1));
        assertEquals(List.of(), CommandExecutionUtil.executeWinCommands(List.of("sleep 2", "touch " + batch), 1));
        Thread.sleep(2500);
        assertFalse(Files.exists(single));
        assertFalse(Files.exists(batch));
    }

    @Test
    void emptyCommandGivesEmptyList() {
        assertEquals(List.of(), CommandExecutionUtil.executeLinuxSh(""));
        assertEquals(List.of(), CommandExecutionUtil.executeLinuxCommand(null));
        assertEquals(List.of(), CommandExecutionUtil.executeWinCommand(""));
        assertEquals(List.of(), CommandExecutionUtil.executeWinCommands(List.of(), 5));
    }

    @Test
    void pythonScriptGetsItsArguments() throws Exception {
        Path script = dir.resolve("args.py");
        Files.writeString(script, "import sys\nprint(','.join(sys.argv[1:]))\n");
        // "two words" holds a space yet arrives as one argv entry, so the arguments are not split
        // again.
        assertEquals(List.of("one,two words"), CommandExecutionUtil.executePythonScript(script.toString(), "one", "two words"));
    }

    @Test
    void windowsCommandsRunThroughCmd() {
        assertEquals(List.of("hello world"), CommandExecutionUtil.executeWinCommand("echo hello world"));
        assertEquals(List.of("one", "two"), CommandExecutionUtil.executeWinCommands(List.of("echo one", "echo two"), 10));
    }

    @Test
    void runningProcessIsFoundByImageName() throws Exception {
        Path sleeper = dir.resolve("ipcbsleeper");
        // A copy of sleep under a unique name makes the lookup match only this process, both while
        // it runs and after it has been destroyed.
        Files.copy(Path.of("/bin/sleep"), sleeper);
        sleeper.toFile().setExecutable(true);
        Process process = new ProcessBuilder(sleeper.toString(), "60").start();
        try {
            assertTrue(CommandExecutionUtil.isRunningProcess("ipcbsleeper"));
        } finally {
            process.toHandle().destroy();
            process.waitFor(10, TimeUnit.SECONDS);
        }
        assertFalse(CommandExecutionUtil.isRunningProcess("ipcbsleeper"));
    }

    @Test
    void splitListStartsAGroupAtEachMatchingLine() {
        assertEquals(List.of(List.of("a"), List.of("#1", "b"), List.of("#2")),
                CommandExecutionUtil.splitList(List.of("a", "#1", "b", "#2"), "#.*"));
        // "x#2" starts no group, so the regex must match the whole line, not just a part of it.
        assertEquals(List.of(List.of("#1", "x#2")), CommandExecutionUtil.splitList(List.of("#1", "x#2"), "#.*"));
    }

    @Test
    void maskLengthConvertsToDottedDecimal() {
        // Twenty one-bits and then twelve zero-bits give 255, 255, 11110000 = 240, and then 0.
        assertEquals("255.255.240.0", CommandExecutionUtil.convertToDecimal(20));
    }
}
