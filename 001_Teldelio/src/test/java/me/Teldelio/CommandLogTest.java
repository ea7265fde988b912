/*
 * Drives a command-logging plug-in end to end: a fresh TestConsole per test joins an admin with
 * notify and admin rights and a plain player bob, types console lines, and checks the printed
 * output plus the commands.log and config.yml files.
 */
package me.Teldelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.bukkit.TestConsole;
import org.junit.Before;
import org.junit.Test;

public class CommandLogTest {

    private TestConsole console;

    @Before
    public void start() throws Exception {
        console = new TestConsole("CommandLog", "join admin commandlog.notify commandlog.admin", "join bob");
    }

    @Test
    public void loggedCommandIsWrittenAndNotified() throws Exception {
        // The logged list holds /list in lower case, so this passes only if matching ignores case.
        assertTrue(console.type(0, "bob: /LIST").contains("[to admin] \u00A75[CL] \u00A7ebob \u00A7fused command: \u00A76/LIST"));
        // matches needs the whole file, so the log holds only this line: a bracketed date and
        // time, the player and the command.
        assertTrue(console.read("commands.log").matches("\\[[-0-9]+ [:0-9]+\\] bob: /LIST\\R"));
        assertFalse(console.type(0, "bob: /help").contains("[to admin]"));

        console.type(0, "stop");
        // Turning notify-in-chat off in the stopped server's config and restarting must stop chat
        // notices while logging goes on.
        Files.write(console.file("config.yml").toPath(), console.read("config.yml").replace("notify-in-chat: true", "notify-in-chat: false").getBytes());
        console.restart("join admin commandlog.notify", "join bob");
        assertFalse(console.type(0, "bob: /kill").contains("[to admin]"));
        assertTrue(console.read("commands.log").contains("bob: /kill"));
    }

    @Test
    public void blockedCommandIsCancelledUnlessBypassed() throws Exception {
        String output = console.type(0, "bob: /stop now");
        assertTrue(output.contains("[to bob] \u00A7cThat command is blocked!"));
        // No Unknown command means the cancelled event kept the command from being dispatched.
        assertFalse(output.contains("Unknown command"));
        assertTrue(console.read("commands.log").contains("bob: /stop now || Blocked Command, Not Executed"));

        console.type(0, "join carol commandlog.bypass");
        assertTrue(console.type(0, "carol: /reload").contains("[to carol] Unknown command"));
        assertTrue(console.read("commands.log").contains("carol: /reload || Block Bypassed"));
    }

    @Test
    public void clearEmptiesTheLogForAdminsAndConsole() {
        for (int i = 0; i < 40; i++) {
            console.type(0, "bob: /list everyone who is online now");
        }
        long size = console.file("commands.log").length();
        // Each line is about 60 bytes (22 for the stamp, 5 for "bob: ", 32 for the command, 1 for
        // the break), so 40 lines make about 2400.
        assertTrue(size >= 2000);
        assertTrue(console.type(0, "bob: /cl clear").contains("You don't have the permission"));
        // size / 1000 is integer division, so about 2400 bytes reports 2.
        assertTrue(console.type(0, "cl clear").contains("Logfile was " + size / 1000 + " kilobytes big."));
        // Logger.clear deletes the file, and File.length gives 0 for a missing file.
        assertEquals(0, console.file("commands.log").length());
        assertTrue(console.type(0, "admin: /cl clear").contains("Logfile was \u00A7e0 \u00A7fkilobytes big."));
    }

    @Test
    public void addedCommandIsSavedAndLogged() throws Exception {
        assertTrue(console.type(0, "cl add").contains("Usage - /cl clear|add|list"));
        assertTrue(console.type(0, "cl add /me").contains("added \u00A76/me \u00A7fto the list!"));
        assertTrue(console.read("config.yml").contains("- /cl\n- /me\nblocked-commands:\n- /stop\n- /reload\nnotify-in-chat: true"));
        console.type(0, "bob: /me waves");
        assertTrue(console.read("commands.log").contains("bob: /me waves"));
    }

    @Test
    public void listShowsLoggedOrBlocked() {
        assertEquals("\u00A7a[/list, /kill, //set, /cl]\n", console.type(0, "cl list logged"));
        assertEquals("\u00A7a[/stop, /reload]\n", console.type(0, "cl list blocked"));
        assertTrue(console.type(0, "cl list all").contains("Usage - /cl list <List Type>"));
    }
}
