package com.wellefen.backtc.async;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.wellefen.backtc.base.Constants;
import com.wellefen.backtc.common.MyRestTemplate;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Posts an object as JSON to a path under Constants.BASE_URL off the UI thread and hands the
 * response body, with the request code, to the callback on the UI thread.
 */
public class PostJsonTask extends AsyncTask<String, Void, String> {
    public interface Callback {
        void response(int requestCode, String res) throws ExecutionException, InterruptedException;
    }

    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private Callback callback;
    private int requestCode;
    private Object jsonMap;

    /**
     * Without a callback the response is dropped.
     */
    public PostJsonTask() {
    }

    public PostJsonTask(Callback callback) {
        this.callback = callback;
    }

    public PostJsonTask(Callback callback, int requestCode) {
        this.callback = callback;
        this.requestCode = requestCode;
    }

    public PostJsonTask(Callback callback, Object jsonMap) {
        this.callback = callback;
        this.jsonMap = jsonMap;
    }

    public void setJson(Object jsonMap) {
        this.jsonMap = jsonMap;
    }

    @Override
    protected String doInBackground(String... params) {

        // Stays "" when any exception is thrown, so the callback gets an empty string instead of
        // an exception.
        String res = "";
        try {
            // params[0] is the path, with or without a leading "/". Uri.encode quotes spaces, Hangul
            // (as UTF-8) and the like, and keeps "/" and the escapes that a caller has made.
            String path = params[0].startsWith("/") ? params[0] : "/" + params[0];
            URI url = URI.create(Constants.BASE_URL + Uri.encode(path, "/%"));

            // With nothing set, an empty JSON object is sent.
            String jsonString = jsonMap == null ? "{}" : new Gson().toJson(jsonMap);

            log.info("post params : " + jsonString);
            log.info("url : " + url);

            Charset utf8 = Charset.forName("UTF-8");
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setContentType(new MediaType("application", "json", utf8));

            RestTemplate restTemplate = new MyRestTemplate();
            // UTF-8 both ways, also when the response names no charset.
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter(utf8));

            res = restTemplate.postForObject(url, new HttpEntity<String>(jsonString, httpHeaders), String.class);

            log.info("----response----");
            log.info(res);
            log.info("----response----");

        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
        }
        return res;
    }

    @Override
    protected void onPostExecute(String res) {
        // Exceptions thrown by the callback are only printed, so they never propagate out of
        // onPostExecute.
        if (callback != null) {
            try {
                callback.response(requestCode, res);
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
