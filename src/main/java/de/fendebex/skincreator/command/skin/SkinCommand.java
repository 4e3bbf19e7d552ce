/*
 * Root /skin command, with the other subcommands registered beneath it. It ignores its arguments
 * and sends each line of the localized Help list to the sender in order, always returning true.
 */
package de.fendebex.skincreator.command.skin;

import de.fendebex.skincreator.library.bukkit.MessageManager;
import de.fendebex.skincreator.library.bukkit.command.BukkitCommand;
import de.fendebex.skincreator.library.shared.CommandAction;

import org.bukkit.command.CommandSender;

public class SkinCommand extends BukkitCommand {

    private final MessageManager messageManager;

    public SkinCommand(MessageManager messageManager) {
        super(CommandAction.SKINCREATOR);
        this.messageManager = messageManager;
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        for (String message : messageManager.getMessageList("Help")) {
            sender.sendMessage(message);
        }
        return true;
    }
}
