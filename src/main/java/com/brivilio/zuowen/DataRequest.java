/*
 * Performs the app's HTTP work. get returns a response body as text, and download streams a
 * response into a file while reporting progress to a listener. get sends the app's User-Agent, an
 * App-Version header and every cookie held by LCookieManager. download uses a separate Apache
 * client without those headers.
 */
package com.brivilio.zuowen;

import android.content.Context;

import com.brivilio.utils.LCookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataRequest {

	private Context mContext;
	
	public DataRequest(Context context) {
		this.mContext = context;
	}
	
	public String get(String url) {
		String result = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent", App.UserAgent);
			conn.setRequestProperty("App-Version", App.Version);
			Map<String, ?> cookies = LCookieManager.getInstance(mContext).getCookies();
			Iterator<?> iter = cookies.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
				String cookie = conn.getRequestProperty("cookie");
				// The cookie values are joined into one header, separated by "; ".
				conn.setRequestProperty("cookie", cookie == null ? entry.getValue().toString() : cookie + "; " + entry.getValue());
				App.log("load http cookie", entry.getValue().toString());
			}
			conn.connect();
			// Only a 200 response yields a body; any other status, or an IOException, makes get
			// return null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] temp = new byte[4096];
				int len;
				while ((len = is.read(temp)) != -1) {
					baos.write(temp, 0, len);
				}
				// Decoded with the platform default charset.
				result = baos.toString();
				baos.close();
				is.close();
			}
		} catch (IOException e) {
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
	
	/**
	 * saveTo must contain a path separator, and its parent directories are created. The listener
	 * always gets onPostExecute, with true only when the status is 200 and exactly the advertised
	 * length was written.
	 */
	public void download(String url, String saveTo, LDownloadListener downloadListener) {
		downloadListener.onPreExecute(mContext);
		HttpClient httpClient = new DefaultHttpClient();
		OutputStream outputStream = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException(httpResponse.getStatusLine().toString());
			}
			long downloadFileLength = httpResponse.getEntity().getContentLength();
			String dirName = saveTo.substring(0, saveTo.lastIndexOf(File.separator));
			File dirFile= new File(dirName);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			outputStream = new FileOutputStream(saveTo); 
	        byte buffer[] = new byte[4 * 1024];
	        long count = 0; 
	        InputStream inputStream = httpResponse.getEntity().getContent();
	        // The loop stops at end of stream or once the advertised length is reached, clamping
	        // the last chunk. For a length of 10000 and 4096-byte reads, the chunks are 4096, 4096
	        // and 1808, giving progress 40, 81 and 100. An unknown length of -1 stops the loop at
	        // once with count 0, so the result is false. A length of 0 writes an empty file and
	        // reports true.
	        while (true) {
	        	int lengthThisRead = inputStream.read(buffer);
	        	if (lengthThisRead == -1 || count >= downloadFileLength) {
	        		break;
	        	}
	        	if (count + lengthThisRead > downloadFileLength) {
	        		lengthThisRead = (int) (downloadFileLength - count);
	        	}
	            count = count + lengthThisRead;
	            int progress = (int) (100 * count / downloadFileLength);
				// Progress is reported before the chunk is written.
				downloadListener.onExecute(downloadFileLength, progress);
	            outputStream.write(buffer, 0, lengthThisRead);
	        }
	        outputStream.flush();
	        outputStream.close();
	        inputStream.close();
	        httpClient.getConnectionManager().shutdown();
	        downloadListener.onPostExecute(count == downloadFileLength);
		} catch (Exception e) {
			App.log("download", e.toString());
			httpClient.getConnectionManager().shutdown();
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ignored) {}
			}
			downloadListener.onPostExecute(false);
		}
	}
	
}
