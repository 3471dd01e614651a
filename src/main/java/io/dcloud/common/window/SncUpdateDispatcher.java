package io.dcloud.common.window;

import io.dcloud.common.adapter.layout.TaskRunner;
import io.dcloud.common.core.EventProcessor;
import io.dcloud.common.core.Modules;

import java.util.ArrayList;

class SncUpdateDispatcher {
    EventProcessor processor = null;

    SncUpdateDispatcher(EventProcessor processor) {
        this.processor = processor;
    }

    class UpdateCommand {
        String action;
        String target;
    }

    private ArrayList<UpdateCommand> parseCommands(String cmds) {
        ArrayList<UpdateCommand> targets = new ArrayList<UpdateCommand>(1);
        if (cmds.startsWith("snc:")) {
            cmds = cmds.substring("snc:".length());
        }
        cmds = cmds.trim();
        int start = 0;
        int i = 0;
        int len = cmds.length();
        char c;
        String cmd;
        ArrayList<String> splitCmds = new ArrayList<String>();
        // Tokens alternate between action and target; whitespace only ends an
        // action, a line break ends either.
        while (i < len) {
            c = cmds.charAt(i);
            ++i;
            if (i == len || (isWhitespace(c) && (splitCmds.size() % 2 == 0)) || isLineBreak(c)) {
                cmd = cmds.substring(start, i).trim();
                if (!"".equals(cmd)) {
                    splitCmds.add(cmd);
                    start = i;
                }
            }
        }

        UpdateCommand cmdObj;
        for (i = 0, len = splitCmds.size(); i + 1 < len; i += 2) {
            cmdObj = new UpdateCommand();
            cmdObj.action = splitCmds.get(i);
            cmdObj.target = splitCmds.get(i + 1);
            targets.add(cmdObj);
        }
        return targets;
    }

    boolean isWhitespace(char c) {
        return c == '\t' || c == '\u000b' || c == '\f' || c == ' '
                || c == 160 || c == 12288;
    }

    boolean isLineBreak(char c) {
        return c == '\r' || c == '\n';
    }

    /**
     * Parses an snc command string and asks the window manager to refresh
     * the windows named by its update commands.
     */
    void dispatchUpdate(final String sncCmd) {
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void run(Object args) {
                ArrayList<UpdateCommand> cmds = parseCommands(sncCmd);
                for (UpdateCommand cmd : cmds) {
                    if ("update".equals(cmd.action)) {
                        String target = cmd.target;
                        // Event codes: 13 refreshes all, 12 the current, 14 the named window.
                        if ("all".equals(target)) {
                            processor.processEvent(Modules.ModuleType.WindowMgr, 13, null);
                        } else if ("current".equals(target)) {
                            processor.processEvent(Modules.ModuleType.WindowMgr, 12, null);
                        } else {
                            processor.processEvent(Modules.ModuleType.WindowMgr, 14, target);
                        }
                    }
                }
            }
        }, null);
    }
}
