/*
 * Performs HTTP GETs on a cached thread pool and hands results back to an HttpResult callback
 * through a Handler, so callbacks run on the thread whose Looper created the object. doSend
 * fetches a text body, strips one pair of surrounding quotes and unescapes it before posting
 * HTTP_DONE. downLoadFile saves a list of URLs to external storage one at a time, posting progress
 * percentages and queuing the next index only after the current file succeeds. The callback lives
 * in a single field that each call replaces and destroy clears, and the connection and stream
 * fields are likewise shared by whichever task set them last.
 */
package com.galravio.cloud_comm.bsj.company.net;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.LogUtil;

public class HttpRequest {
    private File fileSave;
    private final Context context;
    private String sdPath;
    private ExecutorService executorService;
    private HttpURLConnection urlConnection;
    private InputStream inputStream;
    /**
     * Replaced by each doSend or downLoadFile call, so only the most recent caller is notified;
     * when it is null the handler logs the message instead.
     */
    private HttpResult httpResult;
    private FileOutputStream outputStream;
    public static final int HTTP_DONE = 16;
    public static final int HTTP_TIMEOUT = 17;
    public static final int HTTP_CONNECTFAIL = 18;
    public static final int HTTP_NOTSAVE = 19;
    public static final int HTTP_SAVEFAIL = 20;
    public static final int HTTP_LOADPERCENT = 21;
    public static final int HTTP_LOADDONE = 22;

    /***
     *
     *  [上下文的引用]
     */
    public HttpRequest(Context context) {
        this.context = context;
        executorService = Executors.newCachedThreadPool();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, so
     * HttpRequest must be created on a thread that has a Looper. HTTP_TIMEOUT is not among the
     * forwarded codes.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HTTP_DONE || msg.what == HTTP_LOADPERCENT
                    || msg.what == HTTP_LOADDONE || msg.what == HTTP_CONNECTFAIL) {
                if (httpResult != null) {
                    httpResult.result(msg.what, (String) msg.obj);
                } else {
                    Log.i("handleMessage", String.valueOf(msg.obj));
                }
            }
        }
    };


    /***
     *
     *  [http请求]
     */
    public void doSend(final String address,
                       final HttpResult httpResult) {
        this.httpResult = httpResult;
        /**
         *  [子线程请求数据]
         *
         */
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // executeHttp returns null on timeout, I/O failure or interruption, and that null
                // becomes HTTP_CONNECTFAIL below.
                String response = executeHttp(address);
                Message msg = new Message();
                if (response != null) {
                    // Only one quote is removed from each end; a body that is a lone quote becomes
                    // an empty string.
                    if (response.startsWith("\"")) {
                        response = response.substring(1,
                                response.length());
                    }
                    if (response.endsWith("\"")) {
                        response = response.substring(0,
                                response.length() - 1);
                    }
                    // 反转义：从左到右，每个反斜杠连同其后的字符还原为该字符；n、t、r、b、f 与 u 加四位十六进制按 JSON 还原
                    Matcher escape = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(response);
                    StringBuffer unescaped = new StringBuffer();
                    while (escape.find()) {
                        String c = escape.group(1);
                        int special = "ntrbf".indexOf(c);
                        escape.appendReplacement(unescaped, Matcher.quoteReplacement(c.length() > 1
                                ? String.valueOf((char) Integer.parseInt(c.substring(1), 16))
                                : special >= 0 ? String.valueOf("\n\t\r\b\f".charAt(special)) : c));
                    }
                    response = escape.appendTail(unescaped).toString();
                    msg.what = HTTP_DONE;
                    msg.obj = response;
                    handler.sendMessage(msg);
                } else {
                    msg.what = HTTP_CONNECTFAIL;
                    handler.sendMessage(msg);
                }
            }
        });
    }


    /***
     *
     *  [链接配置]
     *  @param address  请求地址
     */
    private String executeHttp(String address) {

        String responseJson = null;
        Message msg = new Message();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            /**
             *  设置链接超时及读取数据超时时间
             */
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            InputStream is = conn.getInputStream();
            // InputStreamReader decodes with the platform default charset.
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bfr = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();
            String str = null;
            /**
             *  逐行读取返回数据
             */
            while ((str = bfr.readLine()) != null) {
                // readLine drops line terminators, so a multi-line body is joined without
                // separators, and each line adds a 10 ms pause.
                sb.append(str);
                /**
                 *  对数据流进行线程休眠处理
                 */
                Thread.sleep(10);
            }
            responseJson = sb.toString();
            isr.close();
            bfr.close();
        } catch (SocketTimeoutException e) {
            Log.e("executeHttp", "ConnectTimeoutException", e);
            // The handler does not forward HTTP_TIMEOUT, so the caller learns of a timeout only
            // through the null return that doSend turns into HTTP_CONNECTFAIL.
            msg.what = HTTP_TIMEOUT;
            handler.sendMessage(msg);
        } catch (IOException e) {
            Log.e("executeHttp", "IOException", e);
            msg.what = HTTP_CONNECTFAIL;
            handler.sendMessage(msg);
        } catch (InterruptedException e) {
            // Interruption is only logged; responseJson stays null because it is assigned after
            // the read loop.
            Log.e("InterruptedException", "IOException", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseJson;
    }


    /**
     * 从index开始依次下载列表中的文件
     */
    public void downLoadFile(final List<String> address, final int index, final HttpResult httpResult) {
        // An index at or past the end ends the chain silently, which is how a sequence of
        // downloads stops.
        if (index >= address.size()) {
            return;
        }
        this.httpResult = httpResult;
        // The path is set only once per instance. If storage is not mounted, sdPath stays null and
        // the download fails with HTTP_CONNECTFAIL.
        if (sdPath == null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdPath = Environment.getExternalStorageDirectory().toString();
            sdPath += "/" + context.getPackageName() + "/apk/";
            File file = new File(sdPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                boolean downloadFailed = false;
                Message msg = new Message();
                try {
                    // The file name is the text after the last slash, e.g. an address ending
                    // /app/v2.apk gives v2.apk; with no slash, lastIndexOf gives -1 and the whole
                    // address is used.
                    int beginIndex = address.get(index).lastIndexOf("/") + 1;
                    int endIndex = address.get(index).length();
                    String fileName = address.get(index).substring(beginIndex, endIndex);
                    if (sdPath == null) {
                        throw new FileNotFoundException("external storage not mounted");
                    }
                    fileSave = new File(sdPath + fileName);
                    if (!fileSave.exists()) {
                        fileSave.createNewFile();
                    }
                    URL myURL = new URL(address.get(index));
                    //建立链接
                    urlConnection = (HttpURLConnection) myURL.openConnection();
                    //要求服务端返回未压缩的数据
                    urlConnection.setRequestProperty("Accept-Encoding", "identity");
                    inputStream = urlConnection.getInputStream();
                    // An existing file of the same name is overwritten, since FileOutputStream
                    // truncates it.
                    outputStream = new FileOutputStream(fileSave);
                    int fileLength = urlConnection.getContentLength();
                    byte[] bytes = new byte[8192];
                    int actualTotal = 0;
                    for (int readCount = -1; (readCount = inputStream.read(bytes)) != -1; ) {
                        outputStream.write(bytes, 0, readCount);
                        // Each chunk of up to 8192 bytes is followed by a 50 ms pause, which
                        // limits throughput.
                        Thread.sleep(50);
                        actualTotal += readCount;
                        // Without a length from the server no percentage is sent.
                        if (httpResult != null && fileLength > 0) {
                            Message msg1 = new Message();
                            msg1.what = HTTP_LOADPERCENT;
                            // The long multiply keeps actualTotal*100 from overflowing int once
                            // more than about 21 MB has been read; 4096 of 8192 bytes gives "50".
                            // Percentages are sent only when this call's own callback argument is
                            // non-null.
                            msg1.obj = (actualTotal * 100L / fileLength) + "";
                            handler.sendMessage(msg1);
                        }
                    }
                    outputStream.flush();
                    inputStream.close();
                } catch (FileNotFoundException e) {
                    downloadFailed = true;
                    LogUtil.e("FileNotFoundException", e);
                } catch (IOException e) {
                    downloadFailed = true;
                    LogUtil.e("IOException", e);
                } catch (InterruptedException e) {
                    downloadFailed = true;
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        LogUtil.e("IOException", e);
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                if (downloadFailed == false) {
                    msg.what = HTTP_DONE;
                    msg.obj = fileSave.toString();
                    // On success the next index is queued before this file's HTTP_DONE is posted.
                    // It passes the current field rather than the parameter, so after destroy the
                    // remaining files still download, but their messages are only logged and carry
                    // no percentages.
                    downLoadFile(address, index + 1, HttpRequest.this.httpResult);
                } else {
                    // A failure posts HTTP_CONNECTFAIL with null text and stops the chain at this
                    // index.
                    msg.what = HTTP_CONNECTFAIL;
                }
                handler.sendMessage(msg);
            }
        });
    }

    public void destroy() {
        // Only the callback is cleared; queued or running tasks still run and the thread pool is
        // not shut down.
        httpResult = null;
    }
}
