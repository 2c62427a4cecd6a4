package com.talrator.modules;

import android.app.Application;

/**
 * The interface that will be anchor for making calls to MyModules
 */
public interface Module {

    /**
     * Initialize the module implementation
     * @param talraTor main instance created by consumer
     */
    void start(Application talraTor);

    /**
     * Teardown the module implementation
     */
    void stop();
}
