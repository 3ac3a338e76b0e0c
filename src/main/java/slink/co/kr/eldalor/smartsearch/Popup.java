/*
 * Confirmation dialog activity that asks before deleting bookmark or search entries, then starts
 * the deletion on whichever list screen asked for it. It gets no data from its intent. onCreate
 * reads static fields on SlinkFlags, SmartSearchMainActivity and the bookmark fragments to choose
 * its wording. onClick reads the fragments' all-delete flags and screenMode to decide which
 * fragment's static instance to call. Callers must set those flags before this activity starts;
 * confirming clears the flag it acted on, cancelling clears all four, and both close without an
 * animation.
 */
package slink.co.kr.eldalor.smartsearch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;
import co.kr.eldalor.slink.SlinkFlags;
import co.kr.eldalor.util.DebugLog;

import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkListFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchFragment2;
import slink.co.kr.eldalor.bookmarkplace.bookmarksearchview.BookmarkSearchListFragment;
import slink.co.kr.eldalor.bookmarkplace.bookmarkview.BookmarkListViewDetail;

public class Popup extends Activity implements OnClickListener{
	private Context context;
	private ImageButton okButton, noButton;
	private TextView okText, noText;
	private TextView nameText, bodyText;
	private TextView deleteText;
	private ImageView emptyImage1, emptyImage2, emptyImage3, emptyImage4;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Only its print method is used, once in each bulk-delete branch of onClick, with a fixed
	 * label.
	 */
	private DebugLog toastUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_popup);
		context = this;
		// Black at alpha 100 out of 255 gives ARGB 0x64000000, a dark translucent scrim behind the
		// dialog content.
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAlpha(100);
		LinearLayout main = (LinearLayout)findViewById(R.id.popupmain);
        main.setBackgroundColor(paint.getColor());
		toastUtil = new DebugLog();
		okButton = (ImageButton)findViewById(R.id.btnok);
		okButton.setOnClickListener(this);
		noButton = (ImageButton)findViewById(R.id.btnno);
		noButton.setOnClickListener(this);
		okText = (TextView)findViewById(R.id.textok);
		noText = (TextView)findViewById(R.id.textno);
		bodyText = (TextView)findViewById(R.id.text1);
			// Button captions and body text always come from fixed string resources, replacing
			// whatever the layout set.
			okText.setText(R.string.slink_popup);
			noText.setText(R.string.slink_popup1);
			bodyText.setText(R.string.slink_popup2);
		deleteText = (TextView)findViewById(R.id.deletepopup);
		nameText = (TextView)findViewById(R.id.popupname);
		emptyImage1 = (ImageView)findViewById(R.id.empty1);
		emptyImage2 = (ImageView)findViewById(R.id.empty2);
		emptyImage3 = (ImageView)findViewById(R.id.empty3);
		emptyImage4 = (ImageView)findViewById(R.id.empty4);
		
		emptyImage1.setOnClickListener(this);
		emptyImage2.setOnClickListener(this);
		emptyImage3.setOnClickListener(this);
		emptyImage4.setOnClickListener(this);
		// When country equals KOREA, generic wording is shown. Otherwise the selected
		// name or keyword is placed in front of delete_body2.
		if(SlinkFlags.country == SlinkFlags.KOREA) {
			// While a bookmark detail view is active, its single-item wording wins over every
			// screenMode case below.
			if(BookmarkListViewDetail.bookmarkActive == false) {
				if(SmartSearchMainActivity.screenMode == 1){
					// A selection of exactly "All" means a bulk delete, so an all-specific message
					// replaces delete_body. selectedName must be non-null when screenMode is 1.
					if(BookmarkSearchFragment2.selectedName.equals("All") == false) {
						deleteText.setText(context.getResources().getString(R.string.delete_body));
					}else{
						deleteText.setText(context.getResources().getString(R.string.delete_all_lately_destination));
					}
				}else if(SmartSearchMainActivity.screenMode == 2) {
					if(BookmarkSearchFragment.selectedKeyword.equals("All") == false) {	
						deleteText.setText(context.getResources().getString(R.string.delete_body));
					}else{
						deleteText.setText(context.getResources().getString(R.string.delete_all_search_name));
					}
				}else if(SmartSearchMainActivity.screenMode == 3) {
					if(BookmarkListFragment.selectedKeyword.equals("All") == false) {
						deleteText.setText(context.getResources().getString(R.string.delete_body));
					}else{
						deleteText.setText(context.getResources().getString(R.string.delete_all_bookmark));
					}
				}else if(SmartSearchMainActivity.screenMode == 4) {
					if(BookmarkSearchListFragment.selectedKeyword.equals("All") == false) {
						deleteText.setText(context.getResources().getString(R.string.delete_body));
					}else{
						deleteText.setText(context.getResources().getString(R.string.delete_all_shared));
					}
				}else{
					// For a screenMode outside 1 to 4, onCreate stops here and nameText keeps its
					// layout text; the click listeners are already wired, so the popup still
					// responds.
					return;
				}
				// This second line is shared by all four list screens and is skipped only by the
				// early return above.
				nameText.setText(context.getResources().getString(R.string.delete_body2));
			}else{
				deleteText.setText(context.getResources().getString(R.string.delete_body));
				nameText.setText(context.getResources().getString(R.string.delete_body1));
			}
		}else{
			// Outside Korea the selected value itself is shown, under the same delete_body heading
			// for every mode.
			if(BookmarkListViewDetail.bookmarkActive == false) {
				if(SmartSearchMainActivity.screenMode == 1){
					deleteText.setText(context.getResources().getString(R.string.delete_body));
					// Example: a selectedName of "Home" becomes "Home" followed directly by the
					// delete_body2 text, with no separator added. An "All" selection is shown
					// literally, with no switch to an all-delete message.
					String name = BookmarkSearchFragment2.selectedName + context.getResources().getString(R.string.delete_body2);
					nameText.setText(name);
				}else if(SmartSearchMainActivity.screenMode == 2){
					deleteText.setText(context.getResources().getString(R.string.delete_body));	
					String keyword = BookmarkSearchFragment.selectedKeyword + context.getResources().getString(R.string.delete_body2);
					nameText.setText(keyword);
				}else if(SmartSearchMainActivity.screenMode == 3){
					deleteText.setText(context.getResources().getString(R.string.delete_body));
					String keyword = BookmarkListFragment.selectedKeyword + context.getResources().getString(R.string.delete_body2);
					nameText.setText(keyword);
				}else if(SmartSearchMainActivity.screenMode == 4){
					deleteText.setText(context.getResources().getString(R.string.delete_body));
					String keyword = BookmarkSearchListFragment.selectedKeyword +
							context.getResources().getString(R.string.delete_body2);
					nameText.setText(keyword);
				}
			}else{
				deleteText.setText(context.getResources().getString(R.string.delete_body));
				nameText.setText(context.getResources().getString(R.string.delete_body1));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping any empty image cancels the same way as btnno. The four all-delete flags are
		// cleared so a later popup does not act on a stale request.
		case R.id.empty1:
		case R.id.empty2:
		case R.id.empty3:
		case R.id.empty4:
		case R.id.btnno:
			BookmarkListFragment.showAllPopup = false; // 해당 플래그를 false로 해줌
			BookmarkSearchFragment.popupOpened = false; // 해당 플래그를 false로 해줌
			BookmarkSearchFragment2.allDeleteRequested = false;
			BookmarkSearchListFragment.popupAll = false;
			finish();
			break;
		case R.id.btnok:
			// The flags are checked in fixed priority, so only the first true one is acted on. Any
			// later flag that is also set stays set until a cancel clears it.
			if(BookmarkSearchFragment2.allDeleteRequested){
				toastUtil.print("최근목적지전체삭제");
				// Each branch clears its flag before calling the fragment, so the flag is already
				// false when that method runs.
				BookmarkSearchFragment2.allDeleteRequested = false;
				BookmarkSearchFragment2.instance.startDeleteAll();
			}else if(BookmarkSearchFragment.popupOpened == true) {
				toastUtil.print("최근검색어전체삭제");
				BookmarkSearchFragment.popupOpened = false; // 해당 플래그를 false로 해줌
				BookmarkSearchFragment.instance.startLoading();
			} else if(BookmarkListFragment.showAllPopup == true) {
				toastUtil.print("즐겨찾기전체삭제");
				BookmarkListFragment.showAllPopup = false; // 해당 플래그를 false로 해줌
				BookmarkListFragment.instance.beginSync();
			}else if(BookmarkSearchListFragment.popupAll == true) {
				toastUtil.print("공유전체삭제");
				BookmarkSearchListFragment.popupAll = false; // 해당 플래그를 false로 해줌
				BookmarkSearchListFragment.instance.startSearch();
			}else if(BookmarkListViewDetail.bookmarkActive){
				BookmarkListViewDetail.instance.startDelete(); //즐겨찾기 삭제
			}else {
				// Single-item delete on the current list screen. A screenMode outside 1 to 4
				// deletes nothing, but the popup still closes below.
				if(SmartSearchMainActivity.screenMode == 1) {
					BookmarkSearchFragment2.instance.deleteSelectedItem();
				}else if(SmartSearchMainActivity.screenMode == 2) {
					BookmarkSearchFragment.instance.deleteSelectedItem();
				}else if(SmartSearchMainActivity.screenMode == 3) {
					BookmarkListFragment.instance.removeSelectedItem();
				}else if(SmartSearchMainActivity.screenMode == 4){
					BookmarkSearchListFragment.instance.deleteSelectedBookmark();
				}
			}
			finish();
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}
}
