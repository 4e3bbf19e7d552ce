/*
 * Handles the reset subcommand, which is registered with CommandAction.ROLLBACK. It resets the
 * skin of the sending player or, with the reset-other permission, of a named online player through
 * SkinService. It refuses while the default skin is enabled.
 */
package de.fendebex.skincreator.command.skin;

import de.fendebex.skincreator.library.bukkit.MessageManager;
import de.fendebex.skincreator.library.bukkit.command.BukkitCommand;
import de.fendebex.skincreator.library.shared.CommandAction;
import de.fendebex.skincreator.services.SkinService;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ResetCommand extends BukkitCommand {

    private final SkinService skinService;
    private final MessageManager messageManager;

    public ResetCommand(SkinService skinService, MessageManager messageManager) {
        super(CommandAction.ROLLBACK);
        this.skinService = skinService;
        this.messageManager = messageManager;
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // Checks run in this order: other-player permission, target online, then the default-skin
        // lock. So an offline name is still reported while resets are disabled.
        if (args.length > 1) {
            if (!sender.hasPermission(messageManager.getMessage("Permission_Command_Skin_Reset_Other"))) {
                sender.sendMessage(messageManager.getMessage("No_Permission"));
                return true;
            }
            var player = Bukkit.getPlayer(args[1]);
            if (player == null) {
                sender.sendMessage(messageManager.getMessage("Player_Not_Online", "player", args[1]));
                return true;
            }
            // isDefaultSkinEnabled takes no player, so while the default skin is on this refusal
            // applies to every target alike and answers with Reset_Disabled.
            if (skinService.isDefaultSkinEnabled()) {
                sender.sendMessage(messageManager.getMessage("Reset_Disabled"));
                return true;
            }
            skinService.resetSkin(player);
            sender.sendMessage(messageManager.getMessage("Skin_Reset_Other_Success", "player", player.getName()));
        } else if (sender instanceof Player playerSender) {
            if (skinService.isDefaultSkinEnabled()) {
                sender.sendMessage(messageManager.getMessage("Reset_Disabled"));
                return true;
            }
            skinService.resetSkin(playerSender);
        } else {
            sender.sendMessage(messageManager.getMessage("Only_For_Player"));
        }
        // Returns true on every path; failures are shown only through the messages sent above.
        return true;
    }
}
