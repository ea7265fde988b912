/*
 * Tests a drop-party plug-in under /id, with alice as admin and bob as a player without id.admin:
 * blocks are picked by clicking, items are listed, and countdowns broadcast before the server
 * prints its "dropped" lines. A fresh TestConsole is started before each test.
 */
package me.Teldelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.TestConsole;
import org.junit.Before;
import org.junit.Test;

public class ItemDropTest {

    private TestConsole console;

    @Before
    public void start() throws Exception {
        console = new TestConsole("ItemDrop", "join alice id.admin", "join bob");
    }

    /**
     * Collects the number from each countdown announcement in output order, so broadcasts for 31
     * then 30 seconds give [31, 30].
     */
    private List<String> seconds(String output) {
        List<String> seconds = new ArrayList<>();
        Matcher matcher = Pattern.compile("Dropping items in (\\d+) second").matcher(output);
        while (matcher.find()) {
            seconds.add(matcher.group(1));
        }
        return seconds;
    }

    @Test
    public void helpListsSubCommandsToAdminsOnly() {
        String help = console.type(0, "alice: /id help");
        for (String command : new String[]{"drop", "select", "add", "stop", "soon", "clear", "info", "force"}) {
            assertTrue(help.contains("[to alice] \u00A76" + command + "\u00A7f - "));
        }
        // assertEquals proves bob gets the refusal and nothing else.
        assertEquals("[to bob] \u00A7cYou do not have permission to do that!\n", console.type(0, "bob: /id help"));
    }

    @Test
    public void selectedBlocksAreSavedAndLoadedAgain() throws Exception {
        // With the selector still off, a click prints nothing.
        assertEquals("", console.type(0, "alice click world 1 2 3"));
        assertTrue(console.type(0, "alice: /id select").contains("Block Selector Enabled: true"));
        assertTrue(console.type(0, "alice click world 1 2 3").contains("Location have been added successfully."));
        assertTrue(console.type(0, "alice click world 4 5 6").contains("added"));
        assertTrue(console.type(0, "alice click world 1 2 3").contains("Location have been removed successfully."));
        // The saved list keeps the two starting locations, then 4 5 6, with 1 2 3 gone, all
        // coordinates written as doubles.
        assertTrue(console.read("config.yml").contains("Locations:\n- world:10.0:10.0:10.0\n- world:-10.0:-10.0:-10.0\n- world:4.0:5.0:6.0\nitems:"));

        console.type(0, "stop");
        console.restart();
        // The location comes back from config.yml after the restart; 100 ticks are 5 seconds at 20
        // a second, enough for a 1-second countdown.
        assertTrue(console.type(100, "id drop 1").contains("dropped 1 DIAMOND at 4.0 5.0 6.0"));
    }

    @Test
    public void addTakesAnItemOrTheHeldOne() {
        assertTrue(console.type(0, "alice: /id add").contains("Usage - /id add <item>,<amount>"));
        // A joined player holds AIR until a hold line, so the empty hand is refused.
        assertTrue(console.type(0, "alice: /id add hand").contains("You cannot use AIR as a block!"));
        console.type(0, "id add APPLE,3", "alice hold BREAD", "alice: /id add hand");
        assertTrue(console.type(0, "id info").contains("[COAL_ORE,1, DIAMOND,1, APPLE,3, BREAD,1]"));
    }

    @Test
    public void dropCountsDownThenDropsEveryItemEverywhere() {
        console.type(0, "alice: /id add POTION:8197,2", "alice: /id add NOPE,1", "alice: /id add POTION,1", "alice: /id add BREAD");
        // 620 ticks are 31 seconds; the second drop is refused while the first counts down.
        String output = console.type(31 * 20, "alice: /id drop 31", "alice: /id drop 5");
        assertTrue(output.contains("[to alice] \u00A76Someone has already started a countdown!"));
        // Announcements come at the start, at 30, 20 and 10, and at each of the last three
        // seconds.
        assertEquals("[31, 30, 20, 10, 3, 2, 1]", seconds(output).toString());
        assertFalse(output.contains("now!"));
        output = console.type(1);
        assertTrue(output.contains("[Broadcast] \u00A7eDrop \u00A73Party\u00A7f  >> \u00A76\u00A7lDropping items now!"));
        assertTrue(output.contains("dropped 2 POTION:8197 at -10.0 -10.0 -10.0"));
        // Splitting on "dropped" gives one more piece than there are drop lines, hence the minus
        // one.
        assertEquals(6, output.split("dropped").length - 1);

        output = console.type(20, "alice: /id drop soon");
        // A word instead of a number is reported, yet a countdown still starts, and 20 ticks show
        // only its first announcement, 30.
        assertTrue(output.contains("That is not a number!"));
        assertEquals("[30]", seconds(output).toString());
    }

    @Test
    public void stopAndForceNeedARunningCountdown() {
        assertTrue(console.type(0, "alice: /id stop").contains("There is no countdown to cancel!"));
        assertTrue(console.type(0, "alice: /id force").contains("There is no countdown to force!"));
        String output = console.type(600, "alice: /id drop", "alice: /id stop");
        assertTrue(output.contains("[Broadcast] \u00A7eDrop \u00A73Party\u00A7f  >> \u00A79alice has canceled the countdown!"));
        assertFalse(output.contains("dropped"));
        output = console.type(600, "id drop", "id force");
        // Four drops are the two starting items at the two starting locations, and one "now!"
        // shows the countdown did not drop again after force.
        assertEquals(4, output.split("dropped").length - 1);
        assertEquals(1, output.split("Dropping items now!").length - 1);
    }

    @Test
    public void soonInfoAndClear() {
        assertTrue(console.type(0, "alice: /id soon").contains("[Broadcast] \u00A7eDrop \u00A73Party\u00A7f  >> \u00A76\u00A7lDropping items soon!"));
        String info = console.type(0, "alice hold DIAMOND", "alice: /id info");
        // info prints the starting locations with whole numbers, not the x.0 form config.yml
        // stores.
        assertTrue(info.contains("[world:10:10:10, world:-10:-10:-10]"));
        assertTrue(info.contains("[COAL_ORE,1, DIAMOND,1]"));
        assertTrue(info.contains("Item in hand: \u00A75DIAMOND"));
        assertTrue(console.type(0, "alice: /id clear").contains("Locations have been cleared"));
        assertTrue(console.type(0, "alice: /id info").contains("\u00A7b[]"));
    }
}
