package com.peltenex.quran.data;

/**
 * EventBus message: a key naming the event and its value.
 */
public class EventMessage {
    private String keyName;

    private Object value;

    public EventMessage(String keyName, Object value) {
        this.keyName = keyName;
        this.value = value;
    }

    public String getKeyName() {
        return keyName;
    }

    public Object getValue() {
        return value;
    }
}
