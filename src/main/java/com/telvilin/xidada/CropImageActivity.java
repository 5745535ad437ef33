/*
 * Loads the image at the "path" extra, downsampled by a power of two, and shows it. On the ok
 * button it crops the centred square and writes it as JPEG at quality 90 to crop_head.jpg in the
 * app's files directory. The result returns the file's absolute path under "path". If the image
 * can't be decoded, the screen closes with a toast and no result.
 */
package com.telvilin.xidada;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvilin.xidada.common.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：取图片中间的正方形存为JPEG，返回其路径(path)；返回键取消
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	private static final int MAX_SIDE = 800;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		String path = getIntent().getStringExtra("path");
		// 按比例缩小读入，较短边不小于MAX_SIDE
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles sample while one more halving still leaves the short side at least MAX_SIDE;
		// e.g. 4000x3000: 3000/2=1500 gives sample 2, 3000/4=750 stops, so the decoded short side
		// is 1500.
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			Toast.makeText(this, R.string.info_picture_find_fail, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.cropimage)).setImageBitmap(bitmap);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The offsets centre the square on the longer side; e.g. 2000x1500 gives side 1500, x
		// offset 250 and y offset 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		// The same file name is used every time, so each crop overwrites the previous one.
		File file = new File(getFilesDir(), "crop_head.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
