package com.fenvonix.manhua.dressup.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-looper Handler that hands each message to its owner, held weakly so that a pending
 * message does not keep a finished activity alive.
 */
public class WeakHandler extends Handler {

    public interface IHandler {
        void handleMsg(Message msg);
    }

    private final WeakReference<IHandler> owner;

    public WeakHandler(IHandler owner) {
        // The main looper is fixed, so the handler can be built on any thread and messages always
        // run on the UI thread.
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = owner.get();
        // Null once the owner has been collected; the message is then dropped.
        if (handler != null) {
            handler.handleMsg(msg);
        }
    }
}
