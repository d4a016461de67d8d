/*
 * Fetches an OTP result over a plain HTTP GET, appending the otp to a fixed query URL, and keeps
 * the body text for getResult. postDataNew blocks until the request finishes, and getResult
 * returns an empty string until then.
 */
package meldanex.com.age_gamenet_cash.core.DownLoadManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadWs {
	private String otp = "";
	private String result = "";

	public DownloadWs(String otp) {
		this.otp = otp;
	}

	public void postDataNew() {
		String url = "http://licjava.service.example:31000/LUServer?action=getOTP&otp="
				+ otp;

		HttpURLConnection connection = null;
		URL urlConnection = null;

		try {
			urlConnection = new URL(url);
			connection = (HttpURLConnection) urlConnection.openConnection();
			// Any status other than 200 leaves result unchanged.
			if (connection.getResponseCode() == 200) {
				InputStream responseBody = connection.getInputStream();
				result = readStream(responseBody);
			}
		} catch (MalformedURLException e) {
			result="Impossibie scaricare i dati";
		} catch (IOException e) {
			System.out.println(e.getMessage());
			result="Impossibie scaricare i dati";
		}
	}

	private String readStream(InputStream is) {
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			String read = null;
			while ((read = br.readLine()) != null) {
				// readLine strips line breaks, so multi-line bodies come back joined into one
				// line.
				sb.append(read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	public String getResult(){
		return result;
	}
}
