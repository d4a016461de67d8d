/*
 * Groups static helpers for moving files over HTTP and through zip archives, converting date
 * strings, and building an XML summary of the session's work. UploadFile sends one file as a
 * multipart POST and downloadFile streams a URL into a local file. zipFile packs files flat under
 * their base names, while unZip extracts an archive through copyInputStream after rejecting
 * entries with a ".." path segment. The date helpers share the twelve-digit yyyyMMddHHmm file
 * format. WSCreateDettaglio reads totals and collections from Costanti and turns each into a <D>
 * block via GetItemDtl and XMLTag.
 */
package meldanex.com.age_gamenet_cash.core.DownLoadManager;

import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class UtilityGateway {
	private static int bytesRead;
	private static int bytesAvailable;
	private static int bufferSize;
	private static byte[] buffer;
	/**
	 * Caps each upload chunk at 1048576 bytes. UploadFile keeps its sizes, buffer, connection and
	 * stream in these static fields, so every call reuses the same fields.
	 */
	private static int maxBufferSize = 1 * 1024 * 1024;
	private static HttpURLConnection connection;
	private static DataOutputStream outputStream;
	private static DataInputStream inputStream;
	private static String lineEnd = "\r\n";
	private static String twoHyphens = "--";
	/**
	 * The body opens with "--*****" plus CRLF and closes with "--*****--", matching the boundary
	 * named in the Content-Type header.
	 */
	private static String boundary = "*****";

	/**
	 * Returns false only when opening the file, parsing the URL or any I/O throws; any HTTP status
	 * the server sends still yields true.
	 */
	public static boolean UploadFile(String File2Upload, String Indirizzo) {
		try {
			FileInputStream fileInputStream = new FileInputStream(new File(File2Upload));
			URL url = new URL(Indirizzo);
			// Open a HTTP  connection to  the URL
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true); // Allow Inputs
			connection.setDoOutput(true); // Allow Outputs
			connection.setUseCaches(false); // Don't use a Cached Copy
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			outputStream = new DataOutputStream(connection.getOutputStream()  );
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			// The form field is "uploadedfile" and the filename sent is the path exactly as
			// passed, directories included.
			outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + File2Upload + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			// Chunk size follows available(): for a 3 MB file the first read asks for 1048576
			// bytes, and later reads ask for whatever remains up to that cap.
			bytesAvailable = fileInputStream.available(); // create a buffer of maximum size
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			buffer = new byte[bufferSize];
			// read file and write it into form...
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			// When the file is exhausted, available() gives 0, so read asks for 0 bytes and
			// returns 0, which ends the loop.
			while (bytesRead > 0) {
				outputStream.write(buffer, 0, bufferSize);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			  // Asking for the response code is what sends the request and waits for the server;
			  // the code and message are only logged.
			  int serverResponseCode = connection.getResponseCode();
	            String serverResponseMessage = connection.getResponseMessage();
	            Log.e("RISPOSTA SERVER", "CODE: " + String.valueOf(serverResponseCode) + " MSG:  " + serverResponseMessage);;
			fileInputStream.close();
			outputStream.flush();
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns true once the archive is closed and false on any exception, for example a second
	 * file with the same base name, which ZipOutputStream rejects as a duplicate entry.
	 */
	public static boolean zipFile(String[] files, String zipFile) {
		int count;
		final int BUFFER = 2048;
		BufferedInputStream origin = null;
		try { 
			FileOutputStream dest = new FileOutputStream(zipFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

			byte data[] = new byte[BUFFER];
			for (int i = 0; i < files.length; i++) {
				// Paths that do not exist are skipped with no error, so the archive may hold fewer
				// entries than were passed.
				if (new File(files[i]).exists() == true) {
					FileInputStream fi = new FileInputStream(files[i]);
					origin = new BufferedInputStream(fi, BUFFER);

					// Keeps only the text after the last '/' or '\': "/sdcard/x/log.txt" becomes
					// entry "log.txt", so folder structure is not kept.
					ZipEntry entry = new ZipEntry(files[i].substring(Math.max(files[i].lastIndexOf('/'), files[i].lastIndexOf('\\')) + 1));
					out.putNextEntry(entry);
					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
					origin.close();
				}
			}
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns true only after the whole response body has been copied; on any exception it returns
	 * false, and bytes already written stay in the output file.
	 */
	public static boolean downloadFile(String url, String outputFile) {

		boolean bRet = false;

		try {

			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			conn.connect();

			InputStream stream = new BufferedInputStream(conn.getInputStream());
			FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
			byte[] buffer = new byte[2048];
			int bytesRead = 0;
			// read returns -1 only at end of stream, so a read of 0 bytes keeps looping.
			while ((bytesRead = stream.read(buffer)) > -1) {
				fileOutputStream.write(buffer, 0, bytesRead);
			}

			stream.close();
			fileOutputStream.close();
			bRet = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bRet;
	}

	/**
	 * Closes both streams after copying, so callers must not reuse either one afterwards.
	 */
	public static final void copyInputStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) >= 0) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * A null filter makes the three-argument form extract every entry.
	 */
	public static boolean unZip(String archive, String outputDir) {
		return unZip(archive, outputDir, null);
	}

	/**
	 * Returns true when every entry is handled and false on any IOException, including a rejected
	 * entry name.
	 */
	public static boolean unZip(String archive, String outputDir,
			String selectedExtractFile) {
		boolean bomError = true;
		ZipFile zipFile;
		try {
			zipFile = new ZipFile(archive);
			for (Enumeration e = zipFile.entries(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				// Throwing here jumps to the catch and returns false; files extracted from earlier
				// entries stay on disk.
				if (!isEntryNameInsideDir(entry.getName())) {
					throw new IOException("Invalid zip entry name: " + entry.getName());
				}
				if (entry.isDirectory()) {
					// Assume directories are stored parents first then children.
					System.out.println("Utility.unZip: extracting directory: " + outputDir + entry.getName());
					// Paths are built by plain concatenation, so outputDir must end with a
					// separator; createDir makes only one level and its result is ignored here.
					createDir(outputDir + entry.getName());
				} else {
					// The filter is a substring test on the entry path: "cfg" selects both
					// "cfg.xml" and "data/mycfg.txt".
					boolean extractFile = ((selectedExtractFile == null) || (entry
							.getName().indexOf(selectedExtractFile) >= 0));
					if (extractFile) {
						System.out.println("Utility.unZip: extracting file: " + outputDir + entry.getName());
						copyInputStream(
								zipFile.getInputStream(entry),
								new BufferedOutputStream(new FileOutputStream(
										outputDir + entry.getName())));
					}
				}

			}
			zipFile.close();
		} catch (IOException ioe) {
			System.out.println("Utility.unZip.Exception: " + ioe.getMessage());
			bomError = false;
		}
		return bomError;
	}

	private static boolean isEntryNameInsideDir(String entryName) {
		// The pattern splits on either separator, so "a/../b" and "a\..\b" both yield a ".." part,
		// while a name such as "a..b" passes.
		for (String part : entryName.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	public static boolean createDir(String aDirPath) {
		File mydir;
		mydir = new File(aDirPath);
		// mkdir returns false if the folder already exists or its parent is missing.
		return (mydir.mkdir());
	}

	/**
	 * Truncates each time to whole minutes before subtracting: Fine at 10:05:59 and Inizio at
	 * 10:04:00 on the same day give 605 - 604 = 1, not 1.98. Either date null gives 0.
	 */
	public static int GetDifferentMinutes(Date Fine, Date Inizio) {
		int FMinuti;
		if (Fine != null && Inizio != null) {
			FMinuti = (int) ((Fine.getTime() / 60000) - (Inizio.getTime() / 60000));
		} else {
			FMinuti = 0;
		}
		return FMinuti;
	}

	/**
	 * True when the minute difference lies between -20 and 20, both ends included.
	 */
	public boolean CheckTimes(Date data1, Date data2) {
        return UtilityGateway.GetDifferentMinutes(data1, data2) >= -20 && UtilityGateway.GetDifferentMinutes(data1, data2) <= 20;
    }

	/**
	 * Parses a yyyyMMddHHmm string and reformats it: input ending in "1530" with output pattern
	 * "HH:mm" gives "15:30". Unparseable input gives "".
	 */
	public static String FormattaDataDaFile(String data, String dataOutput) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
		SimpleDateFormat sdf_output = new SimpleDateFormat(dataOutput);
		String cRet = "";
		Date date = new Date();
		try {
			date = formatter.parse(data);
		} catch (ParseException e) {
			return cRet;
		}
		cRet = sdf_output.format(date);
		return cRet;
	}

	/**
	 * On a parse failure the stack trace is printed and date keeps its initial value, the current
	 * time, so the current time is what gets formatted.
	 */
	public static String FormattaDataForFile(String data, String dataInput) {
		SimpleDateFormat formatter = new SimpleDateFormat(dataInput);
		SimpleDateFormat sdf_output = new SimpleDateFormat("yyyyMMddHHmm");
		String cRet = "";
		Date date = new Date();
		try {
			date = formatter.parse(data);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cRet = sdf_output.format(date);
		return cRet;
	}

	/**
	 * Returns null instead of throwing when the text does not match the given pattern.
	 */
	public static Date StringToDate(String data, String dataInput) {
		SimpleDateFormat formatter = new SimpleDateFormat(dataInput);
		Date date = new Date();
		try {
			date = formatter.parse(data);
		} catch (ParseException e) {
			return null;
		}
 
		return date;
	}
	
	/**
	 * Same as the two-argument form with the fixed yyyyMMddHHmm pattern.
	 */
	public static Date StringToDate(String data ) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
		Date date = new Date();
		try {
			date = formatter.parse(data);
		} catch (ParseException e) {
			return null;
		}

		return date;
	}

	/**
	 * Produces one <D> block per total, then counts of locali, guasti, spostamenti and attivita,
	 * then a device line with the app version, all wrapped in <DTL>.
	 */
	public static String WSCreateDettaglio(Context context) {
		StringBuilder bufs = new StringBuilder();

		int k = 1;
		String appName = "";

		// Totals are rebuilt before they are read, so count() and Item reflect the current state.
		Costanti.LocaliLavorati.BuildTotali(true);
		// Item is indexed from 1 through count() inclusive.
		for (k = 1; k <= Costanti.LocaliLavorati.Totali.count(); k++) {
			bufs.append(UtilityGateway.GetItemDtl(
					Costanti.LocaliLavorati.Totali.Item(k).Etichetta, "",
					Costanti.LocaliLavorati.Totali.Item(k).Importo));
		}

		bufs.append(UtilityGateway.GetItemDtl("Locali Lavorati",
				"locali con incasso", Costanti.LocaliLavorati.Count()));
		bufs.append(UtilityGateway.GetItemDtl("Guasti Lavorati",
				"guasti lavorati sul device", Costanti.guasti.mCol.size()));
		bufs.append(UtilityGateway.GetItemDtl("Spostamenti lavorati", "spostamenti effettuati", Costanti.spostamenti.mCol.size()));
		bufs.append(UtilityGateway.GetItemDtl("Attivita Lavorate", "Attivita effettuate", Costanti.attivita.mCol.size()));
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// If the package lookup fails, appName stays "", and the device line ends with an
			// empty version.
			appName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		bufs.append(UtilityGateway.GetItemDtl("Device", "Money Dro (A): "
				+ appName, 0));

		return "<DTL>" + bufs.toString() + "</DTL>";
	}

	/**
	 * Writes one tab-indented element followed by CRLF, with the content inserted as given.
	 */
	private static String XMLTag(String aTag, String aContent, boolean useCDATA) {
		return "	<" + aTag + ">" + aContent + "</" + aTag + ">\r\n";
	}

	public static String GetItemDtl(String a, String b, double n) {
		String retval = "";

		retval = "<D>" + "\r\n";
		retval += XMLTag("C", a, true);
		retval += XMLTag("T", b, true);
		// String.valueOf on a double always shows a decimal part, so a count of 3 is sent as
		// "3.0".
		retval += XMLTag("N", String.valueOf(n), false);

		retval += "</D>" + "\r\n";
		return retval;
	}

	/**
	 * Moving the early date to 12:00 and the later one to 14:00 puts a two-hour margin on the
	 * span, so an hour lost or gained to daylight saving does not change the truncated division.
	 * For example, early on day 1 and later on day 4 give 74 hours, and 74 / 24 = 3. A null date
	 * gives 0.
	 */
	public static long GetDayDiff(java.util.Date dateEarly,
			java.util.Date dateLater) {
		long dayDiff = 0;
		if (dateEarly != null && dateLater != null) {
			Calendar calEarly = Calendar.getInstance();
			Calendar calLater = Calendar.getInstance();

			calEarly.setTime(dateEarly);
			calLater.setTime(dateLater);

			calEarly.set(Calendar.HOUR_OF_DAY, 12); // this fix daylight saving
			// time;
			calEarly.set(Calendar.MINUTE, 00);
			calEarly.set(Calendar.SECOND, 00);
			calEarly.set(Calendar.MILLISECOND, 00);

			calLater.set(Calendar.HOUR_OF_DAY, 14); // this fix daylight saving
			// time;
			calLater.set(Calendar.MINUTE, 00);
			calLater.set(Calendar.SECOND, 00);
			calLater.set(Calendar.MILLISECOND, 00);

			dayDiff = (calLater.getTimeInMillis() - calEarly.getTimeInMillis())
					/ (24 * 60 * 60 * 1000);
		}
		return dayDiff;
	}

	/**
	 * Like FormattaDataDaFile, but returns "-" both when parsing fails and when the output pattern
	 * formats to empty text.
	 */
	public static String FormattaDataOrEmpty(String data, String dataOutput) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
		SimpleDateFormat sdf_output = new SimpleDateFormat(dataOutput);
		String cRet = "";
		String cRet2 = "-";
		Date date = new Date();
		try {
			date = formatter.parse(data);
		} catch (ParseException e) {
			return cRet2;
		}
		cRet = sdf_output.format(date);
		if (cRet.isEmpty())
			cRet = cRet2;
		return cRet;
	}

}
