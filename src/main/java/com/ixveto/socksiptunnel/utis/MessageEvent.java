package com.ixveto.socksiptunnel.utis;

/**
 * EventBus message; code 0 tells Principal that the connection check passed.
 */
public class MessageEvent {
    /**
     * Public and not final, so any receiver can change what later receivers read.
     */
    public String message;
    public int code;

    public MessageEvent(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
