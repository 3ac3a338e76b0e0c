/*
 * Presents a two-level picker. The list first shows a fixed set of province names, and the city
 * list for the chosen province comes from the matching hard-coded array. Each list tap advances
 * selectionStep. On the second tap the chosen province and city are written into static fields of
 * BookmarkSearchFragment2 and SmartSearchMainActivity, sent as a message to the fragment's
 * areaHandler, stored under the "AREA" preference key, and the activity closes. The two image
 * buttons act as tabs whose touch handling can move the picker back to the province list or to the
 * city list.
 */
package slink.co.kr.eldalor.bookmarkplace.sidoview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import app.bookmark.list.StringListAdapter;
import app.db.RegionDatabase;

import java.util.ArrayList;

import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;

/**
 * The activity registers itself as the touch listener of both tab buttons and as the item click
 * listener of the list, so all user input arrives in onTouch and onItemClick.
 */
public class SIDOActivity extends Activity implements View.OnTouchListener, AdapterView.OnItemClickListener {
	private ImageButton provinceButton;
	private ImageButton cityButton;
	/**
	 * Always holds the list currently shown. showProvinces and showCities replace the reference,
	 * so onItemClick's position always indexes whichever level is on screen.
	 */
	private ArrayList<String> listItems;
	private ArrayAdapter<String> arrayAdapter;
	private ListView sidoListView;
	/**
	 * Public and static, and rebuilt on every showProvinces or showCities call, so any holder of
	 * an earlier value keeps an adapter no longer attached to the list.
	 */
	public static StringListAdapter sidoAdapter;
	private DebugLog logger;
	/**
	 * Counts ACTION_MOVE events received while the touched tab is no longer pressed. It is reset
	 * to 0 whenever a gesture ends or the limit is reached.
	 */
	private int moveCount;
	/**
	 * onItemClick increments this field and onTouch resets it to 0 or 1. A value of 2 is only
	 * reached on the final pick, right before finish().
	 */
	public int selectionStep;// 0: province list shown, 1: city list shown
	/**
	 * Set on ACTION_DOWN and cleared by a cancel or by too many moves off the button. ACTION_UP
	 * only switches the list while it is still true.
	 */
	private boolean dragging = false;
	/**
	 * Set from the first list tap. getCities and the city tab rely on it, so it stays null until a
	 * province has been picked.
	 */
	private String selectedProvince;
	private String selectedCity;
	/**
	 * The order here is the order shown in the province list. Each entry must equal one of the
	 * keys compared in getCities, or that province opens an empty city list.
	 */
	private String[] provinceNames = new String[] { "安徽省", "澳门", "北京", "重庆", "福建省", "甘肃省",
			"广东省", "广西", "贵州省", "海南省", "河北省", "河南省", "黑龙江省", "湖北省", "湖南省", "吉林省",
			"江苏省", "江西省", "辽宁省", "内蒙古", "宁夏", "青海", "山东省", "陕西省", "上海", "四川省",
			"天津", "西藏", "香港", "新疆", "云南省", "浙江省", };

	/**
	 * Each cityNames array below is returned by getCities for exactly one province key.
	 */
	private String[] cityNamesAnhui = new String[] { "安庆市", "蚌埠市", "亳州市", "巢湖市", "池州市",
			"滁州市", "阜阳市", "合肥市", "淮北市", "淮南市", "黄山市", "六安市", "马鞍山市", "宿州市", "铜陵市",
			"芜湖市", "宣城市", };
	private String[] cityNamesMacau = { "澳门特别行政区" };
	private String[] cityNamesBeijing = { "北京市" };
	private String[] cityNamesChongqing = { "重庆市" };
	private String[] cityNamesFujian = { "福州市", "龙岩市", "南平市", "宁德市", "莆田市", "泉州市", "三明市", "厦门市",
			"漳州市", };
	private String[] cityNamesGansu = { "白银市", "定西市", "甘南藏族自治州", "嘉峪关市", "金昌市", "酒泉市", "兰州市",
			"临夏回族自治州", "陇南市", "平凉市", "庆阳市", "天水市", "武威市", "张掖市" };
	private String[] cityNamesGuangdong = { "广东省", "潮州市", "东莞市", "东沙群岛", "佛山市", "广州市", "河源市",
			"惠州市", "江门市", "揭阳市", "茂名市", "梅州市", "清远市", "汕头市", "汕尾市", "韶关市", "深圳市",
			"阳江市", "云浮市", "湛江市", "肇庆市", "中山市", "珠海市", };
	private String[] cityNamesGuangxi = { "广西", "百色市", "北海市", "崇左市", "防城港市", "贵港市", "桂林市",
			"河池市", "贺州市", "来宾市", "柳州市", "南宁市", "钦州市", "梧州市", "玉林市" };
	private String[] cityNamesGuizhou = { "安顺市", "毕节地区", "贵阳市", "六盘水市", "黔东南苗族侗族自治州",
			"黔南布依族苗族自治州", "黔西南布依族苗族自治州", "铜仁地区", "遵义市" };
	private String[] cityNamesHainan = { "海口市", "海南省直辖县级行政单位", "三亚市" };
	private String[] cityNamesHebei = { "保定市", "沧州市", "承德市", "邯郸市", "衡水市", "廊坊市", "秦皇岛市",
			"石家庄市", "唐山市", "邢台市", "张家口市" };
	private String[] cityNamesHenan = { "安阳市", "鹤壁市", "济源市", "焦作市", "开封市", "洛阳市", "漯河市",
			"南阳市", "平顶山市", "濮阳市", "三门峡市", "商丘市", "新乡市", "信阳市", "许昌市", "郑州市",
			"周口市", "驻马店市" };
	private String[] cityNamesHeilongjiang = { "大庆市", "大兴安岭地区", "哈尔滨市", "鹤岗市", "黑河市", "鸡西市",
			"佳木斯市", "牡丹江市", "七台河市", "齐齐哈尔市", "双鸭山市", "绥化市", "伊春市" };
	private String[] cityNamesHubei = { "鄂州市", "恩施土家族苗族自治州", "湖北省直辖县级行政单位", "黄冈市",
			"黄石市", "荆门市", "荆州市", "十堰市", "随州市", "武汉市", "咸宁市", "襄樊市", "孝感市",
			"宜昌市", };
	private String[] cityNamesHunan = { "常德市", "郴州市", "衡阳市", "怀化市", "娄底市", "邵阳市", "湘潭市",
			"湘西土家族苗族自治州", "益阳市", "永州市", "岳阳市", "张家界市", "长沙市", "株洲市" };
	private String[] cityNamesJilin = { "白城市", "白山市", "长春市", "吉林市", "辽源市", "四平市", "松原市",
			"通化市", "延边朝鲜族自治州" };
	private String[] cityNamesJiangsu = { "常州市", "淮安市", "连云港市", "南京市", "南通市", "苏州市", "宿迁市",
			"泰州市", "无锡市", "徐州市", "盐城市", "扬州市", "镇江市" };
	private String[] cityNamesJiangxi = { "抚州市", "赣州市", "吉安市", "景德镇市", "九江市", "南昌市", "萍乡市",
			"上饶市", "新余市", "宜春市", "鹰潭市" };
	private String[] cityNamesLiaoning = { "鞍山市", "本溪市", "朝阳市", "沈阳市", "大连市", "丹东市", "抚顺市",
			"阜新市", "葫芦岛市", "锦州市", "辽阳市", "盘锦市", "铁岭市", "营口市" };
	private String[] cityNamesInnerMongolia = { "内蒙古自治区", "阿拉善盟", "巴彦淖尔市", "包头市", "赤峰市", "鄂尔多斯市",
			"呼和浩特市", "呼伦贝尔市", "通辽市", "乌海市", "乌兰察布市", "锡林郭勒盟", "兴安盟" };
	private String[] cityNamesNingxia = { "宁夏回族自治区", "固原市", "石嘴山市", "吴忠市", "银川市", "中卫市" };
	private String[] cityNamesQinghai = { "果洛藏族自治州", "海北藏族自治州", "海东地区", "海南藏族自治州",
			"海西蒙古族藏族自治州", "黄南藏族自治州", "西宁市", "玉树藏族自治州" };
	private String[] cityNamesShandong = { "滨州市", "德州市", "东营市", "菏泽市", "济南市", "济宁市", "莱芜市",
			"聊城市", "临沂市", "青岛市", "日照市", "泰安市", "威海市", "潍坊市", "烟台市", "枣庄市",
			"淄博市" };
	private String[] cityNamesShaanxi = { "安康市", "宝鸡市", "汉中市", "商洛市", "渭南市", "西安市", "咸阳市",
			"延安市", "榆林市" };
	private String[] cityNamesShanghai = { "上海市" };
	private String[] cityNamesSichuan = { "阿坝藏族羌族自治州", "巴中市", "成都市", "达州市", "德阳市",
			"甘孜藏族自治州", "广安市", "广元市", "乐山市", "凉山彝族自治州", "泸州市", "眉山市", "绵阳市",
			"南充市", "内江市", "攀枝花市", "遂宁市", "雅安市", "宜宾市", "资阳市", "自贡市" };
	private String[] cityNamesTianjin = { "天津市" };
	private String[] cityNamesTibet = { "西藏自治区", "阿里地区", "昌都地区", "拉萨市", "林芝地区", "那曲地区",
			"日喀则地区", "山南地区" };
	private String[] cityNamesHongKong = { "香港特别行政区" };
	private String[] cityNamesXinjiang = { "新疆维吾尔自治区", "阿克苏地区", "阿勒泰地区", "巴音郭楞蒙古自治州",
			"博尔塔拉蒙古自治州", "昌吉回族自治州", "哈密地区", "和田地区", "喀什地区", "克拉玛依市",
			"克孜勒苏柯尔克孜自治州", "塔城地区", "吐鲁番地区", "乌鲁木齐市", "新疆直辖县级行政单位",
			"伊犁哈萨克自治州" };
	private String[] cityNamesYunnan = { "保山市", "楚雄彝族自治州", "大理白族自治州", "德宏傣族景颇族自治州",
			"迪庆藏族自治州", "红河哈尼族彝族自治州", "昆明市", "丽江市", "临沧市", "怒江傈僳族自治州",
			"普洱市", "曲靖市", "文山壮族苗族自治州", "西双版纳傣族自治州", "玉溪市", "昭通市" };
	private String[] cityNamesZhejiang = { "杭州市", "湖州市", "嘉兴市", "金华市", "丽水市", "宁波市", "衢州市",
			"绍兴市", "台州市", "温州市", "舟山市" };

	// 업데이트를 처리하는 핸들러
	public SIDOActivity() {
		moveCount = 0;
		// The handler is created but not stored in any field, so nothing in this class posts
		// messages to it.
		new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				arrayAdapter.notifyDataSetChanged();
			}
		};
	}

	/* 선택된 시/도 정보를 이용하여 구/군 */

	public ArrayList<String> getCities(String provinceName) {

		// A fresh list is built on each call, so clearing or replacing it later never changes the
		// arrays.
		ArrayList<String> cities = new ArrayList<String>();
		int i;
		// Branches are matched by exact string equality. A null argument throws a
		// NullPointerException here, and a name with no branch falls through and returns an empty
		// list.
		if (provinceName.equals("安徽省")) {
			for (i = 0; i < cityNamesAnhui.length; i++) {
				cities.add(cityNamesAnhui[i]);
			}
		} else if (provinceName.equals("澳门")) {
			for (i = 0; i < cityNamesMacau.length; i++) {
				cities.add(cityNamesMacau[i]);
			}
		} else if (provinceName.equals("北京")) {
			for (i = 0; i < cityNamesBeijing.length; i++) {
				cities.add(cityNamesBeijing[i]);
			}
		} else if (provinceName.equals("重庆")) {
			for (i = 0; i < cityNamesChongqing.length; i++) {
				cities.add(cityNamesChongqing[i]);
			}
		} else if (provinceName.equals("福建省")) {
			for (i = 0; i < cityNamesFujian.length; i++) {
				cities.add(cityNamesFujian[i]);
			}
		} else if (provinceName.equals("甘肃省")) {
			for (i = 0; i < cityNamesGansu.length; i++) {
				cities.add(cityNamesGansu[i]);
			}
		} else if (provinceName.equals("广东省")) {
			for (i = 0; i < cityNamesGuangdong.length; i++) {
				cities.add(cityNamesGuangdong[i]);
			}
		} else if (provinceName.equals("广西")) {
			for (i = 0; i < cityNamesGuangxi.length; i++) {
				cities.add(cityNamesGuangxi[i]);
			}
		} else if (provinceName.equals("贵州省")) {
			for (i = 0; i < cityNamesGuizhou.length; i++) {
				cities.add(cityNamesGuizhou[i]);
			}
		} else if (provinceName.equals("海南省")) {
			for (i = 0; i < cityNamesHainan.length; i++) {
				cities.add(cityNamesHainan[i]);
			}
		} else if (provinceName.equals("河北省")) {
			for (i = 0; i < cityNamesHebei.length; i++) {
				cities.add(cityNamesHebei[i]);
			}
		} else if (provinceName.equals("河南省")) {
			for (i = 0; i < cityNamesHenan.length; i++) {
				cities.add(cityNamesHenan[i]);
			}
		} else if (provinceName.equals("黑龙江省")) {
			for (i = 0; i < cityNamesHeilongjiang.length; i++) {
				cities.add(cityNamesHeilongjiang[i]);
			}
		} else if (provinceName.equals("湖北省")) {
			for (i = 0; i < cityNamesHubei.length; i++) {
				cities.add(cityNamesHubei[i]);
			}
		} else if (provinceName.equals("湖南省")) {
			for (i = 0; i < cityNamesHunan.length; i++) {
				cities.add(cityNamesHunan[i]);
			}
		} else if (provinceName.equals("吉林省")) {
			for (i = 0; i < cityNamesJilin.length; i++) {
				cities.add(cityNamesJilin[i]);
			}
		} else if (provinceName.equals("江苏省")) {
			for (i = 0; i < cityNamesJiangsu.length; i++) {
				cities.add(cityNamesJiangsu[i]);
			}
		} else if (provinceName.equals("江西省")) {
			for (i = 0; i < cityNamesJiangxi.length; i++) {
				cities.add(cityNamesJiangxi[i]);
			}
		} else if (provinceName.equals("辽宁省")) {
			for (i = 0; i < cityNamesLiaoning.length; i++) {
				cities.add(cityNamesLiaoning[i]);
			}
		} else if (provinceName.equals("内蒙古")) {
			for (i = 0; i < cityNamesInnerMongolia.length; i++) {
				cities.add(cityNamesInnerMongolia[i]);
			}
		} else if (provinceName.equals("宁夏")) {
			for (i = 0; i < cityNamesNingxia.length; i++) {
				cities.add(cityNamesNingxia[i]);
			}
		} else if (provinceName.equals("青海")) {
			for (i = 0; i < cityNamesQinghai.length; i++) {
				cities.add(cityNamesQinghai[i]);
			}
		} else if (provinceName.equals("山东省")) {
			for (i = 0; i < cityNamesShandong.length; i++) {
				cities.add(cityNamesShandong[i]);
			}
		} else if (provinceName.equals("陕西省")) {
			for (i = 0; i < cityNamesShaanxi.length; i++) {
				cities.add(cityNamesShaanxi[i]);
			}
		} else if (provinceName.equals("上海")) {
			for (i = 0; i < cityNamesShanghai.length; i++) {
				cities.add(cityNamesShanghai[i]);
			}
		} else if (provinceName.equals("四川省")) {
			for (i = 0; i < cityNamesSichuan.length; i++) {
				cities.add(cityNamesSichuan[i]);
			}
		} else if (provinceName.equals("天津")) {
			for (i = 0; i < cityNamesTianjin.length; i++) {
				cities.add(cityNamesTianjin[i]);
			}
		} else if (provinceName.equals("西藏")) {
			for (i = 0; i < cityNamesTibet.length; i++) {
				cities.add(cityNamesTibet[i]);
			}
		} else if (provinceName.equals("香港")) {
			for (i = 0; i < cityNamesHongKong.length; i++) {
				cities.add(cityNamesHongKong[i]);
			}
		} else if (provinceName.equals("新疆")) {
			for (i = 0; i < cityNamesXinjiang.length; i++) {
				cities.add(cityNamesXinjiang[i]);
			}
		} else if (provinceName.equals("云南省")) {
			for (i = 0; i < cityNamesYunnan.length; i++) {
				cities.add(cityNamesYunnan[i]);
			}
		} else if (provinceName.equals("浙江省")) {
			for (i = 0; i < cityNamesZhejiang.length; i++) {
				cities.add(cityNamesZhejiang[i]);
			}
		}
		// For example, the key tied to cityNamesBeijing yields a list of size 1, while the key
		// tied to cityNamesAnhui yields its 17 entries in array order.
		return cities;
	}

	/* 전국 시/도 정보 */

	public ArrayList<String> getProvinces() {
		// Copies the province array into a new list, 32 entries in declaration order.
		ArrayList<String> provinces = new ArrayList<String>();
		int i;
		for (i = 0; i < provinceNames.length; i++) {
			provinces.add(provinceNames[i]);
		}
		return provinces;
	}

	/** 선택한 시/도의 하위 구/군리스트 */
	public void showCities() {
		// listItems must already be non-null here. onCreate creates it before initViews runs
		// showProvinces for the first time.
		listItems.clear();
		listItems.remove(listItems);
		// This uses whatever selectedProvince holds. If it is unset or unknown, the list is simply
		// shown empty.
		listItems = getCities(selectedProvince);
		// A new adapter is built and attached each time rather than updating the old one, so the
		// list view always reflects the freshly built list.
		sidoAdapter = new StringListAdapter(this, R.layout.search_sido_custom_listview,
				listItems);
		sidoListView.setAdapter(sidoAdapter);

	}

	/** 시/도 목록을 보여 줌 */
	public void showProvinces() {
		// Uses the same replace-and-reattach steps as showCities, but with the full province list.
		listItems.clear();
		listItems.remove(listItems);
		listItems = getProvinces();

		sidoAdapter = new StringListAdapter(this, R.layout.search_sido_custom_listview,
				listItems);
		sidoListView.setAdapter(sidoAdapter);
	}

	/** SIDO초기화 */
	public void initViews() {
		// These lookups require setContentView to have run first, which onCreate does.
		provinceButton = (ImageButton) findViewById(R.id.ibt_si);
		provinceButton.setOnTouchListener(this);
		cityButton = (ImageButton) findViewById(R.id.ibt_gu);
		cityButton.setOnTouchListener(this);

		sidoListView = (ListView) findViewById(R.id.sidolistview);
		sidoListView.setOnItemClickListener(this);

		// The province list is shown at start, matching the initial selectionStep of 0.
		showProvinces();
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations closes the activity with no transition animation.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById in it depends on
		// this content view.
		setContentView(R.layout.search_sido_activity);

		logger = new DebugLog();

		new RegionDatabase(this, "sido");
		// This must come before initViews, because showProvinces calls clear() on listItems
		// straight away.
		listItems = new ArrayList<String>();


		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,// parent 为
																			// listView,
																			// listView
																			// 中的view,pos
																			// 行,id
			long id) {

		// The step is raised before the checks, so a tap on the province list (step 0) becomes
		// step 1, and a tap on the city list becomes step 2.
		selectionStep++;// ++selectionStep

		if (selectionStep == 1) {// the 1st step,user has selected a provice,
									// here will list all cities belongs to the
									// provice,let user to select one city
			selectedProvince = listItems.get(position);// 得到选中的
			logger.print("si : " + selectedProvince);
			// This replaces listItems, so the next tap's position indexes the city list instead.
			showCities();
			// The city tab is shown as selected and the province tab as normal, so the tabs match
			// the list now visible.
			Drawable image = getResources().getDrawable(
					R.drawable.search_locationsetting_2top_si_s);
			cityButton.setBackgroundDrawable(image);
			
			// 동작때문에 normal image 변경(최종)
			image = getResources().getDrawable(
					R.drawable.search_locationsetting_2top_sang_n);
			provinceButton.setBackgroundDrawable(image);
		} else if (selectionStep == 2) {// the 2nd step-the final step,get the
										// final city
			selectedCity = listItems.get(position);

			// The combined value is the province and the city joined by a single space.
			BookmarkSearchFragment2.selectedArea = selectedProvince + " "
					+ selectedCity;

			// The message carries only the province name in obj. The city travels through the
			// static fields and the preference below.
			Message msg = Message.obtain();
			msg.obj = selectedProvince;
			// This reaches through the fragment's static instance, so that instance must already
			// exist when the final pick is made.
			BookmarkSearchFragment2.instance.areaHandler.sendMessage(msg);
			BookmarkSearchFragment2.currentArea = selectedProvince;
			SmartSearchMainActivity.areaTextView.setText(selectedCity);

			// Only the city name is stored under "AREA", not the province.
			SmartSearchMainActivity.prefStore.putString("AREA", selectedCity);
			BookmarkSearchFragment2.defaultCity = selectedCity;

			// The last step closes the picker through the overridden finish(), so it closes
			// without an animation.
			finish();
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		Drawable image;
		// Each tab button has its own case. Touches on any other view fall to the default branch
		// and are not consumed.
		switch (v.getId()) {
		case R.id.ibt_si:

			// A press on the province tab highlights it at once and arms dragging, so a later
			// release can switch the list.
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				image = getResources().getDrawable(
						R.drawable.search_locationsetting_2top_sang_s);
				provinceButton.setBackgroundDrawable(image);
				image = getResources().getDrawable(
						R.drawable.search_locationsetting_2top_si_n);
				cityButton.setBackgroundDrawable(image);
				dragging = true;

			} else if (MotionEvent.ACTION_UP == me.getAction()) {
				// Reaching ACTION_UP with dragging still set means the gesture was not cancelled.
				// The tab images are set, the step goes back to 0, and the province list is shown
				// again.
				if (dragging) {// we will proceed regardless of whether the
								// first step or the second step has been done.
								// Only dragging is true is ok;
					image = getResources().getDrawable(
							R.drawable.search_locationsetting_2top_sang_s);
					provinceButton.setBackgroundDrawable(image);
					image = getResources().getDrawable(
							R.drawable.search_locationsetting_2top_si_n);
					cityButton.setBackgroundDrawable(image);
					selectionStep = 0;
					showProvinces();
					dragging = false;
					moveCount = 0;
					return true;
				}
				// released after the press was cancelled: restore the images
				image = getResources().getDrawable(
						R.drawable.search_locationsetting_2top_sang_n);
				// This branch leaves the list and selectionStep unchanged and only puts the images
				// back.
				provinceButton.setBackgroundDrawable(image);
				image = getResources().getDrawable(
						R.drawable.search_locationsetting_2top_si_s);
				cityButton.setBackgroundDrawable(image);
				dragging = false;
				moveCount = 0;
				return true;

			} else if (MotionEvent.ACTION_MOVE == me.getAction()) {
				// keep the press while the button is pressed, otherwise
				// cancel it after 10 move events
				if (provinceButton.isPressed()) {

					// While the finger stays on the button, the press is kept alive and moveCount
					// is not advanced.
					dragging = true;
					return false;
				}
				// Off the button, moves 1 to 10 each raise moveCount and return. The 11th move
				// finds moveCount at 10, clears dragging, and then falls through to reset the
				// counter.
				if (moveCount < 10) {
					moveCount++;
					return false;
				} else {
					dragging = false;
				}

			} else if (MotionEvent.ACTION_CANCEL == me.getAction()) {
				// A cancelled gesture disarms the pending switch, so the following ACTION_UP takes
				// the restore branch.
				dragging = false;
			} else {
				// Other actions are ignored and leave dragging and moveCount as they are.
				return false;
			}
			// This is reached after DOWN, after a cancel, or after the move limit, and starts the
			// next count from 0.
			moveCount = 0;

			break;
		case R.id.ibt_gu:
			// The city tab ignores every touch until a province has been picked, because
			// showCities needs selectedProvince.
			if (selectionStep < 1) {
				return false;// no province selected yet
			}
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				/** 구 불 켜기 */
				image = getResources().getDrawable(
						R.drawable.search_locationsetting_2top_si_s);
				cityButton.setBackgroundDrawable(image);
				dragging = true;

			} else if (MotionEvent.ACTION_UP == me.getAction()) {
				if (dragging) {// we will proceed, Only dragging is true is ok;
					image = getResources().getDrawable(
							R.drawable.search_locationsetting_2top_si_s);
					cityButton.setBackgroundDrawable(image);
					// The step goes back to 1 rather than 0, so the next list tap is treated as
					// the final city pick.
					selectionStep = 1;
					showCities();
					dragging = false;
					moveCount = 0;
					return true;

				}
				// released after the press was cancelled: restore the image
				image = getResources().getDrawable(
						R.drawable.search_locationsetting_2top_si_s);
				// Unlike the province tab, both the armed and the disarmed release set the same
				// selected image here. The only difference is whether the city list is rebuilt.
				cityButton.setBackgroundDrawable(image);
				dragging = false;
				moveCount = 0;
				return true;

			} else if (MotionEvent.ACTION_MOVE == me.getAction()) {
				// keep the press while the button is pressed, otherwise
				// cancel it after 10 move events
				if (cityButton.isPressed()) {
					dragging = true;
					return false;
				}
				if (moveCount < 10) {
					moveCount++;
					return false;
				} else {
					dragging = false;
				}

			} else if (MotionEvent.ACTION_CANCEL == me.getAction()) {
				dragging = false;
			} else {
				return false;
			}
			// As with the province tab, the move counter starts over after DOWN, a cancel, or
			// hitting the move limit.
			moveCount = 0;
			break;
		// Touches on views other than the two tabs are logged and not consumed.
		default:
			logger.print("default");
			return false;
		}
		// Events that fall through the switch return false. This lets the button's own touch
		// handling run, which keeps isPressed() current for the ACTION_MOVE checks.
		return false;
	}

}
