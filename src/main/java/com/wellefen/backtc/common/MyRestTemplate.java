package com.wellefen.backtc.common;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * RestTemplate whose requests give up after a connect or read timeout instead of hanging. Callers
 * add the message converters they need.
 */
public class MyRestTemplate extends RestTemplate {
    private static final int TIMEOUT = 15 * 1000;

    public MyRestTemplate() {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setConnectTimeout(TIMEOUT);
        requestFactory.setReadTimeout(TIMEOUT);
        setRequestFactory(requestFactory);
    }
}
