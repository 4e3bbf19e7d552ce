/*
 * Handles the choose subcommand. It opens the skin selection inventory for the sender, or for a
 * named online player when the sender holds the choose-other permission. Each outcome is reported
 * with a localized message.
 */
package de.fendebex.skincreator.command.skin;

import de.fendebex.skincreator.library.bukkit.MessageManager;
import de.fendebex.skincreator.library.bukkit.command.BukkitCommand;
import de.fendebex.skincreator.library.shared.CommandAction;
import de.fendebex.skincreator.services.SkinService;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChooseCommand extends BukkitCommand {

    private final SkinService skinService;
    private final MessageManager messageManager;

    public ChooseCommand(SkinService skinService, MessageManager messageManager) {
        super(CommandAction.CHOOSE);
        this.skinService = skinService;
        this.messageManager = messageManager;
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // A second argument names the target player: args[1] is used and any further arguments are
        // ignored. Without it, a player sender targets themself and the console gets
        // Only_For_Player.
        if (args.length > 1) {
            if (!sender.hasPermission(messageManager.getMessage("Permission_Command_Skin_Choose_Other"))) {
                sender.sendMessage(messageManager.getMessage("No_Permission"));
                return true;
            }
            var player = Bukkit.getPlayer(args[1]);
            if (player == null) {
                sender.sendMessage(messageManager.getMessage("Player_Not_Online", "player", args[1]));
                return true;
            }
            skinService.openSkinInventory(player);
            sender.sendMessage(messageManager.getMessage("Skin_Choose_Other_Success", "player", player.getName()));
        } else if (sender instanceof Player playerSender) {
            skinService.openSkinInventory(playerSender);
        } else {
            sender.sendMessage(messageManager.getMessage("Only_For_Player"));
        }
        // Always returns true, since every outcome has already sent its own message.
        return true;
    }
}
