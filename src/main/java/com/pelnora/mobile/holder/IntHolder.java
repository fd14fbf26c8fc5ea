package com.pelnora.mobile.holder;

/**
 * An int posted on EventBus: 1 when a payment went through, 3 when it did not.
 */
public final class IntHolder {
    private final int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
