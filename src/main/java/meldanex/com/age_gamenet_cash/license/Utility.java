/*
 * Static helpers for date-time text, accented text rendered as HTML entities, and a daily
 * append-only log file. Dates move between Calendar and the text forms yyyy-MM-dd HH:mm:ss and
 * dd/MM/yyyy. getReadableDateTime and getWeekDay turn a Calendar into Italian or English phrases,
 * such as a relative day word, a weekday name or day and month, using the name arrays at the top.
 * The text translators turn a string into Latin-1 bytes, optionally undoing a UTF-8 misreading,
 * and pass them to itzXlat2E, which looks each byte up in the lazily built entity map, so
 * initItzMap must run first. outLog opens, writes and closes the log file on every call, and
 * itxXlatByMode writes each of its steps to it.
 */
package meldanex.com.age_gamenet_cash.license;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

public class Utility {

    // Latin-1 code points mapped to their HTML entity names
    public static Map<Integer, String> itzMap;
    /**
     * Writer pair for the log file, set by openLog and cleared by closeLog. Both are reached only
     * from the synchronized outLog, so these fields hold a value only during one outLog call.
     */
    private static PrintWriter out = null;
    private static Writer writer = null;

    /**
     * Indexed by the day offset plus one: 0 is yesterday, 1 today and 2 tomorrow, matching delta
     * -1, 0 and 1 in the relative-day searches below.
     */
    public static final String[] dayIT = { "ieri", "oggi", "domani" };
    public static final String[] dayEN = { "yesterday", "today", "tomorrow" };
    /**
     * Weekday arrays start on Monday, while Calendar.DAY_OF_WEEK starts on Sunday as 1, so callers
     * map 1 to index 6 and 2..7 to 0..5. The Italian full names hold the HTML entity &igrave;
     * rather than the accented character.
     */
    public static final String[] wdIT = { "Lun", "Mar", "Mer", "Gio", "Ven", "Sab", "Dom" };
    public static final String[] weekDayIT = { "Luned&igrave;", "Marted&igrave;", "Mercoled&igrave;",
            "Gioved&igrave;", "Venerd&igrave;", "Sabato", "Domenica" };
    public static final String[] wdEN = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
    public static final String[] weekDayEN = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday",
            "Sunday" };

    /**
     * Month arrays are indexed directly by Calendar.MONTH, which runs from 0 for January to 11 for
     * December, so no offset is applied.
     */
    public static final String[] monIT = { "Gen", "Feb", "Mar", "Apr", "Mag", "Giu", "Lug", "Ago", "Set", "Ott", "Nov",
            "Dic" };
    public static final String[] monthIT = { "Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno", "Luglio",
            "Agosto", "Settembre", "Ottobre", "Novembre", "Dicembre" };
    public static final String[] monEN = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
            "Dec" };
    public static final String[] monthEN = { "January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December" };

    /**
     * Returns the MD5 digest of the string as 32 lowercase hex characters, computed by
     * commons-codec.
     */
    public static String getMD5(String str) {
        return DigestUtils.md5Hex(str);
    }

    /**
     * Formats as yyyy-MM-dd HH:mm:ss, adding one to the zero-based Calendar.MONTH and zero-padding
     * every field. The result is one of the two forms getDateFromYYYYMMDDHHMMSS reads back, so the
     * two round-trip to the second. A null Calendar yields an empty string.
     */
    public static String getYYYYMMDDHHMMSSFromDate(Calendar calDt) {
        if (calDt == null)
            return "";
        DecimalFormat df = new DecimalFormat("00");
        DecimalFormat df4 = new DecimalFormat("0000");

        return df4.format(calDt.get(Calendar.YEAR)) + "-" + df.format(calDt.get(Calendar.MONTH) + 1) + "-"
                + df.format(calDt.get(Calendar.DAY_OF_MONTH)) + " " + df.format(calDt.get(Calendar.HOUR_OF_DAY)) + ":"
                + df.format(calDt.get(Calendar.MINUTE)) + ":" + df.format(calDt.get(Calendar.SECOND));

    }

    // Accepts "yyyy-MM-dd[ HH:mm:ss]" or "dd/MM/yyyy[ HH:mm:ss]"
    public static Calendar getDateFromYYYYMMDDHHMMSS(String sDtTm) {
        String sDateTime = sDtTm;
        Calendar day = Calendar.getInstance();
        // Null, empty or fewer than 10 chars returns null, because at least 10 chars are needed
        // for the date part alone.
        if (sDtTm == null || sDtTm.isEmpty() || sDtTm.length() < 10) {
            day = null;
        } else {
            // Date-only input gets midnight appended so the time offsets 11-19 exist; a 10-char
            // dd/MM/yyyy input therefore parses hours, minutes and seconds as 0.
            if (sDtTm.length() < 19) {
                sDateTime += " 00:00:00";
            }
            // Fields start from the current date and time. If neither separator pattern below
            // matches, these values are written back unchanged, and the result is the present
            // moment with milliseconds cleared.
            int anno = day.get(Calendar.YEAR);
            int mese = day.get(Calendar.MONTH) + 1;
            int giorno = day.get(Calendar.DAY_OF_MONTH);
            int ore = day.get(Calendar.HOUR_OF_DAY);
            int minuti = day.get(Calendar.MINUTE);
            int secondi = day.get(Calendar.SECOND);

            // Separator positions pick the layout: dashes at 4 and 7 mean yyyy-MM-dd, slashes at 2
            // and 5 mean dd/MM/yyyy. A non-numeric field makes Integer.parseInt throw
            // NumberFormatException.
            if (sDateTime.charAt(4) == '-' && sDateTime.charAt(7) == '-') {
                anno = Integer.parseInt(sDateTime.substring(0, 4));
                mese = Integer.parseInt(sDateTime.substring(5, 7));
                giorno = Integer.parseInt(sDateTime.substring(8, 10));
                ore = Integer.parseInt(sDateTime.substring(11, 13));
                minuti = Integer.parseInt(sDateTime.substring(14, 16));
                secondi = Integer.parseInt(sDateTime.substring(17, 19));
            }
            if (sDateTime.charAt(2) == '/' && sDateTime.charAt(5) == '/') {
                anno = Integer.parseInt(sDateTime.substring(6, 10));
                mese = Integer.parseInt(sDateTime.substring(3, 5));
                giorno = Integer.parseInt(sDateTime.substring(0, 2));
                ore = Integer.parseInt(sDateTime.substring(11, 13));
                minuti = Integer.parseInt(sDateTime.substring(14, 16));
                secondi = Integer.parseInt(sDateTime.substring(17, 19));
            }
            // The month goes back to Calendar's zero-based form. Milliseconds are cleared so two
            // parses of the same text give the same time in milliseconds.
            day.set(anno, mese - 1, giorno);
            day.set(Calendar.HOUR_OF_DAY, ore);
            day.set(Calendar.MINUTE, minuti);
            day.set(Calendar.SECOND, secondi);
            day.set(Calendar.MILLISECOND, 0);
        }
        return day;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then closes both streams, so the caller
     * must not use either stream afterwards.
     */
    public final static void copyInputStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;

        while ((len = in.read(buffer)) >= 0)
            out.write(buffer, 0, len);

        in.close();
        out.close();
    }

    /**
     * Builds the map once; later calls see it non-null and return at once. Codes 215 and 247 are
     * not mapped, so itzXlat2E passes those bytes through as plain characters.
     */
    public static void initItzMap() {
        if (null == itzMap) {
            itzMap = new HashMap<Integer, String>();
            itzMap.put(192, "&Agrave;");
            itzMap.put(193, "&Aacute;");
            itzMap.put(194, "&Acirc;");
            itzMap.put(195, "&Atilde;");
            itzMap.put(196, "&Auml;");
            itzMap.put(197, "&Aring;");
            itzMap.put(198, "&AElig;");
            itzMap.put(199, "&Ccedil;");
            itzMap.put(200, "&Egrave;");
            itzMap.put(201, "&Eacute;");
            itzMap.put(202, "&Ecirc;");
            itzMap.put(203, "&Euml;");
            itzMap.put(204, "&Igrave;");
            itzMap.put(205, "&Iacute;");
            itzMap.put(206, "&Icirc;");
            itzMap.put(207, "&Iuml;");
            itzMap.put(208, "&ETH;");
            itzMap.put(209, "&Ntilde;");
            itzMap.put(210, "&Ograve;");
            itzMap.put(211, "&Oacute;");
            itzMap.put(212, "&Ocirc;");
            itzMap.put(213, "&Otilde;");
            itzMap.put(214, "&Ouml;");
            itzMap.put(216, "&Oslash;");
            itzMap.put(217, "&Ugrave;");
            itzMap.put(218, "&Uacute;");
            itzMap.put(219, "&Ucirc;");
            itzMap.put(220, "&Uuml;");
            itzMap.put(221, "&Yacute;");
            itzMap.put(222, "&THORN;");
            itzMap.put(223, "&szlig;");
            itzMap.put(224, "&agrave;");
            itzMap.put(225, "&aacute;");
            itzMap.put(226, "&acirc;");
            itzMap.put(227, "&atilde;");
            itzMap.put(228, "&auml;");
            itzMap.put(229, "&aring;");
            itzMap.put(230, "&aelig;");
            itzMap.put(231, "&ccedil;");
            itzMap.put(232, "&egrave;");
            itzMap.put(233, "&eacute;");
            itzMap.put(234, "&ecirc;");
            itzMap.put(235, "&euml;");
            itzMap.put(236, "&igrave;");
            itzMap.put(237, "&iacute;");
            itzMap.put(238, "&icirc;");
            itzMap.put(239, "&iuml;");
            itzMap.put(240, "&eth;");
            itzMap.put(241, "&ntilde;");
            itzMap.put(242, "&ograve;");
            itzMap.put(243, "&oacute;");
            itzMap.put(244, "&ocirc;");
            itzMap.put(245, "&otilde;");
            itzMap.put(246, "&ouml;");
            itzMap.put(248, "&oslash;");
            itzMap.put(249, "&ugrave;");
            itzMap.put(250, "&uacute;");
            itzMap.put(251, "&ucirc;");
            itzMap.put(252, "&uuml;");
            itzMap.put(253, "&yacute;");
            itzMap.put(254, "&thorn;");
            itzMap.put(255, "&yuml;");
        }
    }

    /**
     * Renders each byte as unpadded lowercase hex followed by a space, masking with 0xFF so
     * negative bytes read as 0-255. For example, bytes {-24, 10} give "e8 a ". A null array gives
     * a fixed marker text.
     */
    public static String printBytes(byte[] pRaw) {
        String b = "";
        if (null != pRaw) {
            for (int i = 0, imax = pRaw.length; i < imax; i++) {
                b += Integer.toHexString(pRaw[i] & 0xFF) + " ";
            }
        } else
            b = "" + "NO DATA BYTES !";
        return b;
    }

    /*
     * mode bit 0: source bytes in the platform encoding (0) or ISO-8859-1 (1);
     * mode bit 1: bytes re-decoded from UTF-8 into ISO-8859-1 (0) or used as they are (2).
     */
    public static String itxXlatByMode(int mode, String s) {
        // The map is built first because itzXlat2E reads it without building it.
        initItzMap();
        outLog("itxXlatByMode: mode=" + mode + ", [" + s + "]");
        byte[] iso88591Data = null;
        // mode & 1 can only be 0 or 1, so exactly one branch sets the bytes. If an encoding
        // failure leaves them null, the method returns the input prefixed with an unconverted
        // marker.
        switch (mode & 1) {
            case 0:
                iso88591Data = s.getBytes();
                outLog("(a0)itxXlatByMode: iso88591Data=" + printBytes(iso88591Data));
                break;
            case 1:
                try {
                    iso88591Data = s.getBytes("ISO-8859-1");
                } catch (UnsupportedEncodingException uee) {
                    System.out.println("Utility.itzXlatS2E.UnsupportedEncodingException: " + s);
                }
                outLog("(a1)itxXlatByMode: iso88591Data=" + printBytes(iso88591Data));
                break;
        }
        String res = "";
        if (null != iso88591Data) {
            // mode & 2 yields only 0 or 2. With 0, the bytes are decoded as UTF-8 and re-encoded
            // to Latin-1, so a pair such as 195 168 collapses to the single byte 232 before
            // translation. Characters Latin-1 cannot hold become '?' under the encoder's
            // replacement.
            switch (mode & 2) {
                case 0: {
                    Charset c = Charset.forName("UTF-8");
                    CharBuffer cb = c.decode(ByteBuffer.wrap(iso88591Data));

                    Charset latin1 = Charset.forName("ISO-8859-1");
                    ByteBuffer bb = latin1.encode(cb);
                    iso88591Data = bb.array();
                    outLog("(b0)itxXlatByMode: iso88591Data=" + printBytes(iso88591Data));
                    res = itzXlat2E(iso88591Data);
                }
                    break;
                case 1:
                    break;
                // With 2, the bytes from the first step are translated as they are.
                case 2:
                    outLog("(b2)itxXlatByMode: iso88591Data=" + printBytes(iso88591Data));
                    res = itzXlat2E(iso88591Data);
                    break;
                case 3:
                    break;
            }
        } else
            res = "Unconverted ! " + s;
        outLog("itxXlatByMode: result=" + res);
        return res;
    }

    /**
     * Applies the UTF-8 repair on every call, and unlike itxXlatByMode it writes nothing to the
     * log.
     */
    public static String itzXlatS2E(String s) {
        initItzMap();
        String res = null;

        byte[] iso88591Data = null;
        try {
            // Encoding to ISO-8859-1 maps each char up to 255 to one byte and any other char to
            // '?'.
            iso88591Data = s.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException uee) {
            System.out.println("Utility.itzXlatS2E.UnsupportedEncodingException: " + s);
        }

        // Repairs text whose chars each hold one UTF-8 byte. For example, "Ã¨" (195, 168) decodes
        // to "è", which re-encodes to Latin-1 byte 232 and becomes "&egrave;".
        Charset c = Charset.forName("UTF-8");
        CharBuffer cb = c.decode(ByteBuffer.wrap(iso88591Data));

        Charset latin1 = Charset.forName("ISO-8859-1");
        ByteBuffer bb = latin1.encode(cb);
        iso88591Data = bb.array();

        res = (null != iso88591Data) ? itzXlat2E(iso88591Data) : s;
        return res;
    }

    /**
     * Works like itzXlatS2E but without the UTF-8 repair. Each char up to 255 becomes its Latin-1
     * byte and is translated directly, so "è" gives "&egrave;".
     */
    public static String itzXlatISO2E(String s) {
        initItzMap();
        String res = null;

        byte[] iso88591Data = null;
        try {
            iso88591Data = s.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException uee) {
            System.out.println("Utility.itzXlatS2E.UnsupportedEncodingException: " + s);
        }
        res = (null != iso88591Data) ? itzXlat2E(iso88591Data) : s;
        return res;
    }

    /**
     * Appends one piece per byte: the entity from itzMap when the unsigned value has one, else the
     * byte decoded on its own with the platform default charset. itzMap must already be built,
     * since this method does not call initItzMap. For example, bytes 99 232 give "c&egrave;".
     */
    public static String itzXlat2E(byte[] data) {
        String res = "";
        for (byte b : data) {
            Integer dd = (int) b & 0xFF;
            String supp = itzMap.get(dd);
            if (supp == null)
                supp = new String(new byte[] { b });
            res += supp;
        }
        return res;
    }

    /**
     * Takes the string's bytes in the platform default charset, then decodes them as UTF-8 and
     * re-encodes them to Latin-1 before translating. With a UTF-8 platform default, "è" becomes
     * 195 168, is decoded back to "è", turns into byte 232 and so gives "&egrave;".
     */
    public static String itzXlatUTF162E(String s) {
        initItzMap();
        String res = null;
        byte[] latin1Data = s.getBytes();

        Charset c = Charset.forName("UTF-8");
        CharBuffer cb = c.decode(ByteBuffer.wrap(latin1Data));

        Charset latin1 = Charset.forName("ISO-8859-1");
        ByteBuffer bb = latin1.encode(cb);

        byte[] v = bb.array();
        res = (null != v) ? itzXlat2E(v) : s;
        return res;
    }

    /**
     * Opens the current day's log file for appending, named from the current year, month and day,
     * so each calendar day gets its own file. If the file cannot be opened, it prints the error to
     * standard output and returns false.
     */
    private static boolean openLog() {
        DecimalFormat df = new DecimalFormat("00");
        DecimalFormat df4 = new DecimalFormat("0000");
        Calendar now = Calendar.getInstance();
        boolean res = true;
        try {
            String fName = "/opt/download/" + df4.format(now.get(Calendar.YEAR)) + "-"
                    + df.format(now.get(Calendar.MONTH) + 1) + "-" + df.format(now.get(Calendar.DAY_OF_MONTH))
                    + "_site.log";
            writer = new FileWriter(fName, true);
            out = new PrintWriter(writer);
        } catch (IOException e) {
            System.out.println("Logger() Exception: " + e.getMessage());
            res = false;
        }
        return res;

    }

    /**
     * Closes and clears both fields. outLog calls this right after each write, so no file handle
     * stays open between log lines.
     */
    private static void closeLog() {
        try {
            out.close();
            out = null;
            writer.close();
            writer = null;
        } catch (IOException e) {
            System.out.println("Logger() Exception: " + e.getMessage());
        }
    }

    /**
     * Synchronized so one thread at a time uses the shared out and writer fields. Each line is
     * prefixed with a yyyy-MM-dd HH:mm:ss timestamp and a dash. If opening fails, the line is
     * dropped, and any exception is printed to standard output rather than thrown.
     */
    public static synchronized void outLog(String sLog) {
        DecimalFormat df = new DecimalFormat("00");
        DecimalFormat df4 = new DecimalFormat("0000");
        Calendar now = Calendar.getInstance();

        try {
            if (openLog()) {
                String ss = df4.format(now.get(Calendar.YEAR)) + "-" + df.format(now.get(Calendar.MONTH) + 1) + "-"
                        + df.format(now.get(Calendar.DAY_OF_MONTH)) + " " + df.format(now.get(Calendar.HOUR_OF_DAY))
                        + ":" + df.format(now.get(Calendar.MINUTE)) + ":" + df.format(now.get(Calendar.SECOND)) + " - "
                        + sLog;
                out.println(ss);
                out.flush();
                closeLog();
            }
        } catch (Exception e) {
            System.out.println("Logger() Exception: " + e.getMessage());
        }
    }

    /**
     * Reorders by the fixed positions 0-4, 5-7 and 8-10 without checking separators, so the first
     * 10 chars become dd/MM/yyyy and anything after index 10 is dropped. Null or shorter input
     * yields an empty string.
     */
    public static String FormatYYYYMMDD2DDMMYYYY(String date) {
        String strDate = "";
        if (null != date && date.length() >= 10)
            strDate = date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);
        return strDate;
    }

    /**
     * Reads dd/MM/yyyy by fixed positions and rebuilds it as yyyy-MM-dd. Text after index 10, such
     * as " 09:05:00", is kept as it is; otherwise midnight is appended. Null input returns null.
     */
    public static String FormatDDMMYYYY2YYYYMMDDHHMMSS(String value) {
        String res = null;
        if (null != value) {
            if (value.length() >= 10)
                res = value.substring(6, 10) + "-" + value.substring(3, 5) + "-" + value.substring(0, 2);
            if (value.length() > 10)
                res += value.substring(10);
            else
                res += " 00:00:00";
        }
        if (null != res && res.isEmpty())
            res = null;
        return res;
    }

    /**
     * Compares calendar fields rather than instants, so two times on the same date match whatever
     * their hour. Each Calendar is read in its own time zone.
     */
    public static boolean isSameDay(Calendar day1, Calendar day2) {
        return (day1.get(Calendar.DAY_OF_MONTH) == day2.get(Calendar.DAY_OF_MONTH))
                && (day1.get(Calendar.MONTH) == day2.get(Calendar.MONTH))
                && (day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR));
    }

    /**
     * Returns only the sign of the difference (-1, 0 or 1), comparing year, then month, then day
     * and ignoring the time of day; it is not a count of days.
     */
    public static int diffBetweenDays(Calendar day1, Calendar day2) {
        if (day1.get(Calendar.YEAR) < day2.get(Calendar.YEAR))
            return -1;
        if (day1.get(Calendar.YEAR) > day2.get(Calendar.YEAR))
            return 1;
        if (day1.get(Calendar.MONTH) < day2.get(Calendar.MONTH))
            return -1;
        if (day1.get(Calendar.MONTH) > day2.get(Calendar.MONTH))
            return 1;
        if (day1.get(Calendar.DAY_OF_MONTH) < day2.get(Calendar.DAY_OF_MONTH))
            return -1;
        if (day1.get(Calendar.DAY_OF_MONTH) > day2.get(Calendar.DAY_OF_MONTH))
            return 1;
        return 0;
    }

    /**
     * Zero-pads the hour on the 24-hour clock and the minute, plus the seconds when asked. For
     * example, 9:05:07 gives "09:05", or "09:05:07" with seconds.
     */
    public static String getTimeHHMMSS(Calendar cal, boolean showSeconds) {
        DecimalFormat df = new DecimalFormat("00");
        DecimalFormat df4 = new DecimalFormat("0000");
        String out = "";
        out += "" + df.format(cal.get(Calendar.HOUR_OF_DAY));
        out += ":";
        out += df.format(cal.get(Calendar.MINUTE));
        if (showSeconds) {
            out += ":";
            out += df.format(cal.get(Calendar.SECOND));
        }
        return out;
    }

    /**
     * Delegates to the full overload with appendDate set to true.
     */
    public static String getReadableDateTime(Calendar dataFatt, String lang, boolean appendTime, boolean showSeconds,
            boolean isShort, boolean fullDayName, boolean addPrep) {
        return getReadableDateTime(dataFatt, lang, appendTime, showSeconds, isShort, fullDayName, addPrep, true);
    }

    /**
     * Builds a phrase from up to three parts. The time goes first for Italian, as "alle 09:05",
     * last for English, as "at 09:05", and is left out for any other language. The date part is a
     * relative word or weekday when isShort is set and the date lies between yesterday and six
     * days ahead; otherwise it is the day and month name. The year follows unless isShort is set
     * and the date is in the current year. A null date yields an empty string.
     */
    public static String getReadableDateTime(Calendar dataFatt, String lang, boolean appendTime, boolean showSeconds,
            boolean isShort, boolean fullDayName, boolean addPrep, boolean appendDate) {
        final Calendar oggi = Calendar.getInstance();
        String out = "";
        if (null != dataFatt) {
            if (appendTime && lang.equalsIgnoreCase("it")) {
                out += (addPrep ? ("") + "alle" : "");
                out += (out.isEmpty() ? "" : " ") + getTimeHHMMSS(dataFatt, showSeconds);
            }
            if (appendDate) {
                // Despite the name, this only tests for the current year, which decides whether
                // the year is printed.
                boolean isOggi = (dataFatt.get(Calendar.YEAR) == oggi.get(Calendar.YEAR));
                boolean found = false;
                Calendar dateField = Calendar.getInstance();
                dateField.add(Calendar.DAY_OF_MONTH, -1);

                // look for the date among yesterday and the following week
                int delta = -1;
                // delta runs from -1 to 6, covering eight days. When the date is found, delta is
                // its offset from today, so a date two days ahead stops the loop with delta 2. The
                // probe keeps the current time of day, which isSameDay ignores.
                for (; delta < 7; delta++) {
                    if (isSameDay(dateField, dataFatt)) {
                        found = true;
                        break;
                    }
                    dateField.add(Calendar.DAY_OF_MONTH, 1);
                }
                String sDate = "on ";
                if (found && isShort) {
                    String[] lDayNames = dayIT;
                    // Other languages keep the Italian day and weekday words but get no
                    // preposition.
                    if (lang.equalsIgnoreCase("it")) {
                        sDate = addPrep ? "di " : "";
                        lDayNames = dayIT;
                    } else if (lang.equalsIgnoreCase("en")) {
                        sDate = addPrep ? "on " : "";
                        lDayNames = dayEN;
                    } else {
                        sDate = "";
                    }

                    // Offsets -1, 0 and 1 pick yesterday, today and tomorrow. Offsets 2 to 6 fall
                    // through to the weekday name, full or short according to fullDayName.
                    switch (delta) {
                        case -1:
                            sDate += lDayNames[0];
                            break;
                        case 0:
                            sDate += lDayNames[1];
                            break;
                        case 1:
                            sDate += lDayNames[2];
                            break;
                        default:
                            String[] lWeekNames = wdIT;
                            if (lang.equalsIgnoreCase("it")) {
                                lWeekNames = (fullDayName) ? weekDayIT : wdIT;
                            } else if (lang.equalsIgnoreCase("en")) {
                                lWeekNames = (fullDayName) ? weekDayEN : wdEN;
                            }
                            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), while the
                            // arrays start on Monday. So Sunday maps to index 6, and every other
                            // day shifts down by two.
                            switch (dataFatt.get(Calendar.DAY_OF_WEEK)) {
                                case 1:
                                    sDate += lWeekNames[6];
                                    break;
                                case 2:
                                    sDate += lWeekNames[0];
                                    break;
                                case 3:
                                    sDate += lWeekNames[1];
                                    break;
                                case 4:
                                    sDate += lWeekNames[2];
                                    break;
                                case 5:
                                    sDate += lWeekNames[3];
                                    break;
                                case 6:
                                    sDate += lWeekNames[4];
                                    break;
                                case 7:
                                    sDate += lWeekNames[5];
                                    break;
                            }
                            break;
                    }
                } else {
                    // Italian puts the day number before the month name, and English puts it
                    // after. Here fullDayName selects full month names rather than abbreviations.
                    // Any other language gets no date text.
                    String[] lWeekNames = monIT;
                    if (lang.equalsIgnoreCase("it")) {
                        lWeekNames = (fullDayName) ? monthIT : monIT;
                        sDate = (addPrep ? "del " : "") + dataFatt.get(Calendar.DAY_OF_MONTH) + " "
                                + lWeekNames[dataFatt.get(Calendar.MONTH)];
                    } else if (lang.equalsIgnoreCase("en")) {
                        lWeekNames = (fullDayName) ? monthEN : monEN;
                        sDate = (addPrep ? "on " : "") + lWeekNames[dataFatt.get(Calendar.MONTH)] + " "
                                + dataFatt.get(Calendar.DAY_OF_MONTH);
                    } else {
                        sDate = "";
                    }
                }
                out += (out.isEmpty() ? "" : " ") + sDate;
                // English adds a comma before the year, giving month, day, comma and year. The
                // year is kept for short dates outside the current year.
                if (!isOggi || !isShort) {
                    if (lang.equalsIgnoreCase("en"))
                        out += ",";
                    out += (out.isEmpty() ? "" : " ") + dataFatt.get(Calendar.YEAR);
                }
            }

            // The English time comes last, after the date and the year.
            if (appendTime && lang.equalsIgnoreCase("en")) {
                if (addPrep)
                    out += (out.isEmpty() ? "" : " ") + ("" + "at");
                out += (out.isEmpty() ? "" : " ") + getTimeHHMMSS(dataFatt, showSeconds);
            }
        }
        return out;
    }

    /**
     * Parses one key=value line: returns the text after "htag=" when the line starts with it, else
     * null. For example, tag "port" on "port=80" gives "80".
     */
    public static String getByTag(String htag, String line) {
        String res = null;
        if (line.startsWith(htag + "="))
            res = line.substring(htag.length() + 1);
        return res;
    }

    /**
     * Builds a JavaScript Date constructor call. JavaScript months are zero-based like
     * Calendar.MONTH, so the month passes through without adjustment. Seconds are not included.
     */
    public static String getJSDate(Calendar cal) {
        return "new Date(" + cal.get(Calendar.YEAR) + "," + cal.get(Calendar.MONTH) + "," + cal.get(Calendar.DAY_OF_MONTH)
                + "," + cal.get(Calendar.HOUR_OF_DAY) + "," + cal.get(Calendar.MINUTE) + ")";
    }

    /**
     * Changes both arguments: start moves to 00:00:00.000 and end to 23:59:59.999 of their days.
     * The span is divided by 86,400,000 ms and rounded up, so days are counted inclusively. The
     * same day gives 86,399,999 ms, which rounds up to 1, and consecutive days give 2.
     */
    public static int daysBetween(Calendar startDate, Calendar endDate) {
        startDate.set(Calendar.MILLISECOND, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        endDate.set(Calendar.MILLISECOND, 999);
        endDate.set(Calendar.SECOND, 59);
        endDate.set(Calendar.MINUTE, 59);
        endDate.set(Calendar.HOUR_OF_DAY, 23);
        double diff = endDate.getTimeInMillis() - startDate.getTimeInMillis();
        diff /= (24 * 60 * 60 * 1000);
        return (int) Math.ceil(diff);
    }

    /**
     * Names the day relative to today: yesterday, today or tomorrow when the date is one of those,
     * otherwise the full or short weekday name. Unlike getReadableDateTime, it never returns day
     * and month. Any language other than it or en uses the Italian lists.
     */
    public static String getWeekDay(Calendar data, String lang, boolean fullDayName) {
        String txt = "";
        final Calendar oggi = Calendar.getInstance();
        String out = "";
        boolean found = false;
        Calendar dateField = Calendar.getInstance();
        dateField.add(Calendar.DAY_OF_MONTH, -1);

        int delta = -1;
        for (; delta < 7; delta++) {
            if (isSameDay(dateField, data)) {
                found = true;
                break;
            }
            dateField.add(Calendar.DAY_OF_MONTH, 1);
        }
        String[] lDayNames = dayIT;
        if (lang.equalsIgnoreCase("it")) {
            lDayNames = dayIT;
        } else if (lang.equalsIgnoreCase("en")) {
            lDayNames = dayEN;
        }
        if (found) {
            switch (delta) {
                case -1:
                    out += lDayNames[0];
                    break;
                case 0:
                    out += lDayNames[1];
                    break;
                case 1:
                    out += lDayNames[2];
                    break;
                // Offsets 2 to 6 reset found, so the weekday branch below names them instead.
                default:
                    found = false;
                    break;
            }
        }

        if (!found) {
            String[] lWeekNames = wdIT;
            if (lang.equalsIgnoreCase("it")) {
                lWeekNames = (fullDayName) ? weekDayIT : wdIT;
            } else if (lang.equalsIgnoreCase("en")) {
                lWeekNames = (fullDayName) ? weekDayEN : wdEN;
            }
            // Uses the same Sunday-first to Monday-first index mapping as getReadableDateTime.
            switch (data.get(Calendar.DAY_OF_WEEK)) {
                case 1:
                    out += lWeekNames[6];
                    break;
                case 2:
                    out += lWeekNames[0];
                    break;
                case 3:
                    out += lWeekNames[1];
                    break;
                case 4:
                    out += lWeekNames[2];
                    break;
                case 5:
                    out += lWeekNames[3];
                    break;
                case 6:
                    out += lWeekNames[4];
                    break;
                case 7:
                    out += lWeekNames[5];
                    break;
            }
        }
        txt += out;
        return txt;
    }

    /**
     * Normalizes to dd/MM/yyyy: a yyyy-MM-dd prefix is reordered, other text is kept, and either
     * is cut to 10 chars, so "dd/MM/yyyy HH:mm" loses its time. Empty data falls back to arrival,
     * and the recursive call passes null, so it goes at most one level deep.
     */
    public static String getDDMMYYYY(String data, String arrival) {
        String res = "";
        if (data.length() >= 10 && data.charAt(4) == '-' && data.charAt(7) == '-')
            data = FormatYYYYMMDD2DDMMYYYY(data);
        res = data;
        if (res.isEmpty() && null != arrival)
            res = getDDMMYYYY(arrival, null);
        if (res.length() > 10)
            res = res.substring(0, 10);
        return "" + res;
    }

    /**
     * Returns HH:mm taken from positions 11-16 of a yyyy-MM-dd HH:mm:ss text. Shorter non-empty
     * text is returned as it is. A null or empty value gives departureDt unchanged, which may
     * itself be null.
     */
    public static String getHHMM(String arrivalDt, String departureDt) {
        String res = "";
        if (null == arrivalDt)
            arrivalDt = "";
        res = arrivalDt;
        if (res.length() >= 16) {
            res = res.substring(11, 16);
        }
        return !res.isEmpty() ? res : departureDt;
    }

    /**
     * Joins a date and an HH:mm time into "date HH:mm:00", using midnight when the time is null or
     * empty. The date is cut to 10 chars, and a null or empty date gives an empty string whatever
     * the time.
     */
    public static String composeDateTime(String date, String time) {
        String res = "";
        if (null == date)
            date = "";
        if (!date.isEmpty()) {
            if (date.length() > 10)
                date = date.substring(0, 10);

            if (null == time)
                time = "";
            res += (time.isEmpty()) ? " 00:00:00" : (" " + time + ":00");

            res = date + res;
        }
        return res;
    }
}
