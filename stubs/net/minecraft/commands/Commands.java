// Stand-in for Minecraft's Commands: only what the Matter Orb mod and the stand-in game use.
package net.minecraft.commands;

import org.slf4j.Logger;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final int LEVEL_GAMEMASTERS = 2;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The game registers its own commands here; the stand-in has none (the console has its own verbs). */
    public Commands(Commands.CommandSelection selection, CommandBuildContext context) {
    }

    public static CommandBuildContext createValidationContext(HolderLookup.Provider provider) {
        return new CommandBuildContext() {
        };
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(command, source), command);
    }

    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        CommandContext<CommandSourceStack> context;
        try {
            validateParseResults(parse);
            context = parse.getContext().build(command);
            if (context.getCommand() == null) {
                throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.getReader());
            }
        } catch (CommandSyntaxException e) {
            sendSyntaxError(source, e);
            return;
        }
        try {
            // Runs the top built context's own command directly and ignores its result; unlike the
            // game's execution, redirect and fork chains in child contexts are not followed.
            context.getCommand().run(context);
        } catch (CommandSyntaxException e) {
            source.sendFailure(fromMessage(e));
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", command, e);
            // The game's failure message also carries a hover text with the exception's message;
            // this stub sends the bare translation.
            source.sendFailure(Component.translatable("command.failed"));
        }
    }

    private static void sendSyntaxError(CommandSourceStack source, CommandSyntaxException e) {
        source.sendFailure(fromMessage(e));
        if (e.getInput() != null && e.getCursor() >= 0) {
            int cursor = Math.min(e.getInput().length(), e.getCursor());
            // No click event that suggests the command again is attached to this context line,
            // unlike the game.
            MutableComponent context = Component.empty().withStyle(ChatFormatting.GRAY);
            if (cursor > 10) {
                context.append(CommonComponents.ELLIPSIS);
            }
            context.append(e.getInput().substring(Math.max(0, cursor - 10), cursor));
            if (cursor < e.getInput().length()) {
                context.append(Component.literal(e.getInput().substring(cursor))
                        .withStyle(ChatFormatting.RED, ChatFormatting.UNDERLINE));
            }
            context.append(Component.translatable("command.context.here").withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
            source.sendFailure(context);
        }
    }

    private static Component fromMessage(CommandSyntaxException e) {
        return e.getRawMessage() instanceof Component component ? component : Component.literal(e.getRawMessage().getString());
    }

    public static <S> void validateParseResults(ParseResults<S> parse) throws CommandSyntaxException {
        CommandSyntaxException e = getParseException(parse);
        if (e != null) {
            throw e;
        }
    }

    public static <S> CommandSyntaxException getParseException(ParseResults<S> parse) {
        if (!parse.getReader().canRead()) {
            return null;
        }
        if (parse.getExceptions().size() == 1) {
            return parse.getExceptions().values().iterator().next();
        }
        return parse.getContext().getRange().isEmpty()
                ? CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.getReader())
                : CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(parse.getReader());
    }

    public enum CommandSelection {
        ALL(true, true),
        DEDICATED(false, true),
        INTEGRATED(true, false);

        final boolean includeIntegrated;
        final boolean includeDedicated;

        CommandSelection(boolean includeIntegrated, boolean includeDedicated) {
            this.includeIntegrated = includeIntegrated;
            this.includeDedicated = includeDedicated;
        }
    }
}
