/*
 * Subclasses set name in their constructor. ModuleManager keys each module by that name and calls
 * init and selfCheck, which do nothing by default.
 */
package com.tencent.ysdk.shell.module;

/**
 * The app-store SDK's module base: a named part that ModuleManager builds, inits and
 * self-checks.
 */
public abstract class Module {
    protected String name;

    public String getName() {
        return name;
    }

    public void init() {
    }

    protected void selfCheck() {
    }
}
