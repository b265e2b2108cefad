package com.alibaba.doraemon.impl.request;

import com.alibaba.doraemon.request.RetryPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用 HttpURLConnection 执行请求：有请求体或参数时 POST，否则 GET
 */
public class Network {
    private static final int DEFAULT_TIMEOUT = 10000;
    private static final int DEFAULT_RETRIES = 1;

    public NetworkResponse performRequest(InputStreamRequest request) throws VolleyError {
        RetryPolicy policy = request.getRetryPolicy();
        int timeout = policy == null ? DEFAULT_TIMEOUT : policy.getCurrentTimeout();
        int retries = policy == null ? DEFAULT_RETRIES : policy.getCurrentRetryCount();
        while (true) {
            try {
                return perform(request, timeout);
            } catch (IOException e) {
                if (retries-- <= 0) {
                    throw new VolleyError(e);
                }
            }
        }
    }

    private NetworkResponse perform(InputStreamRequest request, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            byte[] body = request.getRequestBody();
            if (body == null && !request.getParams().isEmpty()) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                body = form.toString().getBytes("UTF-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int statusCode = connection.getResponseCode();
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] bytes = in == null ? new byte[0] : read(in, connection.getContentLength(), request);
            return new NetworkResponse(statusCode, headers, OutInputStream.fromBytes(bytes));
        } finally {
            connection.disconnect();
        }
    }

    private byte[] read(InputStream in, int length, InputStreamRequest request) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 ? length : 8192);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                if (length > 0) {
                    request.deliverProgress((int) (out.size() * 100L / length));
                }
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
