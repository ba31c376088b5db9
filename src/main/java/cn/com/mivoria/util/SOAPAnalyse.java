/*
 * Turns ksoap2 `SoapObject` responses into lists of entity objects, plus one helper that reads a
 * single string value. Each list method expects a root with exactly one property, whose children
 * are the items, and returns an empty list otherwise. Each item's SOAP property names are matched
 * case-insensitively to the entity class's declared field names. The matching `"set" + fieldName`
 * setter is then called through reflection with the property's `toString()`. `vodsubanalyse` goes
 * one level deeper, flattening every channel's `VodList` children into one list.
 */
package cn.com.mivoria.util;

import cn.com.ixsavo.entities.KeyWordEntity;
import cn.com.ixsavo.entities.ReCommendProject;
import cn.com.ixsavo.entities.VODReCommendSub;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SOAPAnalyse {
	
	
	/**
	 * Flattens all channels in order: channels holding 3 and 2 `VodList` entries yield 5 subs. A
	 * null root, a root with no name, or a root whose property count isn't one yields an empty
	 * list. Setter failures are printed and skipped, so one bad property never drops the item.
	 */
	public static List<VODReCommendSub> vodsubanalyse(SoapObject object){
		List<VODReCommendSub> sublist = new ArrayList<VODReCommendSub>();
		if (object!=null&&object.getName()!=null&&object.getPropertyCount()==1) {
			SoapObject channelsoap = (SoapObject) object.getProperty(0);
			for (int i = 0;i<channelsoap.getPropertyCount();i++) {
				SoapObject channeldata = (SoapObject) channelsoap.getProperty(i);
				SoapObject vodlist= (SoapObject) channeldata.getProperty("VodList");
				for (int j = 0;j<vodlist.getPropertyCount();j++) {
					SoapObject subchildsoap = (SoapObject) vodlist.getProperty(j);
					VODReCommendSub subvod = new VODReCommendSub();
					// The declared fields are the same for every item; they are only re-read here
					// per VOD entry.
					Field[] fields = VODReCommendSub.class.getDeclaredFields();
					for (int k = 0;k<subchildsoap.getPropertyCount();k++) {
						PropertyInfo info = new PropertyInfo();
						subchildsoap.getPropertyInfo(k, info);
						String soapinfoname = info.getName();
						for (int m = 0;m<fields.length;m++) {
							String propertyname = fields[m].getName();
							// The setter name uses the field's own casing, not the SOAP name. For
							// example, SOAP `VODNAME` matching field `vodName` calls `setvodName`,
							// which `getDeclaredMethod` looks up case-sensitively.
							if (propertyname.equalsIgnoreCase(soapinfoname)) {
								Class<?extends VODReCommendSub> cls = subvod.getClass(); 
									String methodname = "set"+propertyname;
								try {
									// The setter is looked up by the field's type but always
									// invoked with a String. A non-String field therefore throws
									// here or in `invoke`, and the catch below skips that
									// property.
									Method method = cls.getDeclaredMethod(methodname,fields[m].getType());
									method.invoke(subvod,subchildsoap.getProperty(soapinfoname).toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								}
								
						}
							
					}
					
					sublist.add(subvod);
				}
				
				
			}
		}
		return sublist;
		
	}
	
	/**
	 * Same matching scheme for one level of items. Unlike `vodsubanalyse`, a missing setter or a
	 * failed `invoke` propagates and aborts the whole parse. A null property value is skipped,
	 * leaving that field at its default.
	 */
	public static List<ReCommendProject> analyserecommedproject(SoapObject object) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		List<ReCommendProject> recommendlist = new ArrayList<ReCommendProject>();
		if (object.getPropertyCount()==1) {
			Field[] fields = ReCommendProject.class.getDeclaredFields(); 
			SoapObject childsoap = (SoapObject) object.getProperty(0);
			for (int i = 0;i<childsoap.getPropertyCount();i++) {
				ReCommendProject recommend = new ReCommendProject();
				SoapObject subchild = (SoapObject) childsoap.getProperty(i);
				for (int k = 0;k<subchild.getPropertyCount();k++) {
					PropertyInfo pi = new PropertyInfo();
					subchild.getPropertyInfo(k, pi);
					for (int j = 0;j<fields.length;j++) {
						String propertyname = fields[j].getName();
						if (pi.getName().equalsIgnoreCase(propertyname)) {
							Method method = recommend.getClass().getDeclaredMethod("set"+propertyname, fields[j].getType());
							if (subchild.getProperty(k)!=null) {
								method.invoke(recommend, subchild.getProperty(k).toString());
							}
							
						}
					}
				}
				recommendlist.add(recommend);
			}
			return recommendlist;
		}else{
		return recommendlist;
		}
	}
	
	/**
	 * Identical in structure to `analyserecommedproject` but fills `KeyWordEntity`; reflection
	 * failures propagate to the caller.
	 */
	public static List<KeyWordEntity> analysehotkeyword(SoapObject object) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		List<KeyWordEntity> keywordlist = new ArrayList<KeyWordEntity>();
		if (object.getPropertyCount()==1) {
			Field[] fields = KeyWordEntity.class.getDeclaredFields(); 
			SoapObject childsoap = (SoapObject) object.getProperty(0);
			for (int i = 0;i<childsoap.getPropertyCount();i++) {
				KeyWordEntity keyword = new KeyWordEntity();
				SoapObject subchild = (SoapObject) childsoap.getProperty(i);
				for (int k = 0;k<subchild.getPropertyCount();k++) {
					PropertyInfo pi = new PropertyInfo();
					subchild.getPropertyInfo(k, pi);
					for (int j = 0;j<fields.length;j++) {
						String propertyname = fields[j].getName();
						if (pi.getName().equalsIgnoreCase(propertyname)) {
							Method method = keyword.getClass().getDeclaredMethod("set"+propertyname, fields[j].getType());
							if (subchild.getProperty(k)!=null) {
								method.invoke(keyword, subchild.getProperty(k).toString());
							}
							
						}
					}
				}
				keywordlist.add(keyword);
			}
			return keywordlist;
		}else{
		return keywordlist;
		}
	}
	
	/**
	 * Returns the `AssetpackageID` value of the single child, or `""` when the root doesn't have
	 * exactly one property or no such name is present.
	 */
	public static String getassetpackageID(SoapObject object){
		String playasset = "";
		SoapObject replayidobject = object;
		if (replayidobject.getPropertyCount()==1) {
			SoapObject subsoap = (SoapObject) replayidobject.getProperty(0);
			for (int i = 0;i<subsoap.getPropertyCount();i++) {
				PropertyInfo info = new PropertyInfo();
				subsoap.getPropertyInfo(i, info);
				// The match is case-insensitive and keeps overwriting, so if the name repeats, the
				// last occurrence wins.
				if (info.getName().equalsIgnoreCase("AssetpackageID")) {
					playasset = subsoap.getProperty(i).toString();
				}
			}
			return playasset;
		}else{
			return playasset;
		}
	}
}
