/*
 * Handles the edit subcommand. It sends a skin configure link through SkinService to the sending
 * player or, with the edit-other permission, to a named online player. Each outcome gets a
 * localized message.
 */
package de.fendebex.skincreator.command.skin;

import de.fendebex.skincreator.library.bukkit.MessageManager;
import de.fendebex.skincreator.library.bukkit.command.BukkitCommand;
import de.fendebex.skincreator.library.shared.CommandAction;
import de.fendebex.skincreator.services.SkinService;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EditCommand extends BukkitCommand {

    private final SkinService skinService;
    private final MessageManager messageManager;

    public EditCommand(SkinService skinService, MessageManager messageManager) {
        super(CommandAction.EDIT);
        this.skinService = skinService;
        this.messageManager = messageManager;
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // With a target, the other-player permission is checked before the name is resolved, so a
        // sender without it learns nothing about who is online.
        if (args.length > 1) {
            if (!sender.hasPermission(messageManager.getMessage("Permission_Command_Skin_Edit_Other"))) {
                sender.sendMessage(messageManager.getMessage("No_Permission"));
                return true;
            }
            var player = Bukkit.getPlayer(args[1]);
            if (player == null) {
                sender.sendMessage(messageManager.getMessage("Player_Not_Online", "player", args[1]));
                return true;
            }
            // The link goes to the target player, and the sender only gets the confirmation below.
            skinService.sendConfigureLink(player);
            sender.sendMessage(messageManager.getMessage("Skin_Edit_Other_Success", "player", player.getName()));
        } else if (sender instanceof Player player) {
            // Only Player senders reach this branch, since the console has no player to receive a
            // link.
            skinService.sendConfigureLink(player);
        } else {
            sender.sendMessage(messageManager.getMessage("Only_For_Player"));
        }
        return true;
    }
}
