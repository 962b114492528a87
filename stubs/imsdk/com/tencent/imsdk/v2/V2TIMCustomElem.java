/*
 * Stand-in for Tencent IM SDK (com.tencent.imsdk.v2), a cloud service client that can't run here:
 * conversations and messages live on the server stand-in (stubs/server, Im.* services).
 */
package com.tencent.imsdk.v2;

public class V2TIMCustomElem {

    private final byte[] data;

    V2TIMCustomElem(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
