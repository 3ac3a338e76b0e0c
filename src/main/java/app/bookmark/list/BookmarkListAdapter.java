/*
 * Drives a swipe-capable list of place rows and the actions each row offers. getView builds each
 * row from a SearchItem, choosing its icon, text colour, alignment and checkbox state from the
 * adapter's mode, the static screen mode in SmartSearchMainActivity and the country flag.
 * setSelectedPosition marks one row as selected, reveals its action buttons and caches that item's
 * place fields. onClick then uses that selection and those cached fields to open a map, add or
 * update a bookmark, start route guidance, share, or place a call. It also reads and writes static
 * state held by SmartSearchMainActivity and BookmarkListFragment.
 */
package app.bookmark.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.avn.protocol.AvnCommandHandler;

import app.control.ActivityController;

import app.places.db.BookmarkDatabase;
import app.places.db.PlaceRecord;

import app.settings.SlinkPreferences;

import co.kr.eldalor.dialog.NaviPopup;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.util.DebugLog;

import com.baoyz.swipemenulistview.BaseSwipListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import slink.co.kr.eldalor.bookmarkplace.bookmarkbaidumapsearchview.BaiduMapSearchViewActivity;
import slink.co.kr.eldalor.bookmarkplace.bookmarkbaidumapsearchview.GoogleMapGeoFenceViewActivity;
import slink.co.kr.eldalor.bookmarkplace.bookmarkbaidumapsearchview.GoogleMapSearchViewActivity;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkListFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.SharedActivity;
import slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkListViewDetail;

/**
 * Row views call back into this adapter as their click listener, so one onClick handles the action
 * buttons and checkboxes of every row, telling them apart by view id.
 */
public class BookmarkListAdapter extends BaseSwipListAdapter implements View.OnClickListener {

	private DebugLog logger = new DebugLog();
	private Context context;
	/**
	 * Layout resource inflated for each new row; getView passes it to the inflater when no
	 * recycled view is available.
	 */
	private int layoutResId = 0;
	private ArrayList<SearchItem> items;
	private SearchItem currentItem;
	/**
	 * Shared across calls: getView reassigns it for every row it binds, so it only holds the
	 * holder of the row bound most recently.
	 */
	private ViewHolder holder = null;
	private LayoutInflater inflater;
	/**
	 * One flag per row, sized once in the constructor from the item count at that moment. Indices
	 * stay valid only while the list length stays the same.
	 */
	private boolean[] checked;
	/**
	 * Index of the row whose action buttons are shown, or -1 when no row is selected.
	 */
	private int selectedPosition = -1;
	/**
	 * Integer mode that selects the row styling in getView and the checkbox behaviour in onClick.
	 * The values this class tests are 4, 5, 6, 7, 10, 11 and 12.
	 */
	private int mode = 0;
	private Toast toast;
	/**
	 * Static, so the result of the latest bookmark lookup in onClick is visible to any code that
	 * reads this class.
	 */
	public static PlaceRecord dbData;
	private Drawable backgroundDrawable;
	private LinearLayout editBox;
	private ImageView checkboxView;
	private TextView telView;
	/**
	 * Copied from the chosen item by setSelectedPosition and read by the bookmark, navigation and
	 * share branches of onClick. They stay null until a row is first selected.
	 */
	private String placeName, placeAddress, placeTel, placeLongitude,
			placeLatitude;
	private SlinkPreferences dbHelper;
	/**
	 * When true, getView hides the action buttons on every row, even the selected one. It is set
	 * on each setSelectedPosition call.
	 */
	private boolean clearSelection = false;
	/**
	 * Only ever assigned here, so the location button and its label are always looked up,
	 * labelled, given a listener and shown or hidden together with the other buttons.
	 */
	private boolean showLocation = true;

	/**
	 * The items list is kept by reference, not copied, so getCount and getItem see later changes
	 * to it. The checked array does not grow with it.
	 */
	public BookmarkListAdapter(Context context, int layout,
			ArrayList<SearchItem> items, int mode) {

		this.context = context;
		this.layoutResId = layout;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mode = mode;

		checked = new boolean[items.size()];
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.select_dialog_item);

		logger.print("isCheckedConfrim : " + checked.length);
		// Assigns a new database helper to the static field in SmartSearchMainActivity. This
		// replaces whatever instance was stored there, so each adapter built this way resets the
		// shared bookmark database reference.
		SmartSearchMainActivity.bookmarkDb = new BookmarkDatabase(context, "BookmarkPlace");

		dbHelper = new SlinkPreferences(context);
	}

	// 설명 : 이벤트를 전송하는 함수
	private void logEvent(String action) {
		String category = null;
		switch (SmartSearchMainActivity.screenMode) {
		case 1:
			category = "최근검색어";
			break;
		case 2:
			category = "최근목적지";
			break;
		case 3:
			category = "즐겨찾기";
			break;
		case 4:
			category = "공유하기";
			break;
		// For any screen mode other than 1 to 4 the category stays null and is still passed to
		// sendEvent.
		default:
			break;
		}
		SlinkController.instance.sendEvent(category, action);
	}
	
	@Override
    public boolean getSwipEnableByPosition(int position) {
        switch(position) {
            case 0:
            case 1:
            case 2:
            case 3:
                return false;
            default:
                return false;
        }
        
    }

	/**
	 * Scans the checked array in index order and collects the indices set to true. For example,
	 * flags {false, true, true} give [1, 2], and all-false flags give an empty list.
	 */
	public ArrayList<Integer> getCheckedPositions() {
		int checkedSize = checked.length;
		ArrayList<Integer> checkedItems = new ArrayList<Integer>();

		for (int i = 0; i < checkedSize; i++) {
			if (checked[i]) {
				checkedItems.add(i);
			}
		}
		return checkedItems;
	}

	/**
	 * Treats the string as epoch milliseconds and formats it as month and day in the device's
	 * default time zone. A non-numeric string makes Long.parseLong throw NumberFormatException,
	 * which is why getView filters out null, empty and "null" dates first.
	 */
	public String formatDate(String isoTime) {

		long dateLong = Long.parseLong(isoTime);
		Date date = new Date(dateLong);

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM월 dd일"
				);
		return dateFormat.format(date);
	}

	/**
	 * A position equal to the list size is mapped back to the last item. With 3 items, position 3
	 * returns items.get(2). Any other out-of-range index, or an empty list, is caught and returns
	 * null.
	 */
	@Override
	public SearchItem getItem(int position) {
		try {
			if (items.size() == position) {
				return items.get(position - 1);
			} else {
				return items.get(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void onItemSet(SearchItem aItem) {
	}

	/**
	 * Sets every flag to the same value and does not refresh the list itself; callers need
	 * notifyDataSetChanged for the rows to redraw.
	 */
	public void setAllChecked(boolean mode) {
		int checkedSize = checked.length;

		for (int i = 0; i < checkedSize; i++) {
			checked[i] = mode;
		}
	}


	@Override
	public int getCount() {
		return items.size();
	}


	/**
	 * Returns 0 for every row, so ids cannot be used to tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		currentItem = new SearchItem();
		// A new row gets a ViewHolder with its views looked up once. A recycled row gets its
		// holder back from the view tag instead.
		if (v == null) {
			v = inflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			v.setTag(holder);
			holder.checkbox = (ImageView) v.findViewById(R.id.checkbox);
			holder.image = (ImageView) v.findViewById(R.id.listview_image);
			holder.addressView = (TextView) v.findViewById(R.id.item_address);
			holder.nameView = (TextView) v.findViewById(R.id.item_name);
			holder.mapBack = (LinearLayout) v.findViewById(R.id.child_map_back);
			holder.bookmarkBack = (LinearLayout) v
					.findViewById(R.id.child_bookmark_back);
			holder.navigationBack = (LinearLayout) v
					.findViewById(R.id.child_navigation_back);
			holder.sharedBack = (LinearLayout) v
					.findViewById(R.id.child_shared_back);
			if(showLocation){
				holder.locationBack = (LinearLayout) v
						.findViewById(R.id.child_location_back);
			}
			holder.mapBackText = (TextView) v
					.findViewById(R.id.child_map_back_text);
			holder.bookmarkBackText = (TextView) v
					.findViewById(R.id.child_bookmark_back_text);
			holder.navigationBackText = (TextView) v
					.findViewById(R.id.child_navigation_back_text);
			holder.sharedBackText = (TextView) v
					.findViewById(R.id.child_shared_back_text);
			if(showLocation){
				holder.locationBackText = (TextView) v
						.findViewById(R.id.child_location_back_text);
			}
			
			// Both country branches set the same five action labels.
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				holder.mapBackText.setText(R.string.slink_custom_adapter);
				holder.bookmarkBackText.setText(R.string.slink_custom_adapter1);
				holder.navigationBackText.setText(R.string.slink_custom_adapter2);
				holder.sharedBackText.setText(R.string.slink_custom_adapter3);
				if(showLocation){
					holder.locationBackText.setText(R.string.slink_custom_adapter4);
				}
			} else {

				holder.mapBackText.setText(R.string.slink_custom_adapter);
				holder.bookmarkBackText.setText(R.string.slink_custom_adapter1);
				holder.navigationBackText.setText(R.string.slink_custom_adapter2);
				holder.sharedBackText.setText(R.string.slink_custom_adapter3);
				if(showLocation){
					holder.locationBackText.setText(R.string.slink_custom_adapter4);
				}
			}

		} else {
			holder = (ViewHolder) v.getTag();
		}

		// The earlier new SearchItem() is discarded here. If getItem fails and returns null, the
		// row is returned as it was inflated or recycled.
		currentItem = getItem(position);
		if (currentItem == null) {
			return v;
		}

		// Rows without both a name and an address are returned before any listener or content is
		// applied.
		if ((currentItem.getAddress() == null) || (currentItem.getName() == null)) {
			return v;
		}

		// Listeners are attached on every bind, not only at inflation, so a recycled row always
		// reports to this adapter.
		holder.mapBack.setOnClickListener(this);
		holder.bookmarkBack.setOnClickListener(this);
		holder.navigationBack.setOnClickListener(this);
		holder.sharedBack.setOnClickListener(this);
		if(showLocation){
			holder.locationBack.setOnClickListener(this);
		}

		// Only the selected row shows the action buttons and the selected background. Every other
		// row, and every row when nothing is selected (-1), gets them hidden and the normal
		// background.
		if (selectedPosition != -1) {
			if (selectedPosition == position) {
				v.setBackgroundResource(R.color.listview_selected);
				holder.mapBack.setVisibility(View.VISIBLE);
				holder.bookmarkBack.setVisibility(View.VISIBLE);
				holder.navigationBack.setVisibility(View.VISIBLE);
				holder.sharedBack.setVisibility(View.VISIBLE);
				if(showLocation){
					holder.locationBack.setVisibility(View.VISIBLE);
				}
			} else {
				holder.mapBack.setVisibility(View.GONE);
				holder.bookmarkBack.setVisibility(View.GONE);
				holder.navigationBack.setVisibility(View.GONE);
				holder.sharedBack.setVisibility(View.GONE);
				if(showLocation){
					holder.locationBack.setVisibility(View.GONE);
				}
				v.setBackgroundResource(R.color.listview_normal);
			}
		} else {

			if (selectedPosition == -1) {
				holder.mapBack.setVisibility(View.GONE);
				holder.bookmarkBack.setVisibility(View.GONE);
				holder.navigationBack.setVisibility(View.GONE);
				holder.sharedBack.setVisibility(View.GONE);
				if(showLocation){
					holder.locationBack.setVisibility(View.GONE);
				}
				v.setBackgroundResource(R.color.listview_normal);
			}
		}

		// Runs after the selection pass, so a clear request hides the buttons even on the row that
		// matches selectedPosition.
		if (clearSelection == true) {
			holder.mapBack.setVisibility(View.GONE);
			holder.bookmarkBack.setVisibility(View.GONE);
			holder.navigationBack.setVisibility(View.GONE);
			holder.sharedBack.setVisibility(View.GONE);
			if(showLocation){
				holder.locationBack.setVisibility(View.GONE);
			}
			v.setBackgroundResource(R.color.listview_normal);
		}
		// These lookups run on every bind. checkboxView, telView and editBox are instance fields,
		// so after the call they refer to the last bound row.
		holder.image = (ImageView) v.findViewById(R.id.listview_image);
		// 장소명 초기화
		TextView nameView = (TextView) v.findViewById(R.id.item_name);
		// 상세정보 초기화
		TextView addressView = (TextView) v.findViewById(R.id.item_address);
		// 날짜 초기화
		TextView dateView = (TextView) v.findViewById(R.id.item_date);
		// 체크버튼 초기화
		checkboxView = (ImageView) v.findViewById(R.id.checkbox);
		// 전화번호 초기화
		telView = (TextView) v.findViewById(R.id.item_tel);

		editBox = (LinearLayout) v.findViewById(R.id.editbox);

		// First icon pass. Outside mode 4 the icon follows the screen mode (1, 2 or 3). In screen
		// mode 2 the address turns red when the bookmark search is empty or a saved screen flag is
		// set, and black otherwise.
		if (this.mode != 4) {

			if (SmartSearchMainActivity.screenMode == 1) {
				backgroundDrawable = context
						.getResources()
						.getDrawable(
								R.drawable.search_smartsearch_main_list_destination);
				holder.image.setBackgroundDrawable(backgroundDrawable);
			} else if (SmartSearchMainActivity.screenMode == 2) {
				backgroundDrawable = context
						.getResources()
						.getDrawable(
								R.drawable.search_smartsearch_main_list_search);
				holder.image.setBackgroundDrawable(backgroundDrawable);
				if (BookmarkSearchFragment.emptyState
						|| SmartSearchMainActivity.hasSavedScreen) {
					addressView.setTextColor(Color.RED);
				} else {
					addressView
							.setTextColor(Color.BLACK);
				}

			} else if (SmartSearchMainActivity.screenMode == 3) {
				backgroundDrawable = context
						.getResources()
						.getDrawable(
								R.drawable.search_smartsearch_main_list_places);
				holder.image.setBackgroundDrawable(backgroundDrawable);
			}
		} else {
			backgroundDrawable = context.getResources().getDrawable(
					R.drawable.search_smartsearch_main_list_places);
			holder.image.setBackgroundDrawable(backgroundDrawable);
		}

		// The position is stored on the checkbox so onClick can recover which row was tapped. It
		// is read back as an Integer there.
		holder.checkbox.setTag(Integer.valueOf(position));
		// The holder is attached to the row when it is inflated and again here, and the
		// later v.getTag() reads in this method depend on this tag having been set.
		v.setTag(holder);
		holder.checkbox.setOnClickListener(this);

		// In mode 12 a "more result" row gets no icon and a centred black address. Other rows get
		// the search icon and a left-aligned red address, and in Korea their checkbox is also made
		// visible.
		if (this.mode == 12) {
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				if (!currentItem.getAddress().equals(
						context.getResources().getString(R.string.more_result))) {
					holder.image.setVisibility(View.VISIBLE);
					backgroundDrawable = context.getResources().getDrawable(
							R.drawable.search_smartsearch_main_list_search2);
					holder.image.setBackgroundDrawable(backgroundDrawable);
					holder.addressView.setGravity(Gravity.LEFT);
					holder.addressView.setTextColor(Color.RED);
					checkboxView.setVisibility(View.VISIBLE);
					
				} else {
					holder.image.setVisibility(View.GONE);
					holder.addressView.setGravity(Gravity.CENTER);
					holder.addressView.setTextColor(Color.BLACK);
				}
			} else {
				if (!currentItem.getAddress().equals(
						context.getResources().getString(R.string.more_result))) {
					holder.image.setVisibility(View.VISIBLE);
					backgroundDrawable = context.getResources().getDrawable(
							R.drawable.search_smartsearch_main_list_search2);
					holder.image.setBackgroundDrawable(backgroundDrawable);
					holder.addressView.setGravity(Gravity.LEFT);
					holder.addressView.setTextColor(Color.RED);
				} else {
					holder.image.setVisibility(View.GONE);
					holder.addressView.setGravity(Gravity.CENTER);
					holder.addressView.setTextColor(Color.BLACK);
				}
			}
		}

		// The last constructor argument is a layout weight. With width 0 the edit box takes its
		// share of the row from that weight: 840 in mode 4, where the checkbox is hidden, and 720
		// in modes 5 and 11, where it stays visible.
		if (this.mode == 4) {
			backgroundDrawable = context.getResources().getDrawable(
					R.drawable.search_smartsearch_main_list_places);
			holder.image.setBackgroundDrawable(backgroundDrawable);
			editBox.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 840));
			checkboxView.setVisibility(View.GONE);
		} else if (this.mode == 5) {
			backgroundDrawable = context.getResources().getDrawable(
					R.drawable.search_smartsearch_main_list_places);
			holder.image.setBackgroundDrawable(backgroundDrawable);
			editBox.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 720));
			checkboxView.setVisibility(View.VISIBLE);
		} else if (this.mode == 11) {
			backgroundDrawable = context.getResources().getDrawable(
					R.drawable.search_smartsearch_main_list_share);
			holder.image.setBackgroundDrawable(backgroundDrawable);
			editBox.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 720));
			checkboxView.setVisibility(View.VISIBLE);
		}

		// Second icon pass for every mode except 6. In each screen mode, a row whose address
		// equals the "delete all" text is centred with no icon. Other rows get the screen's icon
		// unless the mode is 4.
		if (this.mode != 6) {

			if (SmartSearchMainActivity.screenMode == 1) {
				if (SlinkFlags.country == SlinkFlags.KOREA) {

					holder = (ViewHolder) v.getTag();
					if (currentItem.getAddress().equals(
							context.getResources().getString(R.string.all_delete))) {
						holder.image.setVisibility(View.GONE);
						holder.addressView.setGravity(Gravity.CENTER);
						holder.addressView.setTextColor(Color.BLACK);
					} else {

						if (this.mode != 4) {
							holder.image.setVisibility(View.VISIBLE);
							holder.addressView.setGravity(Gravity.LEFT);
							holder.addressView.setTextColor(Color.RED);
							backgroundDrawable = context
									.getResources()
									.getDrawable(
											R.drawable.search_smartsearch_main_list_destination);
							holder.image.setBackgroundDrawable(backgroundDrawable);
						}
					}

				} else {
					holder = (ViewHolder) v.getTag();
					if (currentItem.getAddress().equals(
							context.getResources().getString(R.string.all_delete))) {
						holder.image.setVisibility(View.GONE);
						holder.addressView.setGravity(Gravity.CENTER);
						holder.addressView.setTextColor(Color.BLACK);
					} else {

						if (this.mode != 4) {
							holder.image.setVisibility(View.VISIBLE);
							holder.addressView.setGravity(Gravity.LEFT);
							holder.addressView.setTextColor(Color.RED);
							backgroundDrawable = context
									.getResources()
									.getDrawable(
											R.drawable.search_smartsearch_main_list_destination);
							holder.image.setBackgroundDrawable(backgroundDrawable);
						}
					}

				}

			} else if (SmartSearchMainActivity.screenMode == 2) {

				if (SlinkFlags.country == SlinkFlags.KOREA) {

					holder = (ViewHolder) v.getTag();
					// In screen mode 2 the text colour is left as set by the first pass; only
					// visibility, gravity and icon change here.
					if (currentItem.getAddress().equals(
							context.getResources().getString(R.string.all_delete))) {
						holder.image.setVisibility(View.GONE);
						holder.addressView.setGravity(Gravity.CENTER);
					} else {
						if (this.mode != 4) {
							holder.image.setVisibility(View.VISIBLE);
							holder.addressView.setGravity(Gravity.LEFT);
							backgroundDrawable = context
									.getResources()
									.getDrawable(
											R.drawable.search_smartsearch_main_list_search);
							holder.image.setBackgroundDrawable(backgroundDrawable);
						}
					}
				} else {
					holder = (ViewHolder) v.getTag();
					if (currentItem.getAddress().equals(
							context.getResources().getString(R.string.all_delete))) {
						holder.image.setVisibility(View.GONE);
						holder.addressView.setGravity(Gravity.CENTER);
					} else {
						if (this.mode != 4) {
							holder.image.setVisibility(View.VISIBLE);
							holder.addressView.setGravity(Gravity.LEFT);
							backgroundDrawable = context
									.getResources()
									.getDrawable(
											R.drawable.search_smartsearch_main_list_search);
							holder.image.setBackgroundDrawable(backgroundDrawable);
						}
					}
				}
			} else if (SmartSearchMainActivity.screenMode == 3) {
				// 즐겨찾기 스크린인 경우

				if (SlinkFlags.country == SlinkFlags.KOREA) {
					holder = (ViewHolder) v.getTag();
					if (currentItem.getAddress().equals(
							context.getResources().getString(R.string.all_delete))) {
						holder.image.setVisibility(View.GONE);
						holder.addressView.setGravity(Gravity.CENTER);
						holder.addressView.setTextColor(Color.BLACK);
					} else {
						if (this.mode != 4) {
							holder.image.setVisibility(View.VISIBLE);
							holder.addressView.setGravity(Gravity.LEFT);
							holder.addressView.setTextColor(Color.RED);
							backgroundDrawable = context
									.getResources()
									.getDrawable(
											R.drawable.search_smartsearch_main_list_places);
							holder.image.setBackgroundDrawable(backgroundDrawable);
						}
					}
				} else {
					holder = (ViewHolder) v.getTag();
					if (currentItem.getAddress().equals(
							context.getResources().getString(R.string.all_delete))) {
						holder.image.setVisibility(View.GONE);
						holder.addressView.setGravity(Gravity.CENTER);
						holder.addressView.setTextColor(Color.BLACK);
					} else {
						if (this.mode != 4) {
							holder.image.setVisibility(View.VISIBLE);
							holder.addressView.setGravity(Gravity.LEFT);
							holder.addressView.setTextColor(Color.RED);
							backgroundDrawable = context
									.getResources()
									.getDrawable(
											R.drawable.search_smartsearch_main_list_places);
							holder.image.setBackgroundDrawable(backgroundDrawable);
						}
					}
				}
			} else if (SmartSearchMainActivity.screenMode == 4) {
				// 공유하기 스크린인 경우

				if (SlinkFlags.country == SlinkFlags.KOREA) {
					holder = (ViewHolder) v.getTag();
					if (currentItem.getAddress().equals(
							context.getResources().getString(R.string.all_delete))) {
						holder.image.setVisibility(View.GONE);
						holder.addressView.setGravity(Gravity.CENTER);
						holder.addressView.setTextColor(Color.BLACK);
					} else {
						if (this.mode != 4) {
							holder.image.setVisibility(View.VISIBLE);
							holder.addressView.setGravity(Gravity.LEFT);
							holder.addressView.setTextColor(Color.RED);
							// On the share screen the icon depends on the item type: 3, 20 and 21
							// each select a different share icon. Any other type keeps the icon
							// from the earlier passes.
							if (currentItem.getType() == 3) {
								backgroundDrawable = context
										.getResources()
										.getDrawable(
												R.drawable.search_smartsearch_main_list_share);
								holder.image
										.setBackgroundDrawable(backgroundDrawable);
							} else if (currentItem.getType() == 20) {
								backgroundDrawable = context
										.getResources()
										.getDrawable(
												R.drawable.search_smartsearch_main_list_share1);
								holder.image
										.setBackgroundDrawable(backgroundDrawable);
							} else if (currentItem.getType() == 21) {
								backgroundDrawable = context
										.getResources()
										.getDrawable(
												R.drawable.search_smartsearch_main_list_share2);
								holder.image
										.setBackgroundDrawable(backgroundDrawable);
							}

						}
					}
				} else {
					holder = (ViewHolder) v.getTag();
					if (currentItem.getAddress().equals(
							context.getResources().getString(R.string.all_delete))) {
						holder.image.setVisibility(View.GONE);
						holder.addressView.setGravity(Gravity.CENTER);
						holder.addressView.setTextColor(Color.BLACK);
					} else {
						if (this.mode != 4) {
							holder.image.setVisibility(View.VISIBLE);
							holder.addressView.setGravity(Gravity.LEFT);
							holder.addressView.setTextColor(Color.RED);
							if (currentItem.getType() == 3) {
								backgroundDrawable = context
										.getResources()
										.getDrawable(
												R.drawable.search_smartsearch_main_list_share);
								holder.image
										.setBackgroundDrawable(backgroundDrawable);
							} else if (currentItem.getType() == 20) {
								backgroundDrawable = context
										.getResources()
										.getDrawable(
												R.drawable.search_smartsearch_main_list_share1);
								holder.image
										.setBackgroundDrawable(backgroundDrawable);
							} else if (currentItem.getType() == 21) {
								backgroundDrawable = context
										.getResources()
										.getDrawable(
												R.drawable.search_smartsearch_main_list_share2);
								holder.image
										.setBackgroundDrawable(backgroundDrawable);
							}
						}
					}
				}
			}
		}

		// Repeats the mode 12 styling. In Korea it tests the "more result" text, while the other
		// branch tests the "delete all" text.
		if (this.mode == 12) {
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				holder = (ViewHolder) v.getTag();
				if (currentItem.getAddress().equals(
						context.getResources().getString(R.string.more_result))) {
					holder.image.setVisibility(View.GONE);
					holder.addressView.setGravity(Gravity.CENTER);
					holder.addressView.setTextColor(Color.BLACK);
				} else {
					if (this.mode != 4) {
						holder.image.setVisibility(View.VISIBLE);
						holder.addressView.setGravity(Gravity.LEFT);
						holder.addressView.setTextColor(Color.RED);
						backgroundDrawable = context
								.getResources()
								.getDrawable(
										R.drawable.search_smartsearch_main_list_search2);
						holder.image.setBackgroundDrawable(backgroundDrawable);
					}
				}
			} else {
				holder = (ViewHolder) v.getTag();
				if (currentItem.getAddress().equals(
						context.getResources().getString(R.string.all_delete))) {
					holder.image.setVisibility(View.GONE);
					holder.addressView.setGravity(Gravity.CENTER);
					holder.addressView.setTextColor(Color.BLACK);
				} else {
					if (this.mode != 4) {
						holder.image.setVisibility(View.VISIBLE);
						holder.addressView.setGravity(Gravity.LEFT);
						holder.addressView.setTextColor(Color.RED);
						backgroundDrawable = context
								.getResources()
								.getDrawable(
										R.drawable.search_smartsearch_main_list_search2);
						holder.image.setBackgroundDrawable(backgroundDrawable);
					}
				}
			}
		}

		if (this.mode == 5) {
			// In mode 5 the checkbox image shows the stored flag for this position, so toggling it
			// and then calling notifyDataSetChanged redraws the tick.
			holder = (ViewHolder) v.getTag();
			if (checked[position]) {
				backgroundDrawable = context
						.getResources()
						.getDrawable(
								R.drawable.search_smartsearch_phon_myplacs_checko_n);
				holder.checkbox.setBackgroundDrawable(backgroundDrawable);
			} else {
				backgroundDrawable = context
						.getResources()
						.getDrawable(
								R.drawable.search_smartsearch_phon_myplacs_checkx_n);
				holder.checkbox.setBackgroundDrawable(backgroundDrawable);
			}
			backgroundDrawable = context.getResources().getDrawable(
					R.drawable.search_smartsearch_main_list_places);
			holder.image.setBackgroundDrawable(backgroundDrawable);
		}
		// 음성인식 경우
		if (this.mode == 7) {
			// Mode 7 always uses the voice icon and black address text, whatever the screen mode.
			backgroundDrawable = context.getResources().getDrawable(
					R.drawable.search_smartsearch_main_list_voice);
			holder.image.setBackgroundDrawable(backgroundDrawable);
			holder.addressView
					.setTextColor(Color.BLACK);
		}

		// Applied in every mode, so a "more result" row ends up centred with no icon even if an
		// earlier pass gave it one.
		if (currentItem.getAddress().equals(
				context.getResources().getString(R.string.more_result))) {
			holder.image.setVisibility(View.GONE);
			holder.addressView.setGravity(Gravity.CENTER);
			holder.addressView.setTextColor(Color.BLACK);
		}

		// In modes 10, 11 and 12 the checkbox works as a call button, so it is hidden on rows that
		// only carry a message or command text. Examples are an empty name, the "delete all" or
		// "more result" address, or one of the "no …" placeholder names.
		if (this.mode == 10 || this.mode == 11 || this.mode == 12) {
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				if (currentItem.getName().equals("")
						|| currentItem.getAddress().equals(
								context.getResources().getString(R.string.all_delete))
						|| currentItem.getAddress().equals(
								context.getResources().getString(R.string.more_result))
						|| currentItem.getName().equals(
								context.getResources().getString(R.string.no_result))
						|| currentItem.getName().equals(
								context.getResources().getString(R.string.no_bookmark))
						|| currentItem.getName().equals(
								context.getResources().getString(R.string.more_result))
						|| currentItem.getName().equals(
								context.getResources().getString(R.string.no_sharedlist))
						|| currentItem.getName().equals(
								context.getResources().getString(R.string.no_destination))
						|| currentItem.getName().equals(
								context.getResources().getString(R.string.no_city))
						|| currentItem.getName().equals(
								context.getResources().getString(
										R.string.no_recent_search_word))) {
					holder.checkbox.setVisibility(View.GONE);

				} else {
					holder.checkbox.setVisibility(View.VISIBLE);
				}
			} else {
				if (currentItem.getName().equals("")
						|| currentItem.getAddress().equals(
								context.getResources().getString(R.string.all_delete))
						|| currentItem.getAddress().equals(
								context.getResources().getString(R.string.more_result))
						|| currentItem.getName().equals(
								context.getResources().getString(R.string.no_result))
						|| currentItem.getName().equals(
								context.getResources().getString(R.string.no_bookmark))
						|| currentItem.getName().equals(
								context.getResources().getString(R.string.no_destination))
						|| currentItem.getName().equals(
								context.getResources().getString(R.string.no_city))
						|| currentItem.getName().equals(
								context.getResources().getString(
										R.string.no_recent_search_word))
						|| currentItem.getName().equals(
								context.getResources().getString(R.string.no_sharedlist))) {
					holder.checkbox.setVisibility(View.GONE);

				} else {
					holder.checkbox.setVisibility(View.VISIBLE);
				}
			}
		}
		// A row whose name, longitude and latitude all equal the stored reserved place gets a
		// distinct icon. This runs after every other icon choice, so it takes precedence over
		// them.
		if (dbHelper.isReserve()) {
			// 장소가 있다면
			if (dbHelper.getReserveName().equals(currentItem.getName())
					&& dbHelper.getReserveLon().equals(currentItem.getLongitude())
					&& dbHelper.getReserveLat().equals(currentItem.getLatitude())) {

				backgroundDrawable = context.getResources().getDrawable(
						R.drawable.search_smartsearch_main_list_slink);
				holder.image.setBackgroundDrawable(backgroundDrawable);
			}
		}
		
		nameView.setText(currentItem.getName());
		addressView.setText(currentItem.getAddress());

		// The date line appears only on screen mode 1 and only for a usable date value. On every
		// other screen it is hidden, so recycled rows do not keep an old date.
		if (SmartSearchMainActivity.screenMode == 1) {
			if (currentItem.getDate() != null) {
				if (!currentItem.getDate().equals("")&& !currentItem.getDate().equals("null")) {
					dateView.setVisibility(View.VISIBLE);
					dateView.setText(formatDate(currentItem.getDate()));
				} else {
					dateView.setVisibility(View.GONE);
				}
			} else {
				dateView.setVisibility(View.GONE);
			}
		} else {
			dateView.setVisibility(View.GONE);
		}
		telView.setText(currentItem.getTel());
		return v;
	}

	/**
	 * The position must be below the length the checked array had at construction, or the access
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void toggleChecked(int position) {
		checked[position] = !checked[position];
	}

	/**
	 * Tapping the selected row again deselects it. For example, with row 2 selected, (2, false)
	 * sets -1, and (5, false) selects row 5 and caches its place fields. A position of -1 only
	 * updates the clear flag. Every call ends with a full redraw.
	 */
	public void setSelectedPosition(int position, boolean flag) {
		clearSelection = flag;
		if (position != -1) {
			if (selectedPosition == position) {
				selectedPosition = -1;
			} else {
				selectedPosition = position;

				// The cached fields are replaced only when a new row is selected and its item
				// resolves. Deselecting keeps the previous values, which onClick would still use.
				if (getItem(position) != null) {
					logger.print("리스트선택 테스트 : " + position);
					placeName = getItem(position).getName();
					placeAddress = getItem(position).getAddress();
					placeTel = getItem(position).getTel();
					placeLongitude = getItem(position).getLongitude();
					placeLatitude = getItem(position).getLatitude();

					getItem(position).getMemo();
				}
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public void onClick(View v) {

		String actionName=null;
		Intent intent;
		// Only the map, bookmark, navigation and share cases reach the analytics call after the
		// switch. The location and checkbox cases return early and are not logged.
		switch (v.getId()) {

		case R.id.child_map_back:
			// Reads the item at selectedPosition directly instead of the cached fields. Its values
			// are copied into static fields of SmartSearchMainActivity for the map screen to read.
			SearchItem lastItem = getItem(selectedPosition);
			logger.print("하위 버튼  child_map");
			SmartSearchMainActivity.lastPoiName = lastItem.getName();
			SmartSearchMainActivity.lastPoiTel = lastItem.getTel();
			SmartSearchMainActivity.lastPoiAddress  = lastItem.getAddress();
			SmartSearchMainActivity.lastPoiLongitude = lastItem.getLongitude();
			SmartSearchMainActivity.lastPoiLatitude = lastItem.getLatitude();
			SmartSearchMainActivity.poiMemo = lastItem.getMemo();
		
			// Korea opens the Google map screen and other countries the Baidu one, both with
			// request code 3, so results come back to SmartSearchMainActivity's onActivityResult.
			if (SlinkFlags.country == SlinkFlags.KOREA) {
				intent = new Intent(context, GoogleMapSearchViewActivity.class);
			} else {
				intent = new Intent(context, BaiduMapSearchViewActivity.class);
			}

			SmartSearchMainActivity.instance.startActivityForResult(intent, 3);

			// When mirroring is enabled, a packet built from a fixed command byte is sent, and
			// message 4 is posted to the activity's icon handler.
			if (dbHelper.isMirroringPreference()) {
				AvnCommandHandler.instance.sendPacket(AvnCommandHandler.instance.buildPacket((byte) -31));

				Message msg = Message.obtain();
                msg.what = 4;
                SmartSearchMainActivity.instance.circleIconHandler.sendMessage(msg);
                
			}
			
			if (SmartSearchMainActivity.instance != null) {
				SmartSearchMainActivity.instance.sendSearchHistory(0, 0, "", SmartSearchMainActivity.lastPoiName, SmartSearchMainActivity.lastPoiLatitude, SmartSearchMainActivity.lastPoiLongitude);
			}
			actionName = "지도보기";
			
			break;
		// Works from the fields cached by setSelectedPosition. The outer limit check allows a new
		// bookmark only while fewer than 50 exist; otherwise it shows a limit toast.
		case R.id.child_bookmark_back:
			logger.print("하위 버튼  child_bookmark name : " + placeName);
			if (SmartSearchMainActivity.instance != null) {
				if (SmartSearchMainActivity.instance.getBookmarkCount() < 50) {

					// The existing record is looked up either by name or by longitude, depending
					// on the static key flag.
					if (!SmartSearchMainActivity.useLongitudeKey) {
						dbData = SmartSearchMainActivity.bookmarkDb.findPlace("name",
								placeName);
					} else {
						dbData = SmartSearchMainActivity.bookmarkDb.findPlace("longitude",
							placeLongitude);
					}
					
					// No record was found. A new one is inserted only when both name and address
					// are non-empty. The list fragment is flagged to refresh either way, and the
					// place is forwarded to the controller.
					if (dbData == null) {
						logger.print("m_SLinkDBData == null");
						if (SlinkFlags.country == SlinkFlags.KOREA) {
							toast = Toast.makeText(
									context, context.getResources().getString(R.string.bookmark_add),
									Toast.LENGTH_SHORT);
							toast.show();
						} else {
							toast = Toast.makeText(
									context, context.getResources().getString(R.string.bookmark_add),
									Toast.LENGTH_SHORT);
							toast.show();
						}

						if (placeName != null && placeAddress != null &&
								!placeName.equals("") && !placeAddress.equals("")) {

							SmartSearchMainActivity.bookmarkDb.insertPlace(placeName,
									placeAddress, placeTel, placeLongitude, placeLatitude,
									"1",
									"2",
									SmartSearchMainActivity.instance
											.currentTimeString(),
									SmartSearchMainActivity.instance
											.currentTimeString());

							logger.print("즐겨찾기 추가!! : "
									+ SmartSearchMainActivity.screenMode);

						}
						BookmarkListFragment.needsRefresh = true;
						logger.print("MainActivity.m_BookmarkInfo.bookmarkAdd send");

						// The first branch forwards directly when a controller exists and all five
						// fields are non-null. Otherwise bookmark sync is initialised first and
						// forwarding happens only if a controller then exists.
						if (SmartSearchMainActivity.controller != null
								&& placeName != null && placeAddress != null
								&& placeTel != null
								&& placeLongitude != null
								&& placeLatitude != null) {
							SmartSearchMainActivity.controller
									.forwardSetup(placeName, placeAddress,
											placeTel,
											placeLongitude, placeLatitude,
											ActivityController.cmdNone,
											ActivityController.cmdLogin);
						} else {
							if (SmartSearchMainActivity.instance != null) {
								SmartSearchMainActivity.instance
										.initBookmarkSync();

								if (SmartSearchMainActivity.controller != null) {

									SmartSearchMainActivity.controller
											.forwardSetup(
													placeName, placeAddress,
													placeTel,
													placeLongitude,
													placeLatitude,
													ActivityController.cmdNone,
													ActivityController.cmdLogin);
								}
							}
						}
					} else {

						if (dbData != null) {
							// The record exists and its bookmark flag is not "1". The user is told
							// it is already bookmarked, the record is updated, and the bookmark
							// list is reloaded with row 0 selected and scrolled into view.
							if (!dbData.bookmark.equals("1")) {
								if (SlinkFlags.country == SlinkFlags.KOREA) {
									toast = Toast.makeText(
											context,
											context.getResources().getString(
													R.string.bookmark_already),
											Toast.LENGTH_SHORT);
									toast.show();
								} else {
									toast = Toast.makeText(
											context,
											context.getResources().getString(
													R.string.bookmark_already),
											Toast.LENGTH_SHORT);
									toast.show();
								}
								SmartSearchMainActivity.bookmarkDb
										.updateAddressTelBookmark(placeName, placeAddress,
												placeTel,
												"2",
												SmartSearchMainActivity.instance
														.currentTimeString(),
												placeLongitude);

								if (BookmarkListFragment.instance != null) {
									BookmarkListFragment.instance
											.loadBookmarks(false);
									Message msg = Message.obtain();
					                msg.what = 1;
					                BookmarkListFragment.instance.refreshHandler.sendMessage(msg);
					                BookmarkListFragment.adapter.setSelectedPosition(0, true);
					                BookmarkListFragment.selectedPosition = 0;
					                BookmarkListFragment.instance.listView
									.setSelection(0);
								}
								if (SmartSearchMainActivity.controller == null) {
									if (SmartSearchMainActivity.instance != null) {
										SmartSearchMainActivity.instance
												.initBookmarkSync();
										if (SmartSearchMainActivity.controller != null) {
											SmartSearchMainActivity.controller
													.forwardDetails(
															placeName,
															placeName,
															placeAddress,
															placeTel,
															"");
										}
									}
								} else {
									SmartSearchMainActivity.controller
											.forwardDetails(placeName,
													placeName, placeAddress,
													placeTel,
													"");
								}
							} else {
								// A record was found with bookmark flag "1". It is updated to "2"
								// with a new timestamp, and setup is forwarded with the login
								// command in both command positions.
								logger.print("m_SLinkDBData != null");
								if (SlinkFlags.country == SlinkFlags.KOREA) {
									toast = Toast.makeText(
											context,
											context.getResources().getString(
													R.string.bookmark_add),
											Toast.LENGTH_SHORT);
									toast.show();
								} else {
									toast = Toast.makeText(
											context,
											context.getResources().getString(
													R.string.bookmark_add),
											Toast.LENGTH_SHORT);
									toast.show();
								}
								SmartSearchMainActivity.bookmarkDb
										.updateAddressTelBookmark(placeName, placeAddress,
												placeTel,
												"2",
												SmartSearchMainActivity.instance
														.currentTimeString(),
												placeLongitude);

								BookmarkListFragment.needsRefresh = true;
								logger.print("MainActivity.m_BookmarkInfo.bookmarkAdd send");

								// Without a controller, bookmark sync is initialised first, and
								// setup is forwarded only if that produced one.
								if (SmartSearchMainActivity.controller == null) {
									if (SmartSearchMainActivity.instance != null) {
										SmartSearchMainActivity.instance
												.initBookmarkSync();
										if (SmartSearchMainActivity.controller != null) {
											SmartSearchMainActivity.controller
													.forwardSetup(
															placeName,
															placeAddress,
															placeTel,
															placeLongitude,
															placeLatitude,
															ActivityController.cmdLogin,
															ActivityController.cmdLogin);
										}
									}
								} else {
									SmartSearchMainActivity.controller
											.forwardSetup(placeName,
													placeAddress, placeTel,
													placeLongitude,
													placeLatitude,
													ActivityController.cmdLogin,
													ActivityController.cmdLogin);
								}
							}
						} else {
							if (SlinkFlags.country == SlinkFlags.KOREA) {
								toast = Toast.makeText(
										context,
										context.getResources().getString(
												R.string.bookmark_already),
										Toast.LENGTH_SHORT);
								toast.show();
							} else {
								toast = Toast.makeText(
										context,
										context.getResources().getString(
												R.string.bookmark_already),
										Toast.LENGTH_SHORT);
								toast.show();
							}
						}
					}
				} else {
					if (SlinkFlags.country == SlinkFlags.KOREA) {
						toast = Toast
								.makeText(context, context.getResources().getString(
										R.string.favorite50), Toast.LENGTH_SHORT);
						toast.show();
					} else {
						toast = Toast
								.makeText(context, context.getResources().getString(
										R.string.favorite50), Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			}
			// Runs after every outcome of the bookmark case, including the limit case and a null
			// activity instance, using the cached place fields.
			SmartSearchMainActivity.instance.sendBookmarkInfo(0, placeName, placeAddress, placeTel, placeLongitude, placeLatitude);
			actionName = "즐겨찾기 추가";
			break;
		case R.id.child_navigation_back:

			// Route guidance opens a popup with the cached place passed under the keys poi, tel,
			// addr, lon and lat.
			intent = new Intent(context, NaviPopup.class);
			intent.putExtra("poi", placeName);
			intent.putExtra("tel", placeTel);
			intent.putExtra("addr", placeAddress);
			intent.putExtra("lon", placeLongitude);
			intent.putExtra("lat", placeLatitude);

			context.startActivity(intent);
			
			actionName = "경로안내";
			
			break;
		case R.id.child_shared_back:
			intent = new Intent(context, SharedActivity.class);
			intent.putExtra("poi", placeName);
			intent.putExtra("tel", placeTel);
			intent.putExtra("addr", placeAddress);
			intent.putExtra("lon", placeLongitude);
			intent.putExtra("lat", placeLatitude);

			// The share screen receives the literal string "null" for memo, fence and both dates,
			// not Java null.
			intent.putExtra("memo", "null");
			intent.putExtra("fence", "null");
			intent.putExtra("startdate", "null");
			intent.putExtra("enddate", "null");

			context.startActivity(intent);
			logger.print("하위 버튼  child_shared");
			actionName = "공유하기";
			

			break;

		// Opens the geofence map screen with request code 3 and returns before analytics, unlike
		// the other action buttons.
		case R.id.child_location_back:
			
			intent = new Intent(context,GoogleMapGeoFenceViewActivity.class);
			SmartSearchMainActivity.instance.startActivityForResult(intent, 3);
			logger.print("하위 버튼  child_location");

			return;
		case R.id.checkbox:
			logger.print("onClick ActivityListViewCustomAdapter : " + this.mode);
			// Depends on the Integer tag set in getView. A checkbox without that tag would make
			// this cast fail.
			int position = (Integer) v.getTag();
			
			// In modes 10, 11 and 12 a tap dials the row's number. A null, empty or
			// whitespace-only number (for example "  ") falls through to the "no phone number"
			// toast instead.
			if (this.mode == 10 || this.mode == 11 || this.mode == 12) {

				String telNum = getItem(position).getTel();
				if (telNum == null) {
					logger.print("tel == null 전화번호가 없습니다. 라고 안내해주기");
				} else if (telNum.equals("")|| telNum.replaceAll("\\p{Space}",  "").equals("")) {
					logger.print("tel.equals() : 전화번호가 없습니다. 라고 안내해주기");
				} else {
					// ACTION_CALL dials straight away without a confirmation step and needs the
					// CALL_PHONE permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
					context.startActivity(callIntent);
					return;
				}
				if (SlinkFlags.country == SlinkFlags.KOREA) {
					toast = Toast.makeText(
							context, context.getResources().getString(R.string.no_tel),
							Toast.LENGTH_SHORT);
					toast.show();
				} else {
					toast = Toast.makeText(
							context, context.getResources().getString(R.string.no_tel),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			} else if (this.mode == 4 || this.mode == 5) {
				logger.print("onClick 체크박스 ActivityListViewCustomAdapter");
				// In modes 4 and 5 the tap toggles this row's flag and redraws. The detail screen,
				// if open, is asked to update its overall check state. Other modes ignore the tap.
				toggleChecked(position);
				notifyDataSetChanged();
				// Check for Checkboxes
				if (BookmarkListViewDetail.instance != null) {
					BookmarkListViewDetail.instance.updateAllCheckState();
				}
			}

			return;
		default:
			return;
		
		}
		
		// actionName is set in each case that reaches this point, so the event is always logged
		// with one of four action labels.
		logEvent(actionName);
	}

	/**
	 * Holds the views of one row so a recycled row can be rebound without repeating findViewById.
	 * The location fields are filled only when showLocation is true.
	 */
	class ViewHolder {
		private ImageView checkbox = null;
		private TextView addressView, nameView;
		private ImageView image;
		public LinearLayout mapBack;
		public LinearLayout bookmarkBack;
		public LinearLayout navigationBack;
		public LinearLayout sharedBack;
		public LinearLayout locationBack;
		public TextView mapBackText;
		public TextView bookmarkBackText;
		public TextView navigationBackText;
		public TextView sharedBackText;
		public TextView locationBackText;
	}



}
