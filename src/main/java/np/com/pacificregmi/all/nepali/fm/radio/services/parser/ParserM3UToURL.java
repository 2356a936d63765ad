/*
 * Resolves a radio playlist URL into the stream URL it names. parse downloads the playlist over
 * HttpURLConnection and picks a reader by format. For m3u it returns the first line containing
 * "http" unchanged. For m3u8 it collects the line after each #EXTINF tag and returns the first
 * one. For any other format it returns the text from the first "http" onward. A failed download or
 * a playlist with no match yields null.
 */
package np.com.pacificregmi.all.nepali.fm.radio.services.parser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParserM3UToURL {
    /**
     * url is the playlist URL and format is "m3u", "m3u8" or anything else, matched exactly and
     * case-sensitively. Returns a stream URL or null. A null format throws, since only IO errors
     * are caught.
     */
    public static String parse(String url, String format) {
        BufferedReader bufferedReader;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            inputStream = httpURLConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            // The first line that contains "http" anywhere is returned whole, leading text
            // included; unlike the fallback branch, nothing before "http" is cut off.
            if (format.equals("m3u")) {
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    } else if (line.contains("http")) {
                        httpURLConnection.disconnect();
                        bufferedReader.close();
                        inputStream.close();
                        return line;
                    } else {
                        stringBuffer.append(line);
                    }
                }
            } else if (format.equals("m3u8")) {
                // Read errors here only end the parsing; the connection is still closed below
                try {
                    // A second reader over the same stream. bufferedReader has read nothing yet,
                    // so no bytes are lost. This reader decodes UTF-8, while bufferedReader uses
                    // the platform default charset.
                    BufferedReader m3u8Reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    Pattern digits = Pattern.compile("\\d+");
                    // Entries in playlist order; a playlist whose header is not exactly #EXTM3U
                    // still has its entries read.
                    LinkedHashMap<String, Integer> entries = new LinkedHashMap<>();
                    while (true) {
                        String line = m3u8Reader.readLine();
                        if (line == null) {
                            break;
                        } else if (line.equals("#EXTM3U")) {
                            entries = new LinkedHashMap<>();
                        } else if (line.contains("#EXTINF")) {
                            // The first run of digits in the tag line is taken, so
                            // "#EXTINF:-1,Radio 2" yields 1 with the minus sign dropped. A tag
                            // line without digits makes group(0) throw IllegalStateException,
                            // which neither IOException handler catches.
                            Matcher matcher = digits.matcher(line);
                            matcher.find();
                            // The URL is the line after the tag, read here so the loop skips it. A
                            // repeated URL keeps its first position but takes the later number,
                            // and a tag on the last line stores a null key.
                            entries.put(m3u8Reader.readLine(), Integer.parseInt(matcher.group(0)));
                        }
                    }
                    m3u8Reader.close();
                    // The first entry's URL is the stream.
                    if (!entries.isEmpty()) {
                        httpURLConnection.disconnect();
                        inputStream.close();
                        return entries.keySet().iterator().next();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    } else if (line.contains("http")) {
                        httpURLConnection.disconnect();
                        bufferedReader.close();
                        // The URL runs from the first "http" to the end of the line.
                        String streamUrl = line.substring(line.indexOf("http"));
                        Log.e("line", streamUrl);
                        return streamUrl;
                    } else {
                        stringBuffer.append(line);
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            return null;
        }
        // Reached only when no branch returned a URL. The connection and readers are closed here,
        // and null is the result.
        try {
            httpURLConnection.disconnect();
            bufferedReader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
