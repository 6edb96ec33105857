// Stand-in for MOA-SPSS's TSL status endpoint: a small HTTP server on localhost that reports, as
// JSON, the state of each trust profile of the MOA-SP stand-in (its trusted certificates and whether
// they are valid now). Start: java -cp stubs/target/stubs-1.0.0-SNAPSHOT.jar
// at.iaik.commons.moa.sp.TslStatusEndpoint [port] [trust profile id ...]; it answers GET /tsl-status.
package at.iaik.commons.moa.sp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class TslStatusEndpoint {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        List<String> profiles = args.length > 1 ? Arrays.asList(args).subList(1, args.length) : List.of("test");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tsl-status", exchange -> {
            byte[] body = status(profiles).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("TSL status endpoint: http://localhost:" + port + "/tsl-status");
    }

    /** {"trustProfiles":{"<id>":{"certificates":n,"valid":n,"status":"OK"|"EMPTY"}}} */
    static String status(List<String> profiles) {
        return profiles.stream().map(id -> {
            List<X509Certificate> certificates = TrustProfile.getTrustedCertificates(id);
            long valid = certificates.stream().filter(TslStatusEndpoint::isValidNow).count();
            return "\"" + id + "\":{\"certificates\":" + certificates.size() + ",\"valid\":" + valid
                + ",\"status\":\"" + (valid > 0 ? "OK" : "EMPTY") + "\"}";
        }).collect(Collectors.joining(",", "{\"trustProfiles\":{", "}}"));
    }

    private static boolean isValidNow(X509Certificate certificate) {
        try {
            certificate.checkValidity();
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }
}
