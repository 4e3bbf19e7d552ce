/*
 * Handles the default-skin subcommand. It calls enableDefaultSkin for the sending player, or for a
 * named online player when the sender holds the default-other permission. Each outcome gets
 * localized feedback.
 */
package de.fendebex.skincreator.command.skin;

import de.fendebex.skincreator.library.bukkit.MessageManager;
import de.fendebex.skincreator.library.bukkit.command.BukkitCommand;
import de.fendebex.skincreator.library.shared.CommandAction;
import de.fendebex.skincreator.services.SkinService;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DefaultSkinCommand extends BukkitCommand {

    private final SkinService skinService;
    private final MessageManager messageManager;

    public DefaultSkinCommand(SkinService skinService, MessageManager messageManager) {
        super(CommandAction.DEFAULT_SKIN);
        this.skinService = skinService;
        this.messageManager = messageManager;
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // The extra permission is checked only when targeting another player; no further check is
        // made here for acting on oneself.
        if (args.length > 1) {
            if (!sender.hasPermission(messageManager.getMessage("Permission_Command_Skin_Default_Other"))) {
                sender.sendMessage(messageManager.getMessage("No_Permission"));
                return true;
            }
            var player = Bukkit.getPlayer(args[1]); 
            // Bukkit.getPlayer resolves only online players, so an unmatched name ends here with
            // Player_Not_Online, which carries the typed name.
            if (player == null) {
                sender.sendMessage(messageManager.getMessage("Player_Not_Online", "player", args[1]));
                return true;
            }
            skinService.enableDefaultSkin(player);
            // This uses the resolved name, which can differ from the typed one because getPlayer
            // also matches name prefixes.
            sender.sendMessage(messageManager.getMessage("Skin_Default_Other_Success", "player", player.getName()));
        } else if (sender instanceof Player player) {
            skinService.enableDefaultSkin(player);
        } else {
            sender.sendMessage(messageManager.getMessage("Only_For_Player"));
        }
        return true;
    }
}
