/*
 * Stand-in for the app's backend (ASP.NET SOAP services and a REST API under host names that
 * cannot be reached here): one small HTTP server on 127.0.0.1 at the ports the app's URLs name;
 * stubs/hosts maps their host names to this machine. A POST to a *.asmx path is SOAP, dispatched
 * by method name; any other request goes to the handler for its path. Every handler works on the
 * one shared State, one request at a time. The landlord side's data comes from DATA.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class Backend {
    public static final int[] PORTS = {80, 1001, 5001, 6001, 6002, 9001};
    /** The landlord side's data file and the images it names, from the project's folder. */
    public static final File DATA = new File("stubs/backend/landlords.json");
    public static final File IMAGES = new File("stubs/backend/images");

    public interface Handler {
        /**
         * SOAP: the text of the method's result (JSON or plain text). REST: a JSONObject, sent as
         * JSON, bytes, sent as a PNG image, or text, sent as HTML.
         */
        Object handle(Request request) throws Exception;
    }

    /**
     * One call: its parameters by name in any case (query, form body, multipart fields or SOAP
     * elements), its uploaded files, and the raw body for what those leave out.
     */
    public static class Request {
        public final String method;
        public final String path;
        public final String contentType;
        public final byte[] body;
        public final TreeMap<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();

        Request(String method, String path, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.contentType = contentType == null ? "" : contentType;
            this.body = body;
        }

        /**
         * The parameter's value, or "" when it was not sent.
         */
        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        void addForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        /**
         * Puts a multipart body's fields into params and its files into files.
         */
        void addMultipart() {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (head < 0 || !name.find() || name.start() > head) {
                    continue;
                }
                byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, head).contains("filename=")) {
                    files.put(name.group(1), value);
                } else {
                    params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
        }
    }

    public final State state = new State();
    private final Map<String, Handler> soap = new HashMap<String, Handler>();
    private final Map<String, Handler> rest = new HashMap<String, Handler>();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();

    public Backend() throws Exception {
        Accounts.register(this);
        Landlords.register(this);
        AccountBooks.register(this);
        Chat.register(this);
        state.load(DATA);
    }

    public void soap(String method, Handler handler) {
        soap.put(method, handler);
    }

    public void rest(String path, Handler handler) {
        rest.put(path, handler);
    }

    public Backend start() throws IOException {
        for (int port : PORTS) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", this::serve);
            server.start();
            servers.add(server);
        }
        return this;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
        request.addForm(exchange.getRequestURI().getRawQuery());
        boolean isSoap = request.method.equals("POST") && request.path.toLowerCase().endsWith(".asmx");
        try {
            if (isSoap) {
                String method = readSoap(request);
                Object result = call(soap.get(method), request, method);
                send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                        + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                        + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                        + "<" + method + "Response xmlns=\"http://tempuri.org/\">"
                        + "<" + method + "Result>" + escape(result.toString()) + "</" + method + "Result>"
                        + "</" + method + "Response></soap:Body></soap:Envelope>");
            } else {
                if (request.contentType.startsWith("application/x-www-form-urlencoded")) {
                    request.addForm(new String(request.body, StandardCharsets.UTF_8));
                } else if (request.contentType.startsWith("multipart/form-data")) {
                    request.addMultipart();
                }
                Object reply = call(rest.get(request.path), request, request.path);
                if (reply instanceof byte[]) {
                    send(exchange, 200, "image/png", (byte[]) reply);
                } else {
                    send(exchange, 200, (reply instanceof JSONObject ? "application/json" : "text/html") + "; charset=utf-8",
                            reply.toString());
                }
            }
        } catch (Exception e) {
            String message = escape(String.valueOf(e.getMessage()));
            send(exchange, 500, isSoap ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8", !isSoap ? message
                    : "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                    + "<faultcode>soap:Server</faultcode><faultstring>" + message + "</faultstring>"
                    + "</soap:Fault></soap:Body></soap:Envelope>");
        }
    }

    private Object call(Handler handler, Request request, String name) throws Exception {
        if (handler == null) {
            throw new IllegalArgumentException("no handler for " + name);
        }
        synchronized (state) {
            return handler.handle(request);
        }
    }

    /**
     * Puts the SOAP call's parameters into the request and returns its method name.
     */
    private static String readSoap(Request request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node body = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request.body))
                .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
        Element call = firstElement(body);
        for (Element p = firstElement(call); p != null; p = nextElement(p)) {
            request.params.put(p.getLocalName(), p.getTextContent());
        }
        return call.getLocalName();
    }

    private static Element firstElement(Node parent) {
        Node n = parent.getFirstChild();
        return n == null || n instanceof Element ? (Element) n : nextElement(n);
    }

    private static Element nextElement(Node node) {
        for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // The JDK's server closes a connection whose request said "Connection: close" (the SOAP
        // calls) without saying so: saying it keeps the client from sending its next call on the
        // closed connection, which then fails as "Connection reset".
        if ("close".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Connection"))) {
            exchange.getResponseHeaders().set("Connection", "close");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
