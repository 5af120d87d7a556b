// Plain stand-in for the Facebook SDK's CallbackManager (the real service isn't available here).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes activity results to the handler registered for their request code.
 */
public class CallbackManager {

    /**
     * Turns one activity result into calls on a FacebookCallback.
     */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    private CallbackManager() {
    }

    public void registerHandler(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    /**
     * Returns whether a handler took the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    /**
     * In the SDK, CallbackManager is an interface, and this factory returns a separate
     * implementation class.
     */
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
