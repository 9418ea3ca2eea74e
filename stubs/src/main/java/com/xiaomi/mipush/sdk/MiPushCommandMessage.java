/* Stand-in for the Xiaomi MiPush SDK (package com.xiaomi.mipush.sdk), which cannot run here: only the members this app calls.
 * Nothing registers or delivers by itself. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The answer to a command such as register. */
public class MiPushCommandMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String command;
    private final ArrayList<String> arguments = new ArrayList<>();

    public MiPushCommandMessage(String command, List<String> arguments) {
        this.command = command;
        if (arguments != null) {
            this.arguments.addAll(arguments);
        }
    }

    /** getCommand() */
    public String getCommand() {
        return command;
    }

    /** getCommandArguments() */
    public List<String> getCommandArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + arguments + "}";
    }
}
