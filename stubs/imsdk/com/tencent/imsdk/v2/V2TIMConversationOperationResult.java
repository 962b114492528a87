/*
 * Stand-in for Tencent IM SDK (com.tencent.imsdk.v2), a cloud service client that can't run here:
 * conversations and messages live on the server stand-in (stubs/server, Im.* services).
 */
package com.tencent.imsdk.v2;

/** One conversation's result of a batch operation (nothing of it is read here). */
public class V2TIMConversationOperationResult {
}
