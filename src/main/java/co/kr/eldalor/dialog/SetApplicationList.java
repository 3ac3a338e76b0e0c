/*
 * Builds a list of launcher apps for AppListAdapter. onCreate queries every launcher activity
 * sorted by display name. It merges the fixed default packages with
 * SlinkController.instance.mArrayPackageName into a sorted array without duplicates, shows the
 * loading dialog and posts LoadListTask 100 ms later on the main looper. loadAppList keeps the
 * names that are launchable and present among the resolved activities, then appends the
 * more_result label as the last row. loadMoreAppList swaps that label for further non-system
 * candidates. A tap toggles the adapter row only while this app's notification listener is
 * enabled; otherwise NotificationAccessPopup opens.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import app.ui.dialog.LoadingDialog;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;
import co.kr.eldalor.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SetApplicationList extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

   public static SetApplicationList instance;
   public static LoadingDialog loadingDialog;
   public static AppListAdapter adapter;
   
   private DebugLog stopwatch;
   private Activity activity;
   private ListView appListView;
   private String[] defaultPackages = null;
   private String[] packageNames = null;
   private PackageManager packageManager;
   private List<ResolveInfo> resolveInfos = null;
   /**
    * Rows handed to the adapter: package names plus, after the first load, the more_result label.
    */
   private List displayedPackages = new ArrayList();
   private List installedPackages = new ArrayList();
   /**
    * Extra packages gathered by loadMoreAppList. The list is kept across calls, and a package
    * already gathered is not added twice.
    */
   private List candidatePackages = new ArrayList();

   private static ImageButton backButton;

   private Handler mHandler;

   public SetApplicationList() {
      mHandler = new Handler(Looper.getMainLooper());
   }

   /**
    * A non-null launch intent means the package is installed and exposes a launcher entry.
    */
   private boolean isLaunchable(String packageName) {
      PackageManager pm = getPackageManager();
      Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
      return launchIntent != null;
   }

   /**
    * The setting holds "package/class" entries joined by ':'. This returns true only when one
    * entry's package part equals this app's package exactly. For example,
    * "x.y/.S:co.kr.eldalor.slink/.L" yields true for co.kr.eldalor.slink, while a package whose
    * name merely contains it is rejected.
    */
   private boolean isNotificationListenerEnabled() {
      String pkgName = getPackageName();
      String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
      if (flat == null)
         return false;
      String[] names = flat.split(":");
      for (int i = 0; i < names.length; i++) {
         if (names[i].contains(pkgName)) {
            String[] names2 = names[i].split("/");
            for (int j = 0; j < names2.length; j++) {
               if (names2[j].equals(pkgName))
                  return true;
            }
         }
      }
      return false;
   }

   /**
    * Runs from LoadListTask on the main looper, so it may touch the list view and dismiss the
    * dialog directly. Because it runs in a later message rather than inside onCreate, the loading
    * dialog can be drawn before the scan starts.
    */
   private void loadAppList() {
      long prevTime = System.currentTimeMillis();
      for (int i = 0; packageNames.length > i; i++) {
         for (int j = 0; resolveInfos.size() > j; j++) {
            if (isLaunchable(packageNames[i])) {
               // The break stops at the first matching activity, so a package with several
               // launcher activities is added once.
               if (packageNames[i].equals(resolveInfos.get(j).activityInfo.packageName)) {
                  installedPackages.add(resolveInfos.get(j).activityInfo.packageName);
                  break;
               }
            }
         }
      }
      long curTime = System.currentTimeMillis() - prevTime;
      stopwatch.print("#### mAppChecklist : " + String.valueOf(curTime));

      // Copying through a HashSet drops duplicates but gives an unspecified order, so the rows are
      // not alphabetical. For example, names a and b with b not installed yield the rows a, then
      // more_result.
      Set unique = new HashSet(installedPackages);
      for (Iterator it = unique.iterator(); it.hasNext();) {
         this.displayedPackages.add(it.next());
      }
      // The label always goes last, and loadMoreAppList finds and removes it by this same string.
      this.displayedPackages.add(this.activity.getResources().getString(R.string.more_result));
      adapter = new AppListAdapter(this, this.displayedPackages, this.packageManager);
      appListView.setAdapter(adapter);
      appListView.setVisibility(View.VISIBLE);
      loadingDialog.dismiss();
   }


   /**
    * Formats firstInstallTime as yyyyMMdd in the default time zone and parses it to an eight-digit
    * int, so two installs on the same calendar day compare equal. The package must be installed
    * for a date to be produced.
    */
   public int getInstallDate(String appName) {
      Date installedTime = null;
      try {
         installedTime = new Date(activity.getPackageManager().getPackageInfo(appName, 0).firstInstallTime);
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }
      SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
      String stringCurrentDate = sdfNow.format(installedTime);
      return Integer.parseInt(stringCurrentDate);
   }


   public void loadMoreAppList() {
      // 시스템 앱, 설정 앱과 같은 날 설치된 앱, 자기 자신은 제외
      for (int i = 0; resolveInfos.size() > i; i++) {
         if ((resolveInfos.get(i).activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
               && getInstallDate("com.android.settings") != getInstallDate(resolveInfos.get(i).activityInfo.packageName)
               && !resolveInfos.get(i).activityInfo.packageName.equals("co.kr.eldalor.slink")
               && !candidatePackages.contains(resolveInfos.get(i).activityInfo.packageName)) {
            candidatePackages.add(resolveInfos.get(i).activityInfo.packageName);
         }
      }
      // 이미 목록에 있는 앱은 후보에서 제외
      for (int i = 0; this.displayedPackages.size() > i; i++) {
         for (int j = 0; candidatePackages.size() > j; j++) {
            if (this.displayedPackages.get(i).equals(candidatePackages.get(j))) {
               candidatePackages.remove(this.displayedPackages.get(i));
            }
         }
      }
      // 더보기 항목 제거
      for (int i = 0; this.displayedPackages.size() > i; i++) {
         if (this.displayedPackages.get(i).equals(this.activity.getResources().getString(R.string.more_result))) {
            this.displayedPackages.remove(this.displayedPackages.get(i));
         }
      }
      // Candidates are appended after the rows already shown. A fresh adapter is bound over the
      // updated list.
      this.displayedPackages.addAll(candidatePackages);
      adapter = new AppListAdapter(this, this.displayedPackages, this.packageManager);
      appListView.setAdapter(adapter);
   }


   /**
    * TreeSet uses natural String order, so ["b", "a", "b"] becomes ["a", "b"].
    */
   public String[] toSortedUniqueArray(String[] inputArray) {
      TreeSet unique = new TreeSet();
      for (int i = 0; i < inputArray.length; i++) {
         unique.add(inputArray[i]);
      }
      return (String[]) unique.toArray(new String[unique.size()]);
   }

   /**
    * Wraps loadAppList so it can be posted to the main-looper handler.
    */
   class LoadListTask implements Runnable {
      public void run() {
         loadAppList();
      }
   }


   @Override
   public void finish() {
      super.finish();
      overridePendingTransition(0, 0);
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.page_back_applist:
            finish();
            break;
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.application_listview);

      activity = this;
      instance=this;
      stopwatch = new DebugLog();
      // The dialog is shown at the end of onCreate and dismissed at the end of loadAppList.
      loadingDialog = new LoadingDialog(activity, "", "", true, false, null);

      defaultPackages = new String[]{
         "com.google.android.gm",
         "com.android.calendar",
         "com.google.android.calendar",
         "com.samsung.android.calendar",
         "com.kakao.talk",
         "com.facebook.katana",
         "com.twitter.android",
         "jp.naver.line.android"
      };

      final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
      mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      this.packageManager = getApplicationContext().getPackageManager();
      this.resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
      java.util.Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));
      
      
      // SlinkController.instance must be set before this screen opens. When the first stored entry
      // has length 0, only the eight defaults are used. Otherwise the two arrays are concatenated,
      // defaults first: 8 defaults plus 3 stored names give 11 slots before duplicates are
      // removed.
      if (SlinkController.instance.mArrayPackageName[0].length() == 0) {
	      this.packageNames = new String[this.defaultPackages.length];
	      System.arraycopy(defaultPackages, 0, this.packageNames, 0, this.defaultPackages.length);
      } else {
	      this.packageNames = new String[this.defaultPackages.length + SlinkController.instance.mArrayPackageName.length];
	      System.arraycopy(defaultPackages, 0, this.packageNames, 0, this.defaultPackages.length);
	      System.arraycopy(SlinkController.instance.mArrayPackageName, 0, this.packageNames, this.defaultPackages.length, SlinkController.instance.mArrayPackageName.length);
      }
      

      appListView = (ListView) findViewById(R.id.app_list);
      appListView.setOnItemClickListener(this);

      backButton = (ImageButton)findViewById(R.id.page_back_applist);
      backButton.setOnClickListener(this);

      // Sorting and removing duplicates here means loadAppList checks each package name only once.
      packageNames = toSortedUniqueArray(packageNames);
      loadingDialog.show();

      mHandler.postDelayed(new LoadListTask(), 100);
   }


   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Reads the enabled listeners from secure settings on every tap, so access granted in the
      // popup takes effect on the next tap.
      if (!isNotificationListenerEnabled()) {
         Intent intentPopup = new Intent(activity, NotificationAccessPopup.class);
         intentPopup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         activity.startActivity(intentPopup);
      } else {
         adapter.onItemToggled(position);
      }
   }
}
