package meldanex.com.age_gamenet_cash.stampe.printconnection;

/**
 * Bluetooth printing state shared by the print screens.
 */
public class Global {
    public static BluetoothPrint bp;
    public static BluetoothServiceManager btService;
    public static BTDevice printerSelected;
    public static String textToPrint = "";
}
