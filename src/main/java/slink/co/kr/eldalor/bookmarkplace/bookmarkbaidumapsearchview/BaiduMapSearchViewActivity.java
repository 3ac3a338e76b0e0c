package slink.co.kr.eldalor.bookmarkplace.bookmarkbaidumapsearchview;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SmartSearchMainActivity;

/**
 * China-mode map screen: shows the place the list last selected (SmartSearchMainActivity's lastPoi
 * fields) with its name, address and tel, and a marker on the map. Back closes it with RESULT_OK.
 */
public class BaiduMapSearchViewActivity extends FragmentActivity implements OnMapReadyCallback, View.OnClickListener {

	private LatLng position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_baidumap);
		((TextView) findViewById(R.id.baidu_name)).setText(SmartSearchMainActivity.lastPoiName);
		((TextView) findViewById(R.id.baidu_address)).setText(SmartSearchMainActivity.lastPoiAddress);
		((TextView) findViewById(R.id.baidu_tel)).setText(SmartSearchMainActivity.lastPoiTel);
		((ImageButton) findViewById(R.id.baidu_back)).setOnClickListener(this);
		try {
			position = new LatLng(Double.parseDouble(SmartSearchMainActivity.lastPoiLatitude),
					Double.parseDouble(SmartSearchMainActivity.lastPoiLongitude));
		} catch (NumberFormatException | NullPointerException e) {
			return;
		}
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
		googleMap.addMarker(new MarkerOptions().position(position).title(SmartSearchMainActivity.lastPoiName)).showInfoWindow();
	}

	@Override
	public void onClick(View v) {
		setResult(RESULT_OK);
		finish();
	}
}
