// The stand-in Minecraft server: it loads plug-ins, runs their commands, events and tasks, and prints
// what players are told. It is no game server: there is no world, network or client, only a console.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    public static final String HELP = "Type a console command, or: join <player>, quit <player>, as <player> <command>, "
            + "perm <player> <node>, click <player> <slot>, tab <player> <typed text>, stop";

    private final File folder;
    private final Consumer<String> console;
    private final Logger logger = Logger.getAnonymousLogger();
    private final JavaPluginLoader loader = new JavaPluginLoader(logger);
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor(task -> new Thread(task, "Server thread"));
    private final ScheduledExecutorService asyncThreads = Executors.newScheduledThreadPool(2, task -> {
        final Thread thread = new Thread(task, "Scheduler async");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, StandInPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Object[]> handlers = new CopyOnWriteArrayList<>();
    private final AtomicInteger taskIds = new AtomicInteger();
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print(stripColors(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public Set<PermissionAttachmentInfo> getEffectivePermissions() {
            return Set.of();
        }
    };

    /**
     * @param folder  the server's folder, holding plugins/
     * @param console takes every line the server prints
     */
    public StandInServer(File folder, Consumer<String> console) {
        this.folder = folder;
        this.console = console;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord logRecord) {
                final StringWriter text = new StringWriter();
                text.append("[").append(LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))).append(" ")
                        .append(logRecord.getLevel().getName()).append("]: ").append(new SimpleFormatter().formatMessage(logRecord));
                if (logRecord.getThrown() != null) {
                    text.append('\n');
                    logRecord.getThrown().printStackTrace(new PrintWriter(text));
                }
                print(text.toString().stripTrailing());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public static void main(String[] args) throws Exception {
        final StandInServer server = new StandInServer(new File("."), System.out::println);
        final File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        server.start(jars == null ? List.of() : Arrays.stream(jars).sorted().toList());
        final BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && server.handle(line)) {
            // each line runs on the server thread before the next is read
        }
        server.stop();
        System.exit(0);
    }

    void print(String line) {
        console.accept(line);
    }

    static String stripColors(String text) {
        return text.replaceAll("\u00A7[0-9a-fk-orx]", "");
    }

    /**
     * Loads and enables the plug-ins of the given files, each after those it depends on.
     */
    public void start(List<File> pluginFiles) {
        Bukkit.setServer(this);
        onMainThread(() -> {
            plugins.addAll(loader.loadPlugins(pluginFiles, new File(folder, "plugins")));
            for (JavaPlugin plugin : plugins) {
                plugin.getDescription().getCommands().keySet().forEach(name -> commands.put(name.toLowerCase(), plugin.getCommand(name)));
            }
            for (JavaPlugin plugin : plugins) {
                logger.info(() -> "Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
                try {
                    loader.enablePlugin(plugin);
                } catch (Throwable e) {
                    logger.log(Level.SEVERE, e, () -> "Error occurred while enabling " + plugin.getName());
                    disablePlugin(plugin);
                }
            }
            logger.info("Done! " + HELP);
        });
    }

    /**
     * Disables the plug-ins, last enabled first.
     */
    public void stop() {
        onMainThread(() -> {
            final List<JavaPlugin> reversed = new ArrayList<>(plugins);
            Collections.reverse(reversed);
            reversed.forEach(this::disablePlugin);
        });
        mainThread.shutdown();
        asyncThreads.shutdownNow();
    }

    /**
     * Runs one console line on the server thread and returns once it has run; false for stop.
     */
    public boolean handle(String line) {
        final String[] words = line.strip().split(" +", 3);
        if (words[0].equals("stop")) {
            return false;
        }
        final StandInPlayer player = words.length > 1 ? players.get(words[1].toLowerCase()) : null;
        onMainThread(() -> {
            switch (words[0]) {
                case "join" -> {
                    final StandInPlayer joined = new StandInPlayer(this, words[1]);
                    players.put(words[1].toLowerCase(), joined);
                    print(words[1] + " joined the game");
                    callEvent(new PlayerJoinEvent(joined));
                }
                case "quit" -> {
                    if (players.remove(words[1].toLowerCase()) != null) {
                        print(words[1] + " left the game");
                    }
                }
                case "as", "perm", "click", "tab" -> {
                    if (player == null || words.length < 3) {
                        print("No such player online, or nothing to do: " + line);
                    } else if (words[0].equals("as")) {
                        dispatch(player, words[2]);
                    } else if (words[0].equals("perm")) {
                        player.addPermission(words[2]);
                    } else if (words[0].equals("click")) {
                        click(player, Integer.parseInt(words[2]));
                    } else {
                        // What was typed is kept with its trailing space, which asks for the next word.
                        final String typed = line.substring(line.indexOf(words[1]) + words[1].length() + 1);
                        tabComplete(player, typed);
                    }
                }
                default -> dispatch(consoleSender, line.strip());
            }
        });
        return true;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        final String[] parts = commandLine.replaceFirst("^/", "").split(" ");
        final PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. " + HELP);
            return;
        }
        try {
            if (!command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length))) {
                sender.sendMessage("Usage: /" + parts[0]);
            }
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, e, () -> "Command '" + commandLine + "' failed: " + e.getMessage());
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    private void tabComplete(StandInPlayer player, String typed) {
        final String[] parts = typed.replaceFirst("^/", "").split(" ", -1);
        final PluginCommand command = commands.get(parts[0].toLowerCase());
        final List<String> completions = command == null ? List.of()
                : command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        print("[" + player.getName() + "] completions: " + completions);
    }

    private void click(StandInPlayer player, int slot) {
        final StandInInventory inventory = player.getOpenInventory();
        if (inventory == null) {
            print("[" + player.getName() + "] has no inventory open");
            return;
        }
        final InventoryClickEvent event = new InventoryClickEvent(player, inventory, slot);
        callEvent(event);
        if (!event.isCancelled()) {
            // What the client would then do: take the item there, or put the one on the cursor.
            print("[" + player.getName() + "] may move items in slot " + slot);
        }
    }

    private void onMainThread(Runnable task) {
        if (Thread.currentThread().getName().equals("Server thread")) {
            task.run();
            return;
        }
        try {
            mainThread.submit(task).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            logger.log(Level.SEVERE, e.getCause(), () -> "Error on the server thread");
        }
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "standin (MC: 1.21.4)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.21.4-R0.1-SNAPSHOT";
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return List.copyOf(players.values());
        }
    }

    @Override
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(size, title);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /**
     * Each public @EventHandler method with one event parameter.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Object[]{plugin, listener, method});
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        for (Object[] handler : handlers) {
            final Plugin plugin = (Plugin) handler[0];
            final Method method = (Method) handler[2];
            if (plugin.isEnabled() && method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(handler[1], event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    logger.log(Level.SEVERE, e.getCause() == null ? e : e.getCause(),
                            () -> "Could not pass event " + event.getClass().getSimpleName() + " to " + plugin.getName());
                }
            }
        }
    }

    /**
     * Runs onDisable and drops the plug-in's listeners; its commands and tasks no longer run.
     */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin javaPlugin && plugin.isEnabled()) {
            logger.info(() -> "Disabling " + plugin.getName());
            try {
                loader.disablePlugin(javaPlugin);
            } catch (Throwable e) {
                logger.log(Level.SEVERE, e, () -> "Error occurred while disabling " + plugin.getName());
            }
            handlers.removeIf(handler -> handler[0] == plugin);
        }
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    private Runnable guarded(Plugin plugin, Runnable task) {
        return () -> {
            if (!plugin.isEnabled()) {
                return;
            }
            try {
                task.run();
            } catch (Throwable e) {
                logger.log(Level.WARNING, e, () -> "Plugin " + plugin.getName() + " generated an exception while executing task");
            }
        };
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        scheduleSyncDelayedTask(plugin, task, 0);
        return new BukkitTask() {
        };
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        mainThread.schedule(guarded(plugin, task), delay * 50, TimeUnit.MILLISECONDS);
        return taskIds.incrementAndGet();
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        mainThread.scheduleAtFixedRate(guarded(plugin, task), delay * 50, Math.max(1, period) * 50, TimeUnit.MILLISECONDS);
        return taskIds.incrementAndGet();
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return runTaskLaterAsynchronously(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        asyncThreads.schedule(guarded(plugin, task), delay * 50, TimeUnit.MILLISECONDS);
        return new BukkitTask() {
        };
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        asyncThreads.scheduleAtFixedRate(guarded(plugin, task), delay * 50, Math.max(1, period) * 50, TimeUnit.MILLISECONDS);
        return new BukkitTask() {
        };
    }
}
