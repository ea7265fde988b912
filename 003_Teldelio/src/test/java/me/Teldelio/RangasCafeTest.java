/*
 * Tests a food-drop plug-in under /cafe in the same way as the /id tests: alice holds pc.admin,
 * bob holds nothing, and each test types console lines and checks broadcasts, "dropped" lines and
 * config.yml. Two tests also schedule a task for a separate anonymous plug-in to check that a cafe
 * countdown ending or being stopped leaves it running.
 */
package me.Teldelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.TestConsole;
import org.bukkit.plugin.Plugin;
import org.junit.Before;
import org.junit.Test;

public class RangasCafeTest {

    private TestConsole console;

    @Before
    public void start() throws Exception {
        console = new TestConsole("RangasCafe", "join alice pc.admin", "join bob");
    }

    @Test
    public void helpListsSubCommandsToAdminsOnly() {
        String help = console.type(0, "alice: /cafe help");
        for (String command : new String[]{"drop", "select", "add", "stop", "soon", "clear", "info", "force"}) {
            assertTrue(help.contains("[to alice] \u00A76" + command + "\u00A7f - "));
        }
        assertEquals("[to bob] \u00A7cYou do not have permission to do that!\n", console.type(0, "bob: /cafe help"));
    }

    @Test
    public void selectedBlocksAreSavedAndLoadedAgain() throws Exception {
        assertEquals("", console.type(0, "alice click world 1 2 3"));
        assertTrue(console.type(0, "alice: /cafe select").contains("Block Selector Enabled: true"));
        assertTrue(console.type(0, "alice click world 1 2 3").contains("Location added successfully."));
        assertTrue(console.type(0, "alice click world 4 5 6").contains("added"));
        assertTrue(console.type(0, "alice click world 1 2 3").contains("Location removed successfully."));
        assertTrue(console.read("config.yml").contains("Locations:\n- world:10.0:10.0:10.0\n- world:-10.0:-10.0:-10.0\n- world:4.0:5.0:6.0\nfood:"));

        console.type(0, "stop");
        console.restart();
        // Read back from config.yml, the locations print with .0, while a fresh start prints whole
        // numbers, as soonInfoAndClear shows.
        assertTrue(console.type(0, "cafe info").contains("[world:10.0:10.0:10.0, world:-10.0:-10.0:-10.0, world:4.0:5.0:6.0]"));
    }

    @Test
    public void addPutsFoodOnTheList() {
        assertTrue(console.type(0, "alice: /cafe add").contains("Usage: /cafe add ITEM,amount"));
        assertTrue(console.type(0, "alice: /cafe add COOKIE,12").contains("COOKIE,12 has been added to the food list"));
        // COOKIE,12 is appended after the two starting foods.
        assertTrue(console.type(0, "cafe info").contains("[APPLE,1, BREAD,1, COOKIE,12]"));
    }

    @Test
    public void dropCountsDownThenDropsEveryFoodEverywhere() throws Exception {
        // The file now holds only time-to-drop; any other key can come only from defaults, which
        // FileConfiguration.get uses when the file lacks a key.
        Files.write(console.file("config.yml").toPath(), "time-to-drop: 31\n".getBytes());
        // The three adds give a misspelt item, no amount, and a non-numeric amount.
        console.restart("join alice pc.admin", "cafe add BRAED,2", "cafe add COOKIE", "cafe add COOKIE,x");
        // Another plug-in's task broadcasts 10 ticks from now and then every 20; new Plugin() {}
        // is a distinct owner, so ConsoleServer.cancelTasks for the cafe's plug-in object would
        // not remove it.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(new Plugin() {}, () -> Bukkit.broadcastMessage("other plug-in"), 10, 20);
        // 620 ticks hold seven "Dropping food in" lines, starting with 31, the time-to-drop just
        // written.
        String output = console.type(31 * 20, "alice: /cafe drop", "alice: /cafe drop");
        assertTrue(output.contains("[to alice] \u00A76Someone has already started a countdown!"));
        assertEquals(7, output.split("Dropping food in").length - 1);
        assertTrue(output.contains("\u00A74\u00A7oCAFE\u00A7f  >> \u00A76\u00A7lDropping food in 31 second(s)!"));
        assertTrue(output.contains("Dropping food in 30 second(s)!"));
        assertFalse(output.contains("now!"));
        // The next tick opens with the drop broadcast, before any other output.
        output = console.type(1);
        assertTrue(output.startsWith("[Broadcast] \u00A74\u00A7oCAFE\u00A7f  >> \u00A76\u00A7lDropping food now!"));
        assertTrue(output.contains("dropped 1 BREAD at -10.0 -10.0 -10.0"));
        // Four drops, the same count as with the starting list alone in
        // stopAndForceNeedARunningCountdown, so none of the three adds yields a drop.
        assertEquals(4, output.split("dropped").length - 1);
        // The other plug-in's task still runs after the drop.
        assertTrue(console.type(20).contains("other plug-in"));
    }

    @Test
    public void stopAndForceNeedARunningCountdown() {
        assertTrue(console.type(0, "alice: /cafe stop").contains("There is no countdown to cancel!"));
        assertTrue(console.type(0, "alice: /cafe force").contains("There is no countdown to force!"));
        Bukkit.getScheduler().scheduleSyncRepeatingTask(new Plugin() {}, () -> Bukkit.broadcastMessage("other plug-in"), 10, 20);
        String output = console.type(600, "alice: /cafe drop", "alice: /cafe stop");
        assertTrue(output.contains("[Broadcast] \u00A74\u00A7oCAFE\u00A7f  >> \u00A79alice has canceled the countdown!"));
        assertFalse(output.contains("dropped"));
        output = console.type(600, "cafe drop", "cafe force");
        assertEquals(4, output.split("dropped").length - 1);
        assertEquals(1, output.split("Dropping food now!").length - 1);
        // The last output is the other plug-in's broadcast, so its task outlived both cancel and
        // force.
        assertTrue(output.endsWith("other plug-in\n"));
    }

    @Test
    public void soonInfoAndClear() {
        assertTrue(console.type(0, "alice: /cafe soon").contains("[Broadcast] \u00A74\u00A7oCAFE\u00A7f  >> \u00A76\u00A7lDropping food soon!"));
        String info = console.type(0, "alice: /cafe info");
        assertTrue(info.contains("[world:10:10:10, world:-10:-10:-10]"));
        assertTrue(info.contains("[APPLE,1, BREAD,1]"));
        assertTrue(console.type(0, "alice: /cafe clear").contains("Locations have been cleared"));
        assertTrue(console.type(0, "alice: /cafe info").contains("\u00A7b[]"));
    }
}
