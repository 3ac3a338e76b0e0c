/*
 * Adapts a list of package names into rows with an app icon, label and check mark, and lets the
 * user pick up to five apps whose names are saved as one comma-separated string in
 * SlinkPreferences. Each position is matched to a launcher activity found at construction. A
 * position with no match renders a "more" row, and tapping it asks SetApplicationList to load more
 * apps. getView stores the row's ResolveInfo in a shared field that updateCheckedState then reads,
 * so the two must run in that order. Check marks live in checkedStates, indexed by position.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.SlinkPreferences;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
	
	PackageManager packageManager;
	List packages;
	ResolveInfo resolveInfo;
	private Activity activity;
	/**
	 * Activities answering MAIN with the LAUNCHER category, queried once in the constructor, so
	 * apps installed later appear only in a new adapter.
	 */
	private List<ResolveInfo> launcherApps;
	/**
	 * One flag per package position; its length is fixed to the package count given to the
	 * constructor, so positions must stay below that count.
	 */
	private boolean[] checkedStates = null;
	private Drawable icon;
	private SlinkPreferences selectionStore;
	
	public AppListAdapter(Activity activity, List packages,
			PackageManager packageManager) {
		this.activity = activity;
		this.packages = packages;
		this.packageManager = packageManager;

		// Launcher앱의 리스트를 구한다.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		launcherApps = packageManager.queryIntentActivities(intent, 0);
		
		checkedStates = new boolean[packages.size()];

		selectionStore = new SlinkPreferences(this.activity);

	}

	/**
	 * Marks the row checked when the package of resolveInfo, the item last bound by getView,
	 * appears in SlinkController.instance.mArrayPackageName; it only ever sets true, so unchecking
	 * is left to toggleChecked.
	 */
	public void updateCheckedState(int position) {

		for (int z = 0; z < SlinkController.instance.mArrayPackageName.length; z++) {
			for (int x = 0; x < SlinkController.instance.mArrayPackageName.length; x++) {
				if (resolveInfo.activityInfo.packageName
						.equals(SlinkController.instance.mArrayPackageName[z])) {
					checkedStates[position] = true;
					return;
				}
			}
		}
	}
	
	@Override
	public ResolveInfo getItem(int position) {
		ResolveInfo ret = null;

		for (ResolveInfo info : launcherApps) {
			if (info.activityInfo.packageName.equals(packages.get(position).toString())) {
				ret = info;
			}
		}

		return ret;
	}
    
	/**
	 * Adding appends ",name", or stores just the name when no names are saved yet. Removing drops
	 * every saved entry equal to name. For example, "a,b,c" without b becomes "a,c".
	 */
	public void saveSelection(String packageName, Boolean action) {
		String savedsetting = "";
		if (action) {
			if (selectionStore.getNotification().length() != 0)
				selectionStore.setNotification(selectionStore.getNotification() + ","
						+ packageName);
			else
				selectionStore.setNotification(packageName);
		} else {
			savedsetting = selectionStore.getNotification();
			StringBuilder kept = new StringBuilder();
			boolean first = true;
			for (String name : savedsetting.split(",")) {
				if (name.equals(packageName))
					continue;
				if (!first)
					kept.append(",");
				kept.append(name);
				first = false;
			}
			selectionStore.setNotification(kept.toString());
		}
			
	}

	public void toggleChecked(int position) {
		checkedStates[position] = !checkedStates[position];
	}

	/**
	 * Flips the row's check and saves or removes its package. The five-app limit is read from the
	 * length of SlinkController.instance.mArrayPackageName, not from checkedStates: below five
	 * both directions work, while at five or more an unchecked row only shows a toast and a
	 * checked row can still be cleared.
	 */
	public void onItemToggled(int position) {

		ResolveInfo target = getItem(position);
		if (target != null) {

			if (SlinkController.instance.mArrayPackageName.length < 5) {
				if (checkedStates[position] != true) { // 체크되지 않은 상태라면 체크 후 앱 정보를 저장한다.
					toggleChecked(position);
					saveSelection(target.activityInfo.packageName, true);
				} else { // 이미 체크된 상태라면 체크를 해제하고 저장된 앱 정보를 삭제한다.
					toggleChecked(position);
					saveSelection(target.activityInfo.packageName, false);
				}
			} else {
				if(checkedStates[position] != true){
					Toast.makeText(activity, "최대 5개의 앱을 설정할 수 있습니다.", Toast.LENGTH_SHORT).show();
				} else{
					toggleChecked(position);
					saveSelection(target.activityInfo.packageName, false);
				}
			}

		} else {// Default Application에 대한 처리를 해준다.
			SetApplicationList.instance.loadMoreAppList();
		}

		// Redraws the list so getView picks up the new check icon or the rows added by loading
		// more apps.
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	private class AppViewHolder{
		TextView nameView;
		ImageView iconView;
		ImageView checkView;
		LinearLayout itemLayout;
		LinearLayout moreLayout;
	}
	
	private AppViewHolder holder = null;

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		holder = new AppViewHolder();
		LayoutInflater mInflater = activity.getLayoutInflater();
		if(view==null){
			view = mInflater.inflate(R.layout.application_one_custom_listview, null);
			holder = new AppViewHolder();
			holder.nameView = (TextView)view.findViewById(R.id.app_name);
            holder.iconView = (ImageView)view.findViewById(R.id.app_icon);
            holder.checkView = (ImageView)view.findViewById(R.id.app_checkbox);
            holder.itemLayout = (LinearLayout)view.findViewById(R.id.list_item);
            holder.moreLayout = (LinearLayout)view.findViewById(R.id.list_more);
            // The tag keeps the holder, so a recycled row skips the findViewById lookups in the
            // else branch.
            view.setTag(holder);
		} else{
			holder = (AppViewHolder) view.getTag();
		}
			
		// Also sets the shared resolveInfo field that updateCheckedState reads at the end of this
		// branch.
		resolveInfo = getItem(position);
		if(resolveInfo != null){
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.moreLayout.setVisibility(View.GONE);
			Drawable drawable = resolveInfo.loadIcon(packageManager);
			String appName = resolveInfo.loadLabel(packageManager)
					.toString();
						
			// Bounds of 80 by 80 are set before drawableToBitmap turns the drawable into the
			// bitmap shown.
			drawable.setBounds(0, 0, 80, 80);
			holder.iconView.setImageBitmap(SlinkController.instance.drawableToBitmap(drawable));
		
			holder.nameView.setCompoundDrawablePadding(5);

			holder.nameView.setText(appName);
			// Pruning runs before updateCheckedState reads the package array.
			SlinkController.instance.removeUninstalledPackages();
			updateCheckedState(position);

			if (checkedStates[position])
				icon = activity.getResources().getDrawable(
						R.drawable.search_smartsearch_phon_myplacs_checko_n);
			else
				icon = activity.getResources().getDrawable(
						R.drawable.search_smartsearch_phon_myplacs_checkx_n);

			holder.checkView.setBackgroundDrawable(icon);
		} else{
			// No launcher match: the app row is hidden and the "more" row shown instead.
			holder.itemLayout.setVisibility(View.GONE);
			holder.moreLayout.setVisibility(View.VISIBLE);
		}

		
		return view;
	}

}
