/*
 * Empty public class with no fields or methods; it does nothing.
 */
package meldanex.com.age_gamenet_cash.core.DownLoadManager;

public class BackgroundPing {}
