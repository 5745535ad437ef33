/*
 * Brand picker that fetches brands from ServerIP.CARBRAND, sorts them with PinyinComparator and
 * lists them under first-letter headers. Tapping a brand starts ChooseCartTypeActivity with its
 * id, name and icon. A RESULT_OK answer is passed straight back to this activity's caller and the
 * screen closes, while a cancel leaves the brand list open. On load the list field is replaced,
 * not refilled, and the adapter always reads it through the field.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvilin.xidada.cache.ImageLoader;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.sortlist.CartBrands;
import com.telvilin.xidada.sortlist.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择汽车品牌，再由ChooseCartTypeActivity选车型，其结果原样返回
 */
public class ChooseBrandActivity extends BaseActivity implements InterfaceJSONGet, AdapterView.OnItemClickListener {
	/**
	 * Empty until the fetch succeeds, so no rows exist to click before data arrives.
	 */
	private ArrayList<CartBrands> list = new ArrayList<CartBrands>();
	private BrandAdapter adapter = new BrandAdapter();
	private ImageLoader imageLoader;
	/**
	 * Request code that onActivityResult matches to the car type picker.
	 */
	private final int CARTTYPE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_brand);
		imageLoader = new ImageLoader(this);
		ListView listview = (ListView) findViewById(R.id.brandlist);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		JSONGet get = new JSONGet(this, this) {
			@Override
			public void onPreExecute() {
				showWaiting();
			}
		};
		// getCallback ignores resultCode, since this is the only request the screen sends.
		get.execute(ServerIP.CARBRAND);
	}

	@Override
	public void getCallback(int resultCode, String result) {
		hideWaiting();
		if (result == null || "".equals(result)) {
			Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			JSONObject object = new JSONObject(result);
			if (object.getString("success").equals("1")) {
				list = new Gson().fromJson(object.getJSONArray("data").toString(), new TypeToken<List<CartBrands>>() {
				}.getType());
				// Sorting must happen before the notify: getView compares each row's letter with
				// the row above, so rows sharing a letter have to be adjacent.
				Collections.sort(list, new PinyinComparator());
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, object.getString("error_msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(this, "出错了", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ChooseCartTypeActivity.class);
		intent.putExtra("brandid", list.get(position).getBrandid());
		intent.putExtra("brandname", list.get(position).getBrandname());
		intent.putExtra("typeIcon", list.get(position).getBrandicon());
		startActivityForResult(intent, CARTTYPE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选好的车型(typeid, typename, brandId, brandname, typeIcon)交给调用者
		if (requestCode == CARTTYPE && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 行：首字母(同一字母的第一行显示)、品牌图标、品牌名
	private class BrandAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.choose_brand_item, parent, false);
			CartBrands brand = list.get(position);
			TextView letter = (TextView) convertView.findViewById(R.id.letter);
			letter.setText(brand.getFirstletter());
			// A header shows on the first row and wherever the letter differs from the previous
			// row; e.g. letters A, A, B show headers on rows 0 and 2 only.
			letter.setVisibility(position == 0 || !brand.getFirstletter().equals(list.get(position - 1).getFirstletter())
					? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.brandname)).setText(brand.getBrandname());
			// Called on every bind so a recycled row's ImageView gets this brand's icon.
			imageLoader.DisplayImage(brand.getBrandicon(), ChooseBrandActivity.this,
					(ImageView) convertView.findViewById(R.id.brandicon), 100, R.drawable.stub, "1");
			return convertView;
		}
	}
}
