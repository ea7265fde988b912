/*
 * Runs a timed item drop on a Bukkit server: admins start a countdown with /id drop, and when it
 * reaches zero every configured item is dropped at every stored location. Locations live in an
 * in-memory list that is loaded from the "Locations" config key at enable time. Right-clicks by
 * players with the selector on add or remove locations, and the list is written back through
 * saveLocations. Items stay in the config only and are read again on each drop. The Drop flag,
 * time and taskId together track the one countdown that may run at a time.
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

public class Main extends JavaPlugin implements Listener {
	/**
	 * Selector state per player name; onPlayerJoin seeds false, so the first /id select after
	 * joining turns it on.
	 */
	private final HashMap<String, Boolean> enabled = new HashMap<String, Boolean>();
	/**
	 * Drop points shared by the countdown, the force command and the click handler; Location
	 * equality decides whether a click adds or removes an entry.
	 */
	private final ArrayList<Location> locations = new ArrayList<Location>();

	public void onEnable() {
		// Defaults must be copied in by loadConfig before addLocations reads "Locations", so on a
		// first run the two default entries become drop points.
		saveConfig();
		loadConfig();
		Bukkit.getPluginManager().registerEvents(this, this);
		addLocations();
	}

	public void onDisable() {
		saveConfig();
		// Writes the in-memory list back to the config, so changes made by clicks or /id clear are
		// kept.
		saveLocations();
	}

	public void loadConfig() {
		getConfig().addDefault("time-to-drop", 30);
		getConfig().addDefault("broadcast-prefix", "&eDrop &3Party");
		getConfig().addDefault("dropping-seconds", "&6&lDropping items in");
		getConfig().addDefault("dropping-now", "&6&lDropping items now!");
		getConfig().addDefault("dropping-soon", "&6&lDropping items soon!");
		getConfig().addDefault("Locations", new String[] { "world:10:10:10", "world:-10:-10:-10" });
		getConfig().addDefault("items", new String[] { "COAL_ORE,1", "DIAMOND,1" });
		// copyDefaults writes every missing key into the saved file and keeps values already
		// there.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

	/**
	 * True while a countdown is scheduled; /id drop, stop and force all check it.
	 */
	private boolean Drop = false;

	public void setDrop(boolean drop) {
		this.Drop = drop;
	}

	private int time = 0;

	public void setTime(int Time) {
		this.time = Time;
	}

	/**
	 * The starting value of the last numeric /id drop; a drop without a number leaves it
	 * unchanged, so an earlier value may still be announced.
	 */
	private int inputTime = 0;

	public void setInput(int input) {
		this.inputTime = input;
	}

	/**
	 * Handle of the repeating task, used by stopScheduler to cancel it.
	 */
	private int taskId;

	// Counts down once per second, announcing selected seconds, and drops the items at zero.
	public void startScheduler() {
		this.taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			@Override
			public void run() {
				// Example with "/id drop 15": announcements come at 15 (equal to inputTime), 10,
				// 3, 2 and 1, and the drop happens on the tick where time is 0. A start value of 0
				// or less drops on the first tick.
				if (time <= 0) {
					setDrop(false);
					// Cancelling stops later runs, but this run still goes on to the decrement
					// below.
					stopScheduler();
					Bukkit.broadcastMessage(prefix + ChatColor.WHITE + "  >> " + now);
					dropitems(locations);
				} else if ((time == inputTime) || (time == 30) || (time == 20) || (time == 10) || (time == 3)
						|| (time == 2) || (time == 1)) {
					Bukkit.broadcastMessage(
							prefix + ChatColor.WHITE + "  >> " + seconds + " " + time + " second(s)!");
				}
				time--;
			}
		}, 0L, 20L);
	}

	public void stopScheduler() {
		Bukkit.getServer().getScheduler().cancelTask(this.taskId);
	}

	/**
	 * These strings are built once when the object is created, so later edits to the config do not
	 * change them; '&' codes become colours.
	 */
	public String prefix = ChatColor.translateAlternateColorCodes('&',
			this.getConfig().getString("broadcast-prefix"));
	public String seconds = ChatColor.translateAlternateColorCodes('&',
			this.getConfig().getString("dropping-seconds"));
	public String now = ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("dropping-now"));
	public String soon = ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("dropping-soon"));

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

		if (command.getName().equalsIgnoreCase("id")) {
			if (sender.hasPermission("id.admin")) {
				if (args.length == 0) {
					sender.sendMessage(ChatColor.GOLD + "Usage: /id help");
				} else if (args[0].equalsIgnoreCase("help")) {
					sender.sendMessage("+==================+ ID Help +==================+");
					sender.sendMessage(ChatColor.GOLD + "drop" + ChatColor.WHITE + " - " + ChatColor.BLUE
							+ "Starts the countdown for a drop, can add a time");
					sender.sendMessage(ChatColor.GOLD + "select" + ChatColor.WHITE + " - " + ChatColor.BLUE
							+ "Toggles block selector for cafe");
					sender.sendMessage(ChatColor.GOLD + "add" + ChatColor.WHITE + " - " + ChatColor.BLUE
							+ "Adds a item to the list EXAMPLE: APPLE,19");
					sender.sendMessage(ChatColor.GOLD + "stop" + ChatColor.WHITE + " - " + ChatColor.BLUE
							+ "Cancels the countdown for drop");
					sender.sendMessage(ChatColor.GOLD + "soon" + ChatColor.WHITE + " - " + ChatColor.BLUE
							+ "Broadcasts a drop is coming soon");	
					sender.sendMessage(ChatColor.GOLD + "clear" + ChatColor.WHITE + " - " + ChatColor.BLUE + "clears all locations in config");
					sender.sendMessage(ChatColor.GOLD + "info" + ChatColor.WHITE + " - " + ChatColor.BLUE
							+ "Prints items and locations");
					sender.sendMessage(ChatColor.GOLD + "force" + ChatColor.WHITE + " - " + ChatColor.BLUE
							+ "Forces the countdown to drop instantly");
				} else if (args[0].equalsIgnoreCase("drop")) {
					// A numeric second argument sets both the countdown and the announced start;
					// anything else falls back to time-to-drop, but the countdown still begins.
					if (Drop == false && args.length == 2) {
						try {
							int i = Integer.parseInt(args[1]);
							this.setTime(i);
							this.setInput(i);
						} catch (NumberFormatException ex) {
							sender.sendMessage(ChatColor.RED + "That is not a number!");
							this.setTime(getConfig().getInt("time-to-drop"));
						}
					} else if (Drop == false) {
						this.setTime(getConfig().getInt("time-to-drop"));
					}
					// The Drop check keeps a second task from being scheduled while one is
					// running.
					if (Drop == false) {
						this.setDrop(true);
						this.startScheduler();
					} else {
						sender.sendMessage(ChatColor.GOLD + "Someone has already started a countdown!");
					}
				} else if (args[0].equalsIgnoreCase("soon")) {
					Bukkit.broadcastMessage(prefix + ChatColor.WHITE + "  >> " + soon);
				} else if (args[0].equalsIgnoreCase("select")) {
					if (sender instanceof Player) {
						// Players with no map entry, which should only occur if they joined before
						// the plugin was enabled, start at true.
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
					sender.sendMessage(ChatColor.AQUA + String.valueOf(getConfig().getStringList("Locations")));
					sender.sendMessage(ChatColor.YELLOW + String.valueOf(getConfig().getStringList("items")));
					// The console has no hand, so AIR is shown for it.
					Player player = sender instanceof Player ? (Player) sender : null;
					Material item = player == null ? Material.AIR : player.getItemInHand().getType();
					sender.sendMessage(
							ChatColor.BLUE + "Item in hand: " + ChatColor.DARK_PURPLE + String.valueOf(item));
				} else if (args[0].equalsIgnoreCase("add")) {
					if (args.length == 2) {
						Player player = sender instanceof Player ? (Player) sender : null;
						Material handItem = player == null ? Material.AIR : player.getItemInHand().getType();
						List<String> list = this.getConfig().getStringList("items");
						String item = args[1];
						// "hand" stores the held material with an amount of 1, as "DIAMOND,1"; any
						// other text is stored as typed and only checked when dropitems parses it.
						if (args[1].equalsIgnoreCase("hand")) {
							if (handItem != Material.AIR) {
								list.add(String.valueOf(handItem) + ",1");
								this.getConfig().set("items", list);
								this.saveConfig();
								sender.sendMessage(
										ChatColor.GOLD + String.valueOf(handItem) + " has been added to the item list");
							} else {
								sender.sendMessage(ChatColor.RED + "You cannot use AIR as a block!");
							}
						} else {
							list.add(item);
							this.getConfig().set("items", list);
							this.saveConfig();
							sender.sendMessage(ChatColor.GOLD + item + " has been added to the item list");

						}
					} else {
						sender.sendMessage(ChatColor.RED + "Usage - /id add <item>,<amount>");
					}
				} else if (args[0].equalsIgnoreCase("stop")) {
					if (Drop == false) {
						sender.sendMessage(ChatColor.GOLD + "There is no countdown to cancel!");
					} else {
						this.stopScheduler();
						this.setDrop(false);
						// Resetting time here makes the next countdown start from the configured
						// value unless a new number is given.
						this.setTime(getConfig().getInt("time-to-drop"));
						if (sender instanceof Player) {
							Player player = (Player) sender;
							Bukkit.broadcastMessage(prefix + ChatColor.WHITE + "  >> " + ChatColor.BLUE
									+ player.getDisplayName() + " has canceled the countdown!");
						} else {
							Bukkit.broadcastMessage(prefix + ChatColor.WHITE + "  >> " + ChatColor.BLUE
									+ "Console has canceled the countdown!");
						}
					}
				} else if (args[0].equalsIgnoreCase("clear")) {
					// Empties both the config key and the in-memory list; the file is written on
					// the next saveConfig, for example in onDisable.
					List<String> list = this.getConfig().getStringList("Locations");
					list.clear();
					this.getConfig().set("Locations", list);
					this.locations.clear();
					sender.sendMessage(ChatColor.GOLD + "Locations have been cleared");
				} else if (args[0].equalsIgnoreCase("force")) {
					if (Drop == false) {
						sender.sendMessage(ChatColor.GOLD + "There is no countdown to force!");
					} else {
						// Items drop straight away at the current list; time is not reset because
						// the next /id drop sets it again.
						this.dropitems(locations);
						this.stopScheduler();
						this.setDrop(false);
						Bukkit.broadcastMessage(prefix + ChatColor.WHITE + "  >> " + now);
					}
				} else {
					sender.sendMessage(ChatColor.GOLD + "Usage: /id help");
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
			// A click that has no block, or a player with no map entry, raises a
			// NullPointerException here that the empty catch below absorbs, so the event is left
			// as it is.
			if (locations.contains(event.getClickedBlock().getLocation())) {
				// Right-clicking a stored block with the selector on removes it; the same click on
				// any other block adds it, so each click toggles that location.
				if (enabled.get(event.getPlayer().getName()) && (event.getAction() == Action.RIGHT_CLICK_BLOCK)) {
					locations.remove(event.getClickedBlock().getLocation());
					event.getPlayer().sendMessage(ChatColor.LIGHT_PURPLE + "Location have been removed successfully.");
					// saveLocations already calls saveConfig, so the second call writes the same
					// data again.
					this.saveLocations();
					this.saveConfig();
				}
			} else if (enabled.get(event.getPlayer().getName()) && (event.getAction() == Action.RIGHT_CLICK_BLOCK)) {
				locations.add(event.getClickedBlock().getLocation());
				event.getPlayer().sendMessage(ChatColor.LIGHT_PURPLE + "Location have been added successfully.");
				this.saveLocations();
				this.saveConfig();
			}
		} catch (NullPointerException e) {
		}
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		enabled.put(event.getPlayer().getName(), false);
	}

	public String serializeLocation(Location loc) {
		// Coordinates are doubles, so a block at 10, 64, -3 in "world" is written as
		// "world:10.0:64.0:-3.0".
		return loc.getWorld().getName() + ":" + loc.getX() + ":" + loc.getY() + ":" + loc.getZ();
	}

	public Location unserializeLocation(String string) {
		// Expects at least four colon-separated parts; fewer throws
		// ArrayIndexOutOfBoundsException, which is not caught in addLocations.
		String[] points = string.split(":");
		return new Location(Bukkit.getWorld(points[0]), Double.parseDouble(points[1]), Double.parseDouble(points[2]),
				Double.parseDouble(points[3]));
	}

	// Item entries are "NAME,amount"; potions use "NAME:damage,amount".
	@SuppressWarnings("deprecation")
	public void dropitems(ArrayList<Location> locations) {
		// Each location gets one stack of every listed item, so two locations and two items make
		// four drops.
		List<String> items = this.getConfig().getStringList("items");
		for (Location location : locations) {
			for (String item : items) {
				try {
					// "DIAMOND,1" gives name DIAMOND and amount 1; a missing amount throws
					// ArrayIndexOutOfBoundsException and a non-number throws
					// NumberFormatException, and the catch skips that entry.
					String[] CurrentItem = item.split(",");
					String name = CurrentItem[0];
					int amount = Integer.parseInt(CurrentItem[1]);
					// Only the part before ':' is looked up, so potion entries resolve here;
					// unknown names give null and are skipped.
					Material material = Material.getMaterial(name.split(":")[0]);
					if (material == null) {
						continue;
					}
					if (name.contains("POTION")) {
						String[] potion = CurrentItem[0].split(":");
						String potName = potion[0];
						// "POTION:5,2" gives material POTION, data value 5 and amount 2; the data
						// value goes into the stack's short damage field.
						int potType = Integer.parseInt(potion[1]);
						ItemStack potionStack = new ItemStack(Material.valueOf(potName), amount, (short)potType);
						location.getWorld().dropItem(location, potionStack);
					} else {
						ItemStack stack = new ItemStack(Material.valueOf(name), amount);
						location.getWorld().dropItem(location, stack);
					}
				} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
				}
			}
		}
	}

	/**
	 * Runs once at enable; entries are added to whatever the list already holds.
	 */
	public void addLocations() {
		for (String s : this.getConfig().getStringList("Locations")) {
			locations.add(unserializeLocation(s));
		}
	}

	public void saveLocations() {
		// Rebuilds the whole "Locations" key from memory, replacing what the config had.
		ArrayList<String> strings = new ArrayList<String>();
		for (Location loc : locations) {
			strings.add(serializeLocation(loc));
		}
		this.getConfig().set("Locations", strings);
		this.saveConfig();
	}

}
