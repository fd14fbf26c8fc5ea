// Stand-in for the push SDK (outside code; see README): the result of a command.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
