// Stand-in for the app's web service (login, timetable updates, train reports, votes and
// comments) for runs and tests on this machine. It keeps everything in memory and listens on
// 127.0.0.1 only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebService {
    private static final String PREFIX = "/railwaytimetable/wscontroller/";
    private static final List<String> ENDPOINTS = List.of("fblogin", "returndata", "TrainReport", "sent_report",
            "multiple_train_reports", "train_report_details", "IsHelpful", "comment", "is_comment_Helpful");
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final class User {
        int id;
        String facebookId;
        String name;
        String image;
        String email;
    }

    private static final class Report {
        int id;
        int userId;
        int trainId;
        int status;
        int crowdLevel;
        String notes;
        String lateTime;
        String stations;
        String addDate;
        Map<Integer, Integer> votes = new HashMap<>();
    }

    private static final class Comment {
        int id;
        int reportId;
        int userId;
        String text;
        String addDate;
        Map<Integer, Integer> votes = new HashMap<>();
    }

    private static final class Update {
        long timestamp;
        List<String> changes = new ArrayList<>();
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Update> updates;

    private final Map<String, User> usersByFacebookId = new HashMap<>();
    private final Map<Integer, User> users = new HashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private final Map<Integer, Report> reportsById = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<Integer, Comment> commentsById = new HashMap<>();
    private final List<String> wrongInfoReports = new ArrayList<>();

    private WebService(HttpServer server, List<Update> updates) {
        this.server = server;
        this.updates = updates;
        this.executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext(PREFIX, this::handle);
    }

    public static WebService start(int port, File updatesFile) throws IOException {
        List<Update> updates = readUpdates(updatesFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        WebService service = new WebService(server, updates);
        server.start();
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The e-mail address that the user last logged in with. */
    public synchronized String email(int userId) {
        return users.get(userId).email;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File updatesFile = args.length > 1 ? new File(args[1]) : null;
        WebService service = start(port, updatesFile);
        System.out.println(service.url());
        // Serve until the process is killed.
        Thread.currentThread().join();
    }

    private static List<Update> readUpdates(File file) throws IOException {
        List<Update> list = new ArrayList<>();
        if (file == null) {
            return list;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        try {
            JSONArray entries = new JSONArray(text);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                Update update = new Update();
                update.timestamp = entry.getLong("timestamp");
                JSONArray changes = entry.getJSONArray("changes");
                for (int j = 0; j < changes.length(); j++) {
                    update.changes.add(changes.getJSONObject(j).toString());
                }
                list.add(update);
            }
        } catch (JSONException e) {
            throw new IOException("Bad updates file " + file + ": " + e.getMessage(), e);
        }
        list.sort((a, b) -> Long.compare(a.timestamp, b.timestamp));
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(PREFIX.length());
        if (!ENDPOINTS.contains(endpoint)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }

        String json;
        try {
            String param = formField(body, "requestParam");
            json = answer(endpoint, new JSONObject(param == null ? "" : param)).toString();
        } catch (JSONException e) {
            json = "{\"status\":0}";
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (URLDecoder.decode(parts[0], StandardCharsets.UTF_8).equals(name)) {
                return parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
            }
        }
        return null;
    }

    private synchronized JSONObject answer(String endpoint, JSONObject request) throws JSONException {
        switch (endpoint) {
            case "fblogin":
                return fbLogin(request);
            case "returndata":
                return returnData(request);
            case "TrainReport":
                wrongInfoReports.add(request.optString("trainino"));
                return status(1);
            case "sent_report":
                return sentReport(request);
            case "multiple_train_reports":
                return multipleTrainReports(request);
            case "train_report_details":
                return trainReportDetails(request);
            case "IsHelpful":
                return isHelpful(request);
            case "comment":
                return comment(request);
            case "is_comment_Helpful":
                return isCommentHelpful(request);
            default:
                return status(0);
        }
    }

    private JSONObject fbLogin(JSONObject request) throws JSONException {
        String facebookId = request.optString("FacebookID");
        if (facebookId.isEmpty()) {
            return status(0);
        }
        User user = usersByFacebookId.get(facebookId);
        int status = 2;
        if (user == null) {
            user = new User();
            user.id = users.size() + 1;
            user.facebookId = facebookId;
            users.put(user.id, user);
            usersByFacebookId.put(facebookId, user);
            status = 1;
        }
        user.name = request.optString("name");
        user.email = request.optString("email");
        user.image = URLDecoder.decode(request.optString("profileimage"), StandardCharsets.UTF_8);

        JSONObject response = status(status);
        response.put("UserID", user.id);
        response.put("name", user.name);
        response.put("profileimage", user.image);
        return response;
    }

    private JSONObject returnData(JSONObject request) throws JSONException {
        long since = request.optLong("timestamp", 0);
        JSONArray result = new JSONArray();
        for (Update update : updates) {
            if (update.timestamp > since) {
                JSONArray data = new JSONArray();
                for (String change : update.changes) {
                    data.put(change);
                }
                JSONObject entry = new JSONObject();
                entry.put("timestamp", update.timestamp);
                entry.put("data", data);
                result.put(entry);
            }
        }
        if (result.length() == 0) {
            return status(2);
        }
        JSONObject response = status(1);
        response.put("result", result);
        return response;
    }

    private JSONObject sentReport(JSONObject request) throws JSONException {
        User user = users.get(request.optInt("UserID", 0));
        if (user == null) {
            return status(0);
        }
        Report report = new Report();
        report.id = reports.size() + 1;
        report.userId = user.id;
        report.trainId = request.optInt("TrainID", 0);
        report.status = request.optInt("status", 0);
        report.crowdLevel = request.optInt("crowdlevel", 0);
        report.notes = request.optString("notes");
        report.lateTime = request.optString("latetime");
        report.stations = request.optString("current_stn_id", "[]");
        report.addDate = now();
        reports.add(report);
        reportsById.put(report.id, report);
        return status(1);
    }

    private JSONObject multipleTrainReports(JSONObject request) throws JSONException {
        JSONArray trainIds = request.optJSONArray("TrainIDs");
        if (trainIds == null) {
            return status(0);
        }
        JSONArray details = new JSONArray();
        for (int i = 0; i < trainIds.length(); i++) {
            int trainId = trainIds.optInt(i, 0);
            for (int j = reports.size() - 1; j >= 0; j--) {
                Report report = reports.get(j);
                if (report.trainId == trainId) {
                    JSONObject item = new JSONObject();
                    item.put("TrainID", trainId);
                    item.put("status", report.status);
                    details.put(item);
                    break;
                }
            }
        }
        JSONObject response = status(1);
        response.put("response", new JSONObject().put("details", details));
        return response;
    }

    private JSONObject trainReportDetails(JSONObject request) throws JSONException {
        int userId = request.optInt("UserID", 0);
        int trainId = request.optInt("TrainID", 0);
        JSONArray details = new JSONArray();
        for (int i = reports.size() - 1; i >= 0; i--) {
            Report report = reports.get(i);
            if (report.trainId != trainId) {
                continue;
            }
            User reporter = users.get(report.userId);
            JSONObject item = new JSONObject();
            item.put("ReportID", report.id);
            item.put("status", report.status);
            item.put("latetime", report.lateTime);
            item.put("crowdlevel", report.crowdLevel);
            item.put("reported_by", reporter.name);
            item.put("reported_by_image", reporter.image);
            item.put("AddDate", report.addDate);
            item.put("notes", report.notes);
            item.put("count_helpful", countVotes(report.votes, 1));
            item.put("count_nothelpful", countVotes(report.votes, 0));
            item.put("is_helpful", voteOf(report.votes, userId));
            item.put("current_stn_id", report.stations);

            JSONArray commentDetails = new JSONArray();
            for (Comment comment : comments) {
                if (comment.reportId != report.id) {
                    continue;
                }
                User author = users.get(comment.userId);
                JSONObject c = new JSONObject();
                c.put("CommentID", comment.id);
                c.put("comment_text", comment.text);
                c.put("comment_by", author.name);
                c.put("c_profileimage", author.image);
                c.put("comment_UserID", comment.userId);
                c.put("AddDate", comment.addDate);
                c.put("is_comment_helpful", voteOf(comment.votes, userId));
                c.put("count_comment_helpful", countVotes(comment.votes, 1));
                c.put("count_comment_nothelpful", countVotes(comment.votes, 0));
                commentDetails.put(c);
            }
            item.put("commentdetails", commentDetails);
            details.put(item);
        }
        JSONObject response = status(1);
        response.put("server_time", now());
        response.put("response", new JSONObject().put("details", details));
        return response;
    }

    private JSONObject isHelpful(JSONObject request) throws JSONException {
        User user = users.get(request.optInt("UserID", 0));
        Report report = reportsById.get(request.optInt("ReportID", 0));
        if (user == null || report == null) {
            return status(0);
        }
        vote(report.votes, user.id, request.optInt("is_helpful", 2));
        return status(1);
    }

    private JSONObject comment(JSONObject request) throws JSONException {
        User user = users.get(request.optInt("UserID", 0));
        Report report = reportsById.get(request.optInt("ReportID", 0));
        String text = request.optString("comment_text");
        if (user == null || report == null || text.trim().isEmpty()) {
            return status(0);
        }
        Comment comment = new Comment();
        comment.id = comments.size() + 1;
        comment.reportId = report.id;
        comment.userId = user.id;
        comment.text = text;
        comment.addDate = now();
        comments.add(comment);
        commentsById.put(comment.id, comment);

        JSONObject details = new JSONObject();
        details.put("CommentID", comment.id);
        details.put("AddDate", comment.addDate);
        JSONObject response = status(1);
        response.put("details", details);
        return response;
    }

    private JSONObject isCommentHelpful(JSONObject request) throws JSONException {
        User user = users.get(request.optInt("UserID", 0));
        Comment comment = commentsById.get(request.optInt("CommentID", 0));
        if (user == null || comment == null) {
            return status(0);
        }
        vote(comment.votes, user.id, request.optInt("comment_is_helpful", 2));
        return status(1);
    }

    // 1 = helpful, 0 = not helpful; anything else (2) withdraws the user's vote.
    private static void vote(Map<Integer, Integer> votes, int userId, int value) {
        if (value == 1 || value == 0) {
            votes.put(userId, value);
        } else {
            votes.remove(userId);
        }
    }

    private static int voteOf(Map<Integer, Integer> votes, int userId) {
        Integer vote = votes.get(userId);
        return vote == null ? 2 : vote;
    }

    private static int countVotes(Map<Integer, Integer> votes, int value) {
        int count = 0;
        for (int vote : votes.values()) {
            if (vote == value) {
                count++;
            }
        }
        return count;
    }

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME_FORMAT);
    }
}
