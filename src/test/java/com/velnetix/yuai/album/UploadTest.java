package com.velnetix.yuai.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.DeviceImages;
import com.velnetix.yuai.json.JsonLookUserInfoBean.GalleryInfo;
import com.velnetix.yuai.profile.ProfileTestBase;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.album.AlbumDragActivity;
import com.velnetix.yuai.ui.activity.album.AlbumUploadActivity;
import com.velnetix.yuai.ui.activity.photopicker.ImageBucketChooseActivity;
import com.velnetix.yuai.ui.activity.photopicker.ImageChooseActivity;
import com.velnetix.yuai.ui.activity.setting.VipMembersActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Uploading photos from the device's pictures, within the album quota. */
public class UploadTest extends ProfileTestBase {

	@Test
	public void threePicturesFromTheDeviceGoToMyAlbumAsPrivatePhotos() throws IOException {
		DeviceImages.add("Pictures");
		for (int i = 0; i < 3; i++) {
			DeviceImages.add("DCIM");
		}
		Store.User me = loggedIn("Hua", 1);
		AlbumDragActivity album = myAlbum(me);

		click(album, R.id.upload_thumb_layout_3); // private photos
		pick("本地图片");
		Intent bucketsRequest = nextScreen(ImageBucketChooseActivity.class);
		assertEquals(16, bucketsRequest.getIntExtra("can_add_image_size", 0));
		ImageBucketChooseActivity buckets = open(ImageBucketChooseActivity.class, bucketsRequest);
		ListView bucketList = buckets.findViewById(R.id.listview);
		int camera = bucketIndex(bucketList, "DCIM");
		bucketList.performItemClick(null, camera, camera);

		Intent chooseRequest = nextScreen(ImageChooseActivity.class);
		ImageChooseActivity choose = open(ImageChooseActivity.class, chooseRequest);
		assertEquals("DCIM", title(choose));
		GridView pictures = choose.findViewById(R.id.gridview);
		assertEquals(3, pictures.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			pictures.performItemClick(null, i, i);
		}
		assertEquals("3", text(choose, R.id.finish_text));
		click(choose, R.id.finish_btn);
		answer(buckets, chooseRequest, choose);
		answer(album, bucketsRequest, buckets);

		open(AlbumUploadActivity.class, nextScreen(AlbumUploadActivity.class));
		waitForToast("上传成功");
		assertEquals(3, store().user(me.id).gallery.size());
		store().user(me.id).gallery.forEach(p -> assertEquals(1, p.lock));
		GridView grid = album.findViewById(R.id.ggv);
		assertEquals("back on my album", 3, grid.getAdapter().getCount());
		assertEquals("the new photos first, on the server as on my album", AlbumTest.ids(me), ids(grid));
		assertEquals("and when it opens again", ids(grid), ids(myAlbum(me).findViewById(R.id.ggv)));
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		pick("取消私照");
		waitForToast("设置成功");
		assertEquals(0, store().user(me.id).gallery.get(0).lock);
	}

	@Test
	public void theQuotaOffersVipToAFullAlbumAndLimitsHowManyPicturesArePicked() throws IOException {
		for (int i = 0; i < 2; i++) {
			DeviceImages.add("DCIM");
		}
		Store.User me = loggedIn("Ming", 0);
		for (int i = 0; i < 16; i++) {
			albumPhoto(me, 0);
		}
		AlbumDragActivity album = myAlbum(me);
		click(album, R.id.upload_thumb_layout);
		pick("本地图片");
		assertEquals("开通VIP可以上传更多的照片到相册", dialogMessage());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		confirm();
		nextScreen(VipMembersActivity.class);

		store().user(me.id).gallery.remove(0);
		album = myAlbum(me);
		click(album, R.id.upload_thumb_layout);
		pick("本地图片");
		Intent bucketsRequest = nextScreen(ImageBucketChooseActivity.class);
		assertEquals(1, bucketsRequest.getIntExtra("can_add_image_size", 0));
		ImageBucketChooseActivity buckets = open(ImageBucketChooseActivity.class, bucketsRequest);
		((ListView) buckets.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		ImageChooseActivity choose = open(ImageChooseActivity.class, nextScreen(ImageChooseActivity.class));
		GridView pictures = choose.findViewById(R.id.gridview);
		pictures.performItemClick(null, 0, 0);
		pictures.performItemClick(null, 1, 1);
		assertEquals("最多还能上传1张照片,开通VIP可以上传更多的照片到相册", dialogMessage());
		assertEquals("1", text(choose, R.id.finish_text));
	}

	/** The photos a grid of my album shows, in its order. */
	private static List<Integer> ids(GridView grid) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ids.add(((GalleryInfo) grid.getAdapter().getItem(i)).id);
		}
		return ids;
	}

	private static int bucketIndex(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((com.velnetix.yuai.ui.activity.photopicker.model.ImageBucket) list.getAdapter().getItem(i)).bucketName)) {
				return i;
			}
		}
		throw new AssertionError("no bucket " + name);
	}
}
