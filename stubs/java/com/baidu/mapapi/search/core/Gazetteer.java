package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in data for the Baidu search and location SDKs (their servers' place data): a small
 * gazetteer of places in Suzhou and a few other cities, searched by GeoCoder, PoiSearch,
 * RoutePlanSearch and LocationClient. Coordinates are approximate.
 */
public final class Gazetteer {
	/** province|city|district|street|number|name|latitude|longitude */
	private static final String[] DATA = {
			"江苏省|苏州市|吴中区|星明街||星明街|31.313625|120.662347",
			"江苏省|苏州市|吴中区|东吴北路|299号|吴中商城|31.2735|120.6285",
			"江苏省|苏州市|吴中区|吴中大道|1188号|吴中万达广场|31.2662|120.6268",
			"江苏省|苏州市|吴中区|宝带西路|1号|宝带桥|31.2640|120.6490",
			"江苏省|苏州市|吴中区|长江路|1号|木渎古镇|31.2620|120.5170",
			"江苏省|苏州市|吴中区|越溪街道|88号|旺山景区|31.2300|120.5960",
			"江苏省|苏州市|姑苏区|观前街|1号|观前街|31.3110|120.6240",
			"江苏省|苏州市|姑苏区|东北街|178号|拙政园|31.3243|120.6282",
			"江苏省|苏州市|姑苏区|东北街|204号|苏州博物馆|31.3230|120.6262",
			"江苏省|苏州市|姑苏区|平江路|1号|平江历史街区|31.3150|120.6330",
			"江苏省|苏州市|姑苏区|苏站路|27号|苏州火车站|31.3300|120.6100",
			"江苏省|苏州市|姑苏区|山塘街|1号|山塘街|31.3205|120.5960",
			"江苏省|苏州市|姑苏区|石路|1号|石路步行街|31.3150|120.6000",
			"江苏省|苏州市|姑苏区|留园路|338号|留园|31.3165|120.5905",
			"江苏省|苏州市|姑苏区|寒山寺弄|24号|寒山寺|31.3105|120.5665",
			"江苏省|苏州市|姑苏区|东大街|49号|盘门|31.2925|120.6140",
			"江苏省|苏州市|姑苏区|干将东路|333号|苏州大学|31.3055|120.6380",
			"江苏省|苏州市|姑苏区|人民路|1号|苏州人民商场|31.3120|120.6190",
			"江苏省|苏州市|姑苏区|虎丘山门内|8号|虎丘|31.3370|120.5790",
			"江苏省|苏州市|工业园区|苏惠路|88号|苏州中心|31.3190|120.6780",
			"江苏省|苏州市|工业园区|星港街|199号|东方之门|31.3210|120.6595",
			"江苏省|苏州市|工业园区|星港街|1号|金鸡湖景区|31.3165|120.6700",
			"江苏省|苏州市|工业园区|李公堤|1号|李公堤|31.3060|120.6800",
			"江苏省|苏州市|工业园区|旺墩路|269号|圆融时代广场|31.3250|120.6950",
			"江苏省|苏州市|工业园区|中新大道东|999号|苏州奥体中心|31.3120|120.7550",
			"江苏省|苏州市|工业园区|星湖街|1号|苏州园区站|31.3380|120.7200",
			"江苏省|苏州市|工业园区|仁爱路|150号|独墅湖图书馆|31.2700|120.7350",
			"江苏省|苏州市|工业园区|现代大道|1号|湖东邻里中心|31.3270|120.7050",
			"江苏省|苏州市|虎丘区|长江路|1号|苏州乐园|31.3010|120.5490",
			"江苏省|苏州市|虎丘区|狮山路|1号|狮山公园|31.3000|120.5600",
			"江苏省|苏州市|虎丘区|竹园路|1号|苏州新区火车站|31.3340|120.5430",
			"江苏省|苏州市|相城区|相城大道|1号|苏州北站|31.4190|120.6380",
			"江苏省|苏州市|相城区|阳澄湖西路|1号|相城活力岛|31.3880|120.6450",
			"江苏省|苏州市|吴江区|中山南路|1号|吴江汽车站|31.1560|120.6440",
			"江苏省|苏州市|吴江区|同里镇|1号|同里古镇|31.1570|120.7220",
			"江苏省|苏州市|昆山市|全福路|1号|周庄古镇|31.1170|120.8460",
			"江苏省|苏州市|昆山市|前进中路|1号|昆山火车站|31.3900|120.9500",
			"江苏省|苏州市|常熟市|虞山北路|1号|虞山公园|31.6600|120.7380",
			"上海市|上海市|黄浦区|南京东路|1号|南京东路步行街|31.2380|121.4800",
			"上海市|上海市|黄浦区|人民大道|200号|人民广场|31.2310|121.4740",
			"上海市|上海市|浦东新区|世纪大道|1号|陆家嘴|31.2400|121.5000",
			"上海市|上海市|闵行区|申虹路|1号|虹桥火车站|31.1945|121.3200",
			"江苏省|无锡市|梁溪区|中山路|1号|三阳广场|31.5750|120.3000",
			"江苏省|无锡市|梁溪区|兴源北路|1号|无锡火车站|31.5880|120.3050",
			"江苏省|无锡市|滨湖区|鼋渚路|1号|鼋头渚|31.5250|120.2230",
			"江苏省|南京市|秦淮区|中山南路|1号|新街口|32.0420|118.7840",
			"江苏省|南京市|雨花台区|玉兰路|1号|南京南站|31.9680|118.7970",
			"江苏省|南京市|玄武区|龙蟠路|1号|南京火车站|32.0890|118.7970",
	};

	/** Beyond this many metres from every place, a point has no address. */
	private static final double NEAR_METRES = 50000;

	private static List<Place> places;

	public static final class Place {
		public final String province, city, district, street, number, name;
		public final LatLng location;

		Place(String line) {
			String[] f = line.split("\\|", -1);
			province = f[0];
			city = f[1];
			district = f[2];
			street = f[3];
			number = f[4];
			name = f[5];
			location = new LatLng(Double.parseDouble(f[6]), Double.parseDouble(f[7]));
		}

		/** district + street + number, e.g. 姑苏区东北街178号 */
		public String address() {
			return district + street + number;
		}

		public PoiInfo toPoiInfo() {
			PoiInfo p = new PoiInfo();
			p.name = name;
			p.address = address();
			p.city = city;
			p.province = province;
			p.location = location;
			return p;
		}
	}

	private Gazetteer() {
	}

	private static synchronized List<Place> all() {
		if (places == null) {
			places = new ArrayList<Place>();
			for (String line : DATA) {
				places.add(new Place(line));
			}
		}
		return places;
	}

	public static double distance(LatLng a, LatLng b) {
		double dx = (a.longitude - b.longitude) * Math.cos(Math.toRadians((a.latitude + b.latitude) / 2)) * 111320;
		double dy = (a.latitude - b.latitude) * 110540;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** The place nearest to the point, null when none is within 50 km. */
	public static Place nearest(LatLng p) {
		Place best = null;
		double bestDist = NEAR_METRES;
		for (Place place : all()) {
			double d = distance(p, place.location);
			if (d <= bestDist) {
				bestDist = d;
				best = place;
			}
		}
		return best;
	}

	private static String trimCity(String city) {
		city = city == null ? "" : city.trim();
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	/** The places of the city (all places when no city is given). */
	private static List<Place> inCity(String city) {
		String c = trimCity(city);
		if (c.length() == 0) {
			return all();
		}
		List<Place> found = new ArrayList<Place>();
		for (Place p : all()) {
			if (trimCity(p.city).equals(c)) {
				found.add(p);
			}
		}
		return found;
	}

	/** The query without blanks and without a leading province or city name (苏州市, not 苏州). */
	private static String normalize(String q, List<Place> scope) {
		q = q == null ? "" : q.replaceAll("\\s", "");
		for (Place p : scope) {
			for (String prefix : new String[] { p.province, p.city }) {
				if (prefix.length() > 0 && q.startsWith(prefix) && q.length() > prefix.length()) {
					q = q.substring(prefix.length());
				}
			}
		}
		return q;
	}

	/**
	 * The place the name stands for in the city: its name, street + number, district + street +
	 * number or district + name, or a street that only one place of the city lies on. null when
	 * none or several match.
	 */
	public static Place find(String city, String query) {
		List<Place> scope = inCity(city);
		String q = normalize(query, scope);
		if (q.length() == 0) {
			return null;
		}
		Place byStreet = null;
		int onStreet = 0;
		for (Place p : scope) {
			if (q.equals(p.name) || q.equals(p.street + p.number) || q.equals(p.address()) || q.equals(p.district + p.name)) {
				return p;
			}
			if (q.equals(p.street) || q.equals(p.district + p.street)) {
				byStreet = p;
				onStreet++;
			}
		}
		return onStreet == 1 ? byStreet : null;
	}

	/** Up to five places of the city whose name or address shares at least two characters in a row with the query, best first. */
	public static List<Place> suggest(String city, String query) {
		List<Place> scope = inCity(city);
		final String q = normalize(query, scope);
		List<Place> found = new ArrayList<Place>();
		for (Place p : scope) {
			if (score(q, p) >= 2) {
				found.add(p);
			}
		}
		Collections.sort(found, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return score(q, b) - score(q, a);
			}
		});
		return found.size() > 5 ? found.subList(0, 5) : found;
	}

	private static int score(String q, Place p) {
		return Math.max(common(q, p.name), common(q, p.address()));
	}

	/** length of the longest common substring */
	private static int common(String a, String b) {
		int best = 0;
		int[] prev = new int[b.length() + 1];
		for (int i = 1; i <= a.length(); i++) {
			int[] cur = new int[b.length() + 1];
			for (int j = 1; j <= b.length(); j++) {
				if (a.charAt(i - 1) == b.charAt(j - 1)) {
					cur[j] = prev[j - 1] + 1;
					best = Math.max(best, cur[j]);
				}
			}
			prev = cur;
		}
		return best;
	}

	/** The places of the city whose name or address contains the keyword, those with it in the name first. */
	public static List<Place> search(String city, String keyword) {
		List<Place> scope = inCity(city);
		String k = normalize(keyword, scope);
		List<Place> byName = new ArrayList<Place>(), byAddress = new ArrayList<Place>();
		if (k.length() > 0) {
			for (Place p : scope) {
				if (p.name.contains(k)) {
					byName.add(p);
				} else if (p.address().contains(k)) {
					byAddress.add(p);
				}
			}
		}
		byName.addAll(byAddress);
		return byName;
	}
}
