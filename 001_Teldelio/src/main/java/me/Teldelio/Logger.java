package me.Teldelio;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.entity.Player;

public class Logger {

    private final File file = new File("plugins" + File.separator + "CommandLog", "commands.log");

    /**
     * Appends a line with the time, the player and the command to the logfile
     *
     * @param command The command used
     * @param player  The player who used it
     */
    public void logCommand(String command, Player player) {
        // Creates plugins/CommandLog if absent, since FileWriter fails when the folder is missing.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(String.format("[%s] %s: %s%n", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), player.getName(), command));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the logfile
     *
     * @return How many bytes the logfile held
     */
    public long clear() {
        // The length must be read before the delete, and a missing log gives 0. The file is
        // deleted, not truncated; the next logCommand creates it again.
        long size = file.length();
        file.delete();
        return size;
    }
}
