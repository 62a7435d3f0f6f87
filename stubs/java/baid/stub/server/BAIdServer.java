/*
 * Stand-in for the BAID web service (the server behind BAIdSdk.getBaseUrl()): a small in-memory
 * HTTP server with accounts, salted password hashes, tokens, profiles and an outbox of mails.
 * It serves the endpoints the SDK calls (register, login, password-reset, profile, countries,
 * doc-types, extended/profile, password-change) in the wire format of the SDK's request and
 * response classes. Everything is forgotten when the server is stopped.
 */
package baid.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BAIdServer {

    /**
     * A mail the service "sent": who it went to, its subject and the link it carries.
     */
    public static final class Mail {
        public final String address;
        public final String subject;
        public final String link;

        Mail(String address, String subject, String link) {
            this.address = address;
            this.subject = subject;
            this.link = link;
        }

        @Override
        public String toString() {
            return "Mail para " + address + " (" + subject + "): " + link;
        }
    }

    private static final class Account {
        int id;
        boolean verified;
        byte[] salt;
        byte[] passwordHash;
        String email, social, token, temporaryToken, verifyCode, resetCode;
        String firstName, lastName, documentType, documentNumber, birthday, gender;
        JsonObject documentNationality;
        /** Set through extended/profile: a country id, region and locality ids, and plain fields. */
        String nationality;
        Integer region, locality;
        final Map<String, String> editable = new HashMap<>();
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String PREFIX = "/api/";
    private static final String[][] COUNTRIES = {
            {"ARG", "Argentina"}, {"BOL", "Bolivia"}, {"BRA", "Brasil"}, {"CHL", "Chile"},
            {"COL", "Colombia"}, {"ESP", "España"}, {"ITA", "Italia"}, {"PRY", "Paraguay"},
            {"PER", "Perú"}, {"URY", "Uruguay"}, {"VEN", "Venezuela"}};
    private static final String[][] DOC_TYPES = {
            {"DNI", "DNI"}, {"PAS", "Pasaporte"}, {"DE", "Documento Extranjero"}};
    private static final String[] SOCIALS = {"facebook-o2auth-miba", "google-o2auth-miba"};
    /** Plain string fields of EditableProfileRequest, stored and returned as they come. */
    private static final String[] EDITABLE = {"area_code_phone", "code_phone", "phone",
            "area_code_cellphone", "code_cellphone", "cellphone", "postal_code", "street_address",
            "floor", "department", "other_email", "avatar", "commune"};
    private static final String EMAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private final String appToken;
    private final int port;
    private final File assetsDir;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final List<Mail> outbox = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public BAIdServer(String appToken, int port, File assetsDir) {
        this.appToken = appToken;
        this.port = port;
        this.assetsDir = assetsDir;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The base URL the SDK is configured with, ending in "/". Only valid once started. */
    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    /** A copy of the mails sent so far, oldest first. */
    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    /** Usage: BAIdServer APP_TOKEN PORT [ASSETS_DIR]. Prints the base URL, then each mail sent. */
    public static void main(String[] args) throws IOException {
        if (args.length < 2 || args.length > 3) {
            System.err.println("Uso: BAIdServer <token de la app> <puerto> [carpeta de assets]");
            System.exit(2);
        }
        File assets = new File(args.length > 2 ? args[2] : "src/main/assets");
        BAIdServer s = new BAIdServer(args[0], Integer.parseInt(args[1]), assets);
        s.start();
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 500;
        JsonElement body = fail("Error interno.");
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            String request = readBody(ex.getRequestBody());
            Object[] reply;
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, ex.getRequestHeaders().get("Authorization"), request);
            }
            code = (Integer) reply[0];
            body = (JsonElement) reply[1];
        } catch (RuntimeException e) {
            code = 400;
            body = fail("Datos inválidos.");
        } finally {
            byte[] bytes = body.toString().getBytes(UTF8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            ex.close();
        }
    }

    private Object[] route(String method, String path, List<String> auth, String body) {
        boolean app = auth != null && auth.contains("Token " + appToken);
        Account user = null;
        for (int i = 0; auth != null && i < auth.size() && user == null; i++) {
            if (auth.get(i).startsWith("Token ")) {
                user = find("token", auth.get(i).substring("Token ".length()));
            }
        }
        String key = method + " " + path;
        if (key.equals("POST register") || key.equals("POST login") || key.equals("POST password-reset")
                || key.equals("PUT profile") || key.equals("GET countries") || key.equals("GET doc-types")) {
            if (!app) {
                return reply(403, fail("Token de aplicación inválido."));
            }
            switch (key) {
                case "POST register": return reply(200, register(form(body)));
                case "POST login": return reply(200, login(form(body)));
                case "POST password-reset": return reply(200, passwordReset(form(body)));
                case "PUT profile": return reply(200, createProfile(new Gson().fromJson(body, JsonObject.class)));
                case "GET countries": return reply(200, ok("types", types(COUNTRIES)));
                default: return reply(200, ok("types", types(DOC_TYPES)));
            }
        }
        if (key.equals("POST extended/profile") || key.equals("GET profile") || key.equals("PUT password-change")) {
            if (user == null) {
                return reply(405, fail("Token inválido."));
            }
            switch (key) {
                case "POST extended/profile": return reply(200, updateProfile(user, new Gson().fromJson(body, JsonObject.class)));
                case "GET profile": return reply(200, ok("profile", profileJson(user)));
                default: return reply(200, changePassword(user, form(body)));
            }
        }
        if (method.equals("GET") && path.startsWith("verify-email/")) {
            Account a = find("verify", path.substring("verify-email/".length()));
            if (a == null) {
                return reply(404, fail("Enlace inválido o vencido."));
            }
            a.verified = true;
            a.verifyCode = null;
            return reply(200, ok(null, null));
        }
        if (method.equals("GET") && path.startsWith("password-reset/")) {
            Account a = find("reset", path.substring("password-reset/".length()));
            if (a == null) {
                return reply(404, fail("Enlace inválido o vencido."));
            }
            String password = newToken().substring(0, 10);
            setPassword(a, password);
            a.resetCode = null;
            return reply(200, ok("password", new JsonPrimitive(password)));
        }
        return reply(404, fail("No encontrado."));
    }

    private JsonObject register(Map<String, String> form) {
        String email = normalize(form.get("email"));
        String password = decode(form.get("hashed_password"));
        String repeat = decode(form.get("hashed_password_repeat"));
        if (email == null || !email.matches(EMAIL_PATTERN)) {
            return fail(emailError("Ingresá un email válido."));
        }
        if (find("email", email) != null) {
            return fail("El email ya se encuentra registrado.");
        }
        if (password == null || password.isEmpty()) {
            return fail("Contraseña inválida.");
        }
        if (!password.equals(repeat)) {
            return fail("Las contraseñas no coinciden.");
        }
        Account a = newAccount();
        a.email = email;
        setPassword(a, password);
        a.verifyCode = newToken();
        send(email, "Verificá tu email", baseUrl() + "verify-email/" + a.verifyCode);
        return ok(null, null);
    }

    private JsonObject login(Map<String, String> form) {
        Account a;
        if (form.containsKey("social")) {
            String social = form.get("social");
            String idToken = form.get("id_token");
            if (!social.equals(SOCIALS[0]) && !social.equals(SOCIALS[1])) {
                return fail("Red social no soportada.");
            }
            if (idToken == null || idToken.isEmpty()) {
                return fail("Token de la red social inválido.");
            }
            a = find("social", social + " " + idToken);
            if (a == null) {
                a = newAccount();
                a.social = social + " " + idToken;
                a.verified = true;
            }
        } else {
            String email = normalize(form.get("email"));
            if (email == null || !email.matches(EMAIL_PATTERN)) {
                return fail(emailError("Ingresá un email válido."));
            }
            a = find("email", email);
            String password = decode(form.get("hashed_password"));
            if (a == null || password == null || !checkPassword(a, password)) {
                return fail("Bad authentication");
            }
            if (!a.verified) {
                return fail("Email not verified");
            }
        }
        return ok("profile", profileJson(a));
    }

    private JsonObject passwordReset(Map<String, String> form) {
        Account a = find("email", normalize(form.get("email")));
        if (a == null) {
            return fail(emailError("No existe una cuenta con ese email."));
        }
        a.resetCode = newToken();
        send(a.email, "Restablecé tu contraseña", baseUrl() + "password-reset/" + a.resetCode);
        return ok(null, null);
    }

    private JsonObject createProfile(JsonObject req) {
        Account a = find("temporary", str(req, "temporary_token"));
        if (a == null) {
            return fail("Token temporal inválido.");
        }
        String docType = str(req, "document_type");
        String docNumber = str(req, "document_number");
        String birthday = str(req, "birthday");
        String gender = str(req, "gender");
        if (str(req, "first_name") == null || str(req, "last_name") == null || name(DOC_TYPES, docType) == null
                || docNumber == null || docNumber.trim().isEmpty()
                || (birthday != null && !birthday.matches("\\d{4}-\\d{2}-\\d{2}"))
                || (gender != null && !gender.matches("[MFO]"))) {
            return fail("Datos inválidos.");
        }
        for (Account other : accounts) {
            if (other != a && docType.equals(other.documentType) && docNumber.trim().equals(other.documentNumber)) {
                return fail("Cuenta ya registrada.");
            }
        }
        a.firstName = str(req, "first_name");
        a.lastName = str(req, "last_name");
        a.documentType = docType;
        a.documentNumber = docNumber.trim();
        a.birthday = birthday;
        a.gender = gender;
        JsonElement nat = req.get("document_nationality");
        if (nat != null && nat.isJsonObject()) {
            String id = str(nat.getAsJsonObject(), "id");
            String countryName = name(COUNTRIES, id);
            a.documentNationality = countryName != null ? idName(id, countryName) : nat.getAsJsonObject();
        }
        a.temporaryToken = null;
        a.token = newToken();
        return ok("profile", profileJson(a));
    }

    private JsonObject updateProfile(Account a, JsonObject req) {
        for (String field : EDITABLE) {
            String value = str(req, field);
            if (value != null) {
                a.editable.put(field, value);
            } else {
                a.editable.remove(field);
            }
        }
        a.nationality = str(req, "nationality");
        a.region = req.has("region") && !req.get("region").isJsonNull() ? req.get("region").getAsInt() : null;
        a.locality = req.has("locality") && !req.get("locality").isJsonNull() ? req.get("locality").getAsInt() : null;
        return ok(null, null);
    }

    private JsonObject changePassword(Account a, Map<String, String> form) {
        String password = form.get("password");
        if (form.get("current_password") == null || !checkPassword(a, form.get("current_password"))) {
            return fail("La contraseña actual es incorrecta.");
        }
        if (password == null || password.isEmpty()) {
            return fail("La contraseña nueva no puede estar vacía.");
        }
        if (!password.equals(form.get("password_repeat"))) {
            return fail("Las contraseñas no coinciden.");
        }
        setPassword(a, password);
        return ok(null, null);
    }

    /** The profile as ExtendedProfile reads it; unset fields are left out. */
    private JsonObject profileJson(Account a) {
        JsonObject p = new JsonObject();
        p.addProperty("token", a.token);
        p.addProperty("temporary_token", a.temporaryToken);
        p.addProperty("id", a.id);
        p.addProperty("first_name", a.firstName);
        p.addProperty("last_name", a.lastName);
        if (a.documentType != null) {
            p.add("document_type", idName(a.documentType, name(DOC_TYPES, a.documentType)));
        }
        p.addProperty("document_number", a.documentNumber);
        if (name(COUNTRIES, a.nationality) != null) {
            p.add("nationality", idName(a.nationality, name(COUNTRIES, a.nationality)));
        }
        p.addProperty("gender", a.gender);
        p.addProperty("birthday", a.birthday);
        p.addProperty("email", a.email);
        for (Map.Entry<String, String> e : a.editable.entrySet()) {
            p.addProperty(e.getKey(), e.getValue());
        }
        p.addProperty("region", assetName("regions.json", a.region));
        p.addProperty("locality", assetName("localities.json", a.locality));
        p.add("document_nationality", a.documentNationality);
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            if (!e.getValue().isJsonNull()) {
                out.add(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    /** The name of the entry with the given id in an assets file, or null if unknown or unreadable. */
    private String assetName(String file, Integer id) {
        if (id == null) {
            return null;
        }
        try (Reader r = new InputStreamReader(new FileInputStream(new File(assetsDir, file)), UTF8)) {
            for (JsonElement e : new Gson().fromJson(r, JsonArray.class)) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) {
                    return e.getAsJsonObject().get("name").getAsString();
                }
            }
        } catch (IOException | RuntimeException e) {
            // A missing or malformed file leaves every id unknown.
        }
        return null;
    }

    private Account find(String by, String value) {
        if (value == null) {
            return null;
        }
        for (Account a : accounts) {
            String v = by.equals("email") ? a.email : by.equals("social") ? a.social : by.equals("token") ? a.token
                    : by.equals("temporary") ? a.temporaryToken : by.equals("verify") ? a.verifyCode : a.resetCode;
            if (value.equals(v)) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount() {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.temporaryToken = newToken();
        accounts.add(a);
        return a;
    }

    private void send(String address, String subject, String link) {
        Mail mail = new Mail(address, subject, link);
        outbox.add(mail);
        System.out.println(mail);
    }

    private void setPassword(Account a, String password) {
        a.salt = new byte[16];
        random.nextBytes(a.salt);
        a.passwordHash = hash(a.salt, password);
    }

    private boolean checkPassword(Account a, String password) {
        return a.passwordHash != null && MessageDigest.isEqual(a.passwordHash, hash(a.salt, password));
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(password.getBytes(UTF8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Undoes the URL-safe Base64 the SDK applies to passwords; null if it is not valid Base64. */
    private static String decode(String encoded) {
        try {
            return encoded == null ? null : new String(Base64.getUrlDecoder().decode(encoded), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String normalize(String email) {
        return email == null ? null : email.trim().toLowerCase();
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String name(String[][] table, String id) {
        for (String[] row : table) {
            if (row[0].equals(id)) {
                return row[1];
            }
        }
        return null;
    }

    private static JsonObject idName(String id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    private static JsonArray types(String[][] table) {
        JsonArray list = new JsonArray();
        for (String[] row : table) {
            list.add(idName(row[0], row[1]));
        }
        return list;
    }

    private static JsonObject emailError(String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject o = new JsonObject();
        o.add("email", messages);
        return o;
    }

    /** {"success":true}, with "data" holding {key: value} when a key is given. */
    private static JsonObject ok(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (key != null) {
            JsonObject data = new JsonObject();
            data.add(key, value);
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject fail(Object error) {
        JsonArray errors = new JsonArray();
        errors.add(error instanceof JsonElement ? (JsonElement) error : new JsonPrimitive(error.toString()));
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.add("errors", errors);
        return o;
    }

    private static Object[] reply(int code, JsonElement body) {
        return new Object[]{code, body};
    }

    private static Map<String, String> form(String body) {
        Map<String, String> values = new HashMap<>();
        try {
            for (String pair : body.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), UTF8);
    }
}
