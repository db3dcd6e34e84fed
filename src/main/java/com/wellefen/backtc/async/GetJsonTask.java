/*
 * Fetches a URL's body as a string on a background thread and hands it to a Callback on the UI
 * thread. The caller passes the URL as the first execute argument. An optional object, set by the
 * constructor or setJson, is serialized with Gson, but that JSON is only logged, because the
 * request is a GET of the URL.
 */
package com.wellefen.backtc.async;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.wellefen.backtc.common.MyRestTemplate;

import java.net.URI;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class GetJsonTask extends AsyncTask<String, Void, String> {
    public interface Callback {
        /**
         * Runs on the UI thread from onPostExecute; any exception it throws is printed and
         * swallowed there.
         */
        void response(String result) throws ExecutionException, InterruptedException;
    }

    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private Callback callback;
    private Object jsonMap;
    private String jsonString;
    private String type = "";

    public GetJsonTask(Callback callback) {
        this.callback = callback;
    }

    public GetJsonTask(Callback callback, Object jsonMap) {
        this.callback = callback;
        this.jsonMap = jsonMap;
    }

    public void setJson(Object jsonMap) {
        this.jsonMap = jsonMap;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {

        // Starts empty, so a request that throws, such as for a malformed URL or a network error,
        // leaves the callback with an empty string.
        String res = "";
        try {
            String url = params[0];


            if (jsonMap != null) {
                Gson gson = new Gson();
                jsonString = gson.toJson(jsonMap);
            }

            log.info("post params : " + jsonString);

            // send request

            RestTemplate restTemplate = new MyRestTemplate();
            // Adds a plain string converter so that the body can be read as String.class.
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

            log.info("url : " + url);
            log.info("url : " + URI.create(url));

            res = restTemplate.getForObject(URI.create(url), String.class);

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
        if (callback != null) {
            try {
                callback.response(res);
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
