/*
 * Stand-in for the activation server, which can't be had: see README.md. It answers the SOAP
 * RPC calls of SDAActivation (ping, activateSingle) and, as a proxy would, plain GET requests.
 * It replaces a license server, so it grants no activation: activateSingle always refuses.
 * Start: java -cp target/classes activationserver.ActivationServer PORT
 */
package activationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ActivationServer {
    /** Refusals: no license number was sent, no locking code was sent, the activation is refused. */
    static final String NO_LICENSE_NUMBER = "E1";
    static final String NO_LOCKING_CODE = "E2";
    static final String REFUSED = "E3";

    private ActivationServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Activation server stand-in listening on port " + server.getAddress().getPort());
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ActivationServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                answerCall(exchange);
            } else {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                send(exchange, "text/plain", "Activation server stand-in");
            }
        } catch (Exception e) {
            System.out.println("Bad request: " + e);
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private static void answerCall(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
        Element call = firstElement(firstElement(envelope));
        Map<String, String> params = new LinkedHashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                params.put(n.getLocalName(), n.getTextContent());
            }
        }
        String method = call.getLocalName();
        System.out.println(method + " " + params);

        String result;
        if ("ping".equals(method)) {
            result = "OK";
        } else if ("activateSingle".equals(method)) {
            result = isEmpty(params.get("authorizationCode")) ? NO_LICENSE_NUMBER
                    : isEmpty(params.get("lockingCode")) ? NO_LOCKING_CODE : REFUSED;
        } else {
            send(exchange, "text/xml; charset=utf-8", envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode>"
                    + "<faultstring>No method " + method + "</faultstring></SOAP-ENV:Fault>"));
            return;
        }
        send(exchange, "text/xml; charset=utf-8", envelope("<ns1:" + method + "Response xmlns:ns1=\""
                + call.getNamespaceURI() + "\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<return xsi:type=\"xsd:string\">" + result + "</return></ns1:" + method + "Response>"));
    }

    private static String envelope(String body) {
        return "<?xml version='1.0' encoding='UTF-8'?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><SOAP-ENV:Body>" + body
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("No element in " + parent.getNodeName());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void send(HttpExchange exchange, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
