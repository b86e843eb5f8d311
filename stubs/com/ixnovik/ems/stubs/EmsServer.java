// Stand-in for the company server at DTCEms.URL and its SMS gateway: serves the three calls of
// ApiService under /app_web/app_new/ on this machine, from the form fields it gets. Employees are
// read from stubs/employees.txt (phone number and employee number, one pair a line); registered
// devices are kept in memory. The SMS gateway prints each message and keeps it in `sms`.
package com.ixnovik.ems.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EmsServer {
    public final List<String> sms = new CopyOnWriteArrayList<>();
    final Map<String, String> employees = new HashMap<>();
    final Map<String, String> devices = new ConcurrentHashMap<>();
    final HttpServer server;

    /** Starts on the given local port, 0 for any free one. */
    public EmsServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/employees.txt"))) {
            String[] pair = line.trim().split("\\s+");
            if (pair.length == 2) employees.put(pair[0], pair[1]);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app_web/app_new/", this::handle);
        server.start();
    }

    /** The base URL for DTCEms.URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app_web/app_new/";
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = field.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String phone = form.getOrDefault("phone_num", ""), id = form.getOrDefault("android_id", "");
        String path = ex.getRequestURI().getPath(), answer;
        if (path.endsWith("/authFromAndroidIdSmsValid.aspx")) {
            String valid = form.getOrDefault("valid_num", "");
            answer = phone.isEmpty() || valid.isEmpty() ? "0" : "1";
            if (answer.equals("1")) {
                String text = "SMS to " + phone + ": " + valid;
                System.out.println(text);
                sms.add(text);
            }
        } else if (path.endsWith("/authFromAndroidIdUpdate.aspx")) {
            answer = employees.containsKey(phone) && !id.isEmpty() ? "1" : "0";
            if (answer.equals("1")) devices.put(id, phone);
        } else if (path.endsWith("/authFromAndroidId.aspx")) {
            phone = devices.getOrDefault(id, "");
            answer = phone.isEmpty() ? "0" : "1";
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String xml = "<RESPONSE><ANSWER_CODE>" + answer + "</ANSWER_CODE>";
        if (answer.equals("1") && !path.endsWith("SmsValid.aspx")) {
            xml += "<PHONE_NUM>" + escape(phone) + "</PHONE_NUM><EMP_NO>" + escape(employees.get(phone)) + "</EMP_NO>";
        }
        byte[] body = (xml + "</RESPONSE>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
