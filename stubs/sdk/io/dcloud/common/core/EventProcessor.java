package io.dcloud.common.core;

/*
 * Stand-in for the io.dcloud runtime's event sink: the core that takes an event for one of its
 * modules (a module type, a command code and the command's argument) and hands it on.
 */
public interface EventProcessor {
    Object processEvent(Modules.ModuleType module, int command, Object args);
}
