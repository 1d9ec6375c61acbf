/*
 * Turns the XML that the speech engine returns in a RecognizerResult into an array of
 * RecognizeResult objects, one per <result> element under a <biz_result> root. parse hands the XML
 * and the engine number to readXmlString. That method copies the shared status, description and
 * raw text into each result, picks a ModuleType from the focus text or from a forced type, and
 * builds an action. It also attaches the current LocationInfo values and turns each <object> child
 * into a ResultInfo extra. Engine 1 objects go through parseLocalExtra and all others through
 * parseExtra, whose switch on the module type decides which child nodes become keyed values.
 */
package com.oppo.speechassist.engine.service.impl;

import android.os.Parcelable;
import android.text.TextUtils;

import com.iflytek.business.speech.RecognizerResult;
import com.oppo.speechassist.engine.info.Location;
import com.oppo.speechassist.engine.info.ModuleType;
import com.oppo.speechassist.engine.info.RecognizeResult;
import com.oppo.speechassist.engine.info.ResultInfo;
import com.oppo.speechassist.engine.service.ResultParser;

import java.io.StringReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class IFlyXmlResultParser implements
		ResultParser<RecognizeResult[], RecognizerResult> {
	private static final String TAG = "IFlyXmlResultParser";
	/**
	 * One SAX reader, built in the constructor and reused by every parse call on this instance.
	 */
	private final SAXReader reader;
	/**
	 * Compiled on first use by parseLocalExtra and then kept for later SMS and telephone objects
	 * on this instance.
	 */
	private Pattern mNumberPattern;
	/**
	 * Set through setModuleType. While it is anything but NULL, it overrides the focus-based type
	 * for engine 1 results.
	 */
	private ModuleType mForceModuleType = ModuleType.NULL;

	public IFlyXmlResultParser() {
		reader = new SAXReader();
	}

	@Override
	public RecognizeResult[] parse(RecognizerResult param) {
		// A null input yields null rather than an empty array, so callers have to check for null.
		if(param == null){
			return null;
		}
		return readXmlString(param.mXmlDoc, param.mEngine);
	}
	
	/**
	 * Returns null when the XML does not parse, when the root is not biz_result, or when the root
	 * holds no <result> elements. Otherwise the array has one slot per <result>, in document
	 * order.
	 */
	private RecognizeResult[] readXmlString(String value, int engineType) {
		RecognizeResult[] results = null;
		Document document = null;
		try {
			document = reader.read(new StringReader(value));
		} catch (DocumentException e) {
			e.printStackTrace();
			return results;
		}
		Element rootElement = document.getRootElement();
		String rootTagName = rootElement.getName();
		if ("biz_result".equals(rootTagName)) {
			// These three root-level values are read once, so every result built below gets the
			// same status, desc and rawtext.
			String rawText = rootElement.elementText("rawtext");
			List<Element> elResultList = rootElement.elements("result");
			String status = rootElement.elementText("status");
			String desc = rootElement.elementText("desc");
			int rLSize = elResultList.size();
			if (rLSize > 0) {
				results = new RecognizeResult[rLSize];
				for (int i = 0; i < rLSize; i++) {
					Object object = elResultList.get(i);
					if (object instanceof Element) {
						Element elResult = (Element) object;
						RecognizeResult result = new RecognizeResult();
						result.setStatus(status);
						result.setDesc(desc);
						result.setRawText(rawText);
						String focusStr = elResult.elementText("focus");
						// The forced type wins only when it is set and the engine is 1; in every
						// other case IFlyFocus maps the focus text to a type.
						ModuleType type = ModuleType.NULL;
						// engine type 1 is the local engine
						if (!ModuleType.NULL.equals(mForceModuleType) && engineType == 1) {
							type = mForceModuleType;
						} else {
							IFlyFocus focus = new IFlyFocus();
							focus.setFocus(focusStr);
							type = focus.toType();
						}
						result.setType(type);
						// With an <action> element, its operation, channel and tip are read, and
						// the tip is also stored on the result. Without one, only engine 1 fills
						// the action from the type and focus text, and other engines get an action
						// with nothing set.
						Element elAction = elResult.element("action");
						IFlyAction action = new IFlyAction();
						if (elAction != null) {
							String opStr = elAction.elementText("operation");
							String channelStr = elAction.elementText("channel");
							String tipStr = elAction.elementText("tip");
							action.setOperation(opStr);
							action.setChannel(channelStr);
							action.setTip(tipStr);
							result.setTip(tipStr);
						} else {
							if (engineType == 1) {
								IFlyLocalActionParser.parser(action, type, focusStr);
							}
						}
						result.setAction(action);
						//获取定位信息
						Location location = new Location();
						// Values come from the static LocationInfo fields as they stand at parse
						// time, so every result in one call shares the same place. Fields that
						// were never set come through as null.
						location.address = LocationInfo.getAddress();
						location.city = LocationInfo.getCity();
						location.district = LocationInfo.getDistrict();
						location.latitude = LocationInfo.getLatitude();
						location.longitude = LocationInfo.getLongitude();
						location.province = LocationInfo.getProvince();
						location.street = LocationInfo.getStreet();
						result.setLocation(location);
						// Each <object> under this result becomes the extra at the same index. An
						// extra is null when the extra parser has no case for the module type.
						List<Element> elObjects = elResult.elements("object");
						int olSize = elObjects.size();
						if (olSize > 0) {
							Parcelable[] extras = new Parcelable[olSize];
							for (int j = 0; j < olSize; j++) {
								Object o = elObjects.get(j);
								if (object instanceof Element) {
									Element elObject = (Element) o;
									// Engine 1 objects are read by parseLocalExtra, all others by
									// parseExtra.
									if (engineType == 1) {
										extras[j] = (parseLocalExtra(result,elObject));
									} else {
										extras[j] = (parseExtra(result,elObject));
									}
								}
							}
							result.setExtras(extras);
						}
						results[i] = result;
					}
				}
			}
		}
		return results;
	}
	
	/**
	 * Builds the extra for an engine 1 object. Some keys come from the object itself and some from
	 * the <content> of its parent <result>. Returns null for OTHER and for types with no case, and
	 * for CONTACTS it also replaces the result's action.
	 */
	public Parcelable parseLocalExtra(RecognizeResult result, Element elObject) {
		ResultInfo info = null;
		switch (result.getType()) {
		case SMS:
			String contactsNames = selectNodeString(elObject, "contact");
			info = new ResultInfo();
			String content = selectNodeString(elObject.getParent(),"content");
			// A named contact wins, and only without one is the content searched for a number.
			// Example: content "abc 4567 def" with no contact makes find() take the first run of
			// three or more digits, so "codes" becomes "4567".
			if (contactsNames != null) {
				info.putStringArray("names", new String[] { contactsNames });
				info.putString("content", content);
			} else if (content != null) {
				if (mNumberPattern == null) {
					mNumberPattern = Pattern.compile("\\d{3,}");
				}
				Matcher matcher = mNumberPattern.matcher(content);
				if (matcher.find()) {
					info.putString("codes", matcher.group());
				}
			}
			break;
		case TELEPHONE:
			contactsNames = selectNodeString(elObject, "contact");
			info = new ResultInfo();
			if (contactsNames != null) {
				info.putStringArray("names", new String[] { contactsNames });
			}
			// Unlike the SMS case, the number is looked up whether or not a contact was found, so
			// names and code can both be set.
			String number = selectNodeString(elObject.getParent(),
					"content");
			if (number != null) {
				if (mNumberPattern == null) {
					mNumberPattern = Pattern.compile("\\d{3,}");
				}
				Matcher matcher = mNumberPattern.matcher(number);
				if (matcher.find()) {
					info.putString("code", matcher.group());
				}
			}
			break;
		case CONTACTS:
			contactsNames = selectNodeString(elObject, "contact");
			info = new ResultInfo();
			if (contactsNames != null) {
				info.putStringArray("names", new String[] { contactsNames });
			}
			// This replaces the action readXmlString already set, because that method sets the
			// action before it parses the extras.
			IFlyAction action = new IFlyAction();
			action.setOperation("query");
			result.setAction(action);
			break;
		case APP:
			String appName = selectNodeString(elObject, "apps");
			info = new ResultInfo();
			if (appName != null) {
				info.putString("name", appName);
			}
			break;
		case OTHER:
			// Replaces the result's raw text with the parent's <content>, which is null if absent.
			// No extra is returned, since info stays null.
			String rawTxt = selectNodeString(elObject.getParent(), "content");
			result.setRawText(rawTxt);
		default:
			break;
		}
		return info;
	}
	
	/**
	 * Builds the extra for a non-engine-1 object, choosing child paths by module type. Single
	 * values take the first matching node's text and lists take every match, with null stored
	 * where nothing matches. Types not listed return null.
	 */
	public static Parcelable parseExtra(RecognizeResult result, Element elObject) {
		ResultInfo info = null;
		switch (result.getType()) {
		case SMS:
			info = new ResultInfo();
			info.putStringArray("names", selectNodeStringArray(elObject, "name"));
			info.putStringArray("codes", selectNodeStringArray(elObject, "code"));
			info.putString("content", selectNodeString(elObject.getParent(),
					"content"));
			break;
		case TELEPHONE:
			info = new ResultInfo();
			info.putStringArray("names",
					selectNodeStringArray(elObject, "name"));
			info.putString("code", selectNodeString(elObject, "code"));
			info.putString("category",
					selectNodeString(elObject, "category"));
			break;
		case CONTACTS:
			info = new ResultInfo();
			// receiver is read from the parent <result>, while names and code come from the
			// object.
			info.putString("receiver", selectNodeString(elObject.getParent(),
					"receiver"));
			info.putStringArray("names",
					selectNodeStringArray(elObject, "name"));
			info.putString("code", selectNodeString(elObject, "code"));
			break;
		case APP:
			info = new ResultInfo();
			info.putString("name", selectNodeString(elObject, "name"));
			break;
		case OTHER:
		case DIALOG:
			info = new ResultInfo();
			info.putString("question",
					selectNodeString(elObject, "question"));
			info.putString("answer", selectNodeString(elObject, "answer"));
			info.putString("name", selectNodeString(elObject, "name"));
			info.putString("url", selectNodeString(elObject, "url"));
			break;
		case FILM:
		case MUSIC:
			info = new ResultInfo();
			info.putString("song", selectNodeString(elObject, "song"));
			info.putString("singer", selectNodeString(elObject, "singer"));
			info.putString("response",
					selectNodeString(elObject, "ms_response"));
			break;
		case SCHEDULE:
			info = new ResultInfo();
			// The date and time attributes of <datetime> are stored under data and time; a missing
			// <datetime> leaves both keys unset.
			Element dataTime = elObject.element("datetime");
			if (dataTime != null) {
				info.putString("data",
						dataTime.attributeValue("date"));
				info.putString("time",
						dataTime.attributeValue("time"));
			}
			// repeat becomes an int array. "everyday" gives 1 to 7. "w1-w5" drops the first
			// character of each side and fills the range, giving 1,2,3,4,5, and "w3" alone gives
			// {3}. Unparsable numbers leave repeat unset, and text without a w is ignored.
			String repeat = elObject.elementText("repeat");
			if (repeat != null) {
				if ("everyday".equals(repeat)) {
					int[] repeats = new int[7];
					for (int i = 1; i < 8; i++) {
						repeats[i - 1] = i;
					}
					info.putIntArray("repeat", repeats);
				} else if (repeat.contains("w")) {
					String[] split = repeat.split("-");
					if (split.length > 1) {
						String from = split[0].substring(1);
						String to = split[1].substring(1);
						if (from != null && to != null) {
							boolean suc = true;
							int f = 0;
							int t = 0;
							try {
								f = Integer.parseInt(from);
								t = Integer.parseInt(to);
							} catch (NumberFormatException e) {
								suc = false;
								e.printStackTrace();
							}
							if (suc) {
								int len = t - f + 1;
								int[] repeats = new int[len];
								for (int i = 0; i < len; i++) {
									repeats[i] = f + i;
								}
								info.putIntArray("repeat", repeats);
							}
						}
					} else if (split.length == 1) {
						String s = split[0].substring(1);
						try {
							int f = Integer.parseInt(s);
							info.putIntArray("repeat", new int[] { f });
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
			info.putString("name", selectNodeString(elObject, "name"));
			info.putString("content", selectNodeString(elObject
					.getParent(), "content"));
			break;
		case MAP:
			info = new ResultInfo();
			info.putStringArray("point",
					selectNodeStringArray(elObject, "point"));
			info.putString("url", selectNodeString(elObject, "url"));
			break;
		case WEATHER:
			info = new ResultInfo();
			// What is read depends on the root status that readXmlString copied in. "fail" takes
			// only the city under location, and "success" takes the city, the interest dates and
			// the forecasts. Any other status leaves info empty.
			String status = result.getStatus();
			if ("fail".equals(status)) {
				info.putString("city", selectNodeString(elObject, "location/city"));
			} else if ("success".equals(status)) {
				info.putString("city", selectNodeString(elObject, "city"));
				Element interestDate = elObject.element("interest_datetime");
				String[] date = null;
				if (interestDate != null) {
					List<Element> datetimes = interestDate.elements("datetime");
					if (interestDate != null && datetimes.size() > 0) {
						int size = datetimes.size();
						date = new String[size];
						for (int i = 0; i < datetimes.size(); i++) {
							Object ind = datetimes.get(i);
							if (ind instanceof Element) {
								Element e = (Element) ind;
								date[i] = (e.attributeValue("date"));
							}
						}
					}
				}
				// interestDate is null when there is no <interest_datetime> element or it has no
				// <datetime> children.
				info.putStringArray("interestDate", date);
				//weather
				parseForecast(elObject, info);
			}
			break;
		case RESTAURANT:
			info = new ResultInfo();
			Element restaurant = elObject.element("restaurant");
			// Fields are read only when the object has no <restaurant> child; otherwise an empty
			// info is returned.
			if (restaurant == null) {
				String pageIndexStr = selectNodeString(elObject, "page_index");
				// The empty and digits-only checks keep parseInt from throwing on missing or
				// non-numeric text. In those cases the key is simply left out.
				if (!TextUtils.isEmpty(pageIndexStr) && TextUtils.isDigitsOnly(pageIndexStr)) {
					info.putInt("mPageIndex",Integer.parseInt(pageIndexStr));
				}
				String pageTotalStr = selectNodeString(elObject, "page_total");
				if (!TextUtils.isEmpty(pageTotalStr) && TextUtils.isDigitsOnly(pageTotalStr)) {
					info.putInt("mPageTotal",Integer.parseInt(pageTotalStr));
				}
				info.putString("dataType", selectNodeString(elObject, "data_type"));
				String url = selectNodeString(elObject, "url");
				info.putString("url", url);
				Element dataSource = elObject.element("data_source");
				if (dataSource != null) {
					info.putString("mDataSource_ID", dataSource.elementText("id"));
					info.putString("mDataSource", dataSource.elementText("name"));
				}
				Element category = elObject.element("category");
				if (category != null) {
					info.putString("mCategory_ID", category.elementText("id"));
					info.putString("mCategory", category.elementText("name"));
				}
				info.putString("mServerUrl", selectNodeString(elObject, "server_url"));
				info.putString("mKeyword", selectNodeString(elObject, "keyword"));
				Element city = elObject.element("city");
				if (city != null) {
					info.putString("mCity_ID", city.elementText("id"));
					info.putString("mCity", city.elementText("name"));
				}
				parseShops(elObject, info);
			}
			break;
		case STOCK:
			info = new ResultInfo();
			info.putString("name", selectNodeString(elObject, "name"));
			info.putString("code", selectNodeString(elObject, "code"));
			info.putString("type", selectNodeString(elObject, "type"));
			info.putString("url", selectNodeString(elObject, "url"));
			break;
		case WEBSITE:
			info = new ResultInfo();
			info.putString("name", selectNodeString(elObject, "name"));
			info.putString("code", selectNodeString(elObject, "code"));
			info.putString("type", selectNodeString(elObject, "type"));
			break;
		case TRANSLATION:
			info = new ResultInfo();
			info.putString("transresult", selectNodeString(elObject, "translated"));
			break;
		case FLIGHT:
		case TRAIN:
			info = new ResultInfo();
			info.putString("url", selectNodeString(elObject, "url"));
			break;
		default:
			break;
		}
		return info;
	}

	/**
	 * Adds an mShop array with one ResultInfo per <shop> inside <shop_list>. Nothing is added when
	 * the list is missing or empty, and phoneNumbers is null for a shop without <phone_numbers>.
	 */
	private static void parseShops(Element elObject, ResultInfo info) {
		Element elShopList = elObject.element("shop_list");
		if (elShopList == null) {
			return;
		}
		List<Node> nodes = elShopList.selectNodes("shop");
		int size = nodes.size();
		if (size > 0) {
			ResultInfo[] shops = new ResultInfo[size];
			for (int i = 0; i < size; i++) {
				Object o = nodes.get(i);
				if (o instanceof Element) {
					Element e = (Element) o;
					ResultInfo shop = new ResultInfo();
					shop.putString("id", e.elementText("id"));
					shop.putString("name", e.elementText("name"));
					shop.putString("address", e.elementText("address"));
					shop.putString("avgPrice", e.elementText("avg_price"));
					shop.putString("branchName", e.elementText("branch_name"));
					shop.putString("category", e.elementText("category"));
					shop.putString("dishTags", e.elementText("dish_tags"));
					shop.putString("distance", e.elementText("distance"));
					shop.putString("latitude", e.elementText("latitude"));
					shop.putString("longitude", e.elementText("longitude"));
					shop.putString("pic", e.elementText("pic"));
					shop.putString("shopTags", e.elementText("shop_tags"));
					shop.putString("url", e.elementText("url"));
					shop.putString("score", e.elementText("score"));
					shop.putString("scoreText", e.elementText("score_text"));
					Element elPhones = e.element("phone_numbers");
					shop.putStringArray("phoneNumbers", elPhones == null ? null : selectNodeStringArray(elPhones, "number"));
					shops[i] = shop;
				}
			}
			info.putResultInfoArray("mShop", shops);
		}
	}

	/**
	 * Adds a forecast array with one ResultInfo per <forecast> child. Each entry holds a nested
	 * condition ResultInfo when <condition> is present, and nothing is added when there are no
	 * forecasts.
	 */
	private static void parseForecast(Element elObject, ResultInfo info) {
		List<Node> nodes = elObject.selectNodes("forecast");
		int size = nodes.size();
		if (size > 0) {
			ResultInfo[] forecasts = new ResultInfo[size];
			for (int i = 0; i < size; i++) {
				Object o = nodes.get(i);
				if (o instanceof Element) {
					Element e = (Element) o;
					ResultInfo forecast = new ResultInfo();
					forecasts[i] = forecast;
					forecast.putString("city", e.elementText("city"));
					forecast.putString("date", e.element("datetime").attributeValue("date"));
					forecast.putString("high", e.elementText("high"));
					forecast.putString("low", e.elementText("low"));
					forecast.putString("temp", e.elementText("temp"));
					forecast.putString("wind", e.elementText("wind"));
					forecast.putString("humidity", e.elementText("humidity"));
					Element elCondition = e.element("condition");
					if (elCondition != null) {
						ResultInfo con = new ResultInfo();
						con.putString("description", elCondition.elementText("description"));
						con.putString("image", elCondition.elementText("image"));
						con.putString("imageBg", elCondition.elementText("bg_image"));
						forecast.putResultInfo("condition", con);
					}
				}
			}
			info.putResultInfoArray("forecast", forecasts);
		}
	}

	/**
	 * Returns the text of the first node at elName relative to this element, or null if
	 * there is none. elName may itself be a path, such as "location/city".
	 */
	private static String selectNodeString(Element elObject, String elName) {
		Node content = elObject.selectSingleNode(elName);
		String text = null;
		if (content != null) {
			text = content.getText();
		}
		return text;
	}

	/**
	 * Returns the text of every node matching elName, in document order. When nothing matches it
	 * returns null rather than an empty array, so the key a caller stores holds null.
	 */
	private static String[] selectNodeStringArray(Element elObject, String elName) {
		String[] valueArray = null;
		List<Node> nodes = elObject.selectNodes(elName);
		int size = nodes.size();
		if (size > 0) {
			valueArray = new String[size];
			for (int i = 0; i < size; i++) {
				Object o = nodes.get(i);
				if (o instanceof Node) {
					valueArray[i] = ((Node) o).getText();
				}
			}
		}
		return valueArray;
	}

	/**
	 * Stores a type that readXmlString applies to engine 1 results; passing ModuleType.NULL goes
	 * back to mapping the focus text.
	 */
	public void setModuleType(ModuleType type) {
		mForceModuleType = type;
	}

}
