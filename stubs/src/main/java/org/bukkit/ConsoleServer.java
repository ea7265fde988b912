// Stand-in for a Minecraft server (CraftBukkit/Spigot): loads plug-in jars and reads console lines in which a person acts as players.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements Server, PluginManager, BukkitScheduler {

    // The name of the plug-in being created, which its JavaPlugin part reads
    public static String loading;

    private final PrintStream out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<Command, JavaPlugin> owners = new HashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final Map<String, Person> players = new LinkedHashMap<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int lastTask;
    private long ticks;
    private boolean running = true;

    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println(message);
        }

        public boolean hasPermission(String name) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    private final World world = new World() {
        public String getName() {
            return "world";
        }

        public Item dropItem(Location location, ItemStack item) {
            // Prints the drop and returns null, where Bukkit returns the spawned Item entity.
            out.println("[world] dropped " + item + " at " + location.getX() + " " + location.getY() + " " + location.getZ());
            return null;
        }
    };

    public ConsoleServer(PrintStream out) {
        this.out = out;
        Bukkit.server = this;
    }

    /**
     * Starts the server with the plug-in jars given, then handles console lines between ticks until stop or the end of input.
     */
    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new PrintStream(System.out, true, "UTF-8"));
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[]{new File(jar).toURI().toURL()}, ConsoleServer.class.getClassLoader()));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            Scanner in = new Scanner(System.in);
            while (in.hasNextLine()) {
                lines.add(in.nextLine());
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            String line = lines.poll();
            if (line != null) {
                server.line(line);
            } else {
                server.tick();
                Thread.sleep(50);
            }
        }
    }

    /**
     * Loads the plug-in whose plugin.yml the class loader holds, registers its commands and enables it.
     */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        loading = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
            Command command = new Command(entry.getKey());
            owners.put(command, plugin);
            commands.put(command.getName(), command);
            for (Object alias : (List<?>) entry.getValue().getOrDefault("aliases", Collections.emptyList())) {
                commands.put(alias.toString(), command);
            }
        }
        plugin.onEnable();
        plugins.add(plugin);
        out.println("Enabled " + loading);
    }

    /**
     * Handles one console line, as the README lists them.
     */
    public void line(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (line.trim().equals("stop")) {
                for (JavaPlugin plugin : plugins) {
                    plugin.onDisable();
                }
                running = false;
            } else if (words[0].equals("join")) {
                Person person = new Person(words[1], Arrays.asList(words).subList(2, words.length));
                players.put(person.getName(), person);
                call(new PlayerJoinEvent(person));
            } else if (words[0].endsWith(":")) {
                Person person = players.get(words[0].substring(0, words[0].length() - 1));
                String message = line.substring(line.indexOf(':') + 1).trim();
                if (!call(new PlayerCommandPreprocessEvent(person, message)).isCancelled()) {
                    dispatch(person, message.substring(1));
                }
            } else if (words.length == 3 && words[1].equals("hold")) {
                players.get(words[0]).hand = new ItemStack(Material.valueOf(words[2]), 1);
            } else if (words.length == 6 && words[1].equals("click")) {
                Location location = new Location(getWorld(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
                call(new PlayerInteractEvent(players.get(words[0]), Action.RIGHT_CLICK_BLOCK, () -> location));
            } else {
                dispatch(console, line.trim().replaceFirst("^/", ""));
            }
        } catch (Exception e) {
            e.printStackTrace(out);
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split("\\s+");
        String label = words[0].toLowerCase();
        Command command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else {
            owners.get(command).onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private <T> T call(T event) throws Exception {
        // Every handler whose parameter type matches runs in registration order, whatever its
        // EventHandler priority or ignoreCancelled setting and even after the event was cancelled;
        // Bukkit orders handlers by priority and can skip cancelled events.
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                handler.getKey().invoke(handler.getValue(), event);
            }
        }
        return event;
    }

    /**
     * Runs the tasks that are due on this tick.
     */
    public void tick() {
        for (Task task : new ArrayList<>(tasks.values())) {
            if (tasks.containsValue(task) && task.next <= ticks) {
                task.next += task.period;
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    e.printStackTrace(out);
                }
            }
        }
        ticks++;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                // Handlers are keyed by Method, so a second listener of the same class replaces
                // the first, and the plugin argument is ignored; Bukkit registers each listener
                // instance under its plug-in.
                handlers.put(method, listener);
            }
        }
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        tasks.put(++lastTask, new Task(plugin, task, ticks + delay, period));
        return lastTask;
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.values().removeIf(task -> task.plugin == plugin);
    }

    Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    int broadcastMessage(String message) {
        out.println("[Broadcast] " + message);
        return players.size();
    }

    World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    private static class Task {
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long next;

        Task(Plugin plugin, Runnable runnable, long next, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    private class Person implements Player {
        private final String name;
        private final List<String> permissions;
        private ItemStack hand = new ItemStack(Material.AIR, 1);

        Person(String name, List<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        public void sendMessage(String message) {
            out.println("[to " + name + "] " + message);
        }

        public boolean hasPermission(String name) {
            // Only the permissions named on the join line count; there is no op status or
            // plugin.yml permission default as in Bukkit.
            return permissions.contains(name);
        }

        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return name;
        }

        public ItemStack getItemInHand() {
            return hand;
        }
    }
}
