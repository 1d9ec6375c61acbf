package hoststubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the camera's upgrade server (download.DownLoadTools): a loopback HTTP server. At start it
 * reads stubs/host-resources/plugin-server/catalogue.json, packages each plug-in folder there with aapt at
 * the catalogue's version (the mode class goes into the package's {@code <Class>.jar}), and then
 * <ul>
 * <li>answers POST /camera/camera_upgrade: for each catalogue entry, status 0 (upgrade) when the request's
 * "apps" hold that package at a lower version, 4 (installed) at the same or a higher one, 1 (new) when the
 * request does not name it;</li>
 * <li>serves the packages and icons by GET under /files/.</li>
 * </ul>
 * A run points the camera at it with the system property camera.server.url = {@link #upgradeUrl()}.
 */
public final class PluginServer {
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    private static PluginServer sServer;

    private final HttpServer mHttp;
    private final File mCatalogueDir;
    private final File mFilesDir;
    private final JSONArray mCatalogue;
    private final Map<String, File> mServedInstead = new ConcurrentHashMap<>();

    /** The one server of this run, started on first use. */
    public static synchronized PluginServer get() throws Exception {
        if (sServer == null) {
            sServer = new PluginServer();
        }
        return sServer;
    }

    private PluginServer() throws Exception {
        mCatalogueDir = new File(PluginServer.class.getResource("/plugin-server/catalogue.json").toURI()).getParentFile();
        mCatalogue = new JSONObject(read(new File(mCatalogueDir, "catalogue.json"))).getJSONArray("plugins");
        mFilesDir = Files.createTempDirectory("plugin-server").toFile();
        for (int i = 0; i < mCatalogue.length(); i++) {
            JSONObject entry = mCatalogue.getJSONObject(i);
            if (entry.has("folder")) {
                buildPackage(entry, entry.getInt("apk_vers"), entry.getString("apk_versname"),
                        new File(mFilesDir, entry.getString("folder") + ".apk"));
                Files.copy(new File(mCatalogueDir, entry.getString("icon")).toPath(),
                        new File(mFilesDir, entry.getString("icon")).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mHttp.createContext("/camera/camera_upgrade", this::upgrade);
        mHttp.createContext("/files/", this::file);
        mHttp.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public String upgradeUrl() {
        return baseUrl() + "/camera/camera_upgrade";
    }

    /** The catalogue entry of a package. */
    public JSONObject entry(String packageName) throws Exception {
        for (int i = 0; i < mCatalogue.length(); i++) {
            if (packageName.equals(mCatalogue.getJSONObject(i).getString("apk_pack"))) {
                return mCatalogue.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Test hook: downloads of the package get the given file instead, while the replies still announce the
     * package's own size and MD5 (a package that is not the one announced); null serves the package again.
     */
    public void serveInstead(String packageName, File apk) throws Exception {
        String name = entry(packageName).getString("folder") + ".apk";
        if (apk != null) {
            mServedInstead.put(name, apk);
        } else {
            mServedInstead.remove(name);
        }
    }

    /** Packages a catalogue entry's plug-in folder at the given version into out, as its maker would. */
    public File buildPackage(String packageName, int versionCode, String versionName, File out) throws Exception {
        return buildPackage(entry(packageName), versionCode, versionName, out);
    }

    private File buildPackage(JSONObject entry, int versionCode, String versionName, File out) throws Exception {
        File source = new File(mCatalogueDir, entry.getString("folder"));
        File assets = Files.createTempDirectory("plugin-assets").toFile();
        for (File asset : new File(source, "assets").listFiles()) {
            Files.copy(asset.toPath(), new File(assets, asset.getName()).toPath());
        }
        String modeClass = entry.getString("mode_class");
        String entryName = modeClass.replace('.', '/') + ".class";
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(
                new File(assets, modeClass.substring(modeClass.lastIndexOf('.') + 1) + ".jar").toPath()));
                InputStream code = PluginServer.class.getResourceAsStream("/" + entryName)) {
            jar.putNextEntry(new JarEntry(entryName));
            code.transferTo(jar);
        }
        out.getParentFile().mkdirs();
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M",
                new File(source, "AndroidManifest.xml").getPath(), "-S", new File(source, "res").getPath(),
                "-A", assets.getPath(), "-I", FRAMEWORK_RES, "--version-code", String.valueOf(versionCode),
                "--version-name", versionName, "-F", out.getPath()).redirectErrorStream(true).start();
        String log = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt failed: " + log);
        }
        return out;
    }

    private void upgrade(HttpExchange exchange) throws IOException {
        try {
            // as from a server across the network, the reply takes a round trip, not no time at all
            Thread.sleep(200);
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONArray installed = request.optJSONArray("apps");
            JSONArray apps = new JSONArray();
            for (int i = 0; i < mCatalogue.length(); i++) {
                JSONObject entry = mCatalogue.getJSONObject(i);
                int status = 1;
                for (int j = 0; installed != null && j < installed.length(); j++) {
                    JSONObject app = installed.getJSONObject(j);
                    if (entry.getString("apk_pack").equals(app.getString("apk_pack"))) {
                        status = app.getInt("apk_vers") < entry.getInt("apk_vers") ? 0 : 4;
                    }
                }
                File apk = entry.has("folder") ? new File(mFilesDir, entry.getString("folder") + ".apk") : null;
                JSONObject app = new JSONObject();
                app.put("status", status);
                app.put("name", entry.getString("name"));
                app.put("apk_pack", entry.getString("apk_pack"));
                app.put("apk_versname", entry.getString("apk_versname"));
                app.put("apk_vers", entry.getInt("apk_vers"));
                app.put("file_size", apk != null ? (int) apk.length() : 0);
                app.put("icon_url", entry.optString("icon"));
                app.put("file_url", apk != null ? apk.getName() : "");
                app.put("file_md5", apk != null ? md5(apk) : "");
                app.put("desc", entry.getString("desc"));
                app.put("update_time", entry.getString("update_time"));
                app.put("support_front", entry.getInt("support_front"));
                if (entry.has("auto_update")) {
                    app.put("auto_update", entry.getInt("auto_update"));
                }
                apps.put(app);
            }
            JSONObject reply = new JSONObject();
            reply.put("fs_url", baseUrl() + "/files/");
            reply.put("app_url", baseUrl() + "/files/");
            reply.put("apps", apps);
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(mFilesDir, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()
                || !file.getParentFile().equals(mFilesDir)) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(mServedInstead.getOrDefault(file.getName(), file).toPath()));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
