/*
 * Runs the DOM parsers of XMLAnalyse on reply strings: search results, the channel map, day
 * listings with program detail, the SMIL play answer and bookmarks. Several tests check what each
 * parser filters out or rewrites rather than copying as given. Series results are dropped, and
 * channels without a tune URL are dropped. Tune URLs are made to end in /Manifest, schedule
 * entries carrying CategoryPath are skipped, and bookmark times lose their fraction of a second.
 */
package cn.com.mivoria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import cn.com.ixsavo.entities.BookMark;
import cn.com.ixsavo.entities.Channel;
import cn.com.ixsavo.entities.ChannelMap;
import cn.com.ixsavo.entities.Listings;
import cn.com.ixsavo.entities.ListingsSchedule;
import cn.com.ixsavo.entities.SearchResult;
import cn.com.ixsavo.entities.SearchResultList;

/** The DOM parsers of XMLAnalyse (search, live listings, play URL, bookmarks) on replies shaped as the back end sends them. */
public class XMLAnalyseTest {

	@Test
	public void searchResultsKeepEveryTypeButSeries() throws Exception {
		// Four results are given, but the Series one must be dropped, leaving three.
		SearchResultList r = XMLAnalyse.xmlsearchresult("<SearchResultList StartIndex=\"0\" TotalCount=\"14\" Timestamp=\"2014-05-01T08:00:00Z\">"
				+ "<SearchResult Id=\"A1\" Name=\"Film\" ResultType=\"VideoOnDemand\" IsAdultLocked=\"false\" PosterUrl=\"http://p/a1.jpg\"/>"
				+ "<SearchResult Id=\"12\" Name=\"Cat\" ResultType=\"Category\" IsAdultLocked=\"false\" CategoryPath=\"VOD/Cat\"/>"
				+ "<SearchResult Id=\"S9\" Name=\"News\" ResultType=\"Station\" IsAdultLocked=\"true\" ShowType=\"Live\"/>"
				+ "<SearchResult Id=\"X\" Name=\"Saga\" ResultType=\"Series\" IsAdultLocked=\"false\"/></SearchResultList>");
		// The total comes from the TotalCount attribute (14), not from the list size.
		assertEquals(14, r.getTotalCount());
		assertEquals("2014-05-01T08:00:00Z", r.getTimestamp());
		List<SearchResult> list = r.getResults();
		assertEquals(3, list.size());
		assertEquals("VideoOnDemand", list.get(0).getResultType());
		// The PosterUrl attribute is the one read by getPosterUri.
		assertEquals("http://p/a1.jpg", list.get(0).getPosterUri());
		assertEquals("VOD/Cat", list.get(1).getCategoryPath());
		assertEquals("Station", list.get(2).getResultType());
		assertEquals(true, list.get(2).isIsAdultLocked());
	}

	@Test
	public void channelMapDropsChannelsWithoutTuneUrlAndEndsUrlsWithManifest() throws Exception {
		// These attributes are shared by all three channels and appended to each of them.
		String ch = " StationType=\"TV\" StationExtId=\"e\" RtpServiceId=\"r\" IsLottPlayable=\"true\" IsLottAvailable=\"true\"";
		// Two has no LottTuneUrl and is dropped. One gains /Manifest at the end, and Three already
		// has it, so its URL is left unchanged rather than doubled.
		ChannelMap<Channel> map = XMLAnalyse.xmlchannel("<ChannelMap StartIndex=\"0\" TotalCount=\"57\" Timestamp=\"t\">"
				+ "<Channel Name=\"One\" StationId=\"101\" ChannelNumber=\"1\" CallSign=\"C1\"" + ch + " LottTuneUrl=\"http://live/one.isml\"/>"
				+ "<Channel Name=\"Two\" StationId=\"102\" ChannelNumber=\"2\" CallSign=\"C2\"" + ch + "/>"
				+ "<Channel Name=\"Three\" StationId=\"103\" ChannelNumber=\"3\" CallSign=\"C3\"" + ch + " LottTuneUrl=\"http://live/three.isml/Manifest\"/></ChannelMap>");
		assertEquals(57, map.getTotalCount());
		assertEquals(2, map.getItems().size());
		assertEquals("101", map.getItems().get(0).getStationId());
		assertEquals("http://live/one.isml/Manifest", map.getItems().get(0).getLottTuneUrl());
		assertEquals("http://live/three.isml/Manifest", map.getItems().get(1).getLottTuneUrl());
		// The second kept channel is Three, which confirms Two was removed rather than left empty.
		assertEquals("3", map.getItems().get(1).getChannelNumber());
	}

	@Test
	public void daySchedulesSkipCategoryEntries() throws Exception {
		// The five %s fill, in order, the id in ProgramDataUri, ProgramId, Title, StartUtc and
		// EndUtc.
		String s = " ProgramDataUri=\"/Listings/Program.xml?id=%s\" ProgramId=\"%s\" StationExtId=\"e\" IsAdultLocked=\"false\" Title=\"%s\" StartUtc=\"%s\" EndUtc=\"%s\"";
		// The middle schedule carries CategoryPath and must be skipped, so two of the three
		// remain.
		Listings l = XMLAnalyse.xmllistings("<Listings GenerationTimeId=\"g\" StartUtc=\"2014-05-01T16:00:00Z\" EndUtc=\"2014-05-02T03:59:59Z\"><Station StationId=\"101\">"
				+ "<ListingsSchedule StationId=\"101\"" + String.format(s, "P1", "P1", "Morning", "2014-05-01T16:00:00Z", "2014-05-01T17:00:00Z") + "/>"
				+ "<ListingsSchedule CategoryPath=\"x\"" + String.format(s, "P2", "P2", "Skip", "2014-05-01T17:00:00Z", "2014-05-01T18:00:00Z") + "/>"
				+ "<ListingsSchedule" + String.format(s, "P3", "P3", "Noon", "2014-05-01T18:00:00Z", "2014-05-01T19:00:00Z") + "/></Station></Listings>");
		assertEquals("2014-05-01T16:00:00Z", l.getStartUtc());
		List<ListingsSchedule> day = l.getStation().getSchedules();
		assertEquals(2, day.size());
		assertEquals("Morning", day.get(0).getTitle());
		// Only the first schedule has a StationId of its own, and it is read from that element.
		assertEquals("101", day.get(0).getStationId());
		assertEquals("/Listings/Program.xml?id=P1", day.get(0).getProgramDataUri());
		assertEquals("P3", day.get(1).getProgramId());
		assertEquals("2014-05-01T19:00:00Z", day.get(1).getEndUtc());
		// xmlListingsProgram reads the Description attribute of one ListingsProgram element.
		assertEquals("Described", XMLAnalyse.xmlListingsProgram("<ListingsProgram ProgramId=\"P3\" Description=\"Described\"/>").getDescription());
	}

	@Test
	public void smilAnswerGivesRedirectorSrcOrNull() throws Exception {
		// A namespaced SMIL head shared by both cases, so only the media element differs between
		// them.
		String head = "<SmilDefNs:smil xmlns:SmilDefNs=\"http://www.w3.org/2005/SMIL21/Language\"><SmilDefNs:head><SmilDefNs:meta name=\"n\" content=\"c\"/></SmilDefNs:head><SmilDefNs:body>";
		// The src attribute of the media element becomes the play URL.
		assertEquals("http://127.0.0.1:18080/play/A1", XMLAnalyse.xmlAnalyzeSmilDefNs(head
				+ "<SmilDefNs:media src=\"http://127.0.0.1:18080/play/A1\" clipBegin=\"\" cid=\"7\" assetId=\"A1\"/></SmilDefNs:body></SmilDefNs:smil>").getSrc());
		// A media element with no src gives an object whose src is null, not an exception.
		assertNull(XMLAnalyse.xmlAnalyzeSmilDefNs(head + "<SmilDefNs:media assetId=\"A1\"/></SmilDefNs:body></SmilDefNs:smil>").getSrc());
	}

	@Test
	public void bookmarksListAndSinglePosition() throws Exception {
		List<BookMark> marks = XMLAnalyse.analysebookmarks("<ListingResult TotalCount=\"2\" StartIndex=\"0\">"
				+ "<Bookmark Id=\"A1\" Position=\"00:10:00\"/><Bookmark Id=\"A2\" Position=\"01:02:03.500\"/></ListingResult>");
		assertEquals(2, marks.size());
		assertEquals("A2", marks.get(1).getAssetid());
		// The list keeps the position text as sent, fraction included.
		assertEquals("01:02:03.500", marks.get(1).getPosition());
		// parseBookMarkTime cuts 01:02:03.500 down to 01:02:03.
		assertEquals("01:02:03", XMLAnalyse.parseBookMarkTime("<Bookmark Id=\"A2\" Position=\"01:02:03.500\"/>"));
		// A bookmark with no Position gives null.
		assertNull(XMLAnalyse.parseBookMarkTime("<Bookmark Id=\"A3\"/>"));
	}
}
