// Stand-in for the operator's databases: loads stubs/data/*.tsv and keeps the back end's live state (users, purchases, favourites, bookmarks).
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

final class Store {

	static final class Category {
		String id, parent, title, stationId;
		LocalDate day; // set for the computed replay day categories
	}

	static final class Asset {
		String id, title, description, released = "", studio = "", pkg;
		int duration, stars;
		boolean hd;
		BigDecimal price = BigDecimal.ZERO;
		int rentalHours;
		final List<String> categories = new ArrayList<>();
		final List<String[]> people = new ArrayList<>(); // role, fullName, firstName
		Programme programme; // set for replay assets

		boolean priced() {
			return price.signum() > 0;
		}
	}

	static final class Channel {
		String stationId, name, callSign, extId, rtpServiceId, type;
		int number;
		boolean lottPlayable;
	}

	static final class Slot {
		LocalTime start;
		String title, description;
	}

	static final class Programme {
		Channel channel;
		ZonedDateTime start, end;
		String title, description;

		String programId() {
			return "P" + channel.stationId + "-" + start.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
		}

		String replayId() {
			return "RP" + channel.stationId + "-" + start.format(DateTimeFormatter.ofPattern("yyMMddHHmm"));
		}
	}

	static final class User {
		String name, password, phone, idcard, realName, address, cgwIp;
	}

	static final class Account {
		String owner, id, num, guid, runCode, smCode;
		boolean provisioned;
	}

	final Path dir;
	final Properties settings = new Properties();
	final ZoneId zone;
	final int replayDays;
	final Map<String, Category> categories = new LinkedHashMap<>();
	final Map<String, Asset> assets = new LinkedHashMap<>();
	final Map<String, Channel> channels = new LinkedHashMap<>();
	final Map<String, List<Slot>> grids = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final List<Account> accounts = new ArrayList<>();
	final List<String[]> customers = new ArrayList<>(); // phone, idcard, realName, address
	final Map<String, Integer> hotwords = new LinkedHashMap<>();
	final List<String[]> recommend = new ArrayList<>(); // projectId, title, assetIds
	final List<String[]> performance = new ArrayList<>(); // title, image, link

	// live state, keyed by user name (or a household's anonymous slot)
	final Map<String, Map<String, Instant>> purchases = new LinkedHashMap<>();
	final Map<String, Set<String>> favorites = new LinkedHashMap<>();
	final Map<String, Map<String, String>> bookmarks = new LinkedHashMap<>();

	Store(Path dir) throws IOException {
		this.dir = dir;
		try (var r = Files.newBufferedReader(dir.resolve("settings.properties"), StandardCharsets.UTF_8)) {
			settings.load(r);
		}
		zone = ZoneId.of(settings.getProperty("timezone", "Asia/Shanghai"));
		replayDays = Integer.parseInt(settings.getProperty("replayDays", "7"));
		for (String[] f : rows("categories.tsv")) {
			Category c = new Category();
			c.id = f[0];
			c.parent = f[1];
			c.title = f[2];
			c.stationId = f.length > 3 && !f[3].isEmpty() ? f[3] : null;
			categories.put(c.id, c);
		}
		for (String[] f : rows("assets.tsv")) {
			Asset a = new Asset();
			a.id = f[0];
			Collections.addAll(a.categories, f[1].split(","));
			a.title = f[2];
			a.description = f[3];
			a.duration = Integer.parseInt(f[4]);
			a.stars = Integer.parseInt(f[5]);
			a.released = f[6];
			a.studio = f[7];
			a.hd = Boolean.parseBoolean(f[8]);
			a.pkg = f[9];
			a.price = new BigDecimal(f[10]);
			a.rentalHours = Integer.parseInt(f[11]);
			assets.put(a.id, a);
		}
		for (String[] f : rows("people.tsv")) {
			Asset a = assets.get(f[0]);
			if (a != null) {
				a.people.add(new String[] { f[1], f[2], f[3] });
			}
		}
		for (String[] f : rows("channels.tsv")) {
			Channel c = new Channel();
			c.stationId = f[0];
			c.number = Integer.parseInt(f[1]);
			c.name = f[2];
			c.callSign = f[3];
			c.extId = f[4];
			c.rtpServiceId = f[5];
			c.lottPlayable = Boolean.parseBoolean(f[6]);
			c.type = f[7];
			channels.put(c.stationId, c);
			grids.put(c.stationId, new ArrayList<>());
		}
		for (String[] f : rows("schedule.tsv")) {
			Slot s = new Slot();
			s.start = LocalTime.parse(f[1]);
			s.title = f[2];
			s.description = f[3];
			grids.get(f[0]).add(s);
		}
		grids.values().forEach(l -> l.sort((x, y) -> x.start.compareTo(y.start)));
		for (String[] f : rows("users.tsv")) {
			User u = new User();
			u.name = f[0];
			u.password = f[1];
			u.phone = f[2];
			u.idcard = f[3];
			u.realName = f[4];
			u.address = f[5];
			u.cgwIp = f[6];
			users.put(u.name, u);
		}
		for (String[] f : rows("accounts.tsv")) {
			Account a = new Account();
			a.owner = "-".equals(f[0]) ? null : f[0];
			a.id = f[1];
			a.num = f[2];
			a.guid = f[3];
			a.runCode = f[4];
			a.smCode = f[5];
			a.provisioned = Boolean.parseBoolean(f[6]);
			accounts.add(a);
		}
		customers.addAll(rows("customers.tsv"));
		for (String[] f : rows("hotwords.tsv")) {
			hotwords.put(f[0], Integer.parseInt(f[1]));
		}
		recommend.addAll(rows("recommend.tsv"));
		performance.addAll(rows("performance.tsv"));
		for (String[] f : rows("userdata.tsv")) {
			if ("favorite".equals(f[1])) {
				favorites.computeIfAbsent(f[0], k -> new LinkedHashSet<>()).add(f[2]);
			} else if ("bookmark".equals(f[1])) {
				bookmarks.computeIfAbsent(f[0], k -> new LinkedHashMap<>()).put(f[2], f[3]);
			}
		}
	}

	private List<String[]> rows(String file) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			out.add(line.split("\t", -1));
		}
		return out;
	}

	static Path locate() {
		String p = System.getProperty("standin.data");
		if (p != null) {
			return Paths.get(p);
		}
		Path here = Paths.get("").toAbsolutePath();
		for (Path d = here; d != null; d = d.getParent()) {
			if (Files.isRegularFile(d.resolve("stubs/data/settings.properties"))) {
				return d.resolve("stubs/data");
			}
		}
		return Paths.get("stubs/data");
	}

	// ---- catalogue ----

	String setting(String key) {
		return settings.getProperty(key);
	}

	LocalDate today() {
		return LocalDate.now(zone);
	}

	/** Children of a category id, replay days computed from today. */
	List<Category> children(String parent) {
		List<Category> out = new ArrayList<>();
		Category p = categories.get(parent);
		if (p != null && p.stationId != null && channels.containsKey(p.stationId)) {
			LocalDate today = today();
			for (int i = 0; i < replayDays; i++) {
				out.add(day(p, today.minusDays(i)));
			}
			return out;
		}
		for (Category c : categories.values()) {
			if (c.parent.equals(parent)) {
				out.add(c);
			}
		}
		return out;
	}

	private Category day(Category replay, LocalDate d) {
		Category c = new Category();
		c.id = replay.id + d.format(DateTimeFormatter.ofPattern("yyMMdd"));
		c.parent = replay.id;
		c.title = d.toString();
		c.stationId = replay.stationId;
		c.day = d;
		return c;
	}

	/** A static category or a replay day category (id = replay category id + yyMMdd) within the window. */
	Category category(String id) {
		Category c = categories.get(id);
		if (c != null || id == null || id.length() <= 6) {
			return c;
		}
		Category replay = categories.get(id.substring(0, id.length() - 6));
		if (replay == null || replay.stationId == null) {
			return null;
		}
		for (Category d : children(replay.id)) {
			if (d.id.equals(id)) {
				return d;
			}
		}
		return null;
	}

	List<Asset> items(String categoryId) {
		List<Asset> out = new ArrayList<>();
		Category c = category(categoryId);
		if (c == null) {
			return out;
		}
		if (c.day != null) {
			Instant now = Instant.now();
			for (Programme p : programmes(channels.get(c.stationId), c.day)) {
				if (!p.end.toInstant().isAfter(now)) {
					out.add(replayAsset(p));
				}
			}
			return out;
		}
		for (Asset a : assets.values()) {
			if (a.categories.contains(categoryId)) {
				out.add(a);
			}
		}
		return out;
	}

	Asset asset(String id) {
		Asset a = assets.get(id);
		if (a != null || id == null || !id.startsWith("RP")) {
			return a;
		}
		int dash = id.indexOf('-');
		if (dash < 0) {
			return null;
		}
		Channel ch = channels.get(id.substring(2, dash));
		if (ch == null || replayCategory(ch) == null) {
			return null;
		}
		ZonedDateTime start;
		try {
			start = java.time.LocalDateTime.parse(id.substring(dash + 1), DateTimeFormatter.ofPattern("yyMMddHHmm")).atZone(zone);
		} catch (RuntimeException e) {
			return null;
		}
		if (start.toLocalDate().isBefore(today().minusDays(replayDays - 1))) {
			return null;
		}
		for (Programme p : programmes(ch, start.toLocalDate())) {
			if (p.start.equals(start) && !p.end.toInstant().isAfter(Instant.now())) {
				return replayAsset(p);
			}
		}
		return null;
	}

	Category replayCategory(Channel ch) {
		for (Category c : categories.values()) {
			if (ch.stationId.equals(c.stationId)) {
				return c;
			}
		}
		return null;
	}

	private Asset replayAsset(Programme p) {
		Asset a = new Asset();
		a.id = p.replayId();
		a.title = p.title + " " + p.start.format(DateTimeFormatter.ofPattern("MM-dd HH:mm"));
		a.description = p.description;
		a.duration = (int) java.time.Duration.between(p.start, p.end).getSeconds();
		a.stars = 0;
		a.released = p.start.toLocalDate().toString();
		a.studio = p.channel.name;
		a.hd = false;
		a.pkg = "RPKG-" + p.channel.extId + "-" + p.start.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
		a.programme = p;
		Category replay = replayCategory(p.channel);
		a.categories.add(replay.id + p.start.format(DateTimeFormatter.ofPattern("yyMMdd")));
		return a;
	}

	/** The station's programmes of one local day, from its daily grid. */
	List<Programme> programmes(Channel ch, LocalDate d) {
		List<Programme> out = new ArrayList<>();
		List<Slot> grid = grids.get(ch.stationId);
		for (int i = 0; i < grid.size(); i++) {
			Slot s = grid.get(i);
			Programme p = new Programme();
			p.channel = ch;
			p.start = d.atTime(s.start).atZone(zone);
			p.end = i + 1 < grid.size() ? d.atTime(grid.get(i + 1).start).atZone(zone)
					: d.plusDays(1).atTime(grid.get(0).start).atZone(zone);
			p.title = s.title;
			p.description = s.description;
			out.add(p);
		}
		return out;
	}

	/** Programmes starting in [from, to). */
	List<Programme> programmes(Channel ch, Instant from, Instant to) {
		List<Programme> out = new ArrayList<>();
		LocalDate d = from.atZone(zone).toLocalDate().minusDays(1);
		LocalDate last = to.atZone(zone).toLocalDate();
		for (; !d.isAfter(last); d = d.plusDays(1)) {
			for (Programme p : programmes(ch, d)) {
				Instant s = p.start.toInstant();
				if (!s.isBefore(from) && s.isBefore(to)) {
					out.add(p);
				}
			}
		}
		return out;
	}

	Programme programme(String programId) {
		if (programId == null || !programId.startsWith("P")) {
			return null;
		}
		int dash = programId.indexOf('-');
		if (dash < 0) {
			return null;
		}
		Channel ch = channels.get(programId.substring(1, dash));
		if (ch == null) {
			return null;
		}
		ZonedDateTime start;
		try {
			start = java.time.LocalDateTime.parse(programId.substring(dash + 1), DateTimeFormatter.ofPattern("yyyyMMddHHmm")).atZone(zone);
		} catch (RuntimeException e) {
			return null;
		}
		for (Programme p : programmes(ch, start.toLocalDate())) {
			if (p.start.equals(start)) {
				return p;
			}
		}
		return null;
	}

	// ---- users and accounts ----

	List<Account> accountsOf(String user) {
		List<Account> out = new ArrayList<>();
		for (Account a : accounts) {
			if (user.equals(a.owner)) {
				out.add(a);
			}
		}
		return out;
	}
}
