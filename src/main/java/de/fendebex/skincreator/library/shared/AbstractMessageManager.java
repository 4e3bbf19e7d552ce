/*
 * Stores chat messages and message lists under case-insensitive keys and renders them with
 * BungeeCord's chat API. Lookups lowercase the key and throw NullPointerException when it is
 * absent. Otherwise they pass each stored string and the caller's arguments to the implementer's
 * format. getComponents then feeds the formatted text to toComponents, which turns colour codes
 * and bbcode-style tags into a BaseComponent array. Both stores are interface fields, so every
 * implementing object reads and writes the same two maps.
 */
package de.fendebex.skincreator.library.shared;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

public interface AbstractMessageManager {

    /**
     * Interface fields are implicitly public static final, so this map is one store shared by all
     * implementers; setMessageList puts keys into it lowercased.
     */
    HashMap<String, List<String>> messageLists = new HashMap<>();
    /**
     * Shared the same way: a key set through one implementing object is what every other one
     * returns.
     */
    HashMap<String, String> messages = new HashMap<>();


    /**
     * The key is lowercased before lookup, so "Welcome" and "WELCOME" hit the same entry; format
     * is applied before the string is returned.
     */
    default String getMessage(final String key, final Object... args) {
        final String formattedKey = key.toLowerCase();
        if (!messages.containsKey(formattedKey)) {
            // A missing key is reported by this exception, with the lowercased key in its text,
            // rather than by returning null.
            throw new NullPointerException("The message '" + formattedKey + "' does not exist in the configuration.");
        }

        return format(messages.get(formattedKey), args);
    }

    /**
     * Formatting runs before parsing, so text that format inserts from the arguments is itself
     * scanned for & codes and [tags].
     */
    default BaseComponent[] getComponents(final String key, final Object... args) {
        return toComponents(getMessage(key,args));
    }


    /**
     * Each stored line is formatted separately with the same args into a new list, so callers may
     * change the result without touching the stored lines.
     */
    default ArrayList<String> getMessageList(final String key, final Object... args) {
        final String formattedKey = key.toLowerCase();
        if (!messageLists.containsKey(formattedKey)) {
            throw new NullPointerException("The message list '" + formattedKey + "' does not exist in the configuration.");
        }

        final ArrayList<String> messageList = new ArrayList<>();
        for (final String line : messageLists.get(formattedKey)) {
            messageList.add(format(line, args));
        }

        return messageList;
    }

    String format(String message, Object... args);

    /**
     * The key is lowercased so later lookups ignore case; an entry already under that lowercased
     * key is replaced.
     */
    default void setMessage(final String key, final String message) {
        messages.put(key.toLowerCase(), message);
    }

    default void setMessageList(final String key, final List<String> messageList) {
        // The list is copied on the way in, so later edits to the caller's list leave the stored
        // lines unchanged.
        messageLists.put(key.toLowerCase(), new ArrayList<>(messageList));
    }


    /**
     * Group 1 holds the digits after %argument and group 2 those after the optional dash, and
     * either may be empty: "x %argument2-4% y" gives 2 and 4, "%argument%" gives two empty groups.
     * Matched against a whole line, the greedy leading .* makes a line with two placeholders
     * report the last one.
     */
    Pattern argumentPattern = Pattern.compile(".*%argument(\\d*)-?(\\d*)%.*");

    /**
     * Splits the message at newlines, color codes introduced by & or U+FFFD, and bbcode tags. The
     * matched codes and tags are dropped from the text and applied to the text that follows. Click
     * and hover events and colour tags nest like stacks, so a closing tag restores the enclosing
     * one.
     */
    default BaseComponent[] toComponents(final String message) {
        //split the message at color codes and bbcode tags into chat components

        final String regex = "(?ims)(?=\\n)|([&\ufffd](?<color>[0-9A-FK-OR]))|(\\[(?<tag>/?(?:b|i|u|s|nocolor|nobbcode)|(?:url|command|hover|suggest|color)=(?<value>(?:([^]\\[]*)\\[([^]\\[]*)])*([^]\\[]*))|/(?:url|command|hover|suggest|color))])|(\\[(?<implicitTag>url|command|suggest)](?=(?<implicitValue>.*?)\\[/\\k<implicitTag>]))";
        // The first alternative is a zero-width lookahead, so a newline starts a new component
        // without being consumed. A tag value may hold single-level bracket pairs, as in [hover=go
        // [b]now[/b]]. The s flag lets an implicit value run across lines.
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(message);

        TextComponent component = new TextComponent();
        final List<BaseComponent> baseComponents = new LinkedList<BaseComponent>();
        final Deque<ClickEvent> clickEvents = new LinkedList<>();
        final Deque<HoverEvent> hoverEvents = new LinkedList<>();
        // LinkedList takes null, which stands for no colour.
        final Deque<ChatColor> colors = new LinkedList<>();

        // Worked example: "&aHi &lyou" yields three components: an empty one before &a, a green
        // "Hi ", and a green bold "you". Zero-length segments still become components.
        while (matcher.find()) {
            //finish the text just before the tag...
            final StringBuilder replaceBuilder = new StringBuilder();
            // With an empty replacement, this appends the input between the previous match and
            // this one and drops the matched code or tag.
            matcher.appendReplacement(replaceBuilder, "");

            // The copy is taken before the text is set and becomes the next component, so the
            // formats and events in force carry over to the following segment.
            final TextComponent duplicate = new TextComponent(component);
            component.setText(replaceBuilder.toString());
            baseComponents.add(component);
            component = duplicate;

            // The short form [url]x[/url] is read as [url=x]: its value is the text up to the
            // closer, which stays visible, and the closer pops the event like any other.
            final String implicitTag = matcher.group("implicitTag");
            final String tag = implicitTag != null ? implicitTag + "=" : matcher.group("tag");
            final String value = implicitTag != null ? matcher.group("implicitValue") : matcher.group("value");

            final String color = matcher.group("color");
            if (color != null) {
                // As in the client, a colour code or r clears the formats before it, and the
                // format codes k to o add to them.
                final char code = Character.toLowerCase(color.charAt(0));
                switch (code) {
                    case 'k' -> component.setObfuscated(true);
                    case 'l' -> component.setBold(true);
                    case 'm' -> component.setStrikethrough(true);
                    case 'n' -> component.setUnderlined(true);
                    case 'o' -> component.setItalic(true);
                    default -> {
                        component.retain(ComponentBuilder.FormatRetention.EVENTS);
                        // &r sets no colour after the reset. It leaves the [color] stack alone, so
                        // a later [/color] still restores the colour saved at its opener.
                        if (code != 'r')
                            component.setColor(ChatColor.getByChar(code));
                    }
                }
            }

            if (tag != null) {
                // Each of these formats is switched on by its tag and off by its closer.
                final boolean on = !tag.startsWith("/");
                if (tag.matches("(?i)^/?b$"))
                    component.setBold(on);
                if (tag.matches("(?i)^/?i$"))
                    component.setItalic(on);
                if (tag.matches("(?i)^/?u$"))
                    component.setUnderlined(on);
                if (tag.matches("(?i)^/?s$"))
                    component.setStrikethrough(on);

                if (tag.matches("(?i)^color=.*")) {
                    colors.push(component.getColorRaw());
                    component.setColor(ChatColor.of(value));
                } else if (tag.matches("(?i)^/color$") && !colors.isEmpty()) {
                    // A [/color] with nothing on the stack leaves the colour as it is.
                    component.setColor(colors.pop());
                }

                if (tag.matches("(?i)^url=.*$")) {
                    String content = value.replaceAll("(?i)\\[/?nobbcode]", "");
                    if (!content.startsWith("http"))
                        content = "http://" + content;

                    final ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.OPEN_URL, content);
                    clickEvents.push(clickEvent);
                    component.setClickEvent(clickEvent);
                }
                // Each of these three closers pops the newest click event, whatever its kind. In
                // [url=a][command=b]x[/url]y, the [/url] removes the command and y opens a again.
                if (tag.matches("(?i)^/(?:url|command|suggest)$")) {
                    if (!clickEvents.isEmpty())
                        clickEvents.pop();
                    // Popping is skipped on an empty stack, and the event is cleared once no
                    // opener is left.
                    if (clickEvents.isEmpty())
                        component.setClickEvent(null);
                    else
                        component.setClickEvent(clickEvents.peek());
                }

                if (tag.matches("(?i)^command=.*")) {
                    final String content = value.replaceAll("(?i)\\[/?nobbcode]", "");
                    final ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.RUN_COMMAND, content);
                    clickEvents.push(clickEvent);
                    component.setClickEvent(clickEvent);
                }

                if (tag.matches("(?i)^suggest=.*")) {
                    final String content = value.replaceAll("(?i)\\[/?nobbcode]", "");
                    final ClickEvent clickEvent = new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, content);
                    clickEvents.push(clickEvent);
                    component.setClickEvent(clickEvent);
                }


                if (tag.matches("(?i)^hover=.*$")) {
                    // The hover value is parsed by this same method, so codes and tags inside it
                    // are rendered in the tooltip.
                    final BaseComponent[] content = toComponents(value);
                    final HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, content);
                    hoverEvents.push(hoverEvent);
                    component.setHoverEvent(hoverEvent);
                } else if (tag.matches("(?i)^/hover$")) {
                    if (!hoverEvents.isEmpty())
                        hoverEvents.pop();
                    if (hoverEvents.isEmpty())
                        component.setHoverEvent(null);
                    else
                        component.setHoverEvent(hoverEvents.peek());
                }
            }
        }


        // The text after the last match always forms a final component, so the array is never
        // empty: "plain" gives exactly one component.
        final StringBuilder remainingBuilder = new StringBuilder();
        matcher.appendTail(remainingBuilder);
        component.setText(remainingBuilder.toString());
        baseComponents.add(component);

        return baseComponents.toArray(new BaseComponent[0]);
    }

}
