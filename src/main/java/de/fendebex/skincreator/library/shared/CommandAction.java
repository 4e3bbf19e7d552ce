/*
 * Lists subcommand actions and maps typed aliases, English and German words, onto them. fromAlias
 * lowercases its input and compares it whole against fixed sets of labels, returning NONE when
 * nothing matches. getCommandName turns a constant into its lowercase name without underscores.
 * For each constant apart from DEFAULT_SKIN, that name is itself a label of the same constant, so
 * the two methods round-trip. Adding a constant therefore needs a matching case in fromAlias.
 */
package de.fendebex.skincreator.library.shared;

public enum CommandAction {
    /**
     * fromAlias returns this whenever the input matches no label. It has no label of its own, so
     * "none" also falls through to it.
     */
    NONE,
    LIST,
    INFO,
    CREATE,
    DELETE,
    INVITE,
    JOIN,
    LEAVE,
    KICK,
    UPGRADE,
    TAX,
    WITHDRAW,
    DEPOSIT,
    VAULT,
    VASSAL_INVITE,
    DENY,
    ACCEPT,
    BANNER,
    CLAIM,
    UNCLAIM,
    FACTION,
    PLAYER,
    ADD,
    REMOVE,
    CONFIRM,
    REGION,
    SET,
    ROLLBACK,
    WAR,
    INFLUENCE,
    GIVE,
    TAKE,
    MESSAGE,
    VASSAL,
    LORD,
    FEUD,
    START,
    SURRENDER,
    FORCE,
    REQUEST,
    CALL,
    ALL,
    BATTLE,
    READY,
    ATTACKER,
    ATTACKED,
    LOBBY,
    EXIT,
    HELP,
    ORDER,
    END,
    SERMON,
    PRAY,
    PRIEST,
    HISTORY,
    SPAWN,
    DUEL,
    REGION_STONE,
    BUY,
    MANAGE,
    EDIT,
    BLOCK,
    KEY,
    TITLE,
    STATE,
    IN,
    OUT,
    CAUSE,
    MONEY,
    STATUS,
    RANK,
    APPLY,
    CHOOSE,
    MONASTERY,
    FAIR,
    TELEPORT,
    NEW,
    LIST_ALL,
    WARP,
    CLOSE,
    ASSIGN,
    UNASSIGN,
    AUTOMATIC,
    NEXT,
    CLEANUP,
    LETTER,
    TOGGLE,
    ENABLE,
    DISABLE,
    MOVE,
    RENAME,
    CHARACTER,
    ROLEPLAY,
    TRACK_STATS,
    ILLNESS,
    CURE,
    INFECT,
    INFECT_CHECK,
    OVERRIDE_EFFECT,
    CUSTOM_TIME,
    AUTOMATION,
    AUTO_SPAWNER,
    AUTO_PLANT,
    AUTO_LOCATION,
    AUTO_PIT,
    AUTO_ENEMY,
    AUTO_TREASURE,
    AUTO_MINE,
    RENAME_PLANT,
    UPDATE_UPGRADES,
    UPDATE_MOB_SPAWNERS,
    /**
     * Several constants share a line here, but each still needs its underscore-free lowercase name
     * as a case in fromAlias to keep the round trip.
     */
    SHIELD_BREAK, DURABILITY, ITEM_SWITCH, BUNGEE_UTILS,
    SERVER, MOTD, PLAYER_LIMIT, MAIN_SERVER, CLIENT_CHECKER, SEND, SEND_AS, UNREAD, COURIER,
    ANNOUNCE, ANNOUNCEMENTS, CRAFT, FARM_DETECTOR, FALLBACK, LUCKPERMS_ADDON, MONEY_TRACKER,
    ONLINETIME, UNPERSIST_LEAVES, POINTS, QUESTITEMS, RECIPEBOOK, RESOURCES, ROTTEN, SAFE_RESTART,
    SCHEDULE_RESTART, TICKET, REVIVE, KNOCKOUT, WARNS, DIALOG, VERIFY, RESTART_BOT, AUTO_BEE,
    WALK, PAUSE, PATREON, BOARD, LOCK, TRANSFER, SKINCREATOR, DEFAULT_SKIN;

    /**
     * The alias is lowercased and compared whole, so "LISTE" gives LIST, but "lis", or "list" with
     * a trailing space, gives NONE. A null alias throws NullPointerException at the lowercase
     * call.
     */
    public static CommandAction fromAlias(final String alias) {
        // Java rejects duplicate case labels, so an alias string can belong to only one action;
        // reusing one for a second action will not compile.
        switch (alias.toLowerCase()) {
            case "list", "liste" -> {
                return LIST;
            }
            // No stemming or prefix matching is done, so each extra spelling, like the plural
            // "infos", needs its own label.
            case "info", "infos", "information" -> {
                return INFO;
            }
            case "create", "erstellen" -> {
                return CREATE;
            }
            // Labels with non-ASCII letters are written as Unicode escapes. They match only input
            // containing that exact character, so the same word spelled in plain ASCII letters
            // gives NONE.
            case "delete", "l\u00f6schen" -> {
                return DELETE;
            }
            case "add", "hinzuf\u00fcgen" -> {
                return ADD;
            }
            case "remove", "entfernen" -> {
                return REMOVE;
            }
            case "give", "geben" -> {
                return GIVE;
            }
            case "take", "nehmen" -> {
                return TAKE;
            }
            case "invite", "einladen" -> {
                return INVITE;
            }
            // Seven labels, the most of any action. Each is still an exact match, so a near miss
            // such as "joins" gives NONE.
            case "join", "beitreten", "betreten", "teilnehmen", "eintreten", "anschlie\u00dfen", "hinzukommen" -> {
                return JOIN;
            }
            case "leave", "verlassen" -> {
                return LEAVE;
            }
            case "kick", "rausschmei\u00dfen" -> {
                return KICK;
            }
            case "upgrade", "upgrades", "verbesserung", "verbesserungen" -> {
                return UPGRADE;
            }
            case "tax", "taxes", "steuer", "steuern" -> {
                return TAX;
            }
            case "withdraw", "auszahlen", "abheben", "entziehen" -> {
                return WITHDRAW;
            }
            case "deposit", "einzahlen" -> {
                return DEPOSIT;
            }
            case "vault", "kasse", "stadtkasse" -> {
                return VAULT;
            }
            case "vassalinvite", "vasallanfrage" -> {
                return VASSAL_INVITE;
            }
            case "deny", "ablehnen" -> {
                return DENY;
            }
            // "allow" is grouped here, so it yields ACCEPT rather than an action of its own.
            case "accept", "allow", "annehmen" -> {
                return ACCEPT;
            }
            case "banner", "flagge" -> {
                return BANNER;
            }
            case "claim", "beanspruchen" -> {
                return CLAIM;
            }
            case "unclaim", "abgeben" -> {
                return UNCLAIM;
            }
            // "gefolge" and "dynasty" resolve to FACTION as well, so callers see the same constant
            // as for "faction".
            case "faction", "factions", "fraktion", "fraktionen", "gefolge", "dynasty" -> {
                return FACTION;
            }
            case "player", "spieler" -> {
                return PLAYER;
            }
            case "confirm", "best\u00e4tigen" -> {
                return CONFIRM;
            }
            case "region", "lehen" -> {
                return REGION;
            }
            case "set", "setzen" -> {
                return SET;
            }
            // "reset" is a label of ROLLBACK; there is no separate reset constant.
            case "rollback", "reset", "zur\u00fccksetzen" -> {
                return ROLLBACK;
            }
            case "war", "krieg", "kriege" -> {
                return WAR;
            }
            // "piety" and the escaped spelling beside it also give INFLUENCE, not a constant of
            // their own.
            case "influence", "einfluss", "piety", "piet\u00e4t" -> {
                return INFLUENCE;
            }
            case "message", "nachricht" -> {
                return MESSAGE;
            }
            case "vassal", "vasall" -> {
                return VASSAL;
            }
            case "lord", "lehnsherr", "lehensherr", "freiherr" -> {
                return LORD;
            }
            case "feud", "fehde" -> {
                return FEUD;
            }
            case "start", "starten" -> {
                return START;
            }
            case "surrender", "aufgeben" -> {
                return SURRENDER;
            }
            case "force", "erzwingen" -> {
                return FORCE;
            }
            case "request", "anfragen" -> {
                return REQUEST;
            }
            case "call", "rufen" -> {
                return CALL;
            }
            // The symbol "*" also yields ALL; lowercasing leaves it unchanged.
            case "all", "alle", "*" -> {
                return ALL;
            }
            case "battle", "schlacht" -> {
                return BATTLE;
            }
            case "ready", "bereit" -> {
                return READY;
            }
            case "attacker", "angreifer" -> {
                return ATTACKER;
            }
            // "defender" and "verteidiger" give ATTACKED, the same as "attacked".
            case "attacked", "angegriffener", "defender", "verteidiger" -> {
                return ATTACKED;
            }
            case "lobby", "halle" -> {
                return LOBBY;
            }
            case "exit", "ausgang" -> {
                return EXIT;
            }
            case "help", "hilfe" -> {
                return HELP;
            }
            case "order", "orden" -> {
                return ORDER;
            }
            case "end", "beenden" -> {
                return END;
            }
            case "sermon", "preach", "predigt", "predigen" -> {
                return SERMON;
            }
            case "pray", "beten" -> {
                return PRAY;
            }
            case "priest", "priester" -> {
                return PRIEST;
            }
            case "history", "historie" -> {
                return HISTORY;
            }
            case "spawn", "startpunkt" -> {
                return SPAWN;
            }
            case "duel", "duell" -> {
                return DUEL;
            }
            case "regionstone", "lehenstein", "lehensstein" -> {
                return REGION_STONE;
            }
            case "buy", "kaufen" -> {
                return BUY;
            }
            case "manage", "verwalten" -> {
                return MANAGE;
            }
            case "edit", "bearbeiten" -> {
                return EDIT;
            }
            case "block", "bl\u00f6cke", "blocks" -> {
                return BLOCK;
            }
            case "key", "schl\u00fcssel", "keys" -> {
                return KEY;
            }
            case "title", "titel" -> {
                return TITLE;
            }
            case "state", "stand" -> {
                return STATE;
            }
            case "in", "rein" -> {
                return IN;
            }
            case "out", "raus" -> {
                return OUT;
            }
            case "cause", "ursache" -> {
                return CAUSE;
            }
            case "money", "geld" -> {
                return MONEY;
            }
            case "status" -> {
                return STATUS;
            }
            case "rank", "rang" -> {
                return RANK;
            }
            case "apply", "anwenden" -> {
                return APPLY;
            }
            case "choose", "aussuchen" -> {
                return CHOOSE;
            }
            case "monastery", "kloster" -> {
                return MONASTERY;
            }
            case "fair", "messe" -> {
                return FAIR;
            }
            // "tp", "tport" and "telep" are listed one by one; other shortenings such as "tele"
            // are not, and give NONE.
            case "teleport", "tp", "tport", "telep" -> {
                return TELEPORT;
            }
            case "new", "neu" -> {
                return NEW;
            }
            // All four joinings of list/liste with all/alle are listed, so each spelling gives
            // LIST_ALL.
            case "listall", "listalle", "listealle", "listeall" -> {
                return LIST_ALL;
            }
            case "warp", "beam", "beameb" -> {
                return WARP;
            }
            case "close", "schlie\u00dfen" -> {
                return CLOSE;
            }
            case "assign", "zuweisen" -> {
                return ASSIGN;
            }
            case "unassign", "abweisen" -> {
                return UNASSIGN;
            }
            // "auto" yields AUTOMATIC, while "automation" is a separate label for AUTOMATION and
            // "autom" one for AUTO_MINE. Because matching is whole-string, these never collide.
            case "auto", "automatic", "automatically", "automatisch" -> {
                return AUTOMATIC;
            }
            case "next", "n\u00e4chste", "n\u00e4chstes", "n\u00e4chster" -> {
                return NEXT;
            }
            case "cleanup", "clean", "aufr\u00e4umen", "bereinigen", "reinigen" -> {
                return CLEANUP;
            }
            case "letter", "brief" -> {
                return LETTER;
            }
            // The English label "toggle" equals this constant's getCommandName() output.
            case "toggle", "\u00e4ndern" -> {
                return TOGGLE;
            }
            case "enable", "activate", "aktivieren" -> {
                return ENABLE;
            }
            case "disable", "deactivate", "deaktivieren" -> {
                return DISABLE;
            }
            case "move", "shift", "bewegen", "verschieben", "versetzen" -> {
                return MOVE;
            }
            case "rename", "umbenennen" -> {
                return RENAME;
            }
            case "character", "char", "charakter" -> {
                return CHARACTER;
            }
            case "roleplay", "rp", "rollenspiel" -> {
                return ROLEPLAY;
            }
            case "trackstats" -> {
                return TRACK_STATS;
            }
            case "illness", "krankheit" -> {
                return ILLNESS;
            }
            case "cure" -> {
                return CURE;
            }
            case "infect", "infizieren" -> {
                return INFECT;
            }
            case "infectcheck" -> {
                return INFECT_CHECK;
            }
            case "overrideeffect" -> {
                return OVERRIDE_EFFECT;
            }
            // "ct" is one of several two-letter labels; like "tp", "rp", "sb" and "mt", it can
            // belong to only this action.
            case "customtime", "ct" -> {
                return CUSTOM_TIME;
            }
            case "automation" -> {
                return AUTOMATION;
            }
            case "autospawner" -> {
                return AUTO_SPAWNER;
            }
            case "autoplant" -> {
                return AUTO_PLANT;
            }
            case "autolocation" -> {
                return AUTO_LOCATION;
            }
            case "autopit", "autogrube" -> {
                return AUTO_PIT;
            }
            case "autoenemy", "autogegner" -> {
                return AUTO_ENEMY;
            }
            case "autotreasure", "autoschatz", "autochest", "autotruhe" -> {
                return AUTO_TREASURE;
            }
            case "automine", "autom" -> {
                return AUTO_MINE;
            }
            case "renameplant" -> {
                return RENAME_PLANT;
            }
            case "updateupgrades" -> {
                return UPDATE_UPGRADES;
            }
            case "updatemobspawners" -> {
                return UPDATE_MOB_SPAWNERS;
            }
            // Only "shieldbreak" and "sb" are accepted, so "shield" alone gives NONE.
            case "shieldbreak", "sb" -> {
                return SHIELD_BREAK;
            }
            case "durability", "haltbarkeit" -> {
                return DURABILITY;
            }
            case "itemswitch" -> {
                return ITEM_SWITCH;
            }
            case "bungeeutils" -> {
                return BUNGEE_UTILS;
            }
            case "server" -> {
                return SERVER;
            }
            case "motd" -> {
                return MOTD;
            }
            case "playerlimit", "spielerlimit" -> {
                return PLAYER_LIMIT;
            }
            case "mainserver", "hauptserver" -> {
                return MAIN_SERVER;
            }
            case "clientchecker", "clientcheck" -> {
                return CLIENT_CHECKER;
            }
            // "post" belongs to SEND and "postas" to SEND_AS. Exact matching keeps the shorter
            // label from catching the longer one.
            case "send", "senden", "post" -> {
                return SEND;
            }
            case "sendas", "sendenals", "postas" -> {
                return SEND_AS;
            }
            case "unread", "ungelesen" -> {
                return UNREAD;
            }
            case "courier", "kurier" -> {
                return COURIER;
            }
            case "announce", "verk\u00fcnden" -> {
                return ANNOUNCE;
            }
            case "announcements", "verk\u00fcndungen" -> {
                return ANNOUNCEMENTS;
            }
            case "craft", "crafting", "craftsync", "craftsynchronous" -> {
                return CRAFT;
            }
            case "farmdetector" -> {
                return FARM_DETECTOR;
            }
            case "fallback", "ersatz" -> {
                return FALLBACK;
            }
            // "lpa" is the short label. getCommandName gives "luckpermsaddon", which is listed
            // too.
            case "luckpermsaddon", "lpa" -> {
                return LUCKPERMS_ADDON;
            }
            case "moneytracker", "moneytrack", "mt" -> {
                return MONEY_TRACKER;
            }
            case "onlinetime", "onlinet", "otime" -> {
                return ONLINETIME;
            }
            case "unpersistleaves" -> {
                return UNPERSIST_LEAVES;
            }
            case "points", "punkte" -> {
                return POINTS;
            }
            case "questitems", "questitem" -> {
                return QUESTITEMS;
            }
            case "recipebook" -> {
                return RECIPEBOOK;
            }
            case "resources", "ressourcen", "resource", "ressource", "rohstoff", "rohstoffe" -> {
                return RESOURCES;
            }
            case "rotten" -> {
                return ROTTEN;
            }
            case "saferestart" -> {
                return SAFE_RESTART;
            }
            case "schedulerestart" -> {
                return SCHEDULE_RESTART;
            }
            case "ticket", "tickets" -> {
                return TICKET;
            }
            case "revive", "wiederbeleben" -> {
                return REVIVE;
            }
            case "knockout", "niederschlagen" -> {
                return KNOCKOUT;
            }
            // Singular "warn" and "punishment" also give WARNS, not just the plural.
            case "warns", "warn", "kerbholz", "punishment" -> {
                return WARNS;
            }
            case "dialog", "dialogs" -> {
                return DIALOG;
            }
            case "verify", "verifizieren" -> {
                return VERIFY;
            }
            case "restartbot" -> {
                return RESTART_BOT;
            }
            // "bee" alone gives AUTO_BEE, the same as "autobee".
            case "autobee", "bee" -> {
                return AUTO_BEE;
            }
            case "walk", "gehen" -> {
                return WALK;
            }
            // "stop" and "halt" give PAUSE; there is no STOP constant.
            case "pause", "stop", "halt" -> {
                return PAUSE;
            }
            case "patreon" -> {
                return PATREON;
            }
            // Label order within a case has no effect, so "brett" listed first changes nothing;
            // "board" equals getCommandName() here.
            case "brett", "board", "schwarzesbrett", "blackboard" -> {
                return BOARD;
            }
            case "lock", "locks", "sicherung", "sicherungen" -> {
                return LOCK;
            }
            // The two escaped spellings are separate labels, and input must match one of them
            // character for character.
            case "transfer", "transferieren", "\u00fcbertragen", "\u00fcberf\u00fchren" -> {
                return TRANSFER;
            }
            // A single label, equal to this constant's getCommandName() output.
            case "skincreator" -> {
                return SKINCREATOR;
            }
            // default resolves to DEFAULT_SKIN, and so does default_skin, the name tab completion
            // offers. The derived command name defaultskin is not an alias, so it resolves to NONE.
            case "default", "standard", "default_skin" -> {
                return DEFAULT_SKIN;
            }
            // Any other input lands here, including two-word forms such as "list all" with a
            // space.
            default -> {
                return NONE;
            }
        }
    }

    /**
     * Lowercases the name and drops underscores. VASSAL_INVITE gives "vassalinvite" and
     * UPDATE_MOB_SPAWNERS gives "updatemobspawners", both of which fromAlias maps back to the same
     * constant.
     */
    public String getCommandName() {
        return name().toLowerCase().replace("_", "");
    }
}
