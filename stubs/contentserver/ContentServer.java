// Stand-in for the app's content server: a small HTTP server on 127.0.0.1 over a data folder
// (stubs/content), under /app/. A POST on any path answers the categories of categories.txt as
// "facecategorydata"; a GET of <name>.zip zips the effect folder effects/<name>, or for any other
// name (an ABI) the setup file: setup/ zipped as <name>/sp68.zip, beside the tracker library under
// the file name that DetectorInitializer loads; any other GET serves that file of the folder.
package contentserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
    /** The library's file name as DetectorInitializer's System.load gives it, taken as written. */
    public static final String LIBRARY_NAME = "56 117 114 107 109 110 125 110 108 125 114 120 119 104 107 106 124 110 109 104 125 123 106 108 116 110 123 55 124 120";

    /** The folder of the content URL: the app adds "/" before a file name, so its paths hold "//". */
    public static final String ROOT = "/app/";

    public final HttpServer server;
    public final File data;
    public final File library;

    public ContentServer(int port, File data, File library) throws IOException {
        this.data = data.getCanonicalFile();
        this.library = library;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    /** Starts on the port, data folder and library that the settings content.port, content.data and content.lib give. */
    public static ContentServer fromSettings() throws IOException {
        return new ContentServer(Integer.getInteger("content.port", 0),
                new File(System.getProperty("content.data", "stubs/content")),
                new File(System.getProperty("content.lib", "target/natives/libfacetracker.so")));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath().substring(ROOT.length());
            String name = path.substring(path.lastIndexOf('/') + 1);
            if ("POST".equals(exchange.getRequestMethod())) {
                body = categories().getBytes(StandardCharsets.UTF_8);
            } else if (name.endsWith(".zip")) {
                body = zip(name.substring(0, name.length() - 4));
            } else {
                File file = new File(data, path).getCanonicalFile();
                if (!file.toPath().startsWith(data.toPath()) || !file.isFile()) {
                    throw new FileNotFoundException(path);
                }
                body = Files.readAllBytes(file.toPath());
            }
        } catch (IOException e) {
            status = 404;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getRequestBody().readAllBytes();
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Each line of categories.txt is "cid;cname;priority;effect,effect,...". */
    private String categories() throws IOException {
        List<Map<String, Object>> categories = new ArrayList<>();
        int sid = 0;
        for (String line : Files.readAllLines(new File(data, "categories.txt").toPath())) {
            String[] fields = line.split(";");
            if (fields.length < 4) {
                continue;
            }
            List<Map<String, Object>> thumbs = new ArrayList<>();
            for (String effect : fields[3].split(",")) {
                Map<String, Object> thumb = new LinkedHashMap<>();
                thumb.put("sid", ++sid);
                thumb.put("sthumb", "thumbs/" + effect + ".png");
                thumb.put("zipfile", effect + ".zip");
                thumb.put("c_id", Integer.parseInt(fields[0]));
                thumbs.add(thumb);
            }
            Map<String, Object> category = new LinkedHashMap<>();
            category.put("cid", Integer.parseInt(fields[0]));
            category.put("cname", fields[1]);
            category.put("priority", Integer.parseInt(fields[2]));
            category.put("data", new Gson().toJson(thumbs));
            categories.add(category);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("facecategorydata", categories);
        return new Gson().toJson(answer);
    }

    private byte[] zip(String name) throws IOException {
        File effect = new File(data, "effects/" + name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + "/"));
            if (effect.isDirectory()) {
                for (File file : effect.listFiles()) {
                    put(zip, name + "/" + file.getName(), Files.readAllBytes(file.toPath()));
                }
            } else {
                byte[] library = Files.readAllBytes(this.library.toPath());
                ByteArrayOutputStream model = new ByteArrayOutputStream();
                try (ZipOutputStream inner = new ZipOutputStream(model)) {
                    for (File file : new File(data, "setup").listFiles()) {
                        put(inner, file.getName(), Files.readAllBytes(file.toPath()));
                    }
                }
                put(zip, name + "/sp68.zip", model.toByteArray());
                put(zip, name + LIBRARY_NAME, library);
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }
}
