package io.dcloud.common.core;

/*
 * Stand-in for the io.dcloud runtime's module list: the modules that events are addressed to.
 */
public class Modules {
    public enum ModuleType {
        WindowMgr, AppMgr
    }
}
