/*
 * Runs a one-shot diagnosis of a host on a new thread and posts a one-line log and the ReportData
 * to the listener on the main thread. It resolves the name, joins all the addresses with commas
 * and times a connect to the first one. Any failure ends the steps early and keeps whatever was
 * already filled in.
 */
package com.s.netease.LDNetDiagnoService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.s.core.entity.ReportData;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The network diagnosis of one host ("host" or "host:port", port 80 if none): a DNS lookup and
 * a timed TCP connect to the first address, run on a background thread. The result is a
 * ReportData with the host, the addresses and both times in ms (-1 for a step that failed).
 */
public final class c {

    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final String host;
    private final b listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is not kept.
     */
    public c(Context context, String host, b listener) {
        this.host = host;
        this.listener = listener;
    }

    /** Whether a route trace would run; this diagnosis traces no route, so the switch has no effect. */
    public void b(boolean useTrace) {
    }

    /** Starts the diagnosis. */
    public void b() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReportData report = diagnose();
                final String log = "host " + report.host + " ip " + report.ip + " dns " + report.dnsTime
                        + "ms connect " + (report.connected ? report.connectTime + "ms" : "failed");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnNetDiagnoUpdated(log);
                        listener.OnNetDiagnoFinished(report);
                    }
                });
            }
        }, "net-diagnosis").start();
    }

    private ReportData diagnose() {
        ReportData report = new ReportData();
        report.host = host;
        try {
            // lastIndexOf keeps any earlier colons as part of the name: "h:8080" gives name h and
            // port 8080, and "h" gives port 80. A colon at index 0 counts as no port.
            int colon = host.lastIndexOf(':');
            String name = colon > 0 ? host.substring(0, colon) : host;
            // A port that is not a number throws NumberFormatException, caught below, so even the
            // DNS step is skipped.
            int port = colon > 0 ? Integer.parseInt(host.substring(colon + 1)) : 80;
            long start = System.currentTimeMillis();
            InetAddress[] addresses = InetAddress.getAllByName(name);
            report.dnsTime = System.currentTimeMillis() - start;
            StringBuilder ips = new StringBuilder();
            for (InetAddress address : addresses) {
                ips.append(ips.length() > 0 ? "," : "").append(address.getHostAddress());
            }
            report.ip = ips.toString();
            start = System.currentTimeMillis();
            try (Socket socket = new Socket()) {
                // A connect that takes longer than 5 s throws SocketTimeoutException, and
                // connectTime and connected are then left untouched.
                socket.connect(new InetSocketAddress(addresses[0], port), CONNECT_TIMEOUT_MS);
                report.connectTime = System.currentTimeMillis() - start;
                report.connected = true;
            }
        } catch (Exception e) {
            // the steps not done keep -1
        }
        return report;
    }
}
