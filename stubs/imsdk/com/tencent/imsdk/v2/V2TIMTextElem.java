/*
 * Stand-in for Tencent IM SDK (com.tencent.imsdk.v2), a cloud service client that can't run here:
 * conversations and messages live on the server stand-in (stubs/server, Im.* services).
 */
package com.tencent.imsdk.v2;

public class V2TIMTextElem {

    private final String text;

    V2TIMTextElem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
