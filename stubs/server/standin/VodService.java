// Stand-in for the operator's MDS REST services: VOD catalogue, user data, purchasing, search, live listings and the play redirector.
package standin;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class VodService {

	static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
	static final String QUOTE_PROVIDER = "mivoria-billing";

	private final Store store;
	private final Auth auth;
	private final String base;
	private final Instant started = Instant.now().truncatedTo(ChronoUnit.DAYS);

	VodService(Store store, Auth auth) {
		this.store = store;
		this.auth = auth;
		this.base = store.setting("mediaBase");
	}

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\n': case '\r': sb.append(' '); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Attributes as name, value pairs. */
	static String attrs(String... nv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < nv.length; i += 2) {
			sb.append(' ').append(nv[i]).append("=\"").append(esc(nv[i + 1])).append('"');
		}
		return sb.toString();
	}

	private static MiniHttp.Response ok(String xml) {
		return MiniHttp.Response.xml(200, xml);
	}

	private static int intParam(MiniHttp.Request req, String name, int dflt) {
		try {
			String v = req.param(name);
			return v == null || v.isEmpty() ? dflt : Math.max(0, Integer.parseInt(v.trim()));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static <T> List<T> page(List<T> all, int skip, int top) {
		if (skip >= all.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(all.subList(skip, Math.min(all.size(), skip + top)));
	}

	private String now() {
		return UTC.format(Instant.now());
	}

	// ---- dispatch for the token-protected REST services ----

	MiniHttp.Response handle(MiniHttp.Request req, String service, String rest) {
		Auth.Principal who = auth.principal(req.header("x-mstv-mds-token"));
		if (who == null) {
			return MiniHttp.Response.text(401, "missing or invalid x-mstv-mds-token");
		}
		synchronized (store) {
			switch (service) {
			case "MdsVodWS":
				return vod(req, rest, who);
			case "MdsSearchWS":
				return rest.equalsIgnoreCase("Search/Index.xml") ? search(req) : MiniHttp.Response.text(404, "not found");
			case "MdsListingsWS":
				return listings(req, rest);
			default:
				return MiniHttp.Response.text(404, "not found");
			}
		}
	}

	private MiniHttp.Response vod(MiniHttp.Request req, String rest, Auth.Principal who) {
		String[] p = rest.split("/");
		String m = req.method;
		if (p.length == 2 && p[0].equals("catalog") && p[1].endsWith(".xml") && m.equals("GET")) {
			String type = p[1].substring(0, p[1].length() - 4);
			if (type.equals("categories")) {
				return categories(req);
			}
			if (type.equals("items") || type.equals("assets")) {
				return items(req, who, store.items(req.param("id")));
			}
		}
		if (p.length == 3 && p[0].equals("catalog") && p[2].endsWith(".xml") && m.equals("GET")) {
			String id = p[2].substring(0, p[2].length() - 4);
			if (p[1].equals("item")) {
				return item(id, who);
			}
			if (p[1].equals("feature")) {
				return feature(id, who);
			}
		}
		if (p.length == 3 && p[0].equals("purchasing") && p[2].endsWith(".xml")) {
			String id = p[2].substring(0, p[2].length() - 4);
			if (p[1].equals("offers") && m.equals("GET")) {
				return offers(id);
			}
			if (p[1].equals("offer") && m.equals("POST")) {
				return purchase(req, id, who);
			}
		}
		if (p.length >= 2 && p[0].equals("user")) {
			return user(req, p, who);
		}
		return MiniHttp.Response.text(404, "not found");
	}

	// ---- catalogue ----

	private String categoryXml(Store.Category c) {
		return "<Category" + attrs("Id", c.id, "Title", c.title, "IsAdultLocked", "false", "IsRatingsLocked", "false",
				"IsSubscribed", "true", "IsSvod", "false", "ItemType", "", "MetadataUrl", "", "SubscriptionResourceId", "") + "/>";
	}

	private MiniHttp.Response categories(MiniHttp.Request req) {
		String id = req.param("id");
		List<Store.Category> all = id == null ? new ArrayList<>() : store.children(id);
		int skip = intParam(req, "$skip", 0);
		StringBuilder sb = new StringBuilder("<ListingResult" + attrs("TotalCount", "" + all.size(), "StartIndex", "" + skip, "Timestamp", now()) + ">");
		for (Store.Category c : page(all, skip, intParam(req, "$top", Integer.MAX_VALUE))) {
			sb.append(categoryXml(c));
		}
		return ok(sb.append("</ListingResult>").toString());
	}

	private boolean purchased(Auth.Principal who, Store.Asset a) {
		return rental(who, a) != null;
	}

	/** The start of the caller's running rental of a priced asset, or null. */
	private Instant rental(Auth.Principal who, Store.Asset a) {
		Instant best = null;
		for (String u : who.buyers()) {
			Map<String, Instant> bought = store.purchases.get(u);
			Instant t = bought == null ? null : bought.get(a.id);
			if (t != null && (a.rentalHours <= 0 || t.plus(a.rentalHours, ChronoUnit.HOURS).isAfter(Instant.now()))) {
				best = best == null || t.isAfter(best) ? t : best;
			}
		}
		return best;
	}

	String posterUri(String id) {
		return base + "/Posters/" + id + ".png";
	}

	private String assetAttrs(Store.Asset a, Auth.Principal who) {
		Instant rented = rental(who, a);
		boolean playable = !a.priced() || rented != null;
		String availStart = a.programme != null ? UTC.format(a.programme.end) : UTC.format(started.minus(30, ChronoUnit.DAYS));
		String availEnd = a.programme != null ? UTC.format(a.programme.start.plusDays(store.replayDays))
				: UTC.format(started.plus(365, ChronoUnit.DAYS));
		return attrs("Id", a.id, "Title", a.title, "PosterUri", posterUri(a.id), "Description", a.description,
				"Duration", "" + a.duration, "StarRating", "" + a.stars,
				"ExternalId", "urn:mivoria:" + (a.programme != null ? "replay/" : "vod/") + a.id,
				"ItemType", a.programme != null ? "Program" : "Movie", "MetadataUrl", "",
				"AvailabilityStartUtc", availStart, "AvailabilityEndUtc", availEnd,
				"RentalStartUtc", rented == null ? "" : UTC.format(rented),
				"RentalEndUtc", rented == null ? "" : UTC.format(rented.plus(a.rentalHours, ChronoUnit.HOURS)),
				"Released", a.released, "Studio", a.studio, "ServiceCollection", a.programme != null ? "replay" : "vod",
				"FeatureServiceId", a.id, "IsPurchased", "" + (rented != null), "IsHD", "" + a.hd, "IsDownloadable", "false",
				"IsAdultLocked", "false", "IsRatingsLocked", "false", "IsCurrentlyPlayable", "" + playable,
				"IsCurrentlyPlayableLocally", "false", "HasTrailer", "false", "IsTrailerRatingsLocked", "false");
	}

	private MiniHttp.Response items(MiniHttp.Request req, Auth.Principal who, List<Store.Asset> all) {
		int skip = intParam(req, "$skip", 0);
		StringBuilder sb = new StringBuilder("<ListingResult" + attrs("TotalCount", "" + all.size(), "StartIndex", "" + skip, "Timestamp", now()) + ">");
		for (Store.Asset a : page(all, skip, intParam(req, "$top", Integer.MAX_VALUE))) {
			sb.append("<Asset").append(assetAttrs(a, who)).append("/>");
		}
		return ok(sb.append("</ListingResult>").toString());
	}

	private MiniHttp.Response item(String id, Auth.Principal who) {
		Store.Asset a = store.asset(id);
		if (a == null) {
			return MiniHttp.Response.text(404, "no such item");
		}
		StringBuilder sb = new StringBuilder("<Asset").append(assetAttrs(a, who)).append(">");
		sb.append("<Images><Image").append(attrs("Name", "Poster", "Type", "Poster", "Uri", posterUri(a.id))).append("/></Images>");
		sb.append("<Categories>");
		for (String cid : a.categories) {
			Store.Category c = store.category(cid);
			if (c != null) {
				sb.append(categoryXml(c));
			}
		}
		sb.append("</Categories><People>");
		for (String[] person : a.people) {
			sb.append("<Person").append(attrs("FirstName", person[2], "FullName", person[1], "Role", person[0])).append("/>");
		}
		return ok(sb.append("</People></Asset>").toString());
	}

	private MiniHttp.Response feature(String id, Auth.Principal who) {
		Store.Asset a = store.asset(id);
		if (a == null) {
			return MiniHttp.Response.text(404, "no such item");
		}
		if (a.priced() && !purchased(who, a)) {
			return MiniHttp.Response.text(402, "payment required");
		}
		String src = base + "/Redirector/" + a.id;
		return ok("<SmilDefNs:smil xmlns:SmilDefNs=\"http://www.w3.org/2005/SMIL21/Language\"><SmilDefNs:head>"
				+ "<SmilDefNs:meta" + attrs("name", "title", "content", a.title) + "/>"
				+ "<SmilDefNs:meta" + attrs("name", "duration", "content", "" + a.duration) + "/>"
				+ "</SmilDefNs:head><SmilDefNs:body><SmilDefNs:media"
				+ attrs("src", src, "clipBegin", "", "clipEnd", "", "cid", a.pkg, "externalId", "urn:mivoria:vod/" + a.id, "assetId", a.id)
				+ "/></SmilDefNs:body></SmilDefNs:smil>");
	}

	// ---- purchasing ----

	private static String price(BigDecimal p) {
		return p.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	private MiniHttp.Response offers(String id) {
		Store.Asset a = store.asset(id);
		if (a == null || !a.priced()) {
			return ok("<ListingResult" + attrs("TotalCount", "0", "StartIndex", "0", "Timestamp", now()) + "/>");
		}
		Instant now = Instant.now();
		return ok("<ListingResult" + attrs("TotalCount", "1", "StartIndex", "0", "Timestamp", now()) + "><Offer"
				+ attrs("QuoteId", "Q-" + a.id, "QuoteProviderId", QUOTE_PROVIDER, "Price", price(a.price), "IsZeroCost", "false",
						"Currency", "CNY", "ExpiresUtc", UTC.format(now.plus(1, ChronoUnit.DAYS)), "StartsUtc", UTC.format(now),
						"Description", a.title + " 单片点播", "Terms", "购买后" + a.rentalHours + "小时内可观看",
						"RentalWindow", "" + a.rentalHours, "IsExternal", "false", "ExternalFulfillmentAppletUri", "",
						"IsHDDefault", "" + a.hd, "IsSDDefault", "" + !a.hd)
				+ "/></ListingResult>");
	}

	/** Billing stand-in: answers paid only for a purchase a test recorded (BackEnd.recordPurchase), else 402. */
	private MiniHttp.Response purchase(MiniHttp.Request req, String id, Auth.Principal who) {
		Store.Asset a = store.asset(id);
		if (a == null || !("Q-" + id).equals(req.param("quoteId")) || !QUOTE_PROVIDER.equals(req.param("quoteProviderId"))) {
			return MiniHttp.Response.text(400, "unknown offer");
		}
		Instant rented = rental(who, a);
		if (a.priced() && rented == null) {
			return MiniHttp.Response.text(402, "payment required");
		}
		return ok("<PurchaseResult" + attrs("Id", a.id, "QuoteId", "Q-" + a.id, "Price", price(a.price), "Currency", "CNY",
				"RentalStartUtc", rented == null ? now() : UTC.format(rented)) + "/>");
	}

	// ---- user data ----

	private MiniHttp.Response user(MiniHttp.Request req, String[] p, Auth.Principal who) {
		String m = req.method;
		String slot = who.slot();
		if (p.length == 2 && p[1].equals("favorites.xml") && m.equals("GET")) {
			List<Store.Asset> list = new ArrayList<>();
			for (String id : store.favorites.getOrDefault(slot, new LinkedHashSet<>())) {
				Store.Asset a = store.asset(id);
				if (a != null) {
					list.add(a);
				}
			}
			return items(req, who, list);
		}
		if (p.length == 3 && p[1].equals("favorites") && p[2].endsWith(".xml")) {
			String id = p[2].substring(0, p[2].length() - 4);
			java.util.Set<String> favs = store.favorites.computeIfAbsent(slot, k -> new LinkedHashSet<>());
			if (m.equals("PUT") || m.equals("POST")) {
				if (store.asset(id) == null) {
					return MiniHttp.Response.text(400, "no such item");
				}
				favs.add(id);
				return MiniHttp.Response.text(200, "");
			}
			if (m.equals("DELETE")) {
				return MiniHttp.Response.text(favs.remove(id) ? 200 : 404, "");
			}
			if (m.equals("GET")) {
				return favs.contains(id) ? item(id, who) : MiniHttp.Response.text(404, "not a favourite");
			}
		}
		if (p.length == 2 && p[1].equals("currentrentals.xml") && m.equals("GET")) {
			List<Store.Asset> list = new ArrayList<>();
			for (Store.Asset a : store.assets.values()) {
				if (a.priced() && purchased(who, a)) {
					list.add(a);
				}
			}
			return items(req, who, list);
		}
		Map<String, String> marks = store.bookmarks.computeIfAbsent(slot, k -> new LinkedHashMap<>());
		if (p.length == 2 && p[1].equals("bookmarks.xml") && m.equals("GET")) {
			StringBuilder sb = new StringBuilder("<ListingResult" + attrs("TotalCount", "" + marks.size(), "StartIndex", "0", "Timestamp", now()) + ">");
			for (Map.Entry<String, String> e : marks.entrySet()) {
				sb.append("<Bookmark").append(attrs("Id", e.getKey(), "Position", e.getValue())).append("/>");
			}
			return ok(sb.append("</ListingResult>").toString());
		}
		if (p.length == 2 && p[1].equals("bookmarks") && m.equals("DELETE")) {
			marks.clear();
			return MiniHttp.Response.text(200, "");
		}
		if (p.length == 3 && p[1].equals("bookmark")) {
			String id = p[2].endsWith(".xml") ? p[2].substring(0, p[2].length() - 4) : p[2];
			if (m.equals("GET")) {
				String pos = marks.get(id);
				return pos == null ? MiniHttp.Response.text(404, "no bookmark")
						: ok("<Bookmark" + attrs("Id", id, "Position", pos) + "/>");
			}
			if (m.equals("POST") || m.equals("PUT")) {
				String pos = position(req.param("position"));
				if (store.asset(id) == null || pos == null) {
					return MiniHttp.Response.text(400, "bad bookmark");
				}
				marks.put(id, pos);
				return MiniHttp.Response.text(200, "");
			}
			if (m.equals("DELETE")) {
				return MiniHttp.Response.text(marks.remove(id) != null ? 200 : 404, "");
			}
		}
		return MiniHttp.Response.text(404, "not found");
	}

	/** A bookmark position as hh:mm:ss.fffffff, from that form, hh:mm:ss, or milliseconds. */
	static String position(String v) {
		if (v == null || v.isBlank()) {
			return null;
		}
		v = v.trim();
		long ms;
		try {
			if (v.matches("\\d+")) {
				ms = Long.parseLong(v);
			} else if (v.matches("\\d{1,2}:\\d{2}:\\d{2}(\\.\\d+)?")) {
				String[] hms = v.split("[:.]");
				ms = (Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2])) * 1000;
				if (hms.length > 3) {
					ms += Math.round(Double.parseDouble("0." + hms[3]) * 1000);
				}
			} else {
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return String.format(Locale.ROOT, "%02d:%02d:%02d.%07d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000 * 10000);
	}

	// ---- search ----

	private MiniHttp.Response search(MiniHttp.Request req) {
		String q = req.param("query");
		q = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
		List<String> results = new ArrayList<>(); // "name\0xml" for sorting by Name
		if (!q.isEmpty()) {
			for (Store.Asset a : store.assets.values()) {
				if (a.title.toLowerCase(Locale.ROOT).contains(q)) {
					Store.Category c = store.category(a.categories.get(0));
					String path = c == null ? "" : (store.category(c.parent) != null ? store.category(c.parent).title + "/" : "") + c.title;
					results.add(a.title + "\0<SearchResult" + attrs("Id", a.id, "Name", a.title, "ResultType", "VideoOnDemand",
							"IsAdultLocked", "false", "ShowType", a.id.startsWith("TV") ? "Series" : "Movie", "CategoryPath", path,
							"PosterUrl", posterUri(a.id)) + "/>");
				}
			}
			for (Store.Category c : store.categories.values()) {
				if (!c.parent.equals("HOME") && c.title.toLowerCase(Locale.ROOT).contains(q)) {
					Store.Category parent = store.category(c.parent);
					results.add(c.title + "\0<SearchResult" + attrs("Id", c.id, "Name", c.title, "ResultType", "Category",
							"IsAdultLocked", "false", "CategoryPath", parent == null ? "" : parent.title, "PosterUrl", "") + "/>");
				}
			}
			for (Store.Channel ch : store.channels.values()) {
				if (ch.name.toLowerCase(Locale.ROOT).contains(q) || ch.callSign.toLowerCase(Locale.ROOT).contains(q)) {
					results.add(ch.name + "\0<SearchResult" + attrs("Id", ch.stationId, "Name", ch.name, "ResultType", "Station",
							"IsAdultLocked", "false", "ShowType", "Channel", "PosterUrl", posterUri("station-" + ch.stationId)) + "/>");
				}
			}
		}
		results.sort(Comparator.comparing(s -> s.substring(0, s.indexOf('\0'))));
		int skip = intParam(req, "$skip", 0);
		int top = intParam(req, "$top", Integer.parseInt(store.setting("searchPageSize")));
		StringBuilder sb = new StringBuilder("<SearchResultList" + attrs("StartIndex", "" + skip, "TotalCount", "" + results.size(), "Timestamp", now()) + ">");
		for (String r : page(results, skip, top)) {
			sb.append(r.substring(r.indexOf('\0') + 1));
		}
		return ok(sb.append("</SearchResultList>").toString());
	}

	// ---- live listings ----

	private MiniHttp.Response listings(MiniHttp.Request req, String rest) {
		if (rest.equalsIgnoreCase("Listings/ChannelMap.xml")) {
			return channelMap(req);
		}
		if (rest.equalsIgnoreCase("Listings/Schedules.xml")) {
			return schedules(req);
		}
		if (rest.equalsIgnoreCase("Listings/Program.xml")) {
			Store.Programme p = store.programme(req.param("pid"));
			if (p == null) {
				return MiniHttp.Response.text(404, "no such programme");
			}
			return ok("<ListingsProgram" + attrs("ProgramId", p.programId(), "Title", p.title, "Description", p.description,
					"StationId", p.channel.stationId, "StartUtc", UTC.format(p.start), "EndUtc", UTC.format(p.end)) + "/>");
		}
		return MiniHttp.Response.text(404, "not found");
	}

	String tuneUrl(Store.Channel ch) {
		return base + "/Live/" + ch.callSign + ".isml/Manifest";
	}

	private MiniHttp.Response channelMap(MiniHttp.Request req) {
		List<Store.Channel> all = new ArrayList<>(store.channels.values());
		String filter = req.param("$filter");
		if (filter != null && !filter.isEmpty()) {
			java.util.regex.Matcher fm = java.util.regex.Pattern.compile("(\\w+)\\s*(?:=|\\s+eq\\s+)\\s*'?([^']*)'?").matcher(filter);
			if (fm.find()) {
				String field = fm.group(1);
				String value = fm.group(2);
				all.removeIf(ch -> !value.equalsIgnoreCase(channelField(ch, field)));
			}
		}
		String order = req.param("$orderby");
		if (order == null || order.startsWith("ChannelNumber")) {
			all.sort(Comparator.comparingInt(ch -> ch.number));
		} else if (order.startsWith("Name")) {
			all.sort(Comparator.comparing(ch -> ch.name));
		}
		int skip = intParam(req, "$skip", 0);
		StringBuilder sb = new StringBuilder("<ChannelMap" + attrs("StartIndex", "" + skip, "TotalCount", "" + all.size(), "Timestamp", now()) + ">");
		for (Store.Channel ch : page(all, skip, intParam(req, "$top", Integer.MAX_VALUE))) {
			sb.append("<Channel").append(attrs("Name", ch.name, "StationId", ch.stationId, "ChannelNumber", "" + ch.number,
					"CallSign", ch.callSign, "StationType", ch.type, "StationExtId", ch.extId, "RtpServiceId", ch.rtpServiceId,
					"IsLottPlayable", "" + ch.lottPlayable, "IsLottAvailable", "" + ch.lottPlayable,
					"LottTuneUrl", tuneUrl(ch))).append("/>");
		}
		return ok(sb.append("</ChannelMap>").toString());
	}

	private static String channelField(Store.Channel ch, String field) {
		switch (field) {
		case "IsLottPlayable": case "IsLottAvailable": return "" + ch.lottPlayable;
		case "StationId": return ch.stationId;
		case "ChannelNumber": return "" + ch.number;
		case "CallSign": return ch.callSign;
		case "Name": return ch.name;
		default: return null;
		}
	}

	private static Instant instant(String v, Instant dflt) {
		if (v == null || v.isEmpty()) {
			return dflt;
		}
		try {
			return Instant.parse(v.trim());
		} catch (RuntimeException e) {
			try {
				return LocalDate.parse(v.trim()).atStartOfDay(ZoneOffset.UTC).toInstant();
			} catch (RuntimeException e2) {
				return dflt;
			}
		}
	}

	private MiniHttp.Response schedules(MiniHttp.Request req) {
		Instant from = instant(req.param("startUtc"), Instant.now().truncatedTo(ChronoUnit.HOURS));
		Instant to = instant(req.param("endUtc"), from.plus(1, ChronoUnit.DAYS));
		Store.Channel ch = store.channels.get(req.param("sid"));
		List<Store.Programme> list = ch == null ? new ArrayList<>() : store.programmes(ch, from, to);
		String head = "<Listings" + attrs("GenerationTimeId", "" + started.getEpochSecond(), "StartUtc", UTC.format(from), "EndUtc", UTC.format(to),
				"TotalCount", "" + list.size());
		if (list.isEmpty()) {
			return ok(head + "/>");
		}
		StringBuilder sb = new StringBuilder(head).append("><ListingsStation").append(attrs("StationId", ch.stationId, "CallSign", ch.callSign,
				"StationExtId", ch.extId)).append(">");
		for (Store.Programme p : list) {
			sb.append("<ListingsSchedule").append(attrs("StationId", ch.stationId,
					"ProgramDataUri", "/MdsListingsWS/Listings/Program.xml?pid=" + p.programId(), "ProgramId", p.programId(),
					"StationExtId", ch.extId, "IsAdultLocked", "false", "Title", p.title,
					"StartUtc", UTC.format(p.start), "EndUtc", UTC.format(p.end))).append("/>");
		}
		return ok(sb.append("</ListingsStation></Listings>").toString());
	}

	// ---- redirector, manifests, posters (no token) ----

	MiniHttp.Response redirector(String id) {
		Store.Asset a;
		synchronized (store) {
			a = store.asset(id);
		}
		if (a == null) {
			return MiniHttp.Response.text(404, "no such media");
		}
		return MiniHttp.Response.text(302, "").header("Location", base + "/Media/" + a.id + ".isml/Manifest");
	}

	MiniHttp.Response manifest(String kind, String name) {
		long duration;
		boolean live = kind.equals("Live");
		synchronized (store) {
			if (live) {
				boolean known = false;
				for (Store.Channel ch : store.channels.values()) {
					known |= ch.lottPlayable && ch.callSign.equals(name);
				}
				if (!known) {
					return MiniHttp.Response.text(404, "no such channel");
				}
				duration = 0;
			} else {
				Store.Asset a = store.asset(name);
				if (a == null) {
					return MiniHttp.Response.text(404, "no such media");
				}
				duration = a.duration * 10_000_000L;
			}
		}
		return ok("<SmoothStreamingMedia" + attrs("MajorVersion", "2", "MinorVersion", "0", "TimeScale", "10000000",
				"Duration", "" + duration, "IsLive", live ? "TRUE" : "FALSE", "DVRWindowLength", live ? "72000000000" : "0")
				+ "><StreamIndex" + attrs("Type", "video", "Name", "video", "Chunks", "0", "QualityLevels", "1",
						"Url", "QualityLevels({bitrate})/Fragments(video={start time})")
				+ "><QualityLevel" + attrs("Index", "0", "Bitrate", "1500000", "FourCC", "H264", "MaxWidth", "1280", "MaxHeight", "720",
						"CodecPrivateData", "")
				+ "/></StreamIndex></SmoothStreamingMedia>");
	}
}
