/*
 * Turns XML, whether received as text or read from an app resource, into entity objects:
 * manifests, media-data links, bookmarks, offers, channel maps, SMIL data, widget resources,
 * program listings, search results, category listings and asset details. Small documents go
 * through a DOM DocumentBuilder over the string's bytes and are read by tag name and attribute.
 * Category and asset listings go through an XmlPullParser, where local variables hold the object
 * currently open between a START_TAG and its matching END_TAG. Every method is static and builds
 * its own parser, so calls share no state. The pull-parser methods close the stream or resource
 * parser they are given, and analyseChannelMap writes its results into the channel list the caller
 * passes.
 */
package cn.com.mivoria.util;

import android.content.res.XmlResourceParser;
import android.util.Xml;

import cn.com.ixsavo.entities.Asset;
import cn.com.ixsavo.entities.AssetOffer;
import cn.com.ixsavo.entities.BookMark;
import cn.com.ixsavo.entities.Category;
import cn.com.ixsavo.entities.Channel;
import cn.com.ixsavo.entities.ChannelMap;
import cn.com.ixsavo.entities.Image;
import cn.com.ixsavo.entities.ListingResult;
import cn.com.ixsavo.entities.Listings;
import cn.com.ixsavo.entities.ListingsProgram;
import cn.com.ixsavo.entities.ListingsSchedule;
import cn.com.ixsavo.entities.ListingsStation;
import cn.com.ixsavo.entities.Person;
import cn.com.ixsavo.entities.PlayableItem;
import cn.com.ixsavo.entities.Rating;
import cn.com.ixsavo.entities.SearchResult;
import cn.com.ixsavo.entities.SearchResultList;
import cn.com.ixsavo.entities.SmilDefNsEntity;
import cn.com.ixsavo.entities.Theme;
import cn.com.ixsavo.entities.WidgetEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Methods fall into two groups by parser. The DOM ones read the whole document into a tree first,
 * so they can look up elements in any order. The pull ones see each element once, in document
 * order, and must build objects as tags open and close.
 */
public class XMLAnalyse {



	/**
	 * Returns the full text content of the first ProtectionHeader element found anywhere in the
	 * manifest, or null when there is none. getTextContent joins the text of all descendants, so
	 * <ProtectionHeader>AB<x>C</x></ProtectionHeader> yields "ABC". Malformed XML surfaces as a
	 * parse exception from builder.parse rather than as a null.
	 */
	public static String analyseManifest (byte[] manifest) throws Exception{

		InputStream inStream = new ByteArrayInputStream(manifest);
		
		String result = null;
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		DocumentBuilder builder =factory.newDocumentBuilder();
		
		Document doc = builder.parse(new InputSource(inStream));
		
		// getElementsByTagName walks the whole tree in document order, so with two
		// ProtectionHeader elements only the first one's text is returned.
		NodeList nodes = doc.getElementsByTagName("ProtectionHeader");
		
		if(nodes.getLength() >= 1)
		{
			Node node = nodes.item(0);
			
			result = node.getTextContent();
		}
		
		return result;
	}
	
	/**
	 * Returns the text of the first child of the first "a" element whose k attribute is exactly
	 * "INFO" (case-sensitive), stopping at that match. It returns null when no element matches or
	 * the document has no "a" elements. The stream is not closed here, so the caller keeps
	 * ownership of it.
	 */
	public static String analyseMediaData(InputStream inStream) throws Exception
	{
		String LAURL = null;
		
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  //构建factory实例
		
		DocumentBuilder builder = factory.newDocumentBuilder(); //根据factory构建builder  Document Builder
		
		Document doc = builder.parse(new InputSource(inStream));
		
		NodeList nodelist = doc.getElementsByTagName("a"); //获取XML文档中的节点
		
		for(int i = 0;i < nodelist.getLength(); i++)
		{
			Node node = nodelist.item(i);
			
			// Elements with no attributes are skipped. One that has any attribute is expected to
			// carry k, because the result of getNamedItem is dereferenced directly.
			int acount = node.getAttributes().getLength();
			
			if(acount > 0)
			{
				 String kvalue = node.getAttributes().getNamedItem("k").getNodeValue();
				 
				 if(kvalue != null && kvalue.equals("INFO"))
				 {
					 // Only the first child node is read, so <a k="INFO">abc</a> gives "abc". If a
					 // child element came before the text, that element's own text content would
					 // be returned instead.
					 LAURL = node.getFirstChild().getTextContent();
					 
					 return LAURL;
				 }
			}
		}

		return null;
	}
	
	/**
	 * Same search as the stream overload, applied to XML held in a String. The two bodies are
	 * duplicated, so a change to the matching rule has to be made in both.
	 */
	public static String analyseMediaData(String result) throws Exception
	{
		String LAURL = null;
		
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  //构建factory实例
		
		DocumentBuilder builder = factory.newDocumentBuilder(); //根据factory构建builder  Document Builder
		
		// getBytes() with no argument encodes with the platform default charset, which is UTF-8 on
		// Android. The parser then decodes those bytes following the document's own declaration or
		// its default detection.
		Document doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
		
		NodeList nodelist = doc.getElementsByTagName("a"); //获取XML文档中的节点
		
		for(int i = 0;i < nodelist.getLength(); i++)
		{
			Node node = nodelist.item(i);
			
			int acount = node.getAttributes().getLength();
			
			if(acount > 0)
			{
				 String kvalue = node.getAttributes().getNamedItem("k").getNodeValue();
				 
				 if(kvalue != null && kvalue.equals("INFO"))
				 {
					 LAURL = node.getFirstChild().getTextContent();
					 
					 return LAURL;
				 }
			}
		}

		return null;
	}
	
	/**
	 * Produces one BookMark per Bookmark element in document order, copying Id into the asset id
	 * and Position as the raw string. An input without Bookmark elements gives an empty list,
	 * never null. Each Bookmark is expected to carry both attributes.
	 */
	public static List<BookMark> analysebookmarks(String result) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		List<BookMark> list = new ArrayList<BookMark>();
		
		Document doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
		
		NodeList nodelist = doc.getElementsByTagName("Bookmark"); //获取XML文档中的节点
		
		for(int i = 0;i < nodelist.getLength(); i++)
		{
			Node node = nodelist.item(i);
			
			BookMark bookmark = new BookMark();
			
			bookmark.setAssetid(node.getAttributes().getNamedItem("Id").getNodeValue());
			
			bookmark.setPosition(node.getAttributes().getNamedItem("Position").getNodeValue());
			
			list.add(bookmark);
		}
		
		return list;
	}
	
	/**
	 * Builds an AssetOffer from the attributes of the first Offer element. The document is
	 * expected to contain at least one Offer element; any after the first are ignored.
	 */
	public static AssetOffer analyseOffer(String result) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		AssetOffer offer = new AssetOffer();
		
		Document doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
	
		Node node = doc.getElementsByTagName("Offer").item(0);
		
		// Each declared field is filled through its setter from the Offer attribute of the same name
		Field[] fs = AssetOffer.class.getDeclaredFields();
		
		// Setter lookup is by exact name and type. A field named Price of type int needs
		// setPrice(int), and the attribute read is also named exactly Price, so names are
		// case-sensitive on both sides. getDeclaredMethod throws NoSuchMethodException when a
		// declared field has no such setter, which aborts the whole parse, so every declared field
		// of AssetOffer must have one.
		for(int j = 0; j < fs.length; j++)
		{
			// The field's accessible flag is saved here and restored on both the skip path and
			// after the setter runs. The field itself is never read or written; only its setter is
			// invoked.
			boolean  accessible = fs[j].isAccessible();
			
			fs[j].setAccessible(true);
			
			 Method m = AssetOffer.class.getDeclaredMethod("set" + fs[j].getName(),fs[j].getType()); //获取方法的第一步
			 
			 Node tempnode = node.getAttributes().getNamedItem(fs[j].getName());
			 
			 // An absent attribute leaves the field at whatever AssetOffer's constructor set, so
			 // an Offer with only some attributes is accepted.
			 if(tempnode == null)
			 {
				 fs[j].setAccessible(accessible);
				 
				 continue;
			 }
			 
			 String paramtervalue = tempnode.getNodeValue();
			 
			 if(paramtervalue != null)
			 {
				 // The conversion is chosen by the field type's simple name, compared ignoring
				 // case. boolean and Boolean go through Boolean.valueOf, which gives true only for
				 // "true" in any case. Integer and int go through Integer.valueOf, so Price="12"
				 // becomes 12 while Price="12.5" throws NumberFormatException. Every other type
				 // receives the raw String, so only boolean, integer and String fields can be
				 // filled this way.
				 if(fs[j].getType().getSimpleName().equalsIgnoreCase("boolean"))
				 {
					 // Method.invoke unwraps the boxed Boolean or Integer when the setter takes a
					 // primitive parameter, which is why the same call serves both int and
					 // Integer.
					 m.invoke(offer, Boolean.valueOf(paramtervalue));
				 }
				 else if(fs[j].getType().getSimpleName().equalsIgnoreCase("Integer"))
				 {
					 m.invoke(offer, Integer.valueOf(paramtervalue));
				 }
				 else if(fs[j].getType().getSimpleName().equalsIgnoreCase("int"))
				 {
					 m.invoke(offer, Integer.valueOf(paramtervalue));
				 }
				 else
				 {
					 m.invoke(offer, paramtervalue);
				 }
			 }
			
			 fs[j].setAccessible(accessible);
		}
		
		return offer;
	}
	
	
	/**
	 * Copies media URLs onto channels the caller already holds. First, every Channel element
	 * becomes an Entity pair of its Number and MediaUrl child text; then each pair is matched
	 * against the given channels by channel number. A null document returns at once and leaves the
	 * channels untouched, and channels with no matching number also stay as they were.
	 */
	public static void analyseChannelMap(String result, List<Channel> channels)throws Exception
	{
		if(result == null)
		{
			return;
		}
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		List<Entity> list = new ArrayList<Entity>();
		
		Document doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));

		NodeList nodelist = doc.getElementsByTagName("Channel"); //获取XML文档中的节点
		
		for(int i = 0; i < nodelist.getLength(); i++)
		{
			Node node = nodelist.item(i);
			
			NodeList sublist = node.getChildNodes();
			
			Entity e = new Entity();
			
			// Child nodes include whitespace text nodes, which never match either name. Names are
			// compared ignoring case, and if a Channel has two Number children the later one wins.
			for(int j = 0; j < sublist.getLength(); j++)
			{
				if(sublist.item(j).getNodeName().equalsIgnoreCase("Number"))
				{
					e.number = sublist.item(j).getTextContent();
				}
				
				if(sublist.item(j).getNodeName().equalsIgnoreCase("MediaUrl"))
				{
					// getTextContent on an element returns its text, or an empty string for an
					// empty element, so <MediaUrl/> passes this test and later sets an empty URL.
					if(sublist.item(j).getTextContent() != null)
					{
						e.medialurl = sublist.item(j).getTextContent();
					}
				}
			}
			
			list.add(e);
		}
		
		// Pairs are applied in document order, so when two Channel elements share a number, a
		// matching channel ends up with the later MediaUrl. The nested loop costs pairs times
		// channels comparisons.
		for(Entity entities : list)
		{
			for(Channel c : channels)
			{
				// Every Channel element is expected to have a Number child, since equals is called
				// on number. Matching is exact string equality, so "07" does not match "7".
				if(entities.number.equals(c.getChannelNumber()))
				{
					if(entities.medialurl != null)
					{
						c.setMediaUrl(entities.medialurl);
					}
				}
			}
		}
	}
	
	/**
	 * Holds one channel number and its media URL between the two passes of analyseChannelMap, so
	 * the whole document is read before any channel is changed.
	 */
	static class Entity
	{
		String number; //属于第几个
		/**
		 * Stays null when the Channel had no MediaUrl child, in which case the matching channel
		 * keeps its current URL.
		 */
		String medialurl;
	}
	
	/**
	 * Returns the Position attribute of the root element with everything from its last dot
	 * removed, or null when the attribute is absent. For example, "125.40" gives "125", "1.2.3"
	 * gives "1.2", and "600" comes back unchanged.
	 */
	public static String parseBookMarkTime(String bookmark) throws SAXException, IOException, ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		Document document = builder.parse(new InputSource(new ByteArrayInputStream(bookmark.getBytes())));
		
		// The Document's first child is taken as the bookmark element, so the input is expected to
		// start directly with that element, with no comment or processing instruction before it.
		Node bookmarknode = document.getFirstChild();
		
		String position = null;
		
		if(bookmarknode.getAttributes().getNamedItem("Position") == null)
		{
			position = null;
		}
		else
		{
			position = bookmarknode.getAttributes().getNamedItem("Position").getNodeValue();
			
			if(position.contains("."))
			{
				position = position.substring(0, position.lastIndexOf("."));
			}
		}
		
		return position;
	}
	
	/**
	 * Collects SmilDefNs:meta and SmilDefNs:media attributes into a single SmilDefNsEntity. The
	 * factory is left at its default, which is not namespace-aware, so the prefix is matched as
	 * part of the literal tag name. A document using another prefix for the same namespace
	 * therefore finds nothing.
	 */
	public static SmilDefNsEntity xmlAnalyzeSmilDefNs(String result) throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		Document document = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
		
		// All meta elements are processed before any media element. When several elements of one
		// kind exist, each later one overwrites the values set by earlier ones, while attributes
		// it lacks keep the earlier values.
		String[] nodenames = {"SmilDefNs:meta","SmilDefNs:media"};
		
		SmilDefNsEntity smientity = new SmilDefNsEntity();
		
		for(int m = 0; m < nodenames.length;m++)
		{
			NodeList nodes = document.getElementsByTagName(nodenames[m]);
			
			for(int i = 0; i < nodes.getLength();i++)
			{
				Node itemnode = nodes.item(i);
				
				// Each NodeList comes from a single tag name, so this name test only routes the
				// node to the attribute table for its kind.
				if(itemnode.getNodeName().equals("SmilDefNs:meta"))
				{
					String[] nodenamesattr = {"name","content"};
					
					for(int j = 0; j < nodenamesattr.length; j++)
					{
						if(itemnode.getAttributes().getNamedItem(nodenamesattr[j]) ==  null)
						{
							continue;
						}
						
						String value = itemnode.getAttributes().getNamedItem(nodenamesattr[j]).getNodeValue();
						
						// The case index is the position in nodenamesattr, so reordering or
						// inserting names in the array requires the same change to the cases. With
						// "name" at 0 and "content" at 1, meta name="title" content="x" sets name
						// to "title" and content to "x".
						switch(j)
						{
							case 0:
								smientity.setName(value);
								break;
							case 1:
								smientity.setContent(value);
								break;
						}
					}
				}
				
				if(itemnode.getNodeName().equals("SmilDefNs:media"))
				{
					// Same index scheme with six positions: src is 0 and assetId is 5, matching
					// cases 0 to 5 below.
					String[] nodenamesattr = {"src","clipBegin","clipEnd","cid","externalId","assetId"};
					
					for(int j = 0; j < nodenamesattr.length; j++)
					{
						if(itemnode.getAttributes().getNamedItem(nodenamesattr[j]) ==  null)
						{
							continue;
						}
						
						String value = itemnode.getAttributes().getNamedItem(nodenamesattr[j]).getNodeValue();
						
						switch(j)
						{
							case 0:
								smientity.setSrc(value);
								break;
							case 1:
								smientity.setClipBegin(value);
								break;
							case 2:
								smientity.setClipEnd(value);
								break;
							case 3:
								smientity.setCid(value);
								break;
							case 4:
								smientity.setExternalId(value);
								break;
							case 5:
								smientity.setAssetId(value);
								break;
						}
					}
				}
			}
		}
		
		return smientity;
	}

	
	/**
	 * Walks a resource parser from its current event to the end of the document and returns one
	 * WidgetEntity per widget start tag. Each entity takes the img attribute as the resource name,
	 * widgetid when present, and the element's text as the key value. The parser is not closed
	 * here, so the caller still owns it.
	 */
	public static  ArrayList<WidgetEntity> analyseentity(XmlResourceParser xrp) throws Exception
   {
		ArrayList<WidgetEntity> widgets = new ArrayList<WidgetEntity>(); 
		
		// The loop starts from whatever event the parser is on, so widget elements the caller has
		// already moved past are not seen.
		while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) 
		{
		    if(xrp.getEventType()==XmlPullParser.START_TAG)
		    {
		    	if(xrp.getName().equals("widget"))
		    	{
		    		WidgetEntity entity = new WidgetEntity();
		    		
		    		String imgname = xrp.getAttributeValue(null, "img");
		    		
		    		String widgetidname = xrp.getAttributeValue(null, "widgetid");
		    		
		    		if(widgetidname != null)
		    		{
		    			entity.setWidgetidname(widgetidname);
		    		}
		    		
		    		// nextText reads the element's text and leaves the parser on the widget's
		    		// END_TAG, which the next() below steps over. A widget containing child
		    		// elements makes nextText throw XmlPullParserException.
		    		String keyvalue = xrp.nextText(); 
		    		
		    		// img is set even when absent, so the resource name can be null, while
		    		// widgetid is set only when present.
		    		entity.setResouresname(imgname);
		    		
		    		entity.setKeyvalue(keyvalue);
		    		
		    		widgets.add(entity);
		    	}
		    }
		    xrp.next();
		}
		
		return widgets;
   }
	
	/**
	 * Reads ProgramId and Description from every ListingsProgram element into one object, so with
	 * several elements the last one's values win. With none, the returned program has nothing set.
	 * Each element is expected to carry both attributes.
	 */
	public static ListingsProgram xmlListingsProgram(String listingsresult) throws ParserConfigurationException, SAXException, IOException
	{
		ListingsProgram program = new ListingsProgram();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		Document document = builder.parse(new InputSource(new ByteArrayInputStream(listingsresult.getBytes())));
		
		NodeList nodes = document.getElementsByTagName("ListingsProgram");

		for(int i = 0; i < nodes.getLength(); i++)
		{	
			Node childnode = nodes.item(i);
			program.setProgramId(childnode.getAttributes().getNamedItem("ProgramId").getNodeValue());
			program.setDescription(childnode.getAttributes().getNamedItem("Description").getNodeValue());
		}
		
		return program;
	}
	
	/**
	 * Reads the paging attributes of each ChannelMap element and builds a Channel per Channel
	 * element, keeping only channels that end up with a tune URL. TotalCount is parsed as an
	 * integer and the other paging values are kept as strings. StartIndex, TotalCount, Timestamp
	 * and every Channel attribute except LottTuneUrl are expected to be present.
	 */
	public static ChannelMap<Channel> xmlchannel(String mapstring) throws ParserConfigurationException, SAXException, IOException
	{
		ChannelMap<Channel> map = new ChannelMap<Channel>();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		Document document = builder.parse(new InputSource(new ByteArrayInputStream(mapstring.getBytes())));
		
		ArrayList<Channel> channellist = new ArrayList<Channel>(); 
		
		NodeList nodes = document.getElementsByTagName("ChannelMap");

		for(int i = 0; i < nodes.getLength(); i++)
		{	
			Node childnode = nodes.item(i);
            map.setStartIndex(childnode.getAttributes().getNamedItem("StartIndex").getNodeValue());
            // TotalCount is the document's figure as parsed, not the number of channels kept after
            // the tune URL filter below.
            map.setTotalCount(Integer.valueOf(childnode.getAttributes().getNamedItem("TotalCount").getNodeValue()));
            map.setTimestamp(childnode.getAttributes().getNamedItem("Timestamp").getNodeValue());
            
            // The Channel search runs over the whole document rather than this ChannelMap's
            // subtree, and results go into the single channellist created above. With more than
            // one ChannelMap element, every Channel is therefore added once per ChannelMap.
            NodeList channelnodes = document.getElementsByTagName("Channel");
            
            for(int j = 0; j < channelnodes.getLength(); j++)
            {
            	Node channelnode = channelnodes.item(j);
            	Channel channel = new Channel();
            	channel.setName(channelnode.getAttributes().getNamedItem("Name").getNodeValue());
            	channel.setStationId(channelnode.getAttributes().getNamedItem("StationId").getNodeValue());
            	channel.setChannelNumber(channelnode.getAttributes().getNamedItem("ChannelNumber").getNodeValue());
            	channel.setCallSign(channelnode.getAttributes().getNamedItem("CallSign").getNodeValue());
            	channel.setStationType(channelnode.getAttributes().getNamedItem("StationType").getNodeValue());
            	channel.setStationExtId(channelnode.getAttributes().getNamedItem("StationExtId").getNodeValue());
            	channel.setRtpServiceId(channelnode.getAttributes().getNamedItem("RtpServiceId").getNodeValue());
            	// Boolean.parseBoolean gives true only for "true" in any case; any other value,
            	// including an absent one, becomes false.
            	channel.setIsLottPlayable(Boolean.parseBoolean(channelnode.getAttributes().getNamedItem("IsLottPlayable").getNodeValue()));
            	channel.setIsLottAvailable(Boolean.parseBoolean(channelnode.getAttributes().getNamedItem("IsLottAvailable").getNodeValue()));
            	// The tune URL is made to end in a Manifest path: "abc/live" becomes
            	// "abc/live/Manifest", while "abc/Manifest", or any value already containing
            	// Manifest, is kept as is.
            	if(channelnode.getAttributes().getNamedItem("LottTuneUrl") != null)
            	{
            		String tempurl = channelnode.getAttributes().getNamedItem("LottTuneUrl").getNodeValue();
            		if(tempurl.contains("Manifest"))
            		{
            			channel.setLottTuneUrl(tempurl);
            		}
            		else
            		{
            			channel.setLottTuneUrl(tempurl+"/Manifest");
            		}
            	}
            	// A channel without the LottTuneUrl attribute gets no tune URL from this method
            	// and is left out of the list.
            	if(channel.getLottTuneUrl() != null)
            	{
            		channellist.add(channel);
            	}
            }
            // setItems receives the same list object on each ChannelMap pass.
            map.setItems(channellist);
		}
		
		return map;
	}
	
	/**
	 * Builds a SearchResultList from the paging attributes of each SearchResultList element and
	 * one SearchResult per SearchResult element, leaving out results whose type is Series. Id,
	 * Name, ResultType and IsAdultLocked are expected on every result. ShowType, CategoryPath and
	 * PosterUrl are optional and left unset when missing.
	 */
	public static SearchResultList xmlsearchresult(String searchresult) throws ParserConfigurationException, SAXException, IOException
	{
		SearchResultList resultlist = new SearchResultList();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		Document document = builder.parse(new InputSource(new ByteArrayInputStream(searchresult.getBytes())));
		
		ArrayList<SearchResult> searchlist = new ArrayList<SearchResult>();
		
		NodeList nodes = document.getElementsByTagName("SearchResultList");

		for(int i = 0; i < nodes.getLength(); i++)
		{	
			Node childnode = nodes.item(i);
			
			resultlist.setStartIndex(childnode.getAttributes().getNamedItem("StartIndex").getNodeValue());
			
			resultlist.setTotalCount(Integer.valueOf(childnode.getAttributes().getNamedItem("TotalCount").getNodeValue()));
			
			resultlist.setTimestamp(childnode.getAttributes().getNamedItem("Timestamp").getNodeValue());
			
            // As in xmlchannel, results are gathered from the whole document into one shared list
            // rather than from this element's children.
            NodeList resultnodes = document.getElementsByTagName("SearchResult");

            for(int j = 0; j < resultnodes.getLength(); j++)
            {
            	Node resultnode = resultnodes.item(j);
            	SearchResult search = new SearchResult();
            	search.setId(resultnode.getAttributes().getNamedItem("Id").getNodeValue());
            	search.setName(resultnode.getAttributes().getNamedItem("Name").getNodeValue());
            	search.setResultType(resultnode.getAttributes().getNamedItem("ResultType").getNodeValue());
            	// Boolean.valueOf yields true only for "true" ignoring case; any other text gives
            	// false.
            	search.setIsAdultLocked(Boolean.valueOf(resultnode.getAttributes().getNamedItem("IsAdultLocked").getNodeValue()));
            	if(resultnode.getAttributes().getNamedItem("ShowType") != null)
            	{
            		search.setShowType(resultnode.getAttributes().getNamedItem("ShowType").getNodeValue());
            	}
            	if(resultnode.getAttributes().getNamedItem("CategoryPath") != null)
            	{
            		search.setCategoryPath(resultnode.getAttributes().getNamedItem("CategoryPath").getNodeValue());
            	}
            	if(resultnode.getAttributes().getNamedItem("PosterUrl") != null)
            	{
            		// The PosterUrl attribute is stored through setPosterUri.
            		search.setPosterUri(resultnode.getAttributes().getNamedItem("PosterUrl").getNodeValue());
            	}
            	// The comparison is exact and case-sensitive, so a ResultType of "series" is still
            	// kept. TotalCount is not adjusted for the results removed here.
            	if(!search.getResultType().equals("Series"))
            	{
            		searchlist.add(search);
            	}
            }
            resultlist.setResults(searchlist);
		}
		
		return resultlist;
	}
	
	/**
	 * Builds Listings from each Listings element's GenerationTimeId and time range, putting every
	 * ListingsSchedule without a CategoryPath attribute into one ListingsStation. Schedules that
	 * carry a CategoryPath are skipped entirely.
	 */
	public static Listings xmllistings(String listingsresult) throws ParserConfigurationException, SAXException, IOException
	{
		Listings listings = new Listings();
		
		// One station object receives all schedules, whatever their StationId, so a caller that
		// needs schedules per station must group them by each schedule's StationId.
		ListingsStation Stations = new ListingsStation();
		
		ArrayList<ListingsSchedule> Schedules = new ArrayList<ListingsSchedule>();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		Document document = builder.parse(new InputSource(new ByteArrayInputStream(listingsresult.getBytes())));
		
		NodeList nodes = document.getElementsByTagName("Listings");

		for(int i = 0; i < nodes.getLength(); i++)
		{	
			Node childnode = nodes.item(i);
			
			listings.setGenerationTimeId(childnode.getAttributes().getNamedItem("GenerationTimeId").getNodeValue());
			listings.setStartUtc(childnode.getAttributes().getNamedItem("StartUtc").getNodeValue());
			listings.setEndUtc(childnode.getAttributes().getNamedItem("EndUtc").getNodeValue());
			
            // The search covers the whole document and fills the shared Schedules list, as in the
            // other DOM readers.
            NodeList schedulenodes = document.getElementsByTagName("ListingsSchedule");

            for(int j = 0; j < schedulenodes.getLength(); j++)
            {
            	Node schedulenode = schedulenodes.item(j);
            	
            	ListingsSchedule schedule = new ListingsSchedule();
            	
            	// Among the schedule attributes only StationId is optional. ProgramDataUri,
            	// ProgramId, StationExtId, IsAdultLocked, Title, StartUtc and EndUtc are expected
            	// whenever CategoryPath is absent.
            	if(schedulenode.getAttributes().getNamedItem("CategoryPath") == null)
            	{
            		if(schedulenode.getAttributes().getNamedItem("StationId") != null)
            		{
            			schedule.setStationId(schedulenode.getAttributes().getNamedItem("StationId").getNodeValue());
            		}
                	schedule.setProgramDataUri(schedulenode.getAttributes().getNamedItem("ProgramDataUri").getNodeValue());
                	schedule.setProgramId(schedulenode.getAttributes().getNamedItem("ProgramId").getNodeValue());
                	schedule.setStationExtId(schedulenode.getAttributes().getNamedItem("StationExtId").getNodeValue());
                	schedule.setIsAdultLocked(Boolean.valueOf(schedulenode.getAttributes().getNamedItem("IsAdultLocked").getNodeValue()));
                	schedule.setTitle(schedulenode.getAttributes().getNamedItem("Title").getNodeValue());
                	schedule.setStartUtc(schedulenode.getAttributes().getNamedItem("StartUtc").getNodeValue());
                	schedule.setEndUtc(schedulenode.getAttributes().getNamedItem("EndUtc").getNodeValue());
                	Schedules.add(schedule);
            	}
            }
            Stations.setSchedules(Schedules);
            listings.setStation(Stations);
		}
		
		return listings;
	}
	
	/**
	 * Wraps the string in a byte stream and hands it to the stream overload of analyseitemsmethod,
	 * which closes that stream. getBytes() encodes with the platform default charset, UTF-8 on
	 * Android, which matches the encoding the delegate gives the pull parser.
	 */
	public static ListingResult<PlayableItem> getlistingitems(String content) throws XmlPullParserException, IOException {
		InputStream in = new ByteArrayInputStream(content.getBytes());
		ListingResult<PlayableItem> result = analyseitemsmethod(in);
		return result;
	}
	
	/**
	 * Same wrapping for a category listing, delegating to the stream overload of analysemethod,
	 * which parses the bytes as UTF-8 and closes the stream.
	 */
	public static ListingResult<Category> getListCategories(String content) throws XmlPullParserException, IOException {
		InputStream in = new ByteArrayInputStream(content.getBytes());
		ListingResult<Category> listCategories = analysemethod(in);
		return listCategories;
	}
	
	/**
	 * Pull-parses a category document and returns the last Category started, with its ratings and
	 * theme attached as their end tags arrive; it returns null when no Category element occurs.
	 * Each start tag creates the current object in a local and each end tag attaches it to its
	 * parent. Elements are therefore expected to nest as a Category holding a Theme with Image
	 * elements and a Ratings element with Rating elements.
	 */
	public static Category analysecategory(InputStream inStream) throws XmlPullParserException, IOException
	{
		Category category = null;
		
		Theme theme = null;
		
		List<Image> images = null;
		
		Image image = null;
		
		Rating rating = null;
		
		List<Rating> ratings = null;
		
		XmlPullParser reader = Xml.newPullParser();
		
		reader.setInput(inStream,"UTF-8");
		
		int eventtype = reader.getEventType();
		
		while(eventtype != XmlPullParser.END_DOCUMENT)
		{
			// getName returns null for text and document events, so name is used only inside the
			// START_TAG and END_TAG branches.
			String name = reader.getName();
			
			switch(eventtype)
			{
				case XmlPullParser.START_TAG:
					
					if(name.equalsIgnoreCase("Category"))
					{
						String title = reader.getAttributeValue(null, "Title");
						String id = reader.getAttributeValue(null, "Id");
						// Boolean.valueOf of a missing attribute (null) is false, so an absent
						// flag reads as false.
						boolean IsAdultLocked = Boolean.valueOf(reader.getAttributeValue(null, "IsAdultLocked"));
						boolean IsRatingsLocked = Boolean.valueOf(reader.getAttributeValue(null, "IsRatingsLocked"));
						boolean IsSubscribed = Boolean.valueOf(reader.getAttributeValue(null, "IsSubscribed"));
						boolean IsSvod = Boolean.valueOf(reader.getAttributeValue(null, "IsSvod"));
						String itemtype = reader.getAttributeValue(null, "ItemType");
						String metadataulr = reader.getAttributeValue(null, "MetadataUrl");
						String srid = reader.getAttributeValue(null, "SubscriptionResourceId");
						category = new Category();
						category.setTitle(title);
						category.setId(id);
						category.setIsAdultLocked(IsAdultLocked);
						category.setIsSubscribed(IsSubscribed);
						category.setIsSvod(IsSvod);
						category.setItemType(itemtype);
						category.setMetadataUrl(metadataulr);
						category.setIsRatingsLocked(IsRatingsLocked);
						category.setSubscriptionResourceId(srid);
					}
					
					if(name.equalsIgnoreCase("Theme"))
					{
						theme = new Theme();
						theme.setColor(reader.getAttributeValue(null, "Color"));
						// The image list is created with the Theme, so Image end tags are expected
						// only after a Theme has opened.
						images = new ArrayList<Image>();
					}
					
					if(name.equalsIgnoreCase("Image"))
					{
						image = new Image();
						image.setName(reader.getAttributeValue(null, "Name"));
						image.setType(reader.getAttributeValue(null, "Type"));
						image.setUrl(reader.getAttributeValue(null, "Uri"));
					}
					
					if(name.equalsIgnoreCase("Rating"))
					{
						rating = new Rating();
						rating.setSystem(reader.getAttributeValue(null, "System"));
						rating.setValue(reader.getAttributeValue(null, "Value"));
					}
					
					// Ratings must open before any Rating closes, since the list created here is
					// where each Rating end tag adds its object.
					if(name.equalsIgnoreCase("Ratings"))
					{
						ratings = new ArrayList<Rating>();
					}
					
					break;
					
				case XmlPullParser.END_TAG:
					
					if(name.equalsIgnoreCase("Rating"))
					{
						ratings.add(rating);
					}
					
					// The category receives the list when Ratings closes, so a Ratings element is
					// expected inside or after a Category.
					if(name.equalsIgnoreCase("Ratings"))
					{
						category.setRatings(ratings);
					}
					
					if(name.equalsIgnoreCase("Image"))
					{
						if(image != null)
						{
							images.add(image);
						}
					}
					// Closing Theme hands the collected images to the theme, and the theme to the
					// category currently open.
					if(name.equalsIgnoreCase("Theme"))
					{
						theme.setImages(images);
						category.setTheme(theme);
						
					}
					
					break;
			}
			
			eventtype = reader.next();
		}
		
		// The stream is closed only after a full pass to END_DOCUMENT; if parsing throws, closing
		// is left to the caller.
		inStream.close();
		
		return category;
		
	}
	
	/**
	 * Pull-parses a ListingResult of assets into a ListingResult of PlayableItem. Both Asset and
	 * TVEpisode elements become Asset objects, with missing string attributes stored as empty
	 * strings, missing flags as false, and a missing Duration or StarRating as 0. Each asset is
	 * added to the list when its end tag arrives, together with the theme current at that moment.
	 */
	public static ListingResult<PlayableItem> analyseitemsmethod(InputStream input) throws XmlPullParserException, IOException
	{
		int eventType = XmlPullParser.START_DOCUMENT;
		
		ListingResult<PlayableItem> listresult = null;
		
		List<PlayableItem> list = null;
		
		String name = "";
		
		Asset asset = null;
		
		Theme theme = null;
		
		Image image = null;
		
		List<Image> images = null;
		
		XmlPullParser reader = Xml.newPullParser();
		
		reader.setInput(input,"UTF-8");
		
		eventType = reader.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			name = reader.getName();
			
			switch (eventType) {
			
			// A freshly set parser reports START_DOCUMENT first, so the result and list exist
			// before any tag is handled.
			case XmlPullParser.START_DOCUMENT:
				
				listresult = new ListingResult<PlayableItem>();
				
				list = new ArrayList<PlayableItem>();
				
				break;
			case XmlPullParser.START_TAG:
				
				if (name.equalsIgnoreCase("ListingResult")) {
					
					// TotalCount is required: Integer.valueOf throws NumberFormatException for a
					// missing or non-numeric value, so "25" gives 25 while an absent attribute
					// stops the parse.
					listresult.setCount(Integer.valueOf(reader.getAttributeValue(null, "TotalCount")));
					
					listresult.setStartindex(reader.getAttributeValue(null, "StartIndex"));
					
					listresult.setTimestamp(reader.getAttributeValue(null, "Timestamp"));
				}

				if (name.equalsIgnoreCase("Asset") || name.equalsIgnoreCase("TVEpisode")) {
					
					asset = new Asset();
					
					int duration;
					
					if(reader.getAttributeValue(null, "Duration") != null)
					{
						// Duration="5400" is stored as 5400. An absent attribute gives 0, and a
						// non-integer value such as "54.5" throws NumberFormatException.
						duration = Integer.valueOf(reader.getAttributeValue(null, "Duration"));
					}
					else
					{
						duration = 0;
					}
					
					int starrating;
					
					if(reader.getAttributeValue(null, "StarRating") != null)
					{
						starrating = Integer.valueOf(reader.getAttributeValue(null, "StarRating"));
					}
					else
					{
						starrating = 0;
					}
					
					// Each string attribute is read twice, once for the null test and once for the
					// value. Absent ones are stored as empty strings rather than null.
					asset.setAvailabilityEndUtc(reader.getAttributeValue(null, "AvailabilityEndUtc") != null ? reader
							.getAttributeValue(null, "AvailabilityEndUtc") : "");
					asset.setAvailabilityStartUtc(reader.getAttributeValue(null, "AvailabilityStartUtc") != null ? reader
							.getAttributeValue(null, "AvailabilityStartUtc")
							: "");
					asset.setDescription(reader.getAttributeValue(null, "Description") != null ? reader
							.getAttributeValue(null, "Description") : "");
					asset.setDuration(duration);
					asset.setExternalId(reader.getAttributeValue(null, "ExternalId") != null ? reader
							.getAttributeValue(null, "ExternalId") : "");
					asset.setFeatureServiceId(reader.getAttributeValue(null, "FeatureServiceId") != null ? reader
							.getAttributeValue(null, "FeatureServiceId") : "");
					asset.setHasTrailer(reader.getAttributeValue(null, "HasTrailer") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "HasTrailer")) : false);
					asset.setId(reader.getAttributeValue(null, "Id") != null ? reader.getAttributeValue(null, "Id") : "");
					asset.setIsAdultLocked(reader.getAttributeValue(null, "IsAdultLocked") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsAdultLocked")) : false);
					asset.setIsCurrentlyPlayable(reader.getAttributeValue(null, "IsCurrentlyPlayable") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsCurrentlyPlayable")) : false);
					asset.setIsCurrentlyPlayableLocally(reader.getAttributeValue(null, "IsCurrentlyPlayableLocally") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsCurrentlyPlayableLocally"))
							: false);
					asset.setIsDownloadable(reader.getAttributeValue(null, "IsDownloadable") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsDownloadable")) : false);
					asset.setIsHD(reader.getAttributeValue(null, "IsHD") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsHD")) : false);
					asset.setIsPurchased(reader.getAttributeValue(null, "IsPurchased") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsPurchased")) : false);
					asset.setIsRatingsLocked(reader.getAttributeValue(null, "IsRatingsLocked") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsRatingsLocked")) : false);
					asset.setIsTrailerRatingsLocked(reader.getAttributeValue(null, "IsTrailerRatingsLocked") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsTrailerRatingsLocked")) : false);
					asset.setItemType(reader.getAttributeValue(null, "ItemType") != null ? reader
							.getAttributeValue(null, "ItemType") : "");
					asset.setMetadataUrl(reader.getAttributeValue(null, "MetadataUrl") != null ? reader
							.getAttributeValue(null, "MetadataUrl") : "");
					asset.setPosterUri(reader.getAttributeValue(null, "PosterUri") != null ? reader
							.getAttributeValue(null, "PosterUri") : "");
					asset.setReleased(reader.getAttributeValue(null, "Released") != null ? reader.getAttributeValue(
							null, "Released") : "");
					asset.setRentalEndUtc(reader.getAttributeValue(null, "RentalEndUtc") != null ? reader
							.getAttributeValue(null, "RentalEndUtc") : "");
					asset.setRentalStartUtc(reader.getAttributeValue(null, "RentalStartUtc") != null ? reader
							.getAttributeValue(null, "RentalStartUtc") : "");
					asset.setServiceCollection(reader.getAttributeValue(null, "ServiceCollection") != null ? reader
							.getAttributeValue(null, "ServiceCollection") : "");
					asset.setStarrating(starrating);
					asset.setStudio(reader.getAttributeValue(null, "Studio") != null ? reader
							.getAttributeValue(null, "Studio") : "");
					asset.setTitle(reader.getAttributeValue(null, "Title") != null ? reader.getAttributeValue(null,
							"Title") : "");
				}

				// Each Theme creates a new image list, so images from an earlier theme are not
				// carried over.
				if (name.equalsIgnoreCase("Theme")) {
					theme = new Theme();

					theme.setColor(reader.getAttributeValue(null, "Color"));
					
					images = new ArrayList<Image>();
				}

				if (name.equalsIgnoreCase("Image")) {
					image = new Image();

					image.setName(reader.getAttributeValue(null, "Name"));
					image.setType(reader.getAttributeValue(null, "Type"));
					image.setUrl(reader.getAttributeValue(null, "Uri"));
				}
				break;
			case XmlPullParser.END_TAG:

				if (name.equalsIgnoreCase("Image")) {
					
					// The list receiving the image is the one made by the most recent Theme start,
					// so Image elements are expected inside a Theme.
					if(image != null)
					{
						images.add(image);
					}
				}

				if (name.equalsIgnoreCase("Theme")) {
					theme.setImages(images);
				}

				// theme is not cleared between assets, so an asset without its own Theme element
				// is given the most recent theme seen earlier in the document.
				if (name.equalsIgnoreCase("Asset") || name.equalsIgnoreCase("TVEpisode")) {
					asset.setTheme(theme);
					list.add(asset);
				}

				// Items are attached only when ListingResult closes; a document without that
				// element returns a result whose count and items are never set.
				if(name.equalsIgnoreCase("ListingResult"))
				{
					listresult.setItems(list);
				}
				
				break;
			}

			eventType = reader.next();
		}
		
		// Closed only after a complete pass; if parsing throws, the stream is left for the caller
		// to close.
		input.close();

		return listresult;

	}
	
	/**
	 * Same walk as the stream overload, but over a resource parser, and only Asset elements become
	 * items. The parser must be at START_DOCUMENT on entry, since only that event creates the
	 * result and list that the ListingResult and Asset tags write into. The resource parser is
	 * closed at the end.
	 */
	public static ListingResult<PlayableItem> analyseitemsmethod(XmlResourceParser xrp) throws XmlPullParserException, IOException
	{
		int eventType = XmlPullParser.START_DOCUMENT;
		
		ListingResult<PlayableItem> listresult = null;
		
		List<PlayableItem> list = null;
		
		String name = "";
		
		Asset asset = null;
		
		Theme theme = null;
		
		Image image = null;
		
		List<Image> images = null;
		
		// The resource parser is used as it is, with no setInput call, so the caller must not have
		// advanced it.
		XmlPullParser reader = xrp;
		
		eventType = reader.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			name = reader.getName();
			
			switch (eventType) {
			
			case XmlPullParser.START_DOCUMENT:
				
				listresult = new ListingResult<PlayableItem>();
				
				list = new ArrayList<PlayableItem>();
				
				break;
			case XmlPullParser.START_TAG:
				
				if (name.equalsIgnoreCase("ListingResult")) {
					
					listresult.setCount(Integer.valueOf(reader.getAttributeValue(null, "TotalCount")));
					
					listresult.setStartindex(reader.getAttributeValue(null, "StartIndex"));
					
					listresult.setTimestamp(reader.getAttributeValue(null, "Timestamp"));
				}

				if (name.equalsIgnoreCase("Asset")) {
					
					asset = new Asset();
					
					int duration;
					
					if(reader.getAttributeValue(null, "Duration") != null)
					{
						duration = Integer.valueOf(reader.getAttributeValue(null, "Duration"));
					}
					else
					{
						duration = 0;
					}
					
					int starrating;
					
					if(reader.getAttributeValue(null, "StarRating") != null)
					{
						starrating = Integer.valueOf(reader.getAttributeValue(null, "StarRating"));
					}
					else
					{
						starrating = 0;
					}
					
					asset.setAvailabilityEndUtc(reader.getAttributeValue(null, "AvailabilityEndUtc") != null ? reader
							.getAttributeValue(null, "AvailabilityEndUtc") : "");
					asset.setAvailabilityStartUtc(reader.getAttributeValue(null, "AvailabilityStartUtc") != null ? reader
							.getAttributeValue(null, "AvailabilityStartUtc")
							: "");
					asset.setDescription(reader.getAttributeValue(null, "Description") != null ? reader
							.getAttributeValue(null, "Description") : "");
					asset.setDuration(duration);
					asset.setExternalId(reader.getAttributeValue(null, "ExternalId") != null ? reader
							.getAttributeValue(null, "ExternalId") : "");
					asset.setFeatureServiceId(reader.getAttributeValue(null, "FeatureServiceId") != null ? reader
							.getAttributeValue(null, "FeatureServiceId") : "");
					asset.setHasTrailer(reader.getAttributeValue(null, "HasTrailer") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "HasTrailer")) : false);
					asset.setId(reader.getAttributeValue(null, "Id") != null ? reader.getAttributeValue(null, "Id") : "");
					asset.setIsAdultLocked(reader.getAttributeValue(null, "IsAdultLocked") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsAdultLocked")) : false);
					asset.setIsCurrentlyPlayable(reader.getAttributeValue(null, "IsCurrentlyPlayable") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsCurrentlyPlayable")) : false);
					asset.setIsCurrentlyPlayableLocally(reader.getAttributeValue(null, "IsCurrentlyPlayableLocally") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsCurrentlyPlayableLocally"))
							: false);
					asset.setIsDownloadable(reader.getAttributeValue(null, "IsDownloadable") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsDownloadable")) : false);
					asset.setIsHD(reader.getAttributeValue(null, "IsHD") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsHD")) : false);
					asset.setIsPurchased(reader.getAttributeValue(null, "IsPurchased") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsPurchased")) : false);
					asset.setIsRatingsLocked(reader.getAttributeValue(null, "IsRatingsLocked") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsRatingsLocked")) : false);
					asset.setIsTrailerRatingsLocked(reader.getAttributeValue(null, "IsTrailerRatingsLocked") != null ? Boolean
							.valueOf(reader.getAttributeValue(null, "IsTrailerRatingsLocked")) : false);
					asset.setItemType(reader.getAttributeValue(null, "ItemType") != null ? reader
							.getAttributeValue(null, "ItemType") : "");
					asset.setMetadataUrl(reader.getAttributeValue(null, "MetadataUrl") != null ? reader
							.getAttributeValue(null, "MetadataUrl") : "");
					asset.setPosterUri(reader.getAttributeValue(null, "PosterUri") != null ? reader
							.getAttributeValue(null, "PosterUri") : "");
					asset.setReleased(reader.getAttributeValue(null, "Released") != null ? reader.getAttributeValue(
							null, "Released") : "");
					asset.setRentalEndUtc(reader.getAttributeValue(null, "RentalEndUtc") != null ? reader
							.getAttributeValue(null, "RentalEndUtc") : "");
					asset.setRentalStartUtc(reader.getAttributeValue(null, "RentalStartUtc") != null ? reader
							.getAttributeValue(null, "RentalStartUtc") : "");
					asset.setServiceCollection(reader.getAttributeValue(null, "ServiceCollection") != null ? reader
							.getAttributeValue(null, "ServiceCollection") : "");
					asset.setStarrating(starrating);
					asset.setStudio(reader.getAttributeValue(null, "Studio") != null ? reader
							.getAttributeValue(null, "Studio") : "");
					asset.setTitle(reader.getAttributeValue(null, "Title") != null ? reader.getAttributeValue(null,
							"Title") : "");
				}

				if (name.equalsIgnoreCase("Theme")) {
					theme = new Theme();

					theme.setColor(reader.getAttributeValue(null, "Color"));
					
					images = new ArrayList<Image>();
				}

				if (name.equalsIgnoreCase("Image")) {
					image = new Image();

					image.setName(reader.getAttributeValue(null, "Name"));
					image.setType(reader.getAttributeValue(null, "Type"));
					image.setUrl(reader.getAttributeValue(null, "Uri"));
				}
				break;
			case XmlPullParser.END_TAG:

				if (name.equalsIgnoreCase("Image")) {
					
					if(image != null)
					{
						images.add(image);
					}
				}

				if (name.equalsIgnoreCase("Theme")) {
					theme.setImages(images);
				}

				// Unlike the stream overload, TVEpisode end tags are not matched, so episodes read
				// through this overload produce no items.
				if (name.equalsIgnoreCase("Asset")) {
					asset.setTheme(theme);
					list.add(asset);
				}

				if(name.equalsIgnoreCase("ListingResult"))
				{
					listresult.setItems(list);
				}
				
				break;
			}

			eventType = reader.next();
			
		}
		
		// Closing releases the resource parser, so it cannot be reused after this call.
		xrp.close();
		
		return listresult;

	}

	/**
	 * Pull-parses a ListingResult of categories, reading each Category's attributes and adding it
	 * to the list when its end tag arrives. Missing flag attributes read as false through
	 * Boolean.valueOf(null), and missing strings stay null. The stream is closed after a complete
	 * pass.
	 */
	public static ListingResult<Category> analysemethod(InputStream inStream)
			throws XmlPullParserException, IOException {
		XmlPullParser reader = Xml.newPullParser();
		reader.setInput(inStream,"UTF-8");
		int eventtype = reader.getEventType();
		ListingResult<Category> listresult = null;
		Category category = null;
		List<Category> categorylist = null;
		
		while(eventtype != XmlPullParser.END_DOCUMENT)
		{
			String name = reader.getName();
			
			switch(eventtype)
			{
				case XmlPullParser.START_DOCUMENT:
					
					// This placeholder result is replaced when ListingResult opens. It is returned
					// only when the document has no ListingResult element, in which case its count
					// and items are never set.
					listresult = new ListingResult<Category>();
					
					break;

				case XmlPullParser.START_TAG:
					
					if(name.equalsIgnoreCase("ListingResult"))
					{
						// A new result and list are made for each ListingResult element, so with
						// more than one, only the last one's attributes and categories are
						// returned.
						listresult = new ListingResult<Category>();
						categorylist = new ArrayList<Category>();
						// TotalCount must be present and numeric; otherwise Integer.valueOf throws
						// NumberFormatException.
						listresult.setCount(Integer.valueOf(reader.getAttributeValue(null, "TotalCount")));
						
						listresult.setStartindex(reader.getAttributeValue(null, "StartIndex"));
						
						listresult.setTimestamp(reader.getAttributeValue(null, "Timestamp"));
					}
					
					if(name.equalsIgnoreCase("Category"))
					{
						String title = reader.getAttributeValue(null, "Title");
						String id = reader.getAttributeValue(null, "Id");
						boolean IsAdultLocked = Boolean.valueOf(reader.getAttributeValue(null, "IsAdultLocked"));
						boolean IsRatingsLocked = Boolean.valueOf(reader.getAttributeValue(null, "IsRatingsLocked"));
						boolean IsSubscribed = Boolean.valueOf(reader.getAttributeValue(null, "IsSubscribed"));
						boolean IsSvod = Boolean.valueOf(reader.getAttributeValue(null, "IsSvod"));
						String itemtype = reader.getAttributeValue(null, "ItemType");
						String metadataulr = reader.getAttributeValue(null, "MetadataUrl");
						String srid = reader.getAttributeValue(null, "SubscriptionResourceId");
						category = new Category();
						category.setTitle(title);
						category.setId(id);
						category.setIsAdultLocked(IsAdultLocked);
						category.setIsSubscribed(IsSubscribed);
						category.setIsSvod(IsSvod);
						category.setItemType(itemtype);
						category.setMetadataUrl(metadataulr);
						category.setIsRatingsLocked(IsRatingsLocked);
						category.setSubscriptionResourceId(srid);
					}
					
					break;
					
				case XmlPullParser.END_TAG:
					
					// The items are set to the list object itself, which by this point holds every
					// Category closed inside this ListingResult.
					if(name.equalsIgnoreCase("ListingResult"))
					{
						listresult.setItems(categorylist);
					}
					
					if(name.equalsIgnoreCase("Category"))
					{
						if(category != null)
						{
							categorylist.add(category);
						}
					}
					
					break;
			}
			
			eventtype = reader.next();
		}
		
		inStream.close();
		
		return listresult;
	}


	
	/**
	 * Resource-parser version of analysemethod with the same rules. The reader only needs to be
	 * positioned before the ListingResult start tag, because that tag builds the result and list
	 * itself. The reader is closed at the end.
	 */
	public static ListingResult<Category> analysemethod(XmlResourceParser reader)
			throws XmlPullParserException, IOException {
		int eventtype = reader.getEventType();
		ListingResult<Category> listresult = null;
		Category category = null;
		List<Category> categorylist = null;
		while(eventtype != XmlPullParser.END_DOCUMENT)
		{
			String name = reader.getName();
			
			switch(eventtype)
			{
				case XmlPullParser.START_DOCUMENT:
					
					listresult = new ListingResult<Category>();
					
					break;

				case XmlPullParser.START_TAG:
					
					if(name.equalsIgnoreCase("ListingResult"))
					{
						listresult = new ListingResult<Category>();
						categorylist = new ArrayList<Category>();
						listresult.setCount(Integer.valueOf(reader.getAttributeValue(null, "TotalCount")));
						
						listresult.setStartindex(reader.getAttributeValue(null, "StartIndex"));
						
						listresult.setTimestamp(reader.getAttributeValue(null, "Timestamp"));
					}
					
					if(name.equalsIgnoreCase("Category"))
					{
						String title = reader.getAttributeValue(null, "Title");
						String id = reader.getAttributeValue(null, "Id");
						boolean IsAdultLocked = Boolean.valueOf(reader.getAttributeValue(null, "IsAdultLocked"));
						boolean IsRatingsLocked = Boolean.valueOf(reader.getAttributeValue(null, "IsRatingsLocked"));
						boolean IsSubscribed = Boolean.valueOf(reader.getAttributeValue(null, "IsSubscribed"));
						boolean IsSvod = Boolean.valueOf(reader.getAttributeValue(null, "IsSvod"));
						String itemtype = reader.getAttributeValue(null, "ItemType");
						String metadataulr = reader.getAttributeValue(null, "MetadataUrl");
						String srid = reader.getAttributeValue(null, "SubscriptionResourceId");
						category = new Category();
						category.setTitle(title);
						category.setId(id);
						category.setIsAdultLocked(IsAdultLocked);
						category.setIsSubscribed(IsSubscribed);
						category.setIsSvod(IsSvod);
						category.setItemType(itemtype);
						category.setMetadataUrl(metadataulr);
						category.setIsRatingsLocked(IsRatingsLocked);
						category.setSubscriptionResourceId(srid);
					}
					
					break;
					
				case XmlPullParser.END_TAG:
					
					if(name.equalsIgnoreCase("ListingResult"))
					{
						listresult.setItems(categorylist);
					}
					
					if(name.equalsIgnoreCase("Category"))
					{
						if(category != null)
						{
							categorylist.add(category);
						}
					}
					
					break;
			}
			
			eventtype = reader.next();
		}
		
		// Closed after the whole document is read, so the caller must not use the resource parser
		// afterwards.
		reader.close();
		
		return listresult;

	}

	/**
	 * Pull-parses one asset's detail document into an Asset with its categories, people and
	 * images. An Asset or TVEpisode start tag creates the asset with the same defaults as the
	 * listing parsers. The Categories, People and Images lists are created as their container tags
	 * open and attached, as they close, to the asset or to a category's theme. It returns null if
	 * the document has no Asset or TVEpisode element, and NumberFormatException arises when
	 * Duration or StarRating is present but not an integer.
	 */
	public static Asset analyzeitemdetials(InputStream in) throws XmlPullParserException, IOException, NumberFormatException
	{
		Asset asset = null;
		
		Theme theme = null;
		
		Image image = null;
		
		Category category = null;
		
		List<Image> images = null;
		
		List<Person> people = null;
		
		List<Category> categories = null;
		
		XmlPullParser reader = Xml.newPullParser();
		
		reader.setInput(in,"UTF-8");
		
		int eventtype = reader.getEventType();
		
		while(eventtype != XmlPullParser.END_DOCUMENT)
		{
			String name = reader.getName();
			
			switch(eventtype)
			{
				case XmlPullParser.START_TAG:
					
					// Both tags start a new asset, so if the document holds more than one, the
					// last one started is returned and earlier ones are dropped.
					if(name.equalsIgnoreCase("Asset") || name.equalsIgnoreCase("TVEpisode"))
					{
						asset = new Asset();
						
						int duration;
						
						if(reader.getAttributeValue(null, "Duration") != null)
						{
							duration = Integer.valueOf(reader.getAttributeValue(null, "Duration"));
						}
						else
						{
							duration = 0;
						}
						
						int starrating;
						
						if(reader.getAttributeValue(null, "StarRating") != null)
						{
							starrating = Integer.valueOf(reader.getAttributeValue(null, "StarRating"));
						}
						else
						{
							starrating = 0;
						}
						
						asset.setAvailabilityEndUtc(reader.getAttributeValue(null, "AvailabilityEndUtc") != null ? reader
								.getAttributeValue(null, "AvailabilityEndUtc") : "");
						asset.setAvailabilityStartUtc(reader.getAttributeValue(null, "AvailabilityStartUtc") != null ? reader
								.getAttributeValue(null, "AvailabilityStartUtc")
								: "");
						asset.setDescription(reader.getAttributeValue(null, "Description") != null ? reader
								.getAttributeValue(null, "Description") : "");
						asset.setDuration(duration);
						asset.setExternalId(reader.getAttributeValue(null, "ExternalId") != null ? reader
								.getAttributeValue(null, "ExternalId") : "");
						asset.setFeatureServiceId(reader.getAttributeValue(null, "FeatureServiceId") != null ? reader
								.getAttributeValue(null, "FeatureServiceId") : "");
						asset.setHasTrailer(reader.getAttributeValue(null, "HasTrailer") != null ? Boolean
								.valueOf(reader.getAttributeValue(null, "HasTrailer")) : false);
						asset.setId(reader.getAttributeValue(null, "Id") != null ? reader.getAttributeValue(null, "Id") : "");
						asset.setIsAdultLocked(reader.getAttributeValue(null, "IsAdultLocked") != null ? Boolean
								.valueOf(reader.getAttributeValue(null, "IsAdultLocked")) : false);
						asset.setIsCurrentlyPlayable(reader.getAttributeValue(null, "IsCurrentlyPlayable") != null ? Boolean
								.valueOf(reader.getAttributeValue(null, "IsCurrentlyPlayable")) : false);
						asset.setIsCurrentlyPlayableLocally(reader.getAttributeValue(null, "IsCurrentlyPlayableLocally") != null ? Boolean
								.valueOf(reader.getAttributeValue(null, "IsCurrentlyPlayableLocally"))
								: false);
						asset.setIsDownloadable(reader.getAttributeValue(null, "IsDownloadable") != null ? Boolean
								.valueOf(reader.getAttributeValue(null, "IsDownloadable")) : false);
						asset.setIsHD(reader.getAttributeValue(null, "IsHD") != null ? Boolean
								.valueOf(reader.getAttributeValue(null, "IsHD")) : false);
						asset.setIsPurchased(reader.getAttributeValue(null, "IsPurchased") != null ? Boolean
								.valueOf(reader.getAttributeValue(null, "IsPurchased")) : false);
						asset.setIsRatingsLocked(reader.getAttributeValue(null, "IsRatingsLocked") != null ? Boolean
								.valueOf(reader.getAttributeValue(null, "IsRatingsLocked")) : false);
						asset.setIsTrailerRatingsLocked(reader.getAttributeValue(null, "IsTrailerRatingsLocked") != null ? Boolean
								.valueOf(reader.getAttributeValue(null, "IsTrailerRatingsLocked")) : false);
						asset.setItemType(reader.getAttributeValue(null, "ItemType") != null ? reader
								.getAttributeValue(null, "ItemType") : "");
						asset.setMetadataUrl(reader.getAttributeValue(null, "MetadataUrl") != null ? reader
								.getAttributeValue(null, "MetadataUrl") : "");
						asset.setPosterUri(reader.getAttributeValue(null, "PosterUri") != null ? reader
								.getAttributeValue(null, "PosterUri") : "");
						asset.setReleased(reader.getAttributeValue(null, "Released") != null ? reader.getAttributeValue(
								null, "Released") : "");
						asset.setRentalEndUtc(reader.getAttributeValue(null, "RentalEndUtc") != null ? reader
								.getAttributeValue(null, "RentalEndUtc") : "");
						asset.setRentalStartUtc(reader.getAttributeValue(null, "RentalStartUtc") != null ? reader
								.getAttributeValue(null, "RentalStartUtc") : "");
						asset.setServiceCollection(reader.getAttributeValue(null, "ServiceCollection") != null ? reader
								.getAttributeValue(null, "ServiceCollection") : "");
						asset.setStarrating(starrating);
						asset.setStudio(reader.getAttributeValue(null, "Studio") != null ? reader
								.getAttributeValue(null, "Studio") : "");
						asset.setTitle(reader.getAttributeValue(null, "Title") != null ? reader.getAttributeValue(null,
								"Title") : "");
					}
					
					if(name.equalsIgnoreCase("Categories"))
					{
						categories = new ArrayList<Category>();
					}
					
					if(name.equalsIgnoreCase("Category"))
					{
						String title = reader.getAttributeValue(null, "Title");
						String id = reader.getAttributeValue(null, "Id");
						// Unlike analysemethod, each flag is null-checked before parsing, which
						// gives the same false for an absent attribute that Boolean.valueOf(null)
						// would.
						boolean IsAdultLocked = reader.getAttributeValue(null, "IsAdultLocked") != null ? Boolean.valueOf(reader.getAttributeValue(null, "IsAdultLocked")) : false;
						boolean IsRatingsLocked = reader.getAttributeValue(null, "IsRatingsLocked") != null ? Boolean.valueOf(reader.getAttributeValue(null, "IsRatingsLocked")) : false;
						boolean IsSubscribed = reader.getAttributeValue(null, "IsSubscribed") != null ? Boolean.valueOf(reader.getAttributeValue(null, "IsSubscribed")) : false;
						boolean IsSvod = reader.getAttributeValue(null, "IsSvod") != null ? Boolean.valueOf(reader.getAttributeValue(null, "IsSvod")) : false;
						String itemtype = reader.getAttributeValue(null, "ItemType");
						String metadataulr = reader.getAttributeValue(null, "MetadataUrl");
						String srid = reader.getAttributeValue(null, "SubscriptionResourceId");
						category = new Category();
						category.setTitle(title);
						category.setId(id);
						category.setIsAdultLocked(IsAdultLocked);
						category.setIsSubscribed(IsSubscribed);
						category.setIsSvod(IsSvod);
						category.setItemType(itemtype);
						category.setMetadataUrl(metadataulr);
						category.setIsRatingsLocked(IsRatingsLocked);
						category.setSubscriptionResourceId(srid);
					}
					
					if(name.equalsIgnoreCase("People"))
					{
						people = new ArrayList<Person>();
					}
					
					// A Person is complete at its start tag, so it is added at once rather than on
					// its end tag. People must already be open to supply the list.
					if(name.equalsIgnoreCase("Person"))
					{
						Person person = new Person();
						
						String firstname = reader.getAttributeValue(null, "FirstName");
						String fullname = reader.getAttributeValue(null, "FullName");
						String role = reader.getAttributeValue(null, "Role");
						
						person.setFirstname(firstname);
						person.setRole(role);
						person.setFullname(fullname);
						
						people.add(person);
					}
					
					// A Theme is expected only under a Category, because closing a Theme hands it
					// to the current category.
					if(name.equalsIgnoreCase("Theme"))
					{
						theme = new Theme();
						theme.setColor(reader.getAttributeValue(null, "Color"));
					}
					
					// Images can appear in two places: under a Theme, where the list belongs to
					// the theme, or directly under the asset.
					if(name.equalsIgnoreCase("Images"))
					{
						images = new ArrayList<Image>();
					}
					
					if(name.equalsIgnoreCase("Image"))
					{
						image = new Image();
						image.setName(reader.getAttributeValue(null, "Name"));
						image.setType(reader.getAttributeValue(null, "Type"));
						image.setUrl(reader.getAttributeValue(null, "Uri"));
					}
					
					break;
					
				case XmlPullParser.END_TAG:
					
					// The image is added without a null check on the list, so every Image element
					// must sit inside an Images element that created it.
					if(name.equalsIgnoreCase("Image"))
					{
						images.add(image);
					}
					
					// The open theme decides the owner: while a Theme is open the images go to it,
					// otherwise to the asset. For
					// <Asset><Images>…</Images><Categories><Category><Theme><Images>…</Images></Theme>,
					// the first list goes to the asset and the second to the category's theme.
					if(name.equalsIgnoreCase("Images"))
					{
						if(theme != null)
						{
							theme.setImages(images);
						}
						else
						{
							asset.setImages(images);
						}
					}
					
					if(name.equalsIgnoreCase("Theme"))
					{
						category.setTheme(theme);
						// theme is cleared when Theme ends, so that an Images element after it
						// goes to the asset instead of this theme.
						theme = null;
					}
					
					if(name.equalsIgnoreCase("Category"))
					{
						categories.add(category);
					}
					
					// Categories and People are attached when their container closes. These are
					// the same list objects that were being filled, so all nested items are
					// already in them.
					if(name.equalsIgnoreCase("Categories"))
					{
						asset.setCategories(categories);
					}
					
					if(name.equalsIgnoreCase("People"))
					{
						asset.setPeople(people);
					}
					
					break;
				
			}
			
			eventtype = reader.next();
		}
		
		// Closed only after a complete pass; if parsing throws, the stream is left for the caller.
		in.close();
		
		return asset;
	}
}
