/*
 * Sends plain HTTP GET and JSON POST requests, and downloads files with resume, retry, bandwidth
 * throttling, pause and cancel. Each request goes through HttpClient.execute with a handler that
 * turns the reply into an HttpResponseResult. buildResponseResult then maps that to a
 * ResponseResult whose success flag means status 200 or 206. Downloads share per-file state in
 * DownloadFileContext: downloadFile registers the file, the handler reports size, progress and
 * speed and polls the pause and cancel flags, and every return path of downloadFile clears the
 * entry. A downloaded file is accepted only if its SHA-256 or MD5 hex digest appears in the ETag
 * header.
 */
package com.dortavel.ipcbutlercommon.http;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.common.utils.WaitUtil;
import com.dortavel.ipcbutlercommon.http.client.HttpClient;
import com.dortavel.ipcbutlercommon.http.client.HttpResponseResult;
import com.google.common.hash.Hashing;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpService {
    private static final Logger log = LoggerFactory.getLogger(HttpService.class);

    /**
     * Bytes per read and write when copying a download body to disk.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * With the first attempt this allows up to six downloads, each retry one minute apart.
     */
    private static final int MAX_RETRIES = 5;
    /**
     * One minute between download attempts.
     */
    private static final long RETRY_DELAY = 1000 * 60;
    /**
     * Length of one throttling window in milliseconds; the byte count from
     * DownloadFileContext.getBandwidthLimit is allowed per window.
     */
    private static final long SPEED_LIMIT_TIME = 1000;

    public static ResponseResult doHttpGet(String url, Map<String, String> headers) {
        HttpGet httpGet = new HttpGet(url);
        if (CollectionUtil.isNotEmpty(headers)) {
            headers.forEach(httpGet::addHeader);
        }
        if (CollectionUtil.isNotEmpty(headers)) {
            List<NameValuePair> params = new ArrayList<>();
            // 添加请求参数
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            // The same header pairs are also encoded as a URL-encoded form entity on the GET.
            httpGet.setEntity(new UrlEncodedFormEntity(params));
        }
        HttpResponseResult result = HttpClient.execute(httpGet, new DefaultResponseHandler());
        return buildResponseResult(result);
    }

    public static ResponseResult doHttpPost(String url, Map<String, String> headers, String body) {
        HttpPost httpPost = new HttpPost(url);
        // The JSON content type is added first, and a Content-Type in headers is added as a second
        // header rather than replacing it.
        httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
        if (CollectionUtil.isNotEmpty(headers)) {
            headers.forEach(httpPost::addHeader);
        }
        // A blank body sends the POST with no entity.
        if (StrUtil.isNotBlank(body)) {
            httpPost.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON.withCharset(StandardCharsets.UTF_8)));
        }
        log.debug("http post url: {}, headers: {}, body: {}", url, httpPost.getHeaders(), body);
        HttpResponseResult result = HttpClient.execute(httpPost, new DefaultResponseHandler());
        log.debug("http post result: {}", result);
        return buildResponseResult(result);
    }

    private static class DefaultResponseHandler implements HttpClientResponseHandler<HttpResponseResult> {
        @Override
        public HttpResponseResult handleResponse(ClassicHttpResponse response) throws IOException, ParseException {
            log.info("http response: {}", response);
            // The entity is read fully into a string inside the handler, so the result carries the
            // body as text.
            return HttpResponseResult.builder()
                    .code(response.getCode())
                    .data(EntityUtils.toString(response.getEntity()))
                    .reasonPhrase(response.getReasonPhrase())
                    .headers(response.getHeaders())
                    .build();
        }
    }

    private static ResponseResult buildResponseResult(HttpResponseResult result) {
        Header[] headers = result.getHeaders();
        // Repeated header names collapse to their last value, and order follows the response.
        Map<String, String> headerMap = new LinkedHashMap<>();
        if (ArrayUtil.isNotEmpty(headers)) {
            for (Header header : headers) {
                headerMap.put(header.getName(), header.getValue());
            }
        }
        return ResponseResult.builder()
                .isSuccess(result.getCode() == 200 || result.getCode() == 206)
                .headers(headerMap)
                .result(result.getData())
                .downloadSuccess(result.isDownloadSuccess())
                .build();
    }

    public static ResponseResult downloadFile(String url, Map<String, String> headers, File localFile) {
        // A total size of 0 is registered until a response reports a size.
        return downloadFile(url, headers, localFile, 0);
    }

    public static ResponseResult downloadFile(String url, Map<String, String> headers, File localFile, long totalSize) {
        boolean isDownloadSuccess = false;
        try{
            // Registration comes first so progress, pause and cancel apply to this file from the
            // first byte.
            DownloadFileContext.addDownloadInfo(localFile, totalSize);
            buildDownloadPath(localFile);
            ResponseResult responseResult = doDownload(url, headers, localFile);
            // Trace: one attempt runs before the loop; for times 0 to 4 each pass checks the
            // latest attempt, waits and downloads again; times 5 checks the sixth attempt and
            // stops.
            for (int times = 0; times <= MAX_RETRIES; times++) {
                if (responseResult.isDownloadSuccess()) {
                    log.info("download file successful.");
                    // The ETag is looked up by the exact name "ETag" in the map built by
                    // buildResponseResult.
                    if (verifyEtag(localFile, (String) responseResult.getHeaders().get("ETag"))) {
                        log.info("verify file etag successful.");
                        isDownloadSuccess = true;
                        DownloadFileContext.cleanDownloadInfo(localFile);
                        return responseResult;
                    } else {
                        log.info("verify file etag failed.");
                        // A bad file is downloaded again from the start, not resumed.
                        localFile.delete();
                    }
                }
                // Cancel is checked after a failed attempt, so it ends the retries without waiting
                // out the delay.
                if (DownloadFileContext.isDownloadFileCanceled(localFile)) {
                    responseResult.setResult("CancelSuccess");
                    break;
                }
                // The last pass only checks the last retry's download.
                if (times == MAX_RETRIES) {
                    break;
                }
                WaitUtil.waitMilli(RETRY_DELAY);
                responseResult = doDownload(url, headers, localFile);
            }
            // Reached when every attempt fails or the download is canceled; the partial file is
            // removed, so a later call starts from byte 0.
            localFile.delete();
            responseResult.setDownloadSuccess(false);
            DownloadFileContext.cleanDownloadInfo(localFile);
            return responseResult;
        }catch (Exception e){
            log.error("download file failed.", e);
        }finally {
            // isDownloadSuccess is set only just before the success return, so this removes the
            // file and the context entry on every other path, including exceptions.
            if(!isDownloadSuccess){
                DownloadFileContext.cleanDownloadInfo(localFile);
                localFile.delete();
            }
        }
        return ResponseResult.builder().isSuccess(false).downloadSuccess(false).build();
    }

    private static void buildDownloadPath(File localFile) throws IOException {
        File parentFile = localFile.getParentFile();
        // Missing parent directories are created, including intermediate ones.
        if (!parentFile.exists()) {
            Files.createDirectories(parentFile.toPath());
        }
    }

    private static ResponseResult doDownload(String url, Map<String, String> headers, File localFile) {
        HttpGet httpGet = new HttpGet(url);
        if (CollectionUtil.isNotEmpty(headers)) {
            headers.forEach(httpGet::addHeader);
        }
        long downloadedLength = 0;
        // Example: with 1000 bytes on disk the request asks for bytes=999-, fetching the last byte
        // again so the handler rewrites it at the same offset; an empty or missing file asks for
        // bytes=0-.
        if (localFile.exists() && localFile.length() != 0) {
            downloadedLength = localFile.length() - 1;
        }
        // setHeader replaces any Range passed in headers.
        httpGet.setHeader("Range", "bytes=" + downloadedLength + "-");
        HttpResponseResult result = HttpClient.execute(httpGet, new DownloadFileResponseHandler(localFile));
        return buildResponseResult(result);
    }

    private static class DownloadFileResponseHandler implements HttpClientResponseHandler<HttpResponseResult> {
        private File localFile;

        public DownloadFileResponseHandler(File localFile) {
            this.localFile = localFile;
        }

        @Override
        public HttpResponseResult handleResponse(ClassicHttpResponse response) throws IOException, ParseException {
            int responseCode = response.getCode();
            boolean downloadSuccess = false;
            if (responseCode == 206 || responseCode == 200) {
                // The total prefers the figure after the slash in Content-Range, then
                // Content-Length; 0 means neither was parsed, and the stored total is then not
                // updated.
                long totalFileSize = getFileSize(response);
                if (totalFileSize != 0) {
                    DownloadFileContext.updateDownloadInfo(localFile, totalFileSize);
                }
                try (InputStream inputStream = response.getEntity().getContent();
                     RandomAccessFile outputFile = new RandomAccessFile(localFile, "rw")) {
                    long downloadedLength = 0;
                    // A 200 reply ignores the Range header and sends the whole file, so writing
                    // starts at 0.
                    if (responseCode == 206 && localFile.exists() && localFile.length() != 0) {
                        // Same offset that doDownload put in the Range header, so the repeated
                        // byte lands where it came from.
                        downloadedLength = localFile.length() - 1;
                        log.info("Resuming download from byte {}", downloadedLength);
                    }
                    outputFile.seek(downloadedLength);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int bytesRead;
                    long bytesReadBandwidth = 0;
                    long speedLimitLasttime = System.currentTimeMillis();
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputFile.write(buffer, 0, bytesRead);
                        DownloadFileContext.updateDownloadFileProgress(localFile, bytesRead);

                        //限速处理
                        bytesReadBandwidth += bytesRead;
                        // Example with a limit of 2,097,152: reaching it after 400 ms waits 600 ms
                        // to fill the one-second window, while reaching it after 2500 ms does not
                        // wait.
                        if (bytesReadBandwidth >= DownloadFileContext.getBandwidthLimit()) {
                            long offSet = System.currentTimeMillis() - speedLimitLasttime;
                            if (offSet < SPEED_LIMIT_TIME) {
                                // A negative elapsed time, from the clock moving back, is treated
                                // as 0, so the full window is waited.
                                if (offSet < 0) {
                                    offSet = 0;
                                }
                                WaitUtil.waitMilli(SPEED_LIMIT_TIME - offSet);
                            }
                            // Speed in KB/s is bytes divided by 1024, then divided by seconds
                            // taken as max(elapsed, 1000)/1000, each rounded down to two places.
                            // For 2,097,152 bytes this gives 2048.00/1.00 = 2048.00 after 400 ms,
                            // and 2048.00/2.50 = 819.20 after 2500 ms.
                            DownloadFileContext.setDownloadFileSpeed(localFile, BigDecimal.valueOf(bytesReadBandwidth).divide(BigDecimal.valueOf(1024), 2, RoundingMode.DOWN).divide(BigDecimal.valueOf(Math.max(offSet, SPEED_LIMIT_TIME)).divide(BigDecimal.valueOf(1000), 2, RoundingMode.DOWN), 2, RoundingMode.DOWN).doubleValue());
                            bytesReadBandwidth = 0;
                            speedLimitLasttime = System.currentTimeMillis();
                        }

                        // A pause blocks this reading thread inside the loop, and the response
                        // stream stays open until the download resumes.
                        if (DownloadFileContext.isDownloadFilePaused(localFile)) {
                            doDownloadFilePause(localFile);
                        }
                        // Cancel is raised as an IOException so the catch below leaves
                        // downloadSuccess false.
                        if (DownloadFileContext.isDownloadFileCanceled(localFile)) {
                            log.info("download file canceled.");
                            throw new IOException("download file canceled.");
                        }
                    }
                    downloadSuccess = true;
                    log.info("download file completed successfully.");
                } catch (Exception e) {
                    log.error("download file failed.", e);
                }
            }
            // data is empty because the body went to disk.
            return HttpResponseResult.builder()
                    .code(responseCode)
                    .data("")
                    .reasonPhrase(response.getReasonPhrase())
                    .headers(response.getHeaders())
                    .downloadSuccess(downloadSuccess)
                    .build();
        }
    }

    private static void doDownloadFilePause(File localFile) {
        // Polls every 500 ms and always waits at least once. There is no timeout: only clearing
        // the pause flag ends the wait.
        WaitUtil.waitMilli(500);
        while (DownloadFileContext.isDownloadFilePaused(localFile)) {
            WaitUtil.waitMilli(500);
        }
    }

    private static long getFileSize(ClassicHttpResponse response) {
        try {
            Header header = response.getHeader("Content-Range");
            // Example: "bytes 0-499/1234" splits into "bytes 0-499" and "1234", giving 1234. A
            // missing header throws inside this try, and control falls through to Content-Length.
            List<String> splitStr = StrUtil.split(header.getValue(), "/");
            if (splitStr.size() >= 2) {
                return Long.parseLong(splitStr.get(1));
            }
        } catch (Exception ignore) {
            log.error("get file size error.");
        }
        try {
            Header header = response.getHeader("Content-Length");
            return StrUtil.isNotBlank(header.getValue()) ? Long.parseLong(header.getValue()) : 0;
        } catch (Exception ignore) {
            log.error("get file size by Content-Length error.");
        }
        return 0;
    }

    private static boolean verifyEtag(File file, String expectedEtag) {
        try {
            String sha256Etag = calculateFileHash(file.getCanonicalPath());
            // Matching by case-insensitive containment lets a quoted ETag match the bare lowercase
            // hex digest.
            if (StrUtil.containsIgnoreCase(expectedEtag, sha256Etag)) {
                return true;
            }
            // MD5 is computed only when SHA-256 did not match, which reads the file a second time.
            String md5Etag = com.google.common.io.Files.asByteSource(file).hash(Hashing.md5()).toString();
            return StrUtil.containsIgnoreCase(expectedEtag, md5Etag);
        } catch (IOException e) {
            log.error("verify etag error.", e);
            return false;
        }
    }

    private static String calculateFileHash(String filePath) throws IOException {
        File file = new File(filePath);
        // Guava's HashCode.toString yields lowercase hex, the form compared against the ETag.
        return com.google.common.io.Files.asByteSource(file).hash(Hashing.sha256()).toString();
    }
}
