/*
 * Shows a read-only help list of the voice command words, each with a short description. onCreate
 * backs a ListView with a CmdAdapter over an ArrayList, then appends 22 CmdItem entries through
 * the adapter. The adapter's getView fills a custom row layout with each item's title and
 * description.
 */
package co.kr.eldalor.blink;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.kr.eldalor.slink.R;

import java.util.ArrayList;

public class VoiceCmdHelpActivity extends Activity {

	private static final String TAG = VoiceCmdHelpActivity.class.getSimpleName();

	private ListView commandList = null;
	
	/**
	 * Backing list handed to the adapter; entries are added through the adapter rather than this
	 * list, so the ListView is notified of each change.
	 */
	private ArrayList<CmdItem> commands = null;
	private CmdAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "+++ ON CREATE +++");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blink_activity_voice_cmd_help);

		commandList = (ListView) findViewById(R.id.lv_voice_cmd_list);

		commands = new ArrayList<CmdItem>();
		adapter = new CmdAdapter(this, commands);
		commandList.setAdapter(adapter);
		
		// These titles are the same 22 words, in the same order, that VoiceCommandActivity seeds
		// into its command table as groups 0 to 21.
		adapter.add(new CmdItem(this, "네비", "내비게이션 실행"));
		adapter.add(new CmdItem(this, "차선감지실행", "차선감지 실행"));
		adapter.add(new CmdItem(this, "차선감지해제", "차선감지 해제"));
		adapter.add(new CmdItem(this, "전방감지실행", "전방감지 실행"));
		adapter.add(new CmdItem(this, "전방감지해제", "전방감지 해제"));
		adapter.add(new CmdItem(this, "추돌방지실행", "추돌감지 실행"));
		adapter.add(new CmdItem(this, "추돌방지해제", "추동감지 해제"));
		adapter.add(new CmdItem(this, "후방", "후방 카메라 실행"));
		adapter.add(new CmdItem(this, "메인", "메인 프로그램 실행"));
		adapter.add(new CmdItem(this, "녹화", "녹화 실행"));
		adapter.add(new CmdItem(this, "설정", "설정 실행"));
		adapter.add(new CmdItem(this, "상시영상", "상시 영상 보기"));
		adapter.add(new CmdItem(this, "이벤트영상", "이벤트 영상 보기"));
		adapter.add(new CmdItem(this, "이벤트사진", "이벤트 사진 보기"));
		adapter.add(new CmdItem(this, "주차영상", "주차 영상 보기"));
		adapter.add(new CmdItem(this, "도움말", "도움말 보기"));
		adapter.add(new CmdItem(this, "녹음실행", "녹음 실행"));
		adapter.add(new CmdItem(this, "녹음해제", "녹음 해제"));
		adapter.add(new CmdItem(this, "음소거", "음소거"));
		adapter.add(new CmdItem(this, "볼륨업", "소리 크게"));
		adapter.add(new CmdItem(this, "볼륨다운", "소리 작게"));
		adapter.add(new CmdItem(this, "수호미", "긴급 정보 전송"));
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "+++ ON DESTROY +++");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Binds each CmdItem's title and description to the two text views of the blink_custom_view
	 * row layout.
	 */
	private class CmdAdapter extends ArrayAdapter<CmdItem> {

		private LayoutInflater inflater = null;
		
		public CmdAdapter(Context context, ArrayList<CmdItem> items) {
			// Resource id 0 is passed because getView is overridden and inflates its own layout,
			// so the adapter never needs a default row resource.
			super(context, 0, items);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			
			// A recycled row offered by the ListView is reused; a new row is inflated only when
			// none is offered.
			if (view == null) {
				view = inflater.inflate(R.layout.blink_custom_view, null);
			}
			
			CmdItem cmdItem = getItem(position);
			// A null item leaves whatever text the recycled row already had.
			if (cmdItem != null) {
				TextView cmd = (TextView) view.findViewById(R.id.tv_custom_cmd);
				TextView cmd_cont = (TextView) view.findViewById(R.id.tv_custom_cmd_contents);
				
				cmd.setText(cmdItem.getTitle());
				cmd_cont.setText(cmdItem.getDescription());
			}
			
			return view;
		}
	}
	
	/**
	 * Holds one help row: the command word shown as the title and its description.
	 */
	private class CmdItem {
		
		private String title = null;
		private String description = null;
		
		public CmdItem(Context context, String title, String description) {
			this.title = title;
			this.description = description;
		}
		
		public String getDescription() {
			return description;
		}
		
		public String getTitle() {
			return title;
		}
		
	}
}
