/*
 * Builds one page of a five-page help guide as a LinearLayout, choosing the layout, the text and
 * the click handlers by page number. The constructor hands off to inflatePage, which inflates that
 * page's layout, fills its text views from string resources and wires its buttons. Pages 1 to 4
 * share the same three actions: open the help desk page, play the video guide, or close the guide.
 * Page 5 instead offers a site button and a purchase button beside its close button. Every close
 * button finishes the activity held in HelpPageActivity.instance.
 */
package co.kr.eldalor.dialog.help;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkFlags;

public class HelpPageView extends LinearLayout {
	
	Context context;

	/**
	 * page_number is 1-based. Any value other than 1 to 5 leaves the view with no children.
	 */
	public HelpPageView(Context context, int page_number) {
		super(context);
		inflatePage(context, page_number);
	}

	/**
	 * Runs once from the constructor. Each branch looks views up by id in the inflated page, so
	 * the chosen layout must contain every id used in that branch, or the following setText or
	 * setOnClickListener call fails.
	 */
	private void inflatePage(Context context, int page_number) {
		
		View page = null;
		this.context = context;
		
		// The inflater comes from the view's own context, the same one passed to the constructor.
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(page_number == 1) {
			// Inflated with attachToRoot false, so the returned view is the page's own root, and
			// the single addView at the end attaches it.
			page = inflater.inflate(R.layout.helppage1, this, false);
			TextView t1 = (TextView) page.findViewById(R.id.text1);
			TextView t2 = (TextView) page.findViewById(R.id.text2);
			TextView t3 = (TextView) page.findViewById(R.id.text3);
			TextView t4 = (TextView) page.findViewById(R.id.text4);
			
			t1.setText(R.string.slink_guide);
			t2.setText(R.string.slink_guide1);
			t3.setText(R.string.slink_guide2);
			t4.setText(R.string.slink_guide3);
			
			// Opens the help desk page through ACTION_VIEW. The Q&A address is repeated verbatim
			// on pages 1 to 5, so a change must be made in each branch.
			ImageButton help = (ImageButton) page.findViewById(R.id.slink_help_1);
			help.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.helpdesk.example/home/sub/bbs_qna"));
					context.startActivity(intent);
				}
			});
			
			// Both intents are built before any launch so the fallback is ready. Launching the
			// app-scheme intent throws ActivityNotFoundException when no installed app handles it,
			// and the catch then opens the same video over https instead.
			View txtVideo = page.findViewById(R.id.txt_video_guide);
			txtVideo.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    // Try the YouTube app first, then fall back to the browser
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:gsTFkr2mpak"));
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                              Uri.parse("https://www.youtube.com/watch?v=gsTFkr2mpak"));
                    try {
                       context.startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                       context.startActivity(webIntent);
                    }
             }
			});
			
			// HelpPageActivity.instance must already point to the running activity, or this click
			// throws a NullPointerException.
			ImageButton closeBtn = (ImageButton) page.findViewById(R.id.help_close_1);
			closeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					HelpPageActivity.instance.finish();
				}
			});
		}else if (page_number == 2) {
			// Only SlinkFlags.KOREA gets helppage2. Every other country value falls through to
			// helppage2_china, so both layouts need the ids text1 to text3, slink_help_2,
			// txt_video_guide and help_close_2.
			if(SlinkFlags.country == SlinkFlags.KOREA)	
				page = inflater.inflate(R.layout.helppage2, this, false);
			else
				page = inflater.inflate(R.layout.helppage2_china, this, false);

			// Page 2 fills three text views from slink_guide4 to slink_guide6, continuing the
			// string numbering where page 1 stopped at slink_guide3.
			TextView t1 = (TextView) page.findViewById(R.id.text1);
			TextView t2 = (TextView) page.findViewById(R.id.text2);
			TextView t3 = (TextView) page.findViewById(R.id.text3);
			
			t1.setText(R.string.slink_guide4);
			t2.setText(R.string.slink_guide5);
			t3.setText(R.string.slink_guide6);
			
			
			ImageButton help = (ImageButton) page.findViewById(R.id.slink_help_2);
			help.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.helpdesk.example/home/sub/bbs_qna"));
					context.startActivity(intent);
				}
			});
			
			// txt_video_guide is the same id on every page that has one, so the lookup resolves
			// inside whichever page layout was inflated here.
			View txtVideo = page.findViewById(R.id.txt_video_guide);
			txtVideo.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:gsTFkr2mpak"));
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                              Uri.parse("https://www.youtube.com/watch?v=gsTFkr2mpak"));
                    try {
                       context.startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                       context.startActivity(webIntent);
                    }
             }
			});
			
			ImageButton closeBtn = (ImageButton) page.findViewById(R.id.help_close_2);
			closeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					HelpPageActivity.instance.finish();
				}
			});
			
		}else if(page_number == 3){
			// Page 3 has a single layout for all countries, with strings slink_guide7 to
			// slink_guide9 and the help_slink_help_3 and help_close_3 buttons.
			page = inflater.inflate(R.layout.helppage3, this, false);
			
			TextView t1 = (TextView) page.findViewById(R.id.text1);
			TextView t2 = (TextView) page.findViewById(R.id.text2);
			TextView t3 = (TextView) page.findViewById(R.id.text3);
			
			t1.setText(R.string.slink_guide7);
			t2.setText(R.string.slink_guide8);
			t3.setText(R.string.slink_guide9);
			
			
			ImageButton help = (ImageButton) page.findViewById(R.id.slink_help_3);
			help.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.helpdesk.example/home/sub/bbs_qna"));
					context.startActivity(intent);
				}
			});
			
			View txtVideo = page.findViewById(R.id.txt_video_guide);
			txtVideo.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:gsTFkr2mpak"));
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                              Uri.parse("https://www.youtube.com/watch?v=gsTFkr2mpak"));
                    try {
                       context.startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                       context.startActivity(webIntent);
                    }
             }
			});
			
			ImageButton closeBtn = (ImageButton) page.findViewById(R.id.help_close_3);
			closeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					HelpPageActivity.instance.finish();
				}
			});
		}else if(page_number == 4){
			// As on page 2, any country other than KOREA selects the helppage4_china layout. It
			// must define text1 to text9 along with the help, video and close ids.
			if(SlinkFlags.country == SlinkFlags.KOREA)
				page = inflater.inflate(R.layout.helppage4, this, false);
			else
				page = inflater.inflate(R.layout.helppage4_china, this, false);
			
			// text1 to text9 map one-to-one onto slink_guide10 to slink_guide18, for example text1
			// to slink_guide10 and text9 to slink_guide18.
			TextView t1 = (TextView) page.findViewById(R.id.text1);
			TextView t2 = (TextView) page.findViewById(R.id.text2);
			TextView t3 = (TextView) page.findViewById(R.id.text3);
			TextView t4 = (TextView) page.findViewById(R.id.text4);
			TextView t5 = (TextView) page.findViewById(R.id.text5);
			TextView t6 = (TextView) page.findViewById(R.id.text6);
			TextView t7 = (TextView) page.findViewById(R.id.text7);
			TextView t8 = (TextView) page.findViewById(R.id.text8);
			TextView t9 = (TextView) page.findViewById(R.id.text9);
			
			t1.setText(R.string.slink_guide10);
			t2.setText(R.string.slink_guide11);
			t3.setText(R.string.slink_guide12);
			t4.setText(R.string.slink_guide13);
			t5.setText(R.string.slink_guide14);
			t6.setText(R.string.slink_guide15);
			t7.setText(R.string.slink_guide16);
			t8.setText(R.string.slink_guide17);
			t9.setText(R.string.slink_guide18);
			
			
			ImageButton help = (ImageButton) page.findViewById(R.id.slink_help_4);
			help.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.helpdesk.example/home/sub/bbs_qna"));
					context.startActivity(intent);
				}
			});
			
			View txtVideo = page.findViewById(R.id.txt_video_guide);
			txtVideo.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:gsTFkr2mpak"));
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                              Uri.parse("https://www.youtube.com/watch?v=gsTFkr2mpak"));
                    try {
                       context.startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                       context.startActivity(webIntent);
                    }
             }
			});
			
			ImageButton closeBtn = (ImageButton) page.findViewById(R.id.help_close_4);
			closeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					HelpPageActivity.instance.finish();
				}
			});
			
		}else if (page_number == 5) {
			// The last page has no video link. It fills only two text views, with the
			// help_slink_site strings, and wires slink_site, slink_buy_site and help_close_5.
			page = inflater.inflate(R.layout.helppage5, this, false);
			
			TextView t1 = (TextView) page.findViewById(R.id.text1);
			TextView t2 = (TextView) page.findViewById(R.id.text2);

			t1.setText(R.string.help_slink_site);
			t2.setText(R.string.help_slink_site1);

			
			ImageButton help = (ImageButton) page.findViewById(R.id.slink_site);
			help.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.helpdesk.example/home/sub/bbs_qna"));
					context.startActivity(intent);
				}
			});
			
			// Opens the purchase information page through ACTION_VIEW. Unlike the video link,
			// there is no ActivityNotFoundException fallback.
			ImageButton buy_site = (ImageButton) page.findViewById(R.id.slink_buy_site);
			buy_site.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.helpdesk.example/home/info/2018"));
					context.startActivity(intent);
				}
			});
			
			ImageButton closeBtn = (ImageButton) page.findViewById(R.id.help_close_5);
			closeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					HelpPageActivity.instance.finish();
				}
			});
		}
		
		// page is still null only when page_number matched no branch. In that case the view stays
		// empty instead of failing on addView.
		if (page != null) 
			addView(page);
	}
}
