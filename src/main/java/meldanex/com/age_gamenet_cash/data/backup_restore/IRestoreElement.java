/*
 * Contract for a restore choice: a numeric code, a name, and a file extension without the dot.
 */
package meldanex.com.age_gamenet_cash.data.backup_restore;

public interface IRestoreElement {
    int getCode();
    String getName();
    String getExt();
}
