/*
 * Stands in for the app's web service, which cannot be had: a small HTTP server bound to 127.0.0.1
 * that does the service's work on state it keeps in memory. Every request is a POST of one XML
 * document, <request><operation>NAME</operation>...</request> (see XMLGenerator), and every answer
 * is HTTP 200 with <response><responseCode>CODE</responseCode>...</response>. The catalog comes
 * from stubs/webservice/catalog.xml (or the file or folder named by the system property
 * torlano.webservice.data), the images from the images folder beside it.
 */
package com.torlano.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class WebServiceStandIn {

	static final String SUCCESS_GLOBAL = "SUCCESS_GLOBAL";
	static final String CREATION_SUCCESS = "CREATION_SUCCESS";
	static final String ERROR_AUTH = "ERROR_AUTH";
	static final String ERROR_EMAIL_IN_USE = "ERROR_EMAIL_ALREADY_IN_USE";

	static final int IN_PROGRESS = 3, STOPPED = 4, COMPLETED = 5;
	static final long REST_ID = 8;
	static final String[] DATA_TYPES = { "repsweight", "nbrepetitions", "duration", "resttime" };
	static final Set<String> PRIVATE_FIELDS = new HashSet<String>(Arrays.asList("alternative", "templates"));
	static final String[] DAY_NAMES = { "dimanche", "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi" };
	static final String RESTRICTION = "Achetez ce programme pour accéder à cette séance.";

	private final HttpServer server;
	private final File images;

	private final Map<Long, Map<String, String>> exercises = new LinkedHashMap<Long, Map<String, String>>();
	private final Map<Long, Map<String, String>> programs = new LinkedHashMap<Long, Map<String, String>>();
	private final Map<String, Element> templates = new HashMap<String, Element>();
	private final Map<Integer, String[]> dayChoices = new HashMap<Integer, String[]>();
	private final List<String[]> hardwareChoices = new ArrayList<String[]>();
	private final List<String[]> deletions = new ArrayList<String[]>();
	private long globalId, linkerId;

	private final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
	private final Map<Long, MemberProgram> memberPrograms = new LinkedHashMap<Long, MemberProgram>();
	private final List<Feedback> feedbacks = new ArrayList<Feedback>();
	private final List<String[]> purchases = new ArrayList<String[]>();
	private long nextMemberId = 1001, nextMemberProgramId = 501, nextFeedbackId = 1;
	private int nextSessionKey = 7001;

	private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.FRENCH);

	static class Member {
		long id;
		boolean guest;
		Integer sex;
		int level = -3;
		String password, email = "", firstName = "", facebookId = "", registrationId = "";
		Date created = new Date(), modified = new Date();
		int nbSessions;
		long seconds;
		double kilos;
		Map<Long, Double> maxima = new HashMap<Long, Double>();
		Set<String> skus = new HashSet<String>();
	}

	static class MemberProgram {
		long id, programId;
		Member member;
		String days, hardwares;
		int status = IN_PROGRESS;
		Date start, end, created = new Date(), modified = new Date(), calibration = new Date();
		Long feedbackId;
		double progression;
		List<MemberSession> sessions = new ArrayList<MemberSession>();

		List<MemberSession> planned() {
			List<MemberSession> res = new ArrayList<MemberSession>();
			for (MemberSession s : sessions) {
				if (!s.done) { res.add(s); }
			}
			return res;
		}

		int progress() {
			return status == COMPLETED ? 100 : (sessions.size() - planned().size()) * 100 / sessions.size();
		}
	}

	static class MemberSession {
		int key, no;
		Date date, performed;
		String title, category, calibrationIndex, adviceShort, adviceLong, restriction;
		boolean done;
		List<MemberExercise> exercises = new ArrayList<MemberExercise>();
		// the upload
		String doneTitle, description, difficulty;
		boolean publish;
		long seconds;
		List<MemberExercise> results = new ArrayList<MemberExercise>();
	}

	static class MemberExercise {
		long exerciseId;
		int rank;
		String group;
		Integer rounds;
		List<String[]> data = new ArrayList<String[]>();
	}

	static class Feedback {
		long id, memberProgramId, programId;
		String name, avatar, text;
		double progression;
		int fun;
		boolean share = true;
	}

	private WebServiceStandIn(int port) throws Exception {
		File data = new File(System.getProperty("torlano.webservice.data", "stubs/webservice/catalog.xml"));
		if (data.isDirectory()) { data = new File(data, "catalog.xml"); }
		images = new File(data.getAbsoluteFile().getParentFile(), "images");
		loadCatalog(data);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	/**
	 * Port 0 takes a free port.
	 */
	public static WebServiceStandIn start(int port) {
		try {
			return new WebServiceStandIn(port);
		} catch (Exception e) {
			throw new IllegalStateException("web service stand-in: " + e, e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		WebServiceStandIn ws = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Web service stand-in at " + ws.getBaseUrl() + "webservice");
	}

	///////////////////

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		byte[] body;
		if (path.startsWith("/images/")) {
			File f = new File(images, path.substring(8).replaceFirst("^exercises/[1-4]/", "exercises/"));
			body = !path.contains("..") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
			if (body == null) { status = 404; body = new byte[0]; }
			// Not image/png: on the JVM that hosts the app, URLConnection.getContent() (ImageCache)
			// then gives an image producer, not the stream Android gives.
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		} else {
			String host = exchange.getRequestHeaders().getFirst("Host");
			String base = host != null ? "http://" + host + "/" : getBaseUrl();
			body = answer(exchange.getRequestBody().readAllBytes(), base).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	synchronized String answer(byte[] xml, String base) {
		StringBuilder out = new StringBuilder();
		String code, operation = "";
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(null);
			Element req = builder.parse(new ByteArrayInputStream(xml)).getDocumentElement();
			operation = text(req, "operation");
			switch (operation) {
				case "createGuest": code = createGuest(out); break;
				case "createMember": code = createMember(req, out); break;
				case "loginMember": code = loginMember(req, out); break;
				case "getMemberInfo": code = getMemberInfo(req, out); break;
				case "logoutMember": code = logoutMember(req); break;
				case "synchro": code = synchro(req, out); break;
				case "newProgramForNewMember": code = newProgramForNewMember(req); break;
				case "newMethodProgramCreation": code = newMethodProgramCreation(req, out); break;
				case "getPrograms": code = getPrograms(req, out); break;
				case "createNewSession": code = createNewSession(req); break;
				case "replanProgram": code = replanProgram(req); break;
				case "purchaseInApp": code = purchaseInApp(req); break;
				case "getTrainingProgramFeedbacks": code = getTrainingProgramFeedbacks(req, base, out); break;
				case "getProgramReport": code = getProgramReport(req, out); break;
				case "saveProgramFeedback": code = saveProgramFeedback(req); break;
				default: code = ERROR_AUTH;
			}
		} catch (Exception e) {
			System.err.println("web service stand-in: " + operation + ": " + e);
			out.setLength(0);
			code = operation.equals("createNewSession") ? SUCCESS_GLOBAL : ERROR_AUTH;
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><responseCode>" + code + "</responseCode>" + out + "</response>";
	}

	///////////////////
	// Members

	private String createGuest(StringBuilder out) {
		Member m = newMember();
		m.guest = true;
		SecureRandom random = new SecureRandom();
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 12; i++) { password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31))); }
		m.password = password.toString();
		writeMember(out, m);
		return SUCCESS_GLOBAL;
	}

	private String createMember(Element req, StringBuilder out) {
		String email = text(req, "email").trim();
		if (email.isEmpty()) { return ERROR_AUTH; }
		if (memberByEmail(email) != null) { return ERROR_EMAIL_IN_USE; }
		Member m = newMember();
		m.sex = sex(text(req, "sex"));
		m.firstName = text(req, "first_name");
		m.email = email;
		m.password = text(req, "password");
		m.facebookId = text(req, "facebook_id");
		writeMember(out, m);
		return SUCCESS_GLOBAL;
	}

	private String loginMember(Element req, StringBuilder out) {
		Member m = memberByEmail(text(req, "email").trim());
		if (m == null || !m.password.equals(text(req, "password"))) { return ERROR_AUTH; }
		if (!text(req, "registration_id").isEmpty()) { m.registrationId = text(req, "registration_id"); }
		writeMember(out, m);
		return SUCCESS_GLOBAL;
	}

	private String getMemberInfo(Element req, StringBuilder out) {
		Member m = auth(req);
		if (m == null) { return ERROR_AUTH; }
		writeMember(out, m);
		return SUCCESS_GLOBAL;
	}

	private String logoutMember(Element req) {
		Member m = auth(req);
		if (m == null) { return ERROR_AUTH; }
		if (m.registrationId.equals(text(req, "registration_id"))) { m.registrationId = ""; }
		return SUCCESS_GLOBAL;
	}

	private Member newMember() {
		Member m = new Member();
		m.id = nextMemberId++;
		members.put(m.id, m);
		return m;
	}

	private Member memberByEmail(String email) {
		for (Member m : members.values()) {
			if (!m.guest && m.email.equalsIgnoreCase(email)) { return m; }
		}
		return null;
	}

	private Member auth(Element req) {
		Member m = members.get(number(text(req, "member_id")));
		return m != null && m.password.equals(text(req, "password")) ? m : null;
	}

	private void writeMember(StringBuilder out, Member m) {
		out.append("<members>");
		el(out, "id", m.id);
		el(out, "sex", m.sex);
		el(out, "password", m.password);
		el(out, "first_name", m.firstName);
		el(out, "last_name", "");
		el(out, "email", m.email);
		el(out, "nl_torlano", 0);
		el(out, "is_guest", m.guest ? 1 : 0);
		el(out, "creation_date", dateTimeFormat.format(m.created));
		el(out, "modification_date", dateTimeFormat.format(m.modified));
		el(out, "status", 1);
		el(out, "last_synchro_date", dateTimeFormat.format(new Date()));
		el(out, "age", "");
		el(out, "nb_session", m.nbSessions);
		el(out, "session_hours", String.format(Locale.ROOT, "%.1f", m.seconds / 3600.0));
		el(out, "tons", String.format(Locale.ROOT, "%.1f", m.kilos / 1000));
		el(out, "file_avatar", avatar(m.sex));
		el(out, "size", "");
		el(out, "weight", m.guest ? "" : m.sex != null && m.sex == 2 ? "60" : "75");
		el(out, "is_club_torlano_until", "");
		el(out, "role", "member");
		el(out, "current_level_no", m.level);
		out.append("</members>");
	}

	///////////////////
	// Catalog

	private String synchro(Element req, StringBuilder out) {
		boolean ex = "exercises".equals(text(req, "kind"));
		Date since = parseDate(text(req, "last_synchro_date"));
		String op = ex ? "ExerciseSynchroOperation>" : "TrainingProgramsSynchroOperation>";
		for (String[] d : deletions) {
			if (d[0].equals(ex ? "exercise" : "program") && parseDate(d[2]).after(since)) {
				out.append("<delete").append(op).append("<id>").append(d[1]).append("</id></delete").append(op);
			}
		}
		for (Map<String, String> f : (ex ? exercises : programs).values()) {
			Date created = parseDate(f.get("creation_date"));
			String kind = created.after(since) ? "add" : parseDate(f.get("modification_date")).after(since) ? "modify" : null;
			if (kind != null) {
				out.append('<').append(kind).append(op);
				writeFields(out, ex ? "training_exercises" : "training_programs", f);
				out.append("</").append(kind).append(op);
			}
		}
		el(out, "synchroResponseDate", dateTimeFormat.format(new Date()));
		return SUCCESS_GLOBAL;
	}

	private void writeFields(StringBuilder out, String tag, Map<String, String> fields) {
		if (fields == null) { return; }
		out.append('<').append(tag).append('>');
		for (Map.Entry<String, String> f : fields.entrySet()) {
			if (!PRIVATE_FIELDS.contains(f.getKey())) { el(out, f.getKey(), f.getValue()); }
		}
		out.append("</").append(tag).append('>');
	}

	private Map<String, String> programBySlug(String slug) {
		for (Map<String, String> p : programs.values()) {
			if (p.get("slug").equals(slug)) { return p; }
		}
		return null;
	}

	private static boolean isLevel(Map<String, String> program) {
		return program != null && program.get("slug").contains("niveau-");
	}

	private String type(long exerciseId) {
		Map<String, String> e = exercises.get(exerciseId);
		return e == null ? "" : e.get("type");
	}

	///////////////////
	// Program generation

	private String newProgramForNewMember(Element req) {
		Member m = auth(req);
		if (m == null) { return ERROR_AUTH; }
		if (sex(text(req, "sex")) != null) { m.sex = sex(text(req, "sex")); }
		int level = (int) number(text(req, "level")) - 4;
		if (level < -3 || level > -1) { level = -3; }
		for (Map<String, String> p : programs.values()) {
			if (isLevel(p) && Integer.parseInt(p.get("level")) == level && p.get("slug").contains("-f-") == (m.sex != null && m.sex == 2)) {
				m.level = level;
				m.modified = new Date();
				createMemberProgram(m, p, text(req, "days"), "");
				return CREATION_SUCCESS;
			}
		}
		return ERROR_AUTH;
	}

	private String newMethodProgramCreation(Element req, StringBuilder out) {
		Member m = auth(req);
		Map<String, String> p = programBySlug(text(req, "slug"));
		if (m == null || p == null) { return ERROR_AUTH; }
		if ("1".equals(text(req, "generate"))) {
			createMemberProgram(m, p, text(req, "days"), text(req, "hardwares"));
			return CREATION_SUCCESS;
		}
		out.append("<entries>");
		if (text(req, "days").isEmpty()) {
			String[] choices = dayChoices.get(Integer.valueOf(p.get("frequency")));
			for (String days : choices != null ? choices : new String[] { p.get("days") }) {
				StringBuilder label = new StringBuilder();
				for (String d : days.split("-")) { label.append(label.length() == 0 ? "" : ", ").append(DAY_NAMES[Integer.parseInt(d)]); }
				entry(out, Character.toUpperCase(label.charAt(0)) + label.substring(1), days);
			}
		} else {
			for (String[] h : hardwareChoices) { entry(out, h[0], h[1]); }
		}
		out.append("</entries>");
		return SUCCESS_GLOBAL;
	}

	private static void entry(StringBuilder out, String val, String associatedResult) {
		out.append("<entry>");
		el(out, "val", val);
		el(out, "associatedResult", associatedResult);
		out.append("</entry>");
	}

	/**
	 * A new in-progress run of the program, which stops the member's other run of it. Its sessions
	 * come from the program's templates, with the exercises the equipment allows ("(null)" or ""
	 * for all), the loads the member's known maxima give, dated on the days chosen from today.
	 */
	private MemberProgram createMemberProgram(Member m, Map<String, String> p, String days, String hardwares) {
		long programId = Long.parseLong(p.get("id"));
		for (MemberProgram other : memberPrograms.values()) {
			if (other.member == m && other.programId == programId && other.status == IN_PROGRESS) {
				other.status = STOPPED;
				other.end = new Date();
			}
		}
		MemberProgram mp = new MemberProgram();
		mp.id = nextMemberProgramId++;
		mp.member = m;
		mp.programId = programId;
		mp.days = days.matches("[0-6](-[0-6])*") ? days : p.get("days");
		mp.hardwares = hardwares;
		Set<String> equipment = hardwares.isEmpty() || hardwares.equals("(null)") ? null : new HashSet<String>(Arrays.asList(hardwares.split(",")));
		String sku = p.get("store_product_ref");
		boolean locked = sku != null && !sku.contains(".free.") && !m.skus.contains(sku);

		String[] names = p.get("templates").trim().split("\\s+");
		int from = names.length > 1 && isCalibration(templates.get(names[0])) ? 1 : 0;
		int n = Integer.parseInt(p.get("frequency")) * Integer.parseInt(p.get("nb_weeks"));
		for (int k = 1; k <= n; k++) {
			String name = k <= names.length ? names[k - 1] : names[from + (k - 1 - from) % (names.length - from)];
			MemberSession s = buildSession(templates.get(name), equipment);
			s.key = nextSessionKey++;
			s.no = k;
			s.restriction = locked && k > 1 ? RESTRICTION : null;
			mp.sessions.add(s);
		}
		convertLoads(m, mp);
		mp.start = today();
		plan(mp);
		memberPrograms.put(mp.id, mp);
		return mp;
	}

	private MemberSession buildSession(Element t, Set<String> equipment) {
		MemberSession s = new MemberSession();
		s.title = t.getAttribute("title");
		s.category = t.hasAttribute("category") ? t.getAttribute("category") : "weight_training";
		s.calibrationIndex = isCalibration(t) ? t.getAttribute("calibration_index") : "0";
		s.adviceShort = child(t, "coach_advice_short") == null ? null : text(t, "coach_advice_short").trim();
		s.adviceLong = child(t, "coach_advice_long") == null ? null : text(t, "coach_advice_long").trim();
		for (Element g : children(t, "group")) {
			String group = g.getAttribute("name");
			Integer rounds = g.hasAttribute("nb_rounds") ? Integer.valueOf(g.getAttribute("nb_rounds")) : null;
			s.exercises.add(memberExercise(globalId, group, rounds));
			for (Element e : children(g, null)) {
				if (e.getTagName().equals("rest")) {
					s.exercises.add(withData(memberExercise(REST_ID, "rest", null), e));
				} else if (e.getTagName().equals("superset")) {
					int first = s.exercises.size();
					for (Element se : children(e, "exercise")) {
						MemberExercise me = exercise(se, group, rounds, equipment);
						if (me == null) { continue; }
						if (s.exercises.size() > first) { s.exercises.add(memberExercise(linkerId, group, rounds)); }
						s.exercises.add(me);
					}
				} else {
					MemberExercise me = exercise(e, group, rounds, equipment);
					if (me != null) { s.exercises.add(me); }
				}
			}
		}
		for (int i = 0; i < s.exercises.size(); i++) { s.exercises.get(i).rank = i + 1; }
		return s;
	}

	private static boolean isCalibration(Element template) {
		return template.hasAttribute("calibration_index") && !"0".equals(template.getAttribute("calibration_index"));
	}

	/**
	 * Null when the member lacks the equipment and the exercise has no alternative. A bodyweight
	 * alternative takes the reps without a load.
	 */
	private MemberExercise exercise(Element e, String group, Integer rounds, Set<String> equipment) {
		long id = Long.parseLong(e.getAttribute("id"));
		String need = exercises.get(id).get("equipment_level");
		boolean substituted = false;
		if (equipment != null && need != null && !need.isEmpty() && !need.equals("aucun") && !equipment.contains(need)) {
			String alternative = exercises.get(id).get("alternative");
			if (alternative == null) { return null; }
			id = Long.parseLong(alternative);
			substituted = true;
		}
		MemberExercise me = withData(memberExercise(id, group, rounds), e);
		if (substituted && !type(id).equals("weight_training_load")) {
			for (String[] d : me.data) {
				if (d[0].equals("repsweight")) { d[1] = repsweight(d[1])[0] + ";0;kg"; }
			}
		}
		return me;
	}

	private static MemberExercise memberExercise(long exerciseId, String group, Integer rounds) {
		MemberExercise me = new MemberExercise();
		me.exerciseId = exerciseId;
		me.group = group;
		me.rounds = rounds;
		return me;
	}

	private static MemberExercise withData(MemberExercise me, Element e) {
		for (String type : DATA_TYPES) {
			if (!e.hasAttribute(type)) { continue; }
			for (String value : e.getAttribute(type).trim().split("\\s+")) { me.data.add(new String[] { type, value }); }
		}
		return me;
	}

	/**
	 * Loads in percent of a one-rep maximum the member has one for become kilograms (to the half
	 * kilo). True if any did.
	 */
	private static boolean convertLoads(Member m, MemberProgram mp) {
		boolean changed = false;
		for (MemberSession s : mp.planned()) {
			for (MemberExercise e : s.exercises) {
				Double max = m.maxima.get(e.exerciseId);
				if (max == null) { continue; }
				for (String[] d : e.data) {
					String[] rw = repsweight(d[1]);
					if (d[0].equals("repsweight") && rw[2].equals("percent")) {
						d[1] = rw[0] + ";" + decimal(Math.round(max * Double.parseDouble(rw[1]) / 50) / 2.0) + ";kg";
						changed = true;
					}
				}
			}
		}
		return changed;
	}

	/**
	 * Dates the planned sessions, in order, on the program's week days from today on.
	 */
	private void plan(MemberProgram mp) {
		Calendar c = Calendar.getInstance();
		c.setTime(today());
		for (MemberSession s : mp.planned()) {
			while (!mp.days.contains(String.valueOf(c.get(Calendar.DAY_OF_WEEK) - 1))) { c.add(Calendar.DATE, 1); }
			s.date = c.getTime();
			c.add(Calendar.DATE, 1);
		}
		mp.modified = new Date();
	}

	private String replanProgram(Element req) {
		Member m = auth(req);
		MemberProgram mp = memberPrograms.get(number(text(req, "member_program_id")));
		if (m == null || mp == null || mp.member != m) { return ERROR_AUTH; }
		if (mp.status == IN_PROGRESS) { plan(mp); }
		return SUCCESS_GLOBAL;
	}

	///////////////////
	// Member programs

	/**
	 * What the client lacks of the member's programs, from its in-progress programs (with their
	 * planned sessions) and the largest ids it holds, above which the sessions, exercises and datas
	 * sent are numbered.
	 */
	private String getPrograms(Element req, StringBuilder out) {
		Member m = auth(req);
		if (m == null) { return ERROR_AUTH; }
		long[] ids = { number(text(req, "max_member_session_id")), number(text(req, "max_member_exercise_id")), number(text(req, "max_member_data_id")) };
		Map<Long, Element> client = new LinkedHashMap<Long, Element>();
		for (Element p : children(child(req, "member_programs"), "member_program")) { client.put(number(text(p, "id")), p); }
		for (MemberProgram mp : memberPrograms.values()) {
			if (mp.member != m || mp.status == STOPPED) { continue; }
			Element c = client.remove(mp.id);
			if (mp.status == COMPLETED) {
				writeProgram(out, "member_program_completed", mp, null);
			} else if (c == null) {
				writeProgram(out, "member_program_new", mp, ids);
			} else {
				writeUpdate(out, mp, c, ids);
			}
		}
		for (Long id : client.keySet()) { out.append("<member_program_deleted><id>").append(id).append("</id></member_program_deleted>"); }
		return SUCCESS_GLOBAL;
	}

	/**
	 * A hard update (every session the client still plans, again) after a new calibration or when
	 * the client plans a session done here; otherwise a lazy one for new dates or progress. A
	 * session the client no longer plans is done there, its upload on the way.
	 */
	private void writeUpdate(StringBuilder out, MemberProgram mp, Element c, long[] ids) {
		Map<Integer, String> dates = new HashMap<Integer, String>();
		for (Element s : children(child(c, "member_sessions"), "member_session")) {
			dates.put((int) number(text(s, "training_programmembersession_id")), text(s, "date"));
		}
		Set<Integer> keys = new HashSet<Integer>();
		for (MemberSession s : mp.planned()) { keys.add(s.key); }
		String calibration = dateTimeFormat.format(mp.calibration);

		if (!calibration.equals(text(c, "member_session_calibration_modification_date")) || !keys.containsAll(dates.keySet())) {
			out.append("<member_program_update_all_member_sessions>");
			el(out, "id", mp.id);
			el(out, "progress", mp.progress());
			el(out, "member_session_calibration_modification_date", calibration);
			out.append("<member_sessions>");
			for (MemberSession s : mp.planned()) {
				if (dates.containsKey(s.key)) { writeSession(out, mp, s, ids); }
			}
			out.append("</member_sessions></member_program_update_all_member_sessions>");
			return;
		}
		StringBuilder changed = new StringBuilder();
		for (MemberSession s : mp.planned()) {
			if (dates.containsKey(s.key) && !dates.get(s.key).startsWith(dayFormat.format(s.date))) {
				changed.append("<member_session>");
				el(changed, "training_programmembersession_id", s.key);
				el(changed, "date", dayFormat.format(s.date));
				changed.append("</member_session>");
			}
		}
		if (changed.length() > 0 || !String.valueOf(mp.progress()).equals(text(c, "progress"))) {
			out.append("<member_program_update_member_sessions>");
			el(out, "id", mp.id);
			el(out, "progress", mp.progress());
			el(out, "start_date", dayFormat.format(mp.start));
			out.append("<member_sessions>").append(changed).append("</member_sessions></member_program_update_member_sessions>");
		}
	}

	private void writeProgram(StringBuilder out, String tag, MemberProgram mp, long[] ids) {
		out.append('<').append(tag).append('>');
		el(out, "id", mp.id);
		el(out, "training_program_id", mp.programId);
		el(out, "member_id", mp.member.id);
		el(out, "training_programfeedback_id", mp.feedbackId);
		el(out, "progress", mp.progress());
		el(out, "progression", Math.round(mp.progression));
		el(out, "start_date", dayFormat.format(mp.start));
		el(out, "end_date", mp.end == null ? null : dateTimeFormat.format(mp.end));
		el(out, "stop_date", mp.end == null ? null : dateTimeFormat.format(mp.end));
		el(out, "creation_date", dateTimeFormat.format(mp.created));
		el(out, "modification_date", dateTimeFormat.format(mp.modified));
		el(out, "status", mp.status);
		el(out, "is_in_program_list", 1);
		el(out, "member_session_calibration_modification_date", dateTimeFormat.format(mp.calibration));
		writeFields(out, "training_program", programs.get(mp.programId));
		if (ids != null) {
			out.append("<member_sessions>");
			for (MemberSession s : mp.planned()) { writeSession(out, mp, s, ids); }
			out.append("</member_sessions>");
		}
		out.append("</").append(tag).append('>');
	}

	private void writeSession(StringBuilder out, MemberProgram mp, MemberSession s, long[] ids) {
		long sessionId = ++ids[0];
		out.append("<member_session>");
		el(out, "id", sessionId);
		el(out, "member_program_id", mp.id);
		el(out, "training_programmembersession_id", s.key);
		el(out, "date", dayFormat.format(s.date));
		el(out, "session_no", s.no);
		el(out, "title", s.title);
		el(out, "category", s.category);
		el(out, "generated_duration", estimatedDuration(s));
		el(out, "checked", 2);
		el(out, "is_calibration", "0".equals(s.calibrationIndex) ? 0 : 1);
		el(out, "calibration_index", s.calibrationIndex);
		el(out, "coach_advice_short", s.adviceShort);
		el(out, "coach_advice_long", s.adviceLong);
		el(out, "restriction", s.restriction);
		out.append("<memberExerciseList>");
		for (MemberExercise e : s.exercises) {
			long exerciseId = ++ids[1];
			out.append("<member_exercise>");
			el(out, "id", exerciseId);
			el(out, "member_session_id", sessionId);
			el(out, "training_exercise_id", e.exerciseId);
			el(out, "rank", e.rank);
			el(out, "status", 1);
			el(out, "nb_rounds", e.rounds);
			el(out, "group", e.group);
			out.append("<memberDataList>");
			for (String[] d : e.data) {
				out.append("<member_data>");
				el(out, "id", ++ids[2]);
				el(out, "member_exercise_id", exerciseId);
				el(out, "type", d[0]);
				el(out, "value", d[1]);
				out.append("</member_data>");
			}
			out.append("</memberDataList></member_exercise>");
		}
		out.append("</memberExerciseList></member_session>");
	}

	/**
	 * HH:mm:ss: about 3 s a repetition (12 for a maximum), plus the timed work and the rests.
	 */
	private String estimatedDuration(MemberSession s) {
		double seconds = 0;
		for (MemberExercise e : s.exercises) {
			String type = type(e.exerciseId);
			double rest = firstValue(e, "resttime");
			if (type.equals("resttime")) {
				seconds += firstValue(e, "duration");
			} else if (type.equals("weight_training_time") || type.equals("sheathing")) {
				seconds += (e.rounds != null ? e.rounds : Math.max(1, firstValue(e, "nbrepetitions"))) * (firstValue(e, "duration") + rest);
			} else {
				for (String[] d : e.data) {
					double reps = Double.parseDouble(repsweight(d[1])[0]);
					if (d[0].equals("repsweight")) { seconds += (reps > 0 ? reps : 12) * 3 + rest; }
				}
			}
		}
		int t = (int) seconds;
		return String.format(Locale.ROOT, "%02d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
	}

	///////////////////
	// Uploads

	/**
	 * Always a success, so that the client's upload queue moves on; an upload already recorded, or
	 * for a session unknown here, changes nothing.
	 */
	private String createNewSession(Element req) {
		Member m = auth(req);
		Element se = child(req, "member_session");
		if (m == null || se == null) { return SUCCESS_GLOBAL; }
		int key = (int) number(text(se, "training_programmembersession_id"));
		for (MemberProgram mp : memberPrograms.values()) {
			if (mp.member != m) { continue; }
			for (MemberSession s : mp.sessions) {
				if (s.key == key && !s.done) { record(m, mp, s, req, se); }
			}
		}
		return SUCCESS_GLOBAL;
	}

	private void record(Member m, MemberProgram mp, MemberSession s, Element req, Element se) {
		s.done = true;
		s.performed = parseDate(text(req, "performed_date"));
		if (s.performed.getTime() == 0) { s.performed = new Date(); }
		s.doneTitle = text(se, "title");
		s.description = text(se, "description");
		s.difficulty = text(se, "difficulty");
		s.publish = "1".equals(text(req, "publish"));
		String[] hms = text(se, "generated_duration").split(":");
		s.seconds = hms.length == 3 ? number(hms[0]) * 3600 + number(hms[1]) * 60 + number(hms[2]) : 0;
		for (Element e : children(child(se, "memberExerciseList"), "member_exercise")) {
			MemberExercise me = memberExercise(number(text(e, "training_exercise_id")), text(e, "group"), null);
			me.rank = (int) number(text(e, "rank"));
			for (Element d : children(child(e, "memberDataList"), "member_data")) { me.data.add(new String[] { text(d, "type"), text(d, "value") }); }
			s.results.add(me);
		}

		m.nbSessions++;
		m.seconds += s.seconds;
		for (MemberExercise e : s.results) {
			for (String[] d : e.data) {
				String[] rw = repsweight(d[1]);
				if (d[0].equals("repsweight") && rw[2].equals("kg")) { m.kilos += Double.parseDouble(rw[0]) * Double.parseDouble(rw[1]); }
			}
		}
		m.modified = new Date();
		mp.modified = new Date();

		if (!"0".equals(s.calibrationIndex)) { calibrate(m, mp, s); }
		if (s.no >= mp.sessions.size() || mp.planned().isEmpty()) { complete(mp); }
	}

	/**
	 * The one-rep maxima the calibration gives (w * (1 + reps / 30), the best series), then the
	 * loads of the member's in-progress programs; those programs get a new calibration date.
	 */
	private void calibrate(Member m, MemberProgram mp, MemberSession s) {
		for (MemberExercise e : s.results) {
			double best = 0;
			for (String[] d : e.data) {
				String[] rw = repsweight(d[1]);
				if (d[0].equals("repsweight") && rw[2].equals("kg")) { best = Math.max(best, Double.parseDouble(rw[1]) * (1 + Double.parseDouble(rw[0]) / 30)); }
			}
			if (best > 0 && type(e.exerciseId).equals("weight_training_load")) { m.maxima.put(e.exerciseId, best); }
		}
		for (MemberProgram p : memberPrograms.values()) {
			if (p.member == m && p.status == IN_PROGRESS && (convertLoads(m, p) || p == mp)) {
				p.calibration = new Date(Math.max(System.currentTimeMillis(), p.calibration.getTime() + 1000));
			}
		}
	}

	/**
	 * A completed level moves the member up: A, B, C, then 1, 2... (the older level A, 0, to B).
	 */
	private void complete(MemberProgram mp) {
		mp.status = COMPLETED;
		mp.end = new Date();
		mp.progression = progression(mp);
		Map<String, String> p = programs.get(mp.programId);
		if (isLevel(p)) {
			int level = Integer.parseInt(p.get("level"));
			int next = level == 0 ? -2 : level == -1 ? 1 : level + 1;
			Member m = mp.member;
			if (next > (m.level == 0 ? -3 : m.level)) {
				m.level = next;
				m.modified = new Date();
			}
		}
	}

	private List<MemberSession> doneSessions(MemberProgram mp) {
		List<MemberSession> done = new ArrayList<MemberSession>();
		for (MemberSession s : mp.sessions) {
			if (s.done) { done.add(s); }
		}
		done.sort(Comparator.comparing((MemberSession s) -> s.performed));
		return done;
	}

	/**
	 * The mean gain, in percent, from its first to its last session, of each exercise done in at
	 * least two: best estimated one-rep maximum for a load, best reps for the body weight. With a
	 * retest done, only the calibration sessions count.
	 */
	private double progression(MemberProgram mp) {
		List<MemberSession> sessions = new ArrayList<MemberSession>();
		for (MemberSession s : doneSessions(mp)) {
			if (!"0".equals(s.calibrationIndex)) { sessions.add(s); }
		}
		if (sessions.size() < 2) { sessions = doneSessions(mp); }
		Map<Long, double[]> first_last_count = new HashMap<Long, double[]>();
		for (MemberSession s : sessions) {
			for (MemberExercise e : s.results) {
				double best = 0;
				for (String[] d : e.data) {
					String[] rw = repsweight(d[1]);
					double reps = Double.parseDouble(rw[0]);
					if (!d[0].equals("repsweight")) { continue; }
					if (type(e.exerciseId).equals("weight_training_load") && rw[2].equals("kg")) { best = Math.max(best, Double.parseDouble(rw[1]) * (1 + reps / 30)); }
					if (type(e.exerciseId).equals("weight_training_body")) { best = Math.max(best, reps); }
				}
				if (best <= 0) { continue; }
				double[] p = first_last_count.computeIfAbsent(e.exerciseId, k -> new double[3]);
				if (p[2] == 0) { p[0] = best; }
				p[1] = best;
				p[2]++;
			}
		}
		double sum = 0;
		int n = 0;
		for (double[] p : first_last_count.values()) {
			if (p[2] > 1) {
				sum += (p[1] - p[0]) * 100 / p[0];
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	/**
	 * The reps done against the reps planned (100 at most a series), in percent.
	 */
	private double accuracy(MemberProgram mp) {
		double sum = 0;
		int n = 0;
		for (MemberSession s : doneSessions(mp)) {
			for (MemberExercise done : s.results) {
				MemberExercise planned = done.rank > 0 && done.rank <= s.exercises.size() ? s.exercises.get(done.rank - 1) : null;
				if (planned == null || planned.exerciseId != done.exerciseId) { continue; }
				List<String> p = values(planned, "repsweight"), d = values(done, "repsweight");
				for (int i = 0; i < Math.min(p.size(), d.size()); i++) {
					double plannedReps = Double.parseDouble(repsweight(p.get(i))[0]);
					if (plannedReps <= 0) { continue; }
					sum += Math.min(1, Double.parseDouble(repsweight(d.get(i))[0]) / plannedReps);
					n++;
				}
			}
		}
		return n == 0 ? 100 : sum * 100 / n;
	}

	private String getProgramReport(Element req, StringBuilder out) {
		Member m = auth(req);
		MemberProgram mp = memberPrograms.get(number(text(req, "member_program_id")));
		if (m == null || mp == null || mp.member != m) { return ERROR_AUTH; }
		el(out, "progression", String.format(Locale.ROOT, "%.1f", mp.status == COMPLETED ? mp.progression : progression(mp)));
		el(out, "accuracy", String.format(Locale.ROOT, "%.1f", accuracy(mp)));
		el(out, "nb_membersessions", doneSessions(mp).size());
		return SUCCESS_GLOBAL;
	}

	///////////////////
	// Purchases and feedbacks

	private String purchaseInApp(Element req) {
		Member m = auth(req);
		if (m == null) { return ERROR_AUTH; }
		m.skus.add(text(req, "sku"));
		purchases.add(new String[] { String.valueOf(m.id), text(req, "sku"), text(req, "purchase_data"), text(req, "signature"), dateTimeFormat.format(new Date()) });
		return SUCCESS_GLOBAL;
	}

	private String saveProgramFeedback(Element req) {
		Member m = auth(req);
		MemberProgram mp = memberPrograms.get(number(text(req, "member_program_id")));
		if (m == null || mp == null || mp.member != m) { return ERROR_AUTH; }
		feedbacks.removeIf(f -> f.memberProgramId == mp.id);
		Feedback f = new Feedback();
		f.id = nextFeedbackId++;
		f.memberProgramId = mp.id;
		f.programId = mp.programId;
		f.name = m.firstName.isEmpty() ? "Membre" : m.firstName;
		f.avatar = avatar(m.sex);
		f.progression = mp.progression;
		f.text = text(req, "feedback");
		f.fun = Math.max(0, Math.min(5, (int) number(text(req, "evaluation"))));
		f.share = "1".equals(text(req, "share"));
		feedbacks.add(f);
		mp.feedbackId = f.id;
		mp.modified = new Date();
		return SUCCESS_GLOBAL;
	}

	private String getTrainingProgramFeedbacks(Element req, String base, StringBuilder out) {
		long programId = number(text(req, "training_program_id"));
		Map<String, String> bySlug = programBySlug(text(req, "slug"));
		if (programId == 0 && bySlug != null) { programId = Long.parseLong(bySlug.get("id")); }
		out.append("<feedbacks>");
		for (Feedback f : feedbacks) {
			if (f.programId != programId || !f.share) { continue; }
			out.append("<feedback>");
			el(out, "memberName", f.name);
			el(out, "memberProgressionValue", String.format(Locale.ROOT, "%.1f", f.progression));
			el(out, "memberImageURL", base + "images/avatars/" + f.avatar);
			el(out, "val", f.text);
			el(out, "fun", f.fun);
			out.append("</feedback>");
		}
		out.append("</feedbacks>");
		return SUCCESS_GLOBAL;
	}

	private static String avatar(Integer sex) {
		return sex != null && sex == 2 ? "avatar_femme.png" : "avatar_homme.png";
	}

	///////////////////
	// Catalog file

	private void loadCatalog(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		for (Element list : children(root, "exercises")) {
			for (Element e : children(list, "training_exercises")) {
				Map<String, String> f = fields(list, e);
				exercises.put(Long.valueOf(f.get("id")), f);
				if (f.get("type").equals("global")) { globalId = Long.parseLong(f.get("id")); }
				if (f.get("type").equals("linker")) { linkerId = Long.parseLong(f.get("id")); }
			}
		}
		for (Element list : children(root, "programs")) {
			for (Element p : children(list, "training_program")) {
				Map<String, String> f = fields(list, p);
				programs.put(Long.valueOf(f.get("id")), f);
			}
		}
		for (Element t : children(root, "session")) { templates.put(t.getAttribute("id"), t); }
		for (Element d : children(root, "days")) { dayChoices.put(Integer.valueOf(d.getAttribute("frequency")), d.getTextContent().trim().split("\\s+")); }
		for (Element h : children(root, "hardware")) { hardwareChoices.add(new String[] { h.getTextContent().trim(), h.getAttribute("code") }); }
		for (Element d : children(root, "deleted")) { deletions.add(new String[] { d.getAttribute("kind"), d.getAttribute("id"), d.getAttribute("date") }); }
		for (Element e : children(root, "feedback")) {
			Feedback f = new Feedback();
			f.id = nextFeedbackId++;
			f.programId = Long.parseLong(e.getAttribute("training_program_id"));
			f.name = e.getAttribute("member");
			f.avatar = avatar(sex(e.getAttribute("sex")));
			f.progression = Double.parseDouble(e.getAttribute("progression"));
			f.fun = Integer.parseInt(e.getAttribute("fun"));
			f.text = e.getTextContent().trim();
			feedbacks.add(f);
		}
	}

	/**
	 * The list element's attributes (defaults), then the entry's attributes and child elements.
	 */
	private static Map<String, String> fields(Element defaults, Element e) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		for (Element source : new Element[] { defaults, e }) {
			NamedNodeMap attributes = source.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) { f.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue()); }
		}
		for (Element c : children(e, null)) { f.put(c.getTagName(), c.getTextContent().trim()); }
		return f;
	}

	///////////////////
	// Helpers

	/**
	 * The direct child elements of that name (any name for null); none for a null parent.
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> res = new ArrayList<Element>();
		if (parent == null) { return res; }
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) { res.add((Element) n); }
		}
		return res;
	}

	private static Element child(Element parent, String name) {
		List<Element> c = children(parent, name);
		return c.isEmpty() ? null : c.get(0);
	}

	/**
	 * The text of the child element, "" when there is none.
	 */
	private static String text(Element parent, String name) {
		Element c = child(parent, name);
		return c == null ? "" : c.getTextContent();
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Integer sex(String s) {
		long sex = number(s);
		return sex == 1 || sex == 2 ? Integer.valueOf((int) sex) : null;
	}

	/**
	 * reps, weight and unit of a "reps;weight;unit" value, with "0" and "kg" for missing parts.
	 */
	private static String[] repsweight(String value) {
		String[] parts = value.split(";", -1);
		String[] res = { "0", "0", "kg" };
		for (int i = 0; i < 3 && i < parts.length; i++) {
			String part = parts[i].trim().replace(',', '.');
			if (i == 2 ? !part.isEmpty() : part.matches("-?[0-9]+(\\.[0-9]+)?")) { res[i] = part; }
		}
		return res;
	}

	private static List<String> values(MemberExercise e, String type) {
		List<String> res = new ArrayList<String>();
		for (String[] d : e.data) {
			if (d[0].equals(type)) { res.add(d[1]); }
		}
		return res;
	}

	private static double firstValue(MemberExercise e, String type) {
		List<String> v = values(e, type);
		return v.isEmpty() ? 0 : Double.parseDouble(repsweight(v.get(0))[0]);
	}

	private static String decimal(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}

	/**
	 * yyyy-MM-dd HH:mm:ss or yyyy-MM-dd; the epoch when neither.
	 */
	private Date parseDate(String s) {
		try {
			return s.trim().length() > 10 ? dateTimeFormat.parse(s.trim()) : dayFormat.parse(s.trim());
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	private static Date today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static void el(StringBuilder sb, String name, Object value) {
		if (value == null) { return; }
		sb.append('<').append(name).append('>');
		String s = value.toString();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		sb.append("</").append(name).append('>');
	}
}
