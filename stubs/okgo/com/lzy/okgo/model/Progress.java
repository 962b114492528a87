/*
 * Stand-in for OkGo's com.lzy.okgo.model.Progress (OkGo is not served): bytes done and total.
 */
package com.lzy.okgo.model;

public class Progress {

    public long currentSize;
    /** -1 when the server declared no length. */
    public long totalSize;
}
