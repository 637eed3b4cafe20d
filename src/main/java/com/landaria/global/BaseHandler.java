package com.landaria.global;

import java.util.concurrent.atomic.AtomicInteger;

public final class BaseHandler {

    private static final AtomicInteger sNextMessageId = new AtomicInteger(1);

    private BaseHandler() {
    }

    /**
     * A message id that no other caller gets.
     */
    public static int getMessageId() {
        // Atomic, so concurrent callers never share an id. Ids start at 1.
        return sNextMessageId.getAndIncrement();
    }
}
