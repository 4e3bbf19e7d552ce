package de.fendebex.skincreator;

import static de.fendebex.skincreator.BackendPeer.STEVE;
import static de.fendebex.skincreator.BackendPeer.registerAnswer;
import static de.fendebex.skincreator.BackendPeer.skin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * One test for each job of the plug-in, run as the stand-in server runs it. The jobs behind the
 * licence check begin behind it: the tests' own peer accepts the registration.
 */
class JobsTest extends PluginTest {
    @Test
    void startWritesFilesHooksSkinsRestorerAndMetrics() throws Exception {
        final Path config = folder.resolve("plugins/SkinCreator/config.yml");
        Files.createDirectories(config.getParent());
        // Only Backend_Url is written, so the first start has to fill in the missing keys, such as
        // Language, itself.
        Files.writeString(config, "Backend_Url: " + refusingBackend + "\n");
        harness = new Harness(folder).start(true);
        harness.await("Done!");
        assertTrue(Files.readString(config).contains("Language: en"));
        assertTrue(new File(harness.dataFolder, "locale/messages_en.yml").isFile());
        assertTrue(new File(harness.dataFolder, "locale/messages_de.yml").isFile());
        // The first start makes both of SkinsRestorer's marker files, so one restart hooks it.
        assertTrue(Files.exists(folder.resolve("plugins/SkinsRestorer/enableSkinStorageAPI.txt")));
        assertTrue(Files.exists(folder.resolve("plugins/SkinsRestorer/disableProxyMode.txt")));
        assertTrue(Files.exists(folder.resolve("plugins/bStats/config.yml")));
        // An empty Licence_Id is logged as an error; the plug-in goes on.
        harness.await("Invalid UUID string");
        harness.close();

        // The first start wrote Metrics: true. Deleting bStats' config and switching Metrics off
        // lets the last check show that the second start no longer creates that file.
        Files.delete(folder.resolve("plugins/bStats/config.yml"));
        Files.writeString(config, Files.readString(config).replace("Metrics: true", "Metrics: false"));
        // This second start finds both marker files, so reset can put Steve's vanilla textures on.
        // await matches by substring, so STEVE_VANILLA only needs to be the start of the textures
        // value.
        harness = new Harness(folder).start(true).run("join Steve", "perm Steve skincreator.command.reset", "as Steve skincreator reset");
        harness.await("Steve now wears textures " + STEVE_VANILLA);
        assertTrue(Files.readString(folder.resolve("plugins/SkinsRestorer/config.yml")).contains("disableSkinCommand: true"));
        assertFalse(Files.exists(folder.resolve("plugins/bStats/config.yml")));
    }

    @Test
    void configUpdateAddsMissingKeysAndKeepsOwnerValues() throws Exception {
        // refused() writes Metrics: false and Backend_Url; the first start must keep both and add
        // the commented Language key.
        refused().await("Done!");
        harness.close();
        final Path config = harness.dataFolder.toPath().resolve("config.yml");
        final String written = Files.readString(config);
        assertTrue(written.contains("# The language of the messages") && written.contains("Language: en"));
        assertTrue(written.contains("Metrics: false") && written.contains("Backend_Url: " + refusingBackend));
        // Language becomes de and the Metrics line is removed, so the restart must keep de and put
        // Metrics back with the value true.
        Files.writeString(config, written.replace("Language: en", "Language: de").replace("Metrics: false\n", ""));
        final Path german = harness.dataFolder.toPath().resolve("locale/messages_de.yml");
        // The German Next_Page line is removed and one message is changed, so the restart must add
        // the missing message back and still keep the owner's text.
        Files.writeString(german, Files.readString(german).replaceAll("  Next_Page: .*\n", "")
                .replace("Dazu hast du keine Berechtigung.", "Nein."));

        // The same harness is reused: close set its server to null, so start builds a new
        // StandInServer on the same folder.
        harness.start(true).run("skincreator");
        // The German help header shows that the restart loaded messages_de.yml.
        harness.await("SkinCreator-Befehle:");
        assertTrue(Files.readString(config).contains("Language: de") && Files.readString(config).contains("Metrics: true"));
        assertTrue(Files.readString(german).contains("  Next_Page: ") && Files.readString(german).contains("Nein."));
    }

    @Test
    void helpListsTheSubcommands() throws Exception {
        refused().run("skincreator");
        harness.await("[SkinCreator] SkinCreator commands:");
        harness.await("/skincreator choose [player] - choose one of your skins");
    }

    @Test
    void editSendsTheEditorLink() throws Exception {
        // Alex joins so that the later edit Alex names an online player.
        accepted(registerAnswer(false), "join Steve", "join Alex", "perm Steve skincreator.command.edit", "as Steve skincreator edit");
        final String request = peer.awaitFrame("/app/skin/getPlayerToken");
        // The token request carries the bearer token jwt-1 and lists exactly the one permission
        // node Steve holds so far.
        assertTrue(request.contains("Authorization:Bearer jwt-1") && request.contains("\"player_name\":\"Steve\""));
        assertTrue(request.contains("\"permissions\":[\"skincreator.command.edit\"]"));
        // The peer's answer uses Steve's UUID as both player and token, so the link the plug-in
        // sends ends in that token.
        peer.push("skin/player-token-response", "{\"player_uuid\":\"" + STEVE + "\",\"token\":\"" + STEVE + "\"}");
        harness.await("[Steve] [SkinCreator] Click here to edit your skin. <open_url http://localhost:8080?token=" + STEVE + ">");

        // Without the .other node, editing another player is refused even though Steve may edit
        // himself.
        harness.run("as Steve skincreator edit Alex");
        harness.await("[Steve] [SkinCreator] You do not have permission to do that.");
        harness.run("perm Steve skincreator.command.edit.other", "as Steve skincreator edit Alex");
        assertTrue(peer.awaitFrame("/app/skin/getPlayerToken").contains("\"player_name\":\"Alex\""));
        // With .other, the token request names Alex, and Steve only gets a note that the link went
        // to Alex.
        harness.await("[Steve] [SkinCreator] The editor link was sent to Alex.");
    }

    @Test
    void chooseShowsTheSkinsAndAClickAppliesOne() throws Exception {
        accepted(registerAnswer(false, skin("Knight", true), skin("Pirate", false)),
                "join Steve", "perm Steve skincreator.command.choose", "as Steve skincreator choose");
        // Skins fill the menu from slot 9, below the top row that holds the page buttons in
        // RulesTest, in the order the register answer lists them.
        harness.await("[Steve] opens inventory \"Your skins\"\n  slot 9: PLAYER_HEAD \"Knight\"\n  slot 10: PLAYER_HEAD \"Pirate\"");
        // Slot 10 holds the second skin, Pirate.
        harness.run("click Steve 10");
        harness.await("[Steve] [SkinCreator] You now wear the skin Pirate.");
        harness.await("Steve now wears textures value-Pirate");
        assertTrue(peer.awaitFrame("/app/skin/selectPlayerSkin").contains(skin("Pirate", false).substring(7, 43)));
        // Applying a skin from the menu closes it.
        harness.await("[Steve] closes the inventory");
    }

    @Test
    void resetPutsOnTheVanillaSkinUnlessTheBackendDisablesIt() throws Exception {
        accepted(registerAnswer(false, skin("Knight", true)), "join Steve", "perm Steve skincreator.command.reset");
        // Knight was passed true and is worn right after join, before any command runs.
        harness.await("Steve now wears textures value-Knight");
        harness.run("as Steve skincreator reset");
        harness.await("[Steve] [SkinCreator] You wear your own skin again.");
        harness.await("Steve now wears textures " + STEVE_VANILLA);
        assertTrue(peer.awaitFrame("/app/skin/resetPlayerSkin").contains(STEVE.toString()));

        // The pushed config turns reset off while the server runs. Waiting for its logged line
        // first makes sure the next reset sees the change.
        peer.push("server-config-update", "{\"disable_vanilla_skin_reset\":true}");
        harness.await("disable_vanilla_skin_reset=true");
        harness.run("as Steve skincreator reset");
        harness.await("[Steve] [SkinCreator] This server does not allow going back to your own skin.");
    }

    @Test
    void defaultTellsTheBackend() throws Exception {
        accepted(registerAnswer(false), "join Steve", "perm Steve skincreator.command.default", "as Steve skincreator default");
        harness.await("[Steve] [SkinCreator] You wear the server's default skin again.");
        assertTrue(peer.awaitFrame("/app/skin/enableDefaultSkin").contains(STEVE.toString()));
    }

    @Test
    void commandsCheckPermissionTargetAndSender() throws Exception {
        refused().run("join Steve", "as Steve skincreator choose");
        harness.await("[Steve] [SkinCreator] You do not have permission to do that.");
        // A refused subcommand falls back to its parent, the help.
        harness.await("[Steve] /skincreator edit [player]");
        // With no skins the menu is empty, without page buttons.
        harness.run("perm Steve skincreator.command.choose", "as Steve skincreator choose");
        assertEquals("[Steve] opens inventory \"Your skins\"", harness.await("[Steve] opens inventory"));
        // Bob never joined, yet the refusal comes first: the .other permission is checked before
        // whether the target is online, hence n = 2 for the second refusal.
        harness.run("as Steve skincreator choose Bob");
        harness.await("[Steve] [SkinCreator] You do not have permission to do that.", 2);
        harness.run("perm Steve skincreator.command.choose.other", "as Steve skincreator choose Bob");
        // Once .other is granted, the target check runs and reports Bob as offline.
        harness.await("[Steve] [SkinCreator] Bob is not online.");
        // The console sends reset without a player, which reset requires.
        harness.run("skincreator reset");
        harness.await("[SkinCreator] Only a player can do that.");
    }

    @Test
    void tabCompletionOffersSubcommandsThenPlayersAndWhatItOffersRuns() throws Exception {
        // Steve has no permissions yet and is still offered all four subcommands, named as
        // CommandAction.fromAlias reads them.
        refused().run("join Steve", "join Alex", "tab Steve skincreator ");
        harness.await("[Steve] completions: [edit, choose, rollback, default_skin]");
        // After a subcommand, the next argument completes to the online players, here in join
        // order.
        harness.run("perm Steve skincreator.command.edit", "tab Steve skincreator edit ");
        harness.await("[Steve] completions: [Steve, Alex]");
        // default_skin, as offered by completion, runs the same action as default.
        harness.run("perm Steve skincreator.command.default", "as Steve skincreator default_skin");
        harness.await("[Steve] [SkinCreator] You wear the server's default skin again.");
    }

    @Test
    void joinAppliesTheCachedSkinAndAsksForThePlayersSkins() throws Exception {
        // On join, the skin passed true, Knight, is applied at once; the plug-in then asks the
        // peer for Steve's skins.
        accepted(registerAnswer(false, skin("Knight", true), skin("Pirate", false)), "join Steve");
        harness.await("Steve now wears textures value-Knight");
        assertTrue(peer.awaitFrame("/app/skin/getPlayerSkins").contains(STEVE.toString()));
        // In the fresh answer Pirate is passed true, and it replaces Knight.
        peer.push("skin/player-skins-response", "{\"player_uuid\":\"" + STEVE + "\",\"data\":[" + skin("Pirate", true) + "]}");
        harness.await("Steve now wears textures value-Pirate");
    }

    @Test
    void gettingUpFromAGSitPosePutsTheSkinBack() throws Exception {
        accepted(registerAnswer(false, skin("Knight", true)), "join Steve");
        harness.await("Steve now wears textures value-Knight");
        // Two lay commands, the second of which gets Steve up; the skin is put on again, so its
        // line appears a second time.
        harness.run("as Steve lay", "as Steve lay");
        harness.await("[Steve] You get up.");
        harness.await("Steve now wears textures value-Knight", 2);
    }

    @Test
    void startWithoutGSitSkipsItsListener() throws Exception {
        // Without the GSit jar, lay is unknown, yet the plug-in still enables fully: help answers
        // and no enable error is printed.
        harness = Harness.configured(folder, refusingBackend, "").start(false).run("join Steve", "as Steve lay", "skincreator");
        harness.await("[Steve] Unknown command.");
        harness.await("[SkinCreator] SkinCreator commands:");
        assertEquals(0, harness.count("Error occurred while enabling"));
    }

    @Test
    void updateCheckLogsTheNewerVersion() throws Exception {
        refused().await("A new version of SkinCreator is available: 99.0.0 (currently running 1.0.0). "
                + "Download it at: http://localhost:8081/download/SkinCreator-99.0.0.jar");
    }

    @Test
    void stopClosesMenusTellsTheBackendAndClosesTheSocket() throws Exception {
        accepted(registerAnswer(false, skin("Knight", true)), "join Steve", "perm Steve skincreator.command.choose",
                "as Steve skincreator choose");
        harness.await("[Steve] opens inventory");
        // close stops the server, but the printed lines stay in the harness, so await still finds
        // the inventory closing that the stop caused.
        harness.close();
        harness.await("[Steve] closes the inventory");
        // Stopping sends a deactivate frame with the same bearer token and then closes the socket,
        // which the peer reports as CLOSED.
        assertTrue(peer.awaitFrame("/app/server/deactivate").contains("Authorization:Bearer jwt-1"));
        peer.awaitFrame("CLOSED");
    }
}
