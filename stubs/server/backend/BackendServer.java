/*
 * Stand-in for the app's REST backend, which cannot be had: an in-memory server on 127.0.0.1
 * (JDK HttpServer + Gson) serving the endpoints of the app's REST API under /app/v1/ from what it
 * stored: doctor add, login, update and profile; patient add, update and profile; test upload,
 * report, history dashboard counts, and the paged history by name and by date range. Every answer
 * is the envelope {status, message, data}; a refused request is HTTP 200 with status false.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps doctors, patients and uploaded test rows in memory and answers each request from them:
 * handle checks the path, the method and the body before route picks the endpoint method, and
 * reportsOf regroups the stored rows into per-patient, per-date reports for the dashboard and
 * history searches.
 */
public class BackendServer {

    /**
     * Every served path must start with this prefix; what follows it is the endpoint name looked
     * up in the two sets below.
     */
    private static final String BASE_PATH = "/app/v1/";
    /**
     * Items per history page in page, so page 2 starts at item 20.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Message of an empty report refusal and of an empty history page.
     */
    private static final String NO_DATA = "No Data Found.";
    /**
     * Only these endpoints take GET, with their arguments in the query string; every other
     * endpoint takes POST with a JSON object body.
     */
    private static final Set<String> GET_ENDPOINTS = Set.of("doctor/profile", "patient/profile");
    private static final Set<String> POST_ENDPOINTS = Set.of(
            "doctor/add", "doctor/login", "doctor/update",
            "patient/add", "patient/update",
            "testhistory/upload", "testhistory/report", "testhistory/dashboard",
            "testhistory/searchbyname", "testhistory/search");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    /**
     * Runs the exchanges on four daemon threads, so up to four requests are read and written at
     * once while the lock still answers them one at a time; being daemons, these threads alone do
     * not keep the JVM running.
     */
    private final ExecutorService executor;

    // Everything stored is guarded by this lock: each request is answered under it.
    private final Object lock = new Object();
    /**
     * Each doctor is the object sent to doctor/add plus the server-set id and uploadStatus; login
     * and profile answers return this stored object itself.
     */
    private final List<JsonObject> doctors = new ArrayList<>();
    /**
     * Patient objects as sent, found by the pair patientId and doctorId, plus a server-set id.
     */
    private final List<JsonObject> patients = new ArrayList<>();
    /**
     * Rows in upload order; an upload whose key is already here replaces that row in its place, so
     * the order is that of each key's first upload.
     */
    private final List<TestRow> testRows = new ArrayList<>();
    /**
     * The id counters only grow, and a refused add leaves them unchanged.
     */
    private long nextDoctorId = 1;
    private long nextPatientId = 1;

    /** One uploaded test row as it came, with the key it is stored under. */
    private static class TestRow {
        final String doctorId;
        final String patientId;
        /**
         * The date part only, cut by dateOnly, so rows sent with and without a time on the same
         * day share a key.
         */
        final String testDate;
        final JsonObject row;

        TestRow(String doctorId, String patientId, String testDate, JsonObject row) {
            this.doctorId = doctorId;
            this.patientId = patientId;
            this.testDate = testDate;
            this.row = row;
        }

        /**
         * Two rows are the same test when doctor, patient, date, testType and legType all match; a
         * missing legType equals only another missing one, so left and right leg rows of one type
         * on one day are kept apart.
         */
        boolean sameKey(TestRow other) {
            return doctorId.equals(other.doctorId)
                    && patientId.equals(other.patientId)
                    && testDate.equals(other.testDate)
                    && Objects.equals(str(row, "testType"), str(other.row, "testType"))
                    && Objects.equals(str(row, "legType"), str(other.row, "legType"));
        }
    }

    /** A history item: one patient on one test date, with that pair's rows in upload order. */
    private static class Report {
        final String patientId;
        final String testDate;
        final List<TestRow> rows = new ArrayList<>();
        /**
         * Stays "" until reportsOf looks the patient up, and a patient with no record keeps it.
         */
        String name = "";

        Report(String patientId, String testDate) {
            this.patientId = patientId;
            this.testDate = testDate;
        }
    }

    /** A refusal: answered as HTTP 200 with status false and this message. */
    private static class Refused extends Exception {
        /**
         * Thrown by the endpoint methods and turned into an envelope in handle, so a refusal never
         * changes the HTTP code.
         */
        Refused(String message) {
            super(message);
        }
    }

    private BackendServer(int port) throws IOException {
        // Binds to the loopback address only; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        // One context for every path, so unknown paths also reach handle and get the 404 envelope.
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at the given port; 0 picks any free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            // The constructor only creates and binds the server; accepting begins here.
            backend.server.start();
            return backend;
        } catch (IOException e) {
            // An IOException, such as a port already in use, becomes unchecked, so callers need no
            // try.
            throw new IllegalStateException("Backend stand-in could not start on port " + port, e);
        }
    }

    /** The base URL the app takes as vibrasense.base_url, ending in a slash. */
    public String baseUrl() {
        // Reads the bound port, so after start(0) the URL names the port the system picked.
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        // Stops at once, then interrupts the handler threads.
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        // An optional first argument is the port; a non-numeric one throws NumberFormatException.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer backend = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println(backend.baseUrl());
        // Waits on a latch that nothing counts down; since the handler threads are daemons, this
        // main thread is what keeps the process alive until it is killed.
        new CountDownLatch(1).await();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        // Checks run in this order: unknown path gives 404, wrong method 405, bad body 400; only
        // then is the lock taken.
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            // A path outside the base gives null, which fails both set lookups below and ends in
            // 404; /app/v1/doctor/add gives "doctor/add".
            String endpoint = path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()) : null;
            boolean isGet = endpoint != null && GET_ENDPOINTS.contains(endpoint);
            boolean isPost = endpoint != null && POST_ENDPOINTS.contains(endpoint);
            if (!isGet && !isPost) {
                send(exchange, 404, envelope(false, "Not found: " + path, JsonNull.INSTANCE));
                return;
            }
            // Each endpoint takes exactly one method, GET for the profile endpoints and POST for
            // the rest.
            if (!method.equals(isGet ? "GET" : "POST")) {
                send(exchange, 405, envelope(false, "Method not allowed: " + method, JsonNull.INSTANCE));
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            JsonObject body = null;
            if (isPost) {
                // The body is read before the lock is taken, so a slow client does not hold up
                // other requests.
                body = readBody(exchange);
                if (body == null) {
                    send(exchange, 400, envelope(false, "The body must be a JSON object.", JsonNull.INSTANCE));
                    return;
                }
            }
            String answer;
            // The result is serialized inside the lock because login and profile answers hold the
            // stored objects themselves, which another request could change while Gson walks them.
            synchronized (lock) {
                JsonObject result;
                try {
                    result = route(endpoint, query, body);
                } catch (Refused refused) {
                    result = envelope(false, refused.getMessage(), JsonNull.INSTANCE);
                }
                answer = gson.toJson(result);
            }
            // Sending after the lock is released keeps a slow reader from blocking other requests.
            send(exchange, 200, answer);
        } catch (RuntimeException e) {
            // Any unchecked exception from parsing or an endpoint becomes a 500 envelope carrying
            // the exception's text.
            send(exchange, 500, envelope(false, "Server error: " + e, JsonNull.INSTANCE));
        } finally {
            // Closing in finally ends the exchange on every path, also after a send that threw.
            exchange.close();
        }
    }

    private JsonObject route(String endpoint, Map<String, String> query, JsonObject body) throws Refused {
        // Only names from the two endpoint sets get here, so the default is reached only if a set
        // gains a name with no case below.
        switch (endpoint) {
            case "doctor/add":
                return addDoctor(body);
            case "doctor/login":
                return login(body);
            case "doctor/update":
                return updateDoctor(body);
            case "doctor/profile":
                // A missing query parameter gives null here, which the profile methods answer as
                // not found.
                return doctorProfile(query.get("id"));
            case "patient/add":
            // Add and update share one upsert, so either endpoint creates or updates.
            case "patient/update":
                return savePatient(body);
            case "patient/profile":
                return patientProfile(query.get("patientId"));
            case "testhistory/upload":
                return uploadTests(body);
            case "testhistory/report":
                return report(body);
            case "testhistory/dashboard":
                return dashboard(body);
            case "testhistory/searchbyname":
                return searchByName(body);
            case "testhistory/search":
                return searchByDate(body);
            default:
                throw new IllegalStateException("No route for " + endpoint);
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement element = JsonParser.parseString(text);
            // Arrays, plain values and a body that fails to parse all give null, which handle
            // answers with 400.
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Splits on & and on the first =, decoding each side after the split so an encoded & or =
     * stays inside a value; a pair without = maps to "", and for a repeated key the first value
     * wins, so "id=7&id=8&x" gives id 7 and x "".
     */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private void send(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        send(exchange, code, gson.toJson(answer));
    }

    private static void send(HttpExchange exchange, int code, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is the byte count, not the character count, so non-ASCII messages are framed
        // correctly.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject envelope(boolean status, String message, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        envelope.addProperty("message", message);
        envelope.add("data", data);
        return envelope;
    }

    private static JsonObject ok(String message, JsonElement data) {
        return envelope(true, message, data);
    }

    /**
     * Some endpoints answer with data {message} rather than a stored object.
     */
    private static JsonObject messageData(String message) {
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        return data;
    }

    // ---- doctors ----

    private JsonObject addDoctor(JsonObject body) throws Refused {
        // The email is each doctor's unique key, compared ignoring case, so adding the same
        // address in other case is refused as well.
        String email = required(body, "email", "Email is required.");
        if (findDoctorByEmail(email) != null) {
            throw new Refused("This email is already registered.");
        }
        // A copy, so the store shares nothing with the parsed request; every key of the body is
        // kept as sent.
        JsonObject doctor = body.deepCopy();
        // The server id overwrites any id in the body; ids start at 1 and are stored as strings.
        doctor.addProperty("id", String.valueOf(nextDoctorId++));
        doctor.addProperty("uploadStatus", "1");
        doctors.add(doctor);
        return ok("Doctor registered successfully.", messageData("Doctor registered successfully."));
    }

    private JsonObject login(JsonObject body) throws Refused {
        String email = required(body, "email", "Please enter email.");
        // Login needs the email and the device number stored for that doctor; the number is
        // compared exactly, the email ignoring case.
        String deviceNumber = required(body, "deviceNumber", "Please enter device number.");
        JsonObject doctor = findDoctorByEmail(email);
        if (doctor == null) {
            throw new Refused("No doctor is registered with this email.");
        }
        if (!deviceNumber.equals(str(doctor, "deviceNumber"))) {
            throw new Refused("This device number is not registered for this doctor.");
        }
        return ok("Login successful.", doctor);
    }

    private JsonObject updateDoctor(JsonObject body) throws Refused {
        // str gives the text of any plain value, so an id sent as the number 3 still finds doctor
        // "3"; a missing id finds none.
        JsonObject doctor = findDoctorById(str(body, "id"));
        if (doctor == null) {
            throw new Refused("Doctor not found.");
        }
        String email = str(body, "email");
        if (email != null) {
            JsonObject sameEmail = findDoctorByEmail(email);
            // Sending the doctor's own email, in any case, is allowed; only another doctor's email
            // is refused.
            if (sameEmail != null && sameEmail != doctor) {
                throw new Refused("This email is already registered.");
            }
        }
        // Every body key overwrites the stored one, id included, which keeps the same text it was
        // found by; keys the body leaves out stay as they were.
        merge(doctor, body);
        doctor.addProperty("uploadStatus", "1");
        return ok("Profile updated successfully.", messageData("Profile updated successfully."));
    }

    private JsonObject doctorProfile(String id) throws Refused {
        JsonObject doctor = findDoctorById(id);
        if (doctor == null) {
            throw new Refused("Doctor not found.");
        }
        return ok("Doctor profile.", doctor);
    }

    private JsonObject findDoctorById(String id) {
        for (JsonObject doctor : doctors) {
            if (id != null && id.equals(str(doctor, "id"))) {
                return doctor;
            }
        }
        return null;
    }

    private JsonObject findDoctorByEmail(String email) {
        for (JsonObject doctor : doctors) {
            // A doctor with no plain email gives null, and equalsIgnoreCase(null) is false, so
            // such a record never matches.
            if (email.equalsIgnoreCase(str(doctor, "email"))) {
                return doctor;
            }
        }
        return null;
    }

    // ---- patients ----

    /** patient/add and patient/update alike: upsert on (patientId, doctorId); the server keeps the id. */
    private JsonObject savePatient(JsonObject body) throws Refused {
        String patientId = required(body, "patientId", "Patient id is required.");
        // A record is the pair of ids, so the same patientId under two doctors makes two records.
        String doctorId = required(body, "doctorId", "Doctor id is required.");
        JsonObject patient = findPatient(patientId, doctorId);
        if (patient == null) {
            // First save: the body copy is stored, given the next id in place of any id the client
            // sent, and returned itself as the answer data.
            patient = body.deepCopy();
            patients.add(patient);
            patient.addProperty("id", String.valueOf(nextPatientId++));
            return ok("Patient saved successfully.", patient);
        }
        // Saved before the merge because the body may carry its own id, and put back after it, so
        // the server id never changes.
        String id = str(patient, "id");
        merge(patient, body);
        patient.addProperty("id", id);
        return ok("Patient updated successfully.", patient);
    }

    private JsonObject patientProfile(String patientId) throws Refused {
        // Looks up by patientId alone and returns the first record in save order, whichever doctor
        // saved it.
        for (JsonObject patient : patients) {
            if (patientId != null && patientId.equals(str(patient, "patientId"))) {
                return ok("Patient profile.", patient);
            }
        }
        throw new Refused("Patient not found.");
    }

    private JsonObject findPatient(String patientId, String doctorId) {
        for (JsonObject patient : patients) {
            if (patientId.equals(str(patient, "patientId")) && doctorId.equals(str(patient, "doctorId"))) {
                return patient;
            }
        }
        return null;
    }

    // ---- tests and history ----

    private JsonObject uploadTests(JsonObject body) throws Refused {
        // Rows are all checked in the first loop and stored only in the second, so a refused
        // upload leaves testRows unchanged.
        String doctorId = required(body, "doctorId", "Doctor id is required.");
        List<TestRow> incoming = new ArrayList<>();
        // A missing or non-array patientTests or tests gives an empty list, so such an upload
        // stores nothing and still answers success with "0 test rows saved."
        for (JsonObject group : objects(body, "patientTests")) {
            String patientId = required(group, "patientId", "Patient id is required.");
            for (JsonObject row : objects(group, "tests")) {
                // A row's own testDate takes precedence over its group's.
                String testDate = str(row, "testDate") != null ? str(row, "testDate") : str(group, "testDate");
                if (testDate == null || testDate.isEmpty()) {
                    throw new Refused("Test date is required.");
                }
                required(row, "testType", "Test type is required.");
                // The key takes the date part, while the copied row keeps its testDate text as
                // sent, time included.
                incoming.add(new TestRow(doctorId, patientId, dateOnly(testDate), row.deepCopy()));
            }
        }
        // Incoming rows are matched against testRows as it grows, so two rows with one key in the
        // same upload leave only the later one, at the earlier one's position.
        for (TestRow row : incoming) {
            int existing = -1;
            for (int i = 0; i < testRows.size(); i++) {
                if (testRows.get(i).sameKey(row)) {
                    existing = i;
                    break;
                }
            }
            if (existing >= 0) {
                testRows.set(existing, row);
            } else {
                testRows.add(row);
            }
        }
        // The count is rows received, not rows newly added: re-uploading three stored rows also
        // says "3 test rows saved."
        return ok("Test uploaded successfully.", messageData(incoming.size() + " test rows saved."));
    }

    private JsonObject report(JsonObject body) throws Refused {
        String doctorId = str(body, "doctorId");
        String patientId = str(body, "patientId");
        // doctorId, patientId and testDate pick one history item; a missing one matches no row,
        // since equals(null) is false, and ends in the NO_DATA refusal.
        String testDate = str(body, "testDate") == null ? null : dateOnly(str(body, "testDate"));
        // Names from testTypes[].name filter the rows; an empty or missing list means every type.
        Set<String> types = typeNames(body);
        JsonArray tests = new JsonArray();
        JsonArray testTypes = new JsonArray();
        Set<String> seenTypes = new HashSet<>();
        for (TestRow row : testRows) {
            String type = str(row.row, "testType");
            if (row.doctorId.equals(doctorId) && row.patientId.equals(patientId)
                    && row.testDate.equals(testDate) && (types.isEmpty() || types.contains(type))) {
                tests.add(row.row);
                // Each type is listed once, in the order it first appears among matching rows:
                // rows of types A, B, A give testTypes [A, B] and three tests.
                if (seenTypes.add(type)) {
                    testTypes.add(typeModel(type));
                }
            }
        }
        if (tests.size() == 0) {
            throw new Refused(NO_DATA);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("doctorId", doctorId);
        entry.addProperty("patientId", patientId);
        entry.addProperty("testDate", testDate);
        entry.addProperty("isMultipleTest", false);
        entry.add("testTypes", testTypes);
        entry.add("tests", tests);
        // The data is an array holding this one entry.
        JsonArray data = new JsonArray();
        data.add(entry);
        return ok("Test report.", data);
    }

    private JsonObject dashboard(JsonObject body) {
        List<Report> reports = reportsOf(str(body, "doctorId"));
        // Today's date in the server's default time zone, in ISO form, compared as text with the
        // stored date parts.
        String today = LocalDate.now().toString();
        Set<String> todaysPatients = new HashSet<>();
        int todaysReports = 0;
        // On one date each report has a different patient, so the two today counts come out equal.
        for (Report report : reports) {
            if (report.testDate.equals(today)) {
                todaysReports++;
                todaysPatients.add(report.patientId);
            }
        }
        JsonObject data = new JsonObject();
        // Counts are sent as strings.
        data.addProperty("todaysPatients", String.valueOf(todaysPatients.size()));
        data.addProperty("todaysReports", String.valueOf(todaysReports));
        // totalPatients counts each patient once over all dates, while totalReports counts every
        // patient-and-date pair.
        data.addProperty("totalPatients", String.valueOf(distinctPatients(reports)));
        data.addProperty("totalReports", String.valueOf(reports.size()));
        return ok("History dashboard.", data);
    }

    private JsonObject searchByName(JsonObject body) {
        // A case-insensitive substring match; a missing or empty name gives "", which every name
        // contains, so all reports are listed, while reports with no patient record carry "" and
        // match only that empty search.
        String name = str(body, "patientName") == null ? "" : str(body, "patientName").toLowerCase();
        List<Report> found = new ArrayList<>();
        for (Report report : reportsOf(str(body, "doctorId"))) {
            if (report.name.toLowerCase().contains(name)) {
                found.add(report);
            }
        }
        return page(found, str(body, "pageIndex"));
    }

    private JsonObject searchByDate(JsonObject body) {
        String fromDate = str(body, "fromDate");
        String toDate = str(body, "toDate");
        List<Report> found = new ArrayList<>();
        for (Report report : reportsOf(str(body, "doctorId"))) {
            // Dates compare as text, which orders yyyy-MM-dd strings by date; both bounds are
            // included, a time on a bound is cut off, and a missing bound leaves that side open.
            boolean afterFrom = fromDate == null || report.testDate.compareTo(dateOnly(fromDate)) >= 0;
            boolean beforeTo = toDate == null || report.testDate.compareTo(dateOnly(toDate)) <= 0;
            if (afterFrom && beforeTo) {
                found.add(report);
            }
        }
        return page(found, str(body, "pageIndex"));
    }

    /** One page of 10 items from pageIndex 0, with the counts taken over all the reports given. */
    private JsonObject page(List<Report> reports, String pageIndex) {
        long index;
        try {
            // A missing, non-numeric or negative pageIndex gives page 0: "2" gives 2, " 1 " gives
            // 1 and "-3" gives 0.
            index = pageIndex == null ? 0 : Math.max(0, Long.parseLong(pageIndex.trim()));
        } catch (NumberFormatException e) {
            index = 0;
        }
        JsonArray items = new JsonArray();
        // The index is capped and multiplied in long arithmetic, so a huge index gives an empty
        // page, not an overflow; index 2 gives first 20, and with 25 reports the page holds items
        // 20 to 24.
        long first = Math.min(index, Integer.MAX_VALUE) * PAGE_SIZE;
        for (long i = first; i < reports.size() && i < first + PAGE_SIZE; i++) {
            Report report = reports.get((int) i);
            JsonObject item = new JsonObject();
            item.addProperty("name", report.name);
            item.addProperty("patientId", report.patientId);
            item.addProperty("testDate", report.testDate);
            JsonArray testTypes = new JsonArray();
            // Type names are deduplicated per item, in the order the item's rows were uploaded.
            Set<String> seenTypes = new HashSet<>();
            for (TestRow row : report.rows) {
                String type = str(row.row, "testType");
                if (seenTypes.add(type)) {
                    testTypes.add(typeModel(type));
                }
            }
            item.add("testTypes", testTypes);
            items.add(item);
        }
        JsonObject data = new JsonObject();
        // Both counts cover the whole list given, not just this page.
        data.addProperty("patientCount", String.valueOf(distinctPatients(reports)));
        data.addProperty("testCount", String.valueOf(reports.size()));
        data.add("tests", items);
        // A page past the end still has status true and the full counts, only with the NO_DATA
        // message and no items.
        return ok(items.size() == 0 ? NO_DATA : "Test history.", data);
    }

    /**
     * A doctor's reports: the distinct (patientId, testDate) pairs of the stored rows, newest test
     * date first; on the same date, the pair uploaded last comes first.
     */
    private List<Report> reportsOf(String doctorId) {
        // Insertion order keeps each pair where its first row sits in testRows.
        Map<String, Report> byKey = new LinkedHashMap<>();
        for (TestRow row : testRows) {
            if (row.doctorId.equals(doctorId)) {
                // patientId and date joined by a newline form the pair key.
                byKey.computeIfAbsent(row.patientId + "\n" + row.testDate,
                        key -> new Report(row.patientId, row.testDate)).rows.add(row);
            }
        }
        List<Report> reports = new ArrayList<>(byKey.values());
        for (Report report : reports) {
            report.name = patientName(report.patientId, doctorId);
        }
        // Pairs first uploaded as P1 on day d, P2 on a later day e and P3 on day d come out P2,
        // P3, P1.
        List<Report> newestFirst = new ArrayList<>();
        for (int i = reports.size() - 1; i >= 0; i--) {
            newestFirst.add(reports.get(i));
        }
        // A stable sort keeps the later upload first among reports of the same date.
        newestFirst.sort((a, b) -> b.testDate.compareTo(a.testDate));
        return newestFirst;
    }

    /** The name from the patient record of this doctor, else of any doctor, else "". */
    private String patientName(String patientId, String doctorId) {
        // Looked up for each report, so a name change by patient/update shows in later history
        // answers.
        JsonObject patient = findPatient(patientId, doctorId);
        if (patient == null) {
            for (JsonObject other : patients) {
                if (patientId.equals(str(other, "patientId"))) {
                    patient = other;
                    break;
                }
            }
        }
        String name = patient == null ? null : str(patient, "name");
        return name == null ? "" : name;
    }

    /**
     * Counts each patientId once, whatever number of dates it has.
     */
    private static int distinctPatients(List<Report> reports) {
        Set<String> patientIds = new HashSet<>();
        for (Report report : reports) {
            patientIds.add(report.patientId);
        }
        return patientIds.size();
    }

    private static Set<String> typeNames(JsonObject body) {
        Set<String> names = new HashSet<>();
        // Non-object elements and blank names are skipped.
        for (JsonObject type : objects(body, "testTypes")) {
            String name = str(type, "name");
            if (name != null && !name.isEmpty()) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Stored rows always carry a testType, since upload requires one, so the name here is set.
     */
    private static JsonObject typeModel(String name) {
        JsonObject type = new JsonObject();
        type.addProperty("name", name);
        return type;
    }

    // ---- JSON helpers ----

    /** The string value of a key, or null when it is missing, null or not a plain value. */
    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // getAsString gives the text of numbers and booleans too: 3 gives "3" and true gives
        // "true".
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static String required(JsonObject object, String key, String message) throws Refused {
        String value = str(object, key);
        // A blank or whitespace-only value is refused, while a kept value is returned untrimmed.
        if (value == null || value.trim().isEmpty()) {
            throw new Refused(message);
        }
        return value;
    }

    private static List<JsonObject> objects(JsonObject object, String key) {
        List<JsonObject> list = new ArrayList<>();
        // Non-object elements are skipped, and a missing or non-array key gives an empty list.
        JsonElement value = object.get(key);
        if (value != null && value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                if (element.isJsonObject()) {
                    list.add(element.getAsJsonObject());
                }
            }
        }
        return list;
    }

    /** Copies every key of the request onto the stored object; keys it leaves out stay as they were. */
    private static void merge(JsonObject stored, JsonObject request) {
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            // Values are deep-copied, so the stored object shares nothing with the request.
            stored.add(entry.getKey(), entry.getValue().deepCopy());
        }
    }

    /** "2024-05-01T10:00:00" and "2024-05-01" both give "2024-05-01". */
    private static String dateOnly(String date) {
        // Cuts at the first 'T'; a string without one is returned whole, with no check of its
        // form.
        int t = date.indexOf('T');
        return t < 0 ? date : date.substring(0, t);
    }
}
