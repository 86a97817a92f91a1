/*
 * Holds a key and a value fixed at construction; only the key has a getter.
 */
package com.music.free.player.mp3.model;

public class KeyValue {

    private String key = null;
    private String value = null;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

}
