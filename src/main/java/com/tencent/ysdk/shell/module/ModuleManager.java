/*
 * Holds the SDK's modules in an insertion-ordered map keyed by each module's name, which init
 * fills and initialises in one synchronized pass. Facades elsewhere look modules up with
 * getModuleByName and treat a missing or wrong-typed entry as absent, so every lookup finds
 * nothing until init has run. checkModuleConfig asks each registered module to check itself.
 */
package com.tencent.ysdk.shell.module;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.antiaddiction.impl.AntiAddictModule;
import com.tencent.ysdk.shell.module.bugly.impl.BuglyModule;
import com.tencent.ysdk.shell.module.icon.impl.IconModule;
import com.tencent.ysdk.shell.module.msgbox.impl.MsgBoxModule;
import com.tencent.ysdk.shell.module.pay.impl.PayModule;
import com.tencent.ysdk.shell.module.report.impl.HaboReportModule;
import com.tencent.ysdk.shell.module.share.impl.ShareModule;
import com.tencent.ysdk.shell.module.user.impl.UserModule;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserModule;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserModule;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserModule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app-store SDK's module registry: the SDK's init builds the modules, by name,
 * and inits them in order (platform logins before the user module that joins them).
 */
public class ModuleManager {
    private static final String LOG_TAG = "YSDK_MODULE";
    private static final ModuleManager instance = new ModuleManager();
    /**
     * LinkedHashMap keeps insertion order, which is the order init later walks.
     */
    private final Map<String, Module> mModules = new LinkedHashMap<>();

    public static ModuleManager getInstance() {
        return instance;
    }

    /**
     * If a second module has the same name, it replaces the first but keeps the first one's
     * position in the order.
     */
    private void add(Module module) {
        mModules.put(module.name, module);
    }

    public synchronized void init() {
        // Clearing first makes a repeated init build every module afresh instead of keeping the
        // old instances.
        mModules.clear();
        add(new QQUserModule());
        add(new WXUserModule());
        add(new GuestUserModule());
        add(new AntiAddictModule());
        add(new UserModule());
        add(new PayModule());
        add(new ShareModule());
        add(new MsgBoxModule());
        add(new BuglyModule());
        add(new HaboReportModule());
        add(new IconModule());
        // Modules are initialised strictly in add order, each one after all earlier ones have
        // returned. An exception from one module stops the rest.
        for (Module module : mModules.values()) {
            Logger.d(LOG_TAG, "init module " + module.name);
            module.init();
        }
    }

    /**
     * Before init the map is empty, so this does nothing.
     */
    public void checkModuleConfig() {
        for (Module module : mModules.values()) {
            module.selfCheck();
        }
    }

    public synchronized Module getModuleByName(String name) {
        return mModules.get(name);
    }
}
