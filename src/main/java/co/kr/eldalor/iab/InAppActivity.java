/*
 * Shows a list of point items for sale and sets up Google Play Billing for them. On creation it
 * shows a progress bar and calls queryProducts. That call first posts synchronously to the store
 * list endpoint, parses the reply into the shared PurchaseCache, binds the items to the ListView
 * through PurchaseAdapter and hides the loading view. Only after that does it open a BillingClient
 * connection and query in-app details for every cached productId, keeping the details that match a
 * cached item in skuDetailsList. The back button, the home menu item and onBackPressed all finish
 * the activity with RESULT_OK.
 */
package co.kr.eldalor.iab;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.util.DebugLog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InAppActivity extends androidx.appcompat.app.AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, PurchasesUpdatedListener {
    private ListView listView;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private DebugLog logger = new DebugLog();

    /**
     * Appended to by the SKU details callback with each returned detail whose id matches a cached
     * productId; nothing here clears it, so a second queryProducts call on the same activity adds
     * to it.
     */
    private ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);//타이틀바 삭제

        setContentView(R.layout.activity_inapp);

        listView = (ListView)findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        progressBar = (ProgressBar)findViewById(R.id.progress);

        //뒤로가기 버튼
        backButton = findViewById(R.id.page_back_high_portrait);
        // Clicks reach onClick, which checks this view id and forwards to onBackPressed.
        backButton.setOnClickListener(this);

        // The list stays hidden until the callback passed to initPurchaseList calls
        // showLoading(false).
        showLoading(true);

        queryProducts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                return true;
        }
        // Any other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the first line of the last server reply; set back to null when that line is empty.
     */
    String responseJson = null;
    /**
     * Expects a JSON object with a code string and a data array, where each element carries title,
     * description, price, price_sale, productId and sale_per as strings. A missing key makes
     * getString throw, so the whole list is abandoned in the catch block. On success the parsed
     * items replace PurchaseCache.items and are bound to the list view.
     */
    private void initPurchaseList(Runnable callback) {
        logger.print("initPurchaseList");
        JSONObject jsonObject = new JSONObject();

        HttpURLConnection conn = null;
        OutputStream os;
        BufferedReader wr;

        try {
            URL url = new URL("https://api.store.example/point_pay/list");
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            //server에서 데이터 읽어오기
            os = conn.getOutputStream();
            // The request body is just {} because jsonObject never receives a field.
            os.write(jsonObject.toString().getBytes("UTF-8"));
            os.flush();

            //server return
            wr = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Only the first line of the body is read and parsed.
            responseJson = wr.readLine();

            if(!TextUtils.isEmpty(responseJson)) {
                logger.print("######## MS_Message initPurchaseList : " + responseJson);

                JSONObject json = new JSONObject(responseJson);

                // getString throws if code is absent, so a reply without it is rejected like a
                // malformed one.
                String code = json.getString("code");

                List<PurchaseItem> itemList = new ArrayList<>();

                JSONArray jsonArray = json.getJSONArray("data");
                for(int i=0; i<jsonArray.length(); i++) {
                    PurchaseItem item = new PurchaseItem();
                    String title = jsonArray.getJSONObject(i).getString("title");
                    String description = jsonArray.getJSONObject(i).getString("description");
                    String price = jsonArray.getJSONObject(i).getString("price");
                    String priceSale = jsonArray.getJSONObject(i).getString("price_sale");
                    String productId = jsonArray.getJSONObject(i).getString("productId");
                    String salePer = jsonArray.getJSONObject(i).getString("sale_per");

                    // sale_per is shown as a percentage: a value of "30" becomes "30%", which
                    // getView later prefixes with an arrow to display "↓30%".
                    String saleRatioString = String.format("%s%%", salePer);

                    item.title = title;
                    item.description = description;
                    item.price = price;
                    item.productId = productId;
                    item.salePrice = priceSale;
                    item.saleRatio = saleRatioString;

                    itemList.add(item);
                }

                // Replacing the static cache makes the new list visible to the billing callbacks
                // in queryProducts, which read productIds from it.
                PurchaseCache.items = itemList;
                PurchaseAdapter adapter = new PurchaseAdapter(PurchaseCache.items);
                listView.setAdapter(adapter);

                os.close();
                wr.close();
            } else {
                // An empty reply leaves PurchaseCache.items and the list adapter as they were.
                responseJson = null;
                logger.print("######## MS_Message initPurchaseList 2222");
            }
        }
        catch (Exception e) {
            // Network, JSON and stream errors end here, leaving the list unbound; the finally
            // block still runs.
            e.printStackTrace();
        }
        finally {
            try {
                conn.disconnect();
                // The callback runs after disconnect, so the loading indicator is hidden even when
                // parsing failed after the connection was opened.
                if (callback != null) {
                    callback.run();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static holder shared between initPurchaseList, which sets items, and the billing callbacks,
     * which read them; the value outlives this activity instance until it is replaced.
     */
    public static class PurchaseCache {
        public static List<PurchaseItem> items;
    }

    /**
     * The progress bar and the list are never visible together: true shows only the progress bar,
     * false only the list.
     */
    private void showLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds PurchaseItem rows to the list, using the same list reference that initPurchaseList
     * stores in PurchaseCache.items.
     */
    public class PurchaseAdapter extends BaseAdapter {
        private List<PurchaseItem> items;

        public PurchaseAdapter(List<PurchaseItem> items) {
            this.items = items;
        }

        //구매
        private void onPurchaseButtonClick(int position, View v) {
            selectItem(position);
        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row view is reused; a new one is inflated only when none is passed in.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(InAppActivity.this);
                view = inflater.inflate(R.layout.row_iab_point, null);
            }

            PurchaseItem item = items.get(position);

            TextView title = (TextView)view.findViewById(R.id.iab_title);
            TextView price = (TextView)view.findViewById(R.id.iab_price);
            TextView priceSale = (TextView)view.findViewById(R.id.iab_price_sale);
            TextView description = (TextView)view.findViewById(R.id.iab_description);
            TextView saleRatio = (TextView)view.findViewById(R.id.iab_price_sale_ratio);

            Button button = (Button)view.findViewById(R.id.btn_purchase);

            title.setText(item.title);
            price.setText(item.price);
            // The original price is struck through so it reads as the pre-sale price next to
            // salePrice.
            price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            priceSale.setText(item.salePrice);
            saleRatio.setText("↓" + item.saleRatio);
            // The description is parsed as HTML, so markup sent by the server is rendered.
            description.setText(Html.fromHtml(item.description));

            // The listener is set again on every bind because a recycled view would otherwise keep
            // the listener for an older position.
            button.setOnClickListener((v) -> onPurchaseButtonClick(position, v));

            logger.print("############ item.productId : " + item.productId);

            return view;
        }
    }

    /**
     * One row parsed from an element of the server's data array; every field holds the server's
     * string as sent, except saleRatio, which already has the percent sign appended.
     */
    public static class PurchaseItem {
        public String title;
        public String description;
        public String price; // 가격 정보는 무조건 서버에서 내리는걸로만 제어한다.
        public String productId;
        public String salePrice;
        public String saleRatio;
    }

    private void selectItem(int position) {
        generateRandomToken(16);
        PurchaseItem item = (PurchaseItem) listView.getItemAtPosition(position);
    }

    /**
     * Draws length bytes from SecureRandom and returns them as padded standard Base64; for length
     * 16 that is 24 characters ending in "==", since 16 bytes make five full 3-byte groups plus
     * one leftover byte.
     */
    public static String generateRandomToken(int length) {
        SecureRandom random = new SecureRandom();
        byte[] tokenBytes = new byte[length];
        random.nextBytes(tokenBytes);
        return Base64.getEncoder().encodeToString(tokenBytes);
    }

    /**
     * Created in queryProducts, with this activity registered as its purchase listener.
     */
    private BillingClient billingClient;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; row buttons have their own listeners.
        if (v.getId() == R.id.page_back_high_portrait) {
            onBackPressed();
        }
    }

    /**
     * Order matters: initPurchaseList finishes before the billing client is built, and the setup
     * callback relies on PurchaseCache.items being set by then when it collects the productIds.
     */
    public void queryProducts() {
        //서버에서 결제 정보를 가지고 온다.
        initPurchaseList(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
            }
        });

        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // Purchase updates are delivered to this activity's onPurchasesUpdated.
        builder.setListener(this);
        builder.b();
        billingClient = builder.a();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.a();

                // Details are requested only when the setup result code equals 0.
                if (responseCode == 0) {
                    List<String> skuList = new ArrayList<>();
                    // Every cached productId goes, in cache order, into one in-app SKU query.
                    for (int i = 0; i < PurchaseCache.items.size(); i++) {
                        logger.print("########### MS_message PointItemResult ("+i+") : " + PurchaseCache.items.get(i).productId + " ############");
                        skuList.add(PurchaseCache.items.get(i).productId);
                    }

                    SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.c();
                    skuDetailsParamsBuilder.setSkusList(skuList);
                    skuDetailsParamsBuilder.setType("inapp");

                    billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.a()
                            , new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> detailsList) {
                            // A non-zero result or a null list leaves skuDetailsList unchanged.
                            if(billingResult.a() == 0 && detailsList != null) {
                                for(SkuDetails skuDetails : detailsList) {
                                    String sku = skuDetails.b();
                                    String price = skuDetails.a();
                                    logger.print("########### MS_message onSkuDetailsResponse OK skuDetailsList : " + sku + " " + "############");
                                    // The cache is scanned for an item with the same productId,
                                    // and break stops at the first match. A duplicated productId
                                    // therefore adds the detail once, and a detail with no
                                    // matching item is not kept.
                                    for(PurchaseItem item : PurchaseCache.items) {
                                        logger.print("########### MS_message onSkuDetailsResponse OK Detail_List productId  : " + item.productId + " ############");
                                        if(item.productId.equals(sku)) {
                                            skuDetailsList.add(skuDetails);
                                            logger.print("########### MS_message onSkuDetailsResponse OK");
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void b() {

            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK before finishing, so the caller gets the same result as from the home
        // menu item.
        setResult(RESULT_OK);
        finish();
    }
}
