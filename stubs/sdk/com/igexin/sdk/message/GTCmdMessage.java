// Stand-in for the GeTui push SDK (com.igexin.sdk.message.GTCmdMessage): the result of a push command (such as
// binding an alias), identified by its action code.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }
}
