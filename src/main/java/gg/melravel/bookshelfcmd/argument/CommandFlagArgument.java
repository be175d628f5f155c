package gg.melravel.bookshelfcmd.argument;

import java.util.Set;

/**
 * A whole command line kept as typed, flags included, so the flags can be parsed again with
 * FlagArgument when the command runs (power tools).
 */
public class CommandFlagArgument extends FlagArgument {

    public CommandFlagArgument(String nodeName, Set<Character> enabledFlags, Set<Character> flagsWithValues) {
        super(nodeName, enabledFlags);
    }

}
