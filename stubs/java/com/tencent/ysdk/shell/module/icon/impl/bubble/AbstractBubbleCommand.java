/* App-store SDK internal (missing): a floating-window command that shows the icon's message bubble unless it is intercepted. */
package com.tencent.ysdk.shell.module.icon.impl.bubble;

import com.tencent.ysdk.shell.framework.floatingwindow.AbstractFloatingWindowCommand;

public abstract class AbstractBubbleCommand extends AbstractFloatingWindowCommand {
    public AbstractBubbleCommand() {
        super(2);
    }

    @Override
    protected void executeWithTryCatch() {
        if (!interceptBubble()) {
            executeInner();
        }
    }

    protected abstract void executeInner();

    protected abstract boolean interceptBubble();
}
