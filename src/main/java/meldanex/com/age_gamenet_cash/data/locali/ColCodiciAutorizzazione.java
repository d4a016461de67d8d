/*
 * Declares an empty class with no state or behaviour.
 */
package meldanex.com.age_gamenet_cash.data.locali;

public class ColCodiciAutorizzazione {
}
