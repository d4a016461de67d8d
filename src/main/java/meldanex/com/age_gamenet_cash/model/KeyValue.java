/*
 * Pairs a collection key with its display text, for lists that show the text and return the key.
 */
package meldanex.com.age_gamenet_cash.model;

import java.util.AbstractMap;

/**
 * A key (collection key such as "G1") and the text shown for it; getKey and getValue come from
 * SimpleEntry.
 */
public class KeyValue extends AbstractMap.SimpleEntry<String, String> {

    public KeyValue(String key, String value) {
        super(key, value);
    }
}
