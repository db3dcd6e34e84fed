/*
 * Uploads an image file to a fixed image server as a multipart form and returns the server's JSON
 * reply as a Map to a Callback. doInBackground filters the file by suffix, copies it into the app
 * cache, and posts the copy with a service field taken from path. onPostExecute then passes the
 * parsed reply, or null when any step fails, to the callback on the UI thread.
 */
package com.wellefen.backtc.async;

import android.content.Context;
import android.os.AsyncTask;

import com.wellefen.backtc.common.MyRestTemplate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class UploadImageTask extends AsyncTask<String, Void, Map> {

    public interface Callback {
        /**
         * Receives null when the path is null, the suffix is rejected, the copy fails or the
         * request throws.
         */
        void response(Map<String, Object> result) throws ExecutionException, InterruptedException;
    }

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private static final String IMG_SERVER
            = "http://img.upload-server.example";
    private static final String IMG_UPLOAD_URL = "/kdsSaveImage.php";




    private Callback callback;
    private Context context;
    /**
     * Sent as the form's service field; the one-argument constructor keeps this default.
     */
    private String path = "backtc_profile";

    public UploadImageTask(Callback callback, String path) {
        this.callback = callback;
        // The callback must itself be a Context, such as an Activity, or this cast throws; the
        // context supplies the cache directory used by getTempFile.
        this.context = ((Context) callback);
        this.path = path;
    }

    public UploadImageTask(Callback callback) {
        this.callback = callback;
        this.context = ((Context) callback);
    }

    /**
     * Leaves callback and context null, so onPostExecute delivers nothing.
     */
    public UploadImageTask() {

    }

    @Override
    protected Map<String, Object> doInBackground(String... params) {
        Map result = null;

        log.info("params: " + params[0]);
        if (params[0] == null) return null;

        File file = new File(params[0]);
        file.setWritable(true, false);
        // Only image files (by the last four characters of the name) are uploaded
        String suffix = file.getName().substring(file.getName().length() - 4, file.getName().length());
        // The check is case-sensitive: photo.jpeg gives jpeg and passes, a.jpg gives .jpg and
        // passes, but a.PNG gives .PNG and is rejected.
        if (!(suffix.contains("jpg") || suffix.contains("jpeg") || suffix.contains("gif") || suffix.contains("png"))) {
            return null;
        }

        FormHttpMessageConverter formHttpMessageConverter = new FormHttpMessageConverter();
        formHttpMessageConverter.setCharset(Charset.forName("UTF8"));

        RestTemplate restTemplate = new MyRestTemplate();
        restTemplate.getMessageConverters().add(formHttpMessageConverter);
        // The form converter writes the multipart request, and the Jackson converter reads the
        // JSON reply into a Map.
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());

        MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();
        form.add("service", path);

        FileSystemResource fs = null;
        File tempFile = null;
        try {
            // The upload sends a copy in the cache rather than the original file.
            tempFile = getTempFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        fs = new FileSystemResource(tempFile);
        System.out.println(fs.getDescription());
        form.add("uploadfile", new FileSystemResource(tempFile));

        HttpHeaders imgHeaders = new HttpHeaders();
        imgHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);

        HttpEntity<MultiValueMap<String, Object>> imgEntity = new HttpEntity<MultiValueMap<String, Object>>(form, imgHeaders);
        System.out.println(imgEntity);

        try {
            // Any failure here, such as a connection error, is printed and leaves result null.
            ResponseEntity<Map> response = restTemplate.exchange(IMG_SERVER + IMG_UPLOAD_URL, HttpMethod.POST, imgEntity, Map.class);
            result = response.getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Map map) {
        if (callback != null) {
            try {
                this.callback.response(map);
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public File getTempFile(File src) throws IOException {
        // The temp file takes the source file's name as its prefix and the default .tmp suffix,
        // and is created in the context's cache directory.
        File dst = File.createTempFile(src.getName(), null, context.getCacheDir());
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            FileChannel iChannel = in.getChannel();
            FileChannel oChannel = out.getChannel();
            // Copies from position 0 for the source's full size; try-with-resources closes both
            // streams even if the copy throws.
            iChannel.transferTo(0, iChannel.size(), oChannel);
        }
        return dst;
    }
}
