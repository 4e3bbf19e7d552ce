/*
 * Checks the rules the plug-in's jobs build on, mostly without a server. It covers how command
 * aliases map to actions and how MessageManager fills placeholders and turns colour codes and
 * bracket tags into chat components. It also covers how SkinProperty reads a profile's JSON and
 * how ConfigurationUpdater merges a bundled config into an owner's file. One test starts a server
 * to check how the skin menu pages.
 */
package de.fendebex.skincreator;

import static de.fendebex.skincreator.BackendPeer.registerAnswer;
import static de.fendebex.skincreator.BackendPeer.skin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import de.fendebex.skincreator.entities.SkinProperty;
import de.fendebex.skincreator.library.bukkit.MessageManager;
import de.fendebex.skincreator.library.bukkit.config.BukkitYamlConfiguration;
import de.fendebex.skincreator.library.shared.CommandAction;
import de.fendebex.skincreator.library.shared.PluginType;
import de.fendebex.skincreator.library.shared.SharedPlugin;
import de.fendebex.skincreator.library.shared.config.ConfigurationUpdater;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/**
 * The rules the jobs rest on.
 */
class RulesTest extends PluginTest {

    @Test
    void aliasesResolveAndEveryOfferedSubcommandRuns() {
        // Aliases match regardless of case, so RESET finds ROLLBACK.
        assertEquals(CommandAction.ROLLBACK, CommandAction.fromAlias("RESET"));
        assertEquals(CommandAction.DEFAULT_SKIN, CommandAction.fromAlias("standard"));
        // defaultskin without the underscore is no alias and gives NONE, the same as unknown text.
        assertEquals(CommandAction.NONE, CommandAction.fromAlias("defaultskin"));
        assertEquals(CommandAction.NONE, CommandAction.fromAlias("nonsense"));
        // Each of the four subcommands that tab completion offers must resolve from its lower-case
        // name, so what is completed also runs.
        for (CommandAction offered : new CommandAction[]{CommandAction.EDIT, CommandAction.CHOOSE, CommandAction.ROLLBACK, CommandAction.DEFAULT_SKIN}) {
            assertEquals(offered, CommandAction.fromAlias(offered.name().toLowerCase()));
        }
    }

    @Test
    void messagesFillPlaceholdersPrefixColoursAndUrlClicks() {
        // Keys are found regardless of case: getMessage("greeting") reads Greeting.
        final MessageManager messages = new MessageManager(YamlConfiguration.loadConfiguration(new StringReader(
                "Messages:\n  Prefix: '&8[SC]'\n  Greeting: '%prefix% &aHi %player%, %rest%\\n'\n  Link: 'a [url=example.org/x?t=1]b[/url] c'\n"
                + "  Styled: '[b]B[/b] [u][color=red]R[/color][/u] [url]example.org[/url]'\n")));
        // Placeholders come as name and value pairs. %prefix% comes from Prefix, %player% becomes
        // Steve, %rest% with null becomes empty, and the trailing unpaired argument is ignored. &8
        // and &a become section-sign codes, and the literal backslash-n of the single-quoted YAML
        // becomes a newline.
        assertEquals("\u00A78[SC] \u00A7aHi Steve, \n", messages.getMessage("greeting", "player", "Steve", "rest", null, "unpaired"));
        final BaseComponent[] components = messages.getComponents("Link");
        assertEquals("a b c", BaseComponent.toPlainText(components));
        final ClickEvent click = Arrays.stream(components).filter(component -> component.toPlainText().equals("b")).findFirst()
                .orElseThrow().getClickEvent();
        assertEquals(new ClickEvent(ClickEvent.Action.OPEN_URL, "http://example.org/x?t=1"), click);
        // The text after [/url] opens nothing.
        assertNull(components[components.length - 1].getClickEvent());

        // Formats, colours and the short link form are applied to the text they enclose.
        final BaseComponent[] styled = messages.getComponents("Styled");
        assertEquals("B R example.org", BaseComponent.toPlainText(styled));
        // Components are keyed by their text, keeping the first on a clash, because the two spaces
        // give equal keys.
        final Map<String, BaseComponent> byText = Arrays.stream(styled).collect(Collectors.toMap(c -> c.toPlainText(), c -> c, (a, b) -> a));
        // Bold ends at [/b], so the space after B is plain, while [u] reaches into the coloured R.
        assertTrue(byText.get("B").isBold() && !byText.get(" ").isBold() && byText.get("R").isUnderlined());
        assertEquals(ChatColor.RED, byText.get("R").getColor());
        assertEquals(new ClickEvent(ClickEvent.Action.OPEN_URL, "http://example.org"), byText.get("example.org").getClickEvent());
        assertTrue(messages.toComponents("&lL&bC")[1].isBold());
        assertEquals(ChatColor.AQUA, messages.toComponents("&lL&bC")[2].getColor());
    }

    @Test
    void skinPropertyReadsTheArrayOrTheFlatForm() {
        // Starts as name textures with null value and signature; valuesFromJson fills the property
        // in place and returns whether it found values.
        final SkinProperty property = new SkinProperty("textures", null, null);
        // From the properties array, the first entry's value and signature are taken, but the name
        // stays textures although the entry says x.
        assertTrue(property.valuesFromJson(JsonParser.parseString("{\"properties\":[{\"name\":\"x\",\"value\":\"v\",\"signature\":\"s\"}]}").getAsJsonObject()));
        assertEquals(new SkinProperty("textures", "v", "s"), property);
        // The flat form also replaces the name.
        assertTrue(property.valuesFromJson(JsonParser.parseString("{\"name\":\"n\",\"value\":\"v2\",\"signature\":\"s2\"}").getAsJsonObject()));
        assertEquals(new SkinProperty("n", "v2", "s2"), property);
        // An empty array, or an object with neither form, returns false and leaves the last values
        // in place, as the final assert shows.
        assertFalse(property.valuesFromJson(JsonParser.parseString("{\"properties\":[]}").getAsJsonObject()));
        assertFalse(property.valuesFromJson(JsonParser.parseString("{\"id\":\"x\"}").getAsJsonObject()));
        assertEquals(new SkinProperty("n", "v2", "s2"), property);
    }

    @Test
    void configUpdaterMergesSectionsAndLeavesCompleteFilesAlone() throws Exception {
        final String bundled = "# top\nA: 1\nS:\n  x: 1\n  y: [a, b]\n";
        // Counts reloadConfig calls; a one-element array lets the anonymous class change it.
        final int[] reloads = {0};
        // A minimal SharedPlugin that serves the bundled text for any resource name and uses the
        // test folder as its data folder.
        final SharedPlugin plugin = new SharedPlugin() {
            @Override
            public InputStream getSharedResource(String filename) {
                return new ByteArrayInputStream(bundled.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public File getSharedDataFolder() {
                return folder.toFile();
            }

            @Override
            public Logger getLogger() {
                return Logger.getAnonymousLogger();
            }

            @Override
            public String getDescriptionName() {
                return "Test";
            }

            @Override
            public void reloadConfig() {
                reloads[0]++;
            }

            @Override
            public PluginType getType() {
                return PluginType.BUKKIT;
            }
        };
        final Path file = folder.resolve("sub/c.yml");
        // With no file yet, the bundled text is written as it is.
        ConfigurationUpdater.update(plugin, "sub/c.yml");
        assertEquals(bundled, Files.readString(file));

        // The owner's file lacks A and S.y, changes S.x and adds S.z and Extra.
        Files.writeString(file, "S:\n  x: 9\n  z: owner\nExtra: e\n");
        ConfigurationUpdater.update(plugin, "sub/c.yml");
        final YamlConfiguration merged = YamlConfiguration.loadConfiguration(file.toFile());
        // The merged file starts with the bundled comment and key, then a blank line before the
        // section. It keeps the owner's x, z and Extra and adds the missing A and y.
        assertEquals("# top\nA: 1\n\nS:\n", Files.readString(file).substring(0, 15));
        assertEquals("1|9|[a, b]|owner|e", String.join("|", merged.getString("A"), merged.getString("S.x"),
                merged.getStringList("S.y").toString(), merged.getString("S.z"), merged.getString("Extra")));

        // This file holds every bundled key, in flow style and with other values, and is left
        // exactly as written.
        Files.writeString(file, "# mine\nA: 2\nS: {x: 3, y: []}\n");
        ConfigurationUpdater.update(plugin, "sub/c.yml");
        assertEquals("# mine\nA: 2\nS: {x: 3, y: []}\n", Files.readString(file));
        // All three updates reloaded the config, including the one that left the file alone.
        assertEquals(3, reloads[0]);

        // A component value keeps its quotes through a save and a load.
        final StringWriter item = new StringWriter();
        try (BufferedWriter writer = new BufferedWriter(item)) {
            // The serialized map holds a components section with an apostrophe in a value; loading
            // the saved text must give the same string back.
            new BukkitYamlConfiguration().save(plugin, writer, (ConfigurationSerializable) () -> Map.of("components",
                    new LinkedHashMap<>(Map.of("custom_name", "Bob's"))), new Yaml(), "", "item");
        }
        assertEquals("Bob's", YamlConfiguration.loadConfiguration(new StringReader(item.toString())).getString("item.components.custom_name"));
    }

    @Test
    void menuPagesTurnWhenThereAreMoreSkinsThanAPageHolds() throws Exception {
        // 46 skins: the first page fits 45 of them in slots 9 to 53 (S0 to S44), so S45 goes to
        // page two.
        accepted(registerAnswer(false, IntStream.range(0, 46).mapToObj(i -> skin("S" + i, false)).toArray(String[]::new)),
                "join Steve", "perm Steve skincreator.command.choose", "as Steve skincreator choose");
        final String first = harness.await("[Steve] opens inventory");
        // The first page has the next-page button in slot 8 but no previous-page button in slot 7.
        assertTrue(first.contains("slot 8: GRAY_DYE \"Next page (2)\"") && first.contains("slot 53: PLAYER_HEAD \"S44\""));
        assertFalse(first.contains("slot 7:"));
        harness.run("click Steve 8");
        // Page two has the previous-page button in slot 7 and holds only S45.
        assertEquals("[Steve] opens inventory \"Your skins\"\n  slot 7: GRAY_DYE \"Previous page (1)\" {item_model=ottonien:gui_zurueck}"
                + "\n  slot 9: PLAYER_HEAD \"S45\"", harness.await("[Steve] opens inventory", 2));
        harness.run("click Steve 7");
        // Going back rebuilds the first page exactly as it was first shown.
        assertEquals(first, harness.await("[Steve] opens inventory", 3));
        // A click on an empty slot of the menu does nothing, and is cancelled.
        harness.run("click Steve 4");
        assertEquals(3, harness.count("[Steve] opens inventory"));
        assertEquals(0, harness.count("may move items"));
        assertEquals(0, harness.count("now wears textures value-S"));
    }
}
