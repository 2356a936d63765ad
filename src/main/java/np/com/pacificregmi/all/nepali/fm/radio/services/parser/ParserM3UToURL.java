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
     * str is the playlist URL and str2 is the format ("m3u", "m3u8" or anything else, matched
     * exactly and case-sensitively). Returns a stream URL or null. A null str2 throws, since only
     * IO errors are caught.
     */
    public static String parse(String str, String str2) {
        BufferedReader bufferedReader;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream;
        try {
            httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
            inputStream = httpURLConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            if (str2.equals("m3u")) {
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    } else if (readLine.contains("http")) {
                        // Resources are closed here because the early return skips the cleanup at
                        // the end.
                        httpURLConnection.disconnect();
                        bufferedReader.close();
                        inputStream.close();
                        return readLine;
                    } else {
                        stringBuffer.append(readLine);
                    }
                }
            } else if (str2.equals("m3u8")) {
                // Read errors here only end the parsing; the connection is still closed below
                try {
                    BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    Pattern compile = Pattern.compile("\\d+");
                    // Entries in playlist order; a playlist whose header is not exactly #EXTM3U
                    // still has its entries read.
                    LinkedHashMap hashMap = new LinkedHashMap();
                    while (true) {
                        String readLine2 = bufferedReader2.readLine();
                        if (readLine2 == null) {
                            break;
                        } else if (readLine2.equals("#EXTM3U")) {
                            hashMap = new LinkedHashMap();
                        } else if (readLine2.contains("#EXTINF")) {
                            Matcher matcher = compile.matcher(readLine2);
                            matcher.find();
                            hashMap.put(bufferedReader2.readLine(), Integer.valueOf(Integer.parseInt(matcher.group(0))));
                        }
                    }
                    bufferedReader2.close();
                    // The first entry's URL is the stream.
                    if (!hashMap.isEmpty()) {
                        httpURLConnection.disconnect();
                        inputStream.close();
                        return (String) hashMap.keySet().iterator().next();
                    }
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            } else {
                while (true) {
                    String readLine3 = bufferedReader.readLine();
                    if (readLine3 == null) {
                        break;
                    } else if (readLine3.contains("http")) {
                        httpURLConnection.disconnect();
                        bufferedReader.close();
                        // The URL runs from the first "http" to the end of the line.
                        String str3 = readLine3.substring(readLine3.indexOf("http"));
                        Log.e("line", str3);
                        return str3;
                    } else {
                        stringBuffer.append(readLine3);
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e2) {
            e2.printStackTrace();
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            return null;
        }
        // Reached only when no line matched. Cleans up and returns null.
        try {
            httpURLConnection.disconnect();
            bufferedReader.close();
            inputStream.close();
        } catch (IOException e4) {
            e4.printStackTrace();
        }
        return null;
    }
}
