/*
 * Runs timed food drops at chosen block locations, started and controlled by admins through the
 * /cafe command. Drop points are held in the in-memory locations list and in the config list
 * "Locations" as "world:x:y:z" strings. They are loaded on enable, written back after each
 * selector click and again on disable. A player toggles their per-name selector flag with /cafe
 * select, then right-clicks blocks to add or remove them. A countdown is tracked by the FoodDrop
 * flag and one repeating scheduler task, and stopping, forcing or finishing it cancels all of this
 * plugin's tasks and clears the flag.
 */
package me.Teldelio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class RangasCafe extends JavaPlugin implements Listener {
	/**
	 * Selector flag per player name, set to false on join. onPlayerInteract unboxes it, so a name
	 * with no entry throws a NullPointerException there, which is caught and ignored.
	 */
	private final HashMap<String, Boolean> enabled = new HashMap<String, Boolean>();
	/**
	 * Live drop points. A clicked block's location is matched against these with Location.equals,
	 * so a click removes a point only if it has the same world and coordinates.
	 */
	private final ArrayList<Location> locations = new ArrayList<Location>();

	public void onEnable() {
		saveConfig();
		loadConfig();
		Bukkit.getPluginManager().registerEvents(this, this);
		// Runs after loadConfig so that on a first run the default "Locations" entries are already
		// in the config when they are read.
		addLocations();
	}

	public void onDisable() {
		saveConfig();
		// Overwrites the config's "Locations" with the in-memory list, which is how a /cafe clear
		// reaches the file.
		saveLocations();
	}

	public void loadConfig() {

		getConfig().addDefault("time-to-drop", 30);
		getConfig().addDefault("broadcast-prefix", "&4&oCAFE");
		getConfig().addDefault("dropping-seconds", "&6&lDropping food in");
		getConfig().addDefault("dropping-now", "&6&lDropping food now!");
		getConfig().addDefault("dropping-soon", "&6&lDropping food soon!");
		getConfig().addDefault("broadcast-prefix", "&4&oCAFE");
		getConfig().addDefault("Locations", new String[]{"world:10:10:10", "world:-10:-10:-10"});
		getConfig().addDefault("food", new String[]{"APPLE,1", "BREAD,1"});
		// copyDefaults writes any missing keys into the live config, and the saveConfig that
		// follows puts them on disk.
		getConfig().options().copyDefaults(true);
		saveConfig();

	}

	/**
	 * True while a countdown is pending. It blocks a second drop countdown and tells stop and
	 * force whether there is anything to act on.
	 */
	private boolean FoodDrop = false;

	public void setFoodDrop(boolean FoodDrop) {
		this.FoodDrop = FoodDrop;
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Message texts are reread from the config on every command, with '&' colour codes turned
		// into chat colours.
		final String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("broadcast-prefix"));
		final String seconds = ChatColor.translateAlternateColorCodes('&', getConfig().getString("dropping-seconds"));
		final String now = ChatColor.translateAlternateColorCodes('&', getConfig().getString("dropping-now"));
		String soon = ChatColor.translateAlternateColorCodes('&', getConfig().getString("dropping-soon"));
		if (command.getName().equalsIgnoreCase("cafe")) {
			if (sender.hasPermission("pc.admin")) {
				if (args.length == 0) {
					sender.sendMessage(ChatColor.GOLD + "Usage: /cafe help");
				} else if (args[0].equalsIgnoreCase("help")) {
					sender.sendMessage("+==================+ Cafe Help +==================+");
					sender.sendMessage(ChatColor.GOLD + "drop" + ChatColor.WHITE + " - " + ChatColor.BLUE + "Starts the countdown for a drop");
					sender.sendMessage(ChatColor.GOLD + "select" + ChatColor.WHITE + " - " + ChatColor.BLUE + "Toggles block selector for cafe");
					sender.sendMessage(ChatColor.GOLD + "add" + ChatColor.WHITE + " - " + ChatColor.BLUE + "Adds a item to the list EXAMPLE: APPLE,19");
					sender.sendMessage(ChatColor.GOLD + "stop" + ChatColor.WHITE + " - " + ChatColor.BLUE + "Cancels the countdown for drop");
					sender.sendMessage(ChatColor.GOLD + "soon" + ChatColor.WHITE + " - " + ChatColor.BLUE + "Broadcasts a drop is coming soon");
					sender.sendMessage(ChatColor.GOLD + "clear" + ChatColor.WHITE + " - " + ChatColor.BLUE + "clears all locations in config");
					sender.sendMessage(ChatColor.GOLD + "info" + ChatColor.WHITE + " - " + ChatColor.BLUE + "Prints items and locations");
					sender.sendMessage(ChatColor.GOLD + "force" + ChatColor.WHITE + " - " + ChatColor.BLUE + "Forces the countdown to drop instantly");
				} else if (args[0].equalsIgnoreCase("drop")) {
					if (FoodDrop == false) {
						setFoodDrop(true);
						// Counts down once per second (20 ticks) and drops the food when it reaches zero
						Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
							// Read once when the task is created. With time-to-drop 5 and a
							// 20-tick period, the task announces 5, 3, 2 and 1, then drops at i ==
							// 0, five seconds after the first run.
							int i = getConfig().getInt("time-to-drop");

							@Override
							public void run() {
								if (i <= 0) {
									setFoodDrop(false);
									// cancelTasks removes every task this plugin has scheduled,
									// not only this countdown.
									Bukkit.getScheduler().cancelTasks(RangasCafe.this);
									Bukkit.broadcastMessage(prefix + ChatColor.WHITE + "  >> " + now);

									dropFood(locations);
								} else if (i == getConfig().getInt("time-to-drop") || i == 30 || i == 20 || i == 10 || i == 3 || i == 2 || i == 1) {
									Bukkit.broadcastMessage(prefix + ChatColor.WHITE + "  >> " + seconds + " " + i + " second(s)!");
								}
								i--;

							}
						}, 0, 20);
					} else {
						sender.sendMessage(ChatColor.GOLD + "Someone has already started a countdown!");
					}
				} else if (args[0].equalsIgnoreCase("soon")) {
					Bukkit.broadcastMessage(prefix + ChatColor.WHITE + "  >> " + soon);
				} else if (args[0].equalsIgnoreCase("select")) {
					if (sender instanceof Player) {
						// Flips a stored flag. A sender with no entry yet starts at true.
						if (enabled.containsKey(sender.getName())) {
							Boolean cafeSelect = enabled.get(sender.getName());
							cafeSelect = !cafeSelect;
							sender.sendMessage(ChatColor.RED + "Block Selector Enabled: " + cafeSelect);
							enabled.put(sender.getName(), cafeSelect);
						} else {
							sender.sendMessage(ChatColor.RED + "Block Selector Enabled: " + true);
							enabled.put(sender.getName(), true);
						}

					}
				} else if (args[0].equalsIgnoreCase("info")) {
					sender.sendMessage(ChatColor.DARK_PURPLE + "+==================+ Information +==================+");
					// Shows the config lists, so locations added or cleared since the last save
					// may differ from the live list.
					sender.sendMessage(ChatColor.AQUA + String.valueOf(getConfig().getStringList("Locations")));
					sender.sendMessage(ChatColor.YELLOW + String.valueOf(getConfig().getStringList("food")));
				} else if (args[0].equalsIgnoreCase("add")) {
					if (args.length < 2) {
						sender.sendMessage(ChatColor.GOLD + "Usage: /cafe add ITEM,amount");
						return false;
					}
					String item = args[1];
					List<String> list = this.getConfig().getStringList("food");
					// The text is stored without checks. A malformed entry is only skipped later,
					// when dropFood fails to parse it.
					list.add(item);
					getConfig().set("food", list);
					saveConfig();
					sender.sendMessage(ChatColor.GOLD + item + " has been added to the food list");
				} else if (args[0].equalsIgnoreCase("stop")) {
					if (FoodDrop == false) {
						sender.sendMessage(ChatColor.GOLD + "There is no countdown to cancel!");
					} else {
						Bukkit.getScheduler().cancelTasks(this);
						if (sender instanceof Player) {
							Player player = (Player) sender;
							Bukkit.broadcastMessage(prefix + ChatColor.WHITE + "  >> " + ChatColor.BLUE + player.getDisplayName() + " has canceled the countdown!");
							setFoodDrop(false);
						} else {
							Bukkit.broadcastMessage(prefix + ChatColor.WHITE + "  >> " + ChatColor.BLUE + "Console has canceled the countdown!");
							setFoodDrop(false);
						}
					}
				} else if (args[0].equalsIgnoreCase("clear")) {
					// Empties both the config list and the live list, but writes nothing to disk
					// here. The next saveLocations call or disable does that.
					List<String> list = this.getConfig().getStringList("Locations");
					list.clear();
					getConfig().set("Locations", list);
					locations.clear();
					sender.sendMessage(ChatColor.GOLD + "Locations have been cleared");
				} else if (args[0].equalsIgnoreCase("force")) {
					if (FoodDrop == false) {
						sender.sendMessage(ChatColor.GOLD + "There is no countdown to force!");
					} else {
						// Drops at once, then cancels the countdown so it can't drop a second
						// time.
						dropFood(locations);
						Bukkit.getScheduler().cancelTasks(this);
						setFoodDrop(false);
						Bukkit.broadcastMessage(prefix + ChatColor.WHITE + "  >> " + now);
					}
				} else {
					sender.sendMessage(ChatColor.GOLD + "Usage: /cafe help");
				}
			} else {
				sender.sendMessage(ChatColor.RED + "You do not have permission to do that!");
			}
		}

		return false;

	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		try {
			// getClickedBlock is null for clicks on air, and the resulting NullPointerException is
			// swallowed by the catch below.
			if (locations.contains(event.getClickedBlock().getLocation())) {
				// When the selector is on, a right-click toggles the block: a known point is
				// removed and any other block is added. Each change is saved to disk at once.
				if (enabled.get(event.getPlayer().getName()) && event.getAction() == Action.RIGHT_CLICK_BLOCK) {
					locations.remove(event.getClickedBlock().getLocation());
					event.getPlayer().sendMessage(ChatColor.LIGHT_PURPLE + "Location removed successfully.");
					saveLocations();
					saveConfig();
				}
			} else {
				if (enabled.get(event.getPlayer().getName()) && event.getAction() == Action.RIGHT_CLICK_BLOCK) {
					locations.add(event.getClickedBlock().getLocation());
					event.getPlayer().sendMessage(ChatColor.LIGHT_PURPLE + "Location added successfully.");
					saveLocations();
					saveConfig();
				}
			}

		} catch (NullPointerException ignore) {
		}
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		// Every join resets the selector to off.
		enabled.put(event.getPlayer().getName(), false);
	}

	// Stores a location as "world:x:y:z"
	public String serializeLocation(Location loc) {
		// Coordinates are written as doubles, so a block at 10, 64, -5 in "world" becomes
		// "world:10.0:64.0:-5.0".
		return loc.getWorld().getName() + ":" + loc.getX() + ":" + loc.getY() + ":" + loc.getZ();
	}

	/**
	 * Inverse of serializeLocation. A name that matches no loaded world gives a Location whose
	 * world is null, and a string with fewer than four parts throws.
	 */
	public Location unserializeLocation(String string) {
		String[] points = string.split(":");
		// points [0]: world name
		// points [1]: X
		// points [2]: Y
		//points [3]: Z
		return new Location(Bukkit.getWorld(points[0]), Double.parseDouble(points[1]), Double.parseDouble(points[2]), Double.parseDouble(points[3]));
	}

	/**
	 * Every location receives one stack for every food entry. "APPLE,3" becomes
	 * Material.valueOf("APPLE") with amount 3. Entries are skipped if the name is not an exact
	 * enum constant, the amount is not a number (NumberFormatException is an
	 * IllegalArgumentException) or the comma is missing.
	 */
	public void dropFood(ArrayList<Location> locations) {
		List<String> food = this.getConfig().getStringList("food");
		for (Location location : locations) {
			for (String fooditem : food) {

				try {
					String[] CurrentItem = fooditem.split(",");
					String name = CurrentItem[0];
					int amount = Integer.parseInt(CurrentItem[1]);
					ItemStack item = new ItemStack(Material.valueOf(name), amount);
					location.getWorld().dropItem(location, item);
				} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException ignore) {
				}

			}

		}
	}

	/**
	 * Appends to the live list and does not clear it first. It is only called from onEnable.
	 */
	public void addLocations() {
		for (String s : getConfig().getStringList("Locations")) {
			locations.add(unserializeLocation(s));
		}
	}

	/**
	 * Replaces the whole config list with the current in-memory points and writes the file.
	 */
	public void saveLocations() {
		ArrayList<String> strings = new ArrayList<String>();
		for (Location loc : locations) {
			strings.add(serializeLocation(loc));
		}
		getConfig().set("Locations", strings);
		saveConfig();
	}

}
