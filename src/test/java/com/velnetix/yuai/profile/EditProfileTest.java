package com.velnetix.yuai.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.velnetix.yuai.R;
import com.velnetix.yuai.db.DB_City;
import com.velnetix.yuai.db.DB_MyUsers;
import com.velnetix.yuai.init.AppConfig;
import com.velnetix.yuai.init.LoginUserSession;
import com.velnetix.yuai.stubserver.Store;
import com.velnetix.yuai.ui.activity.friend.details.LookPersonalHomePageActivity;
import com.velnetix.yuai.ui.activity.setting.CityPositionActivity;
import com.velnetix.yuai.ui.activity.setting.CounryPositionActivity;
import com.velnetix.yuai.ui.activity.setting.PerfectUserInfoActivity;
import com.velnetix.yuai.ui.activity.setting.ProfessionSelectActivity;
import com.velnetix.yuai.ui.activity.setting.SelectBirthdayBottomActivity;
import com.velnetix.yuai.ui.activity.setting.UpdateNickNameActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/** Editing my profile. */
public class EditProfileTest extends ProfileTestBase {

	@Test
	public void everyFieldAndTheAvatarAreSavedAndShownOnMyProfile() throws Exception {
		Store.User me = loggedIn("Ming", 0);
		PerfectUserInfoActivity edit = open(PerfectUserInfoActivity.class);
		assertEquals(me.nickname, text(edit, R.id.nickname_text));

		editText(edit, R.id.nickname_layout, "小明");
		editText(edit, R.id.my_sign_layout, "今天天气很好");
		editText(edit, R.id.febroary_layout, "唱歌跳舞");

		click(edit, R.id.city_layout);
		Intent cityRequest = nextScreen(CityPositionActivity.class);
		CityPositionActivity city = open(CityPositionActivity.class, cityRequest);
		ListView provinces = city.findViewById(R.id.selectCity);
		int last = provinces.getAdapter().getCount() - 1;
		provinces.performItemClick(null, last, last); // 海外
		Intent countryRequest = nextScreen(CounryPositionActivity.class);
		CounryPositionActivity country = open(CounryPositionActivity.class, countryRequest);
		((ListView) country.findViewById(R.id.selectCounry)).performItemClick(null, 2, 2);
		answer(city, countryRequest, country);
		answer(edit, cityRequest, city);
		assertEquals("英国", text(edit, R.id.my_city_text));

		click(edit, R.id.profession_layout);
		Intent jobRequest = nextScreen(ProfessionSelectActivity.class);
		ProfessionSelectActivity jobs = open(ProfessionSelectActivity.class, jobRequest);
		((ListView) jobs.findViewById(R.id.profession_class)).performItemClick(null, 1, 1);
		((ListView) jobs.findViewById(R.id.profession_item)).performItemClick(null, 0, 0);
		answer(edit, jobRequest, jobs);
		String job = edit.getResources().getStringArray(R.array.finance_insurance)[0];
		assertEquals(job, text(edit, R.id.profession_text));

		click(edit, R.id.birthday_layout);
		Intent dayRequest = nextScreen(SelectBirthdayBottomActivity.class);
		SelectBirthdayBottomActivity days = open(SelectBirthdayBottomActivity.class, dayRequest);
		dragWheelUp(days.findViewById(R.id.year_view), 3);
		click(days, R.id.save_text);
		answer(edit, dayRequest, days);
		String birthday = text(edit, R.id.show_birthday_text);
		assertNotEquals(me.birthday, birthday);

		click(edit, R.id.select_picture_layout);
		pickPhotoAndCrop(edit);

		click(edit, R.id.custom_titlebar_right_text);
		waitForToast("资料提交成功");
		assertTrue(edit.isFinishing());

		LookPersonalHomePageActivity page = profile(me.id);
		assertEquals("小明", title(page));
		assertEquals("今天天气很好", text(page, R.id.my_sign_text));
		assertEquals("唱歌跳舞", text(page, R.id.hobbies));
		assertEquals("英国", text(page, R.id.hometown));
		assertEquals(job, text(page, R.id.job));
		assertEquals(birthday, me.birthday);
		assertTrue(me.face.endsWith(".jpg"));
		assertEquals(me.face, LoginUserSession.getInstance().getCurrentUserFacePath());
		assertEquals("小明", LoginUserSession.getInstance().getUserNickName());
		assertEquals("小明", DB_MyUsers.queryUserInfo().nickname);
	}

	@Test
	public void withoutANewAvatarTheTextGoesByThePlainCallAndTheEditorsRefuseBadText() throws Exception {
		Store.User me = loggedIn("Ming", 0);
		String face = me.face;
		cityTable();
		PerfectUserInfoActivity edit = open(PerfectUserInfoActivity.class);

		click(edit, R.id.nickname_layout);
		UpdateNickNameActivity editor = open(UpdateNickNameActivity.class, nextScreen(UpdateNickNameActivity.class));
		refused(editor, " ", "昵称不能为空");
		refused(editor, "明", "昵称长度为2-10个字");
		refused(editor, "一二三四五六七八九十一", "昵称长度为2-10个字");
		click(edit, R.id.my_sign_layout);
		refused(open(UpdateNickNameActivity.class, nextScreen(UpdateNickNameActivity.class)), "x".repeat(61), "签名长度为2-60个字");
		click(edit, R.id.febroary_layout);
		refused(open(UpdateNickNameActivity.class, nextScreen(UpdateNickNameActivity.class)), "x", "兴趣爱好长度为2-18个字");

		click(edit, R.id.city_layout);
		Intent cityRequest = nextScreen(CityPositionActivity.class);
		CityPositionActivity city = open(CityPositionActivity.class, cityRequest);
		ListView list = city.findViewById(R.id.selectCity);
		list.performItemClick(null, 9, 9); // 河北
		assertEquals("保定", ((DB_City.CityInfo) list.getAdapter().getItem(0)).City_Name); // by pinyin
		list.performItemClick(null, 7, 7);
		answer(edit, cityRequest, city);

		click(edit, R.id.custom_titlebar_right_text);
		waitForToast("资料提交成功");
		assertEquals("河北-石家庄", me.hometown);
		assertEquals(me.nickname, DB_MyUsers.queryUserInfo().nickname);
		assertEquals("河北-石家庄", DB_MyUsers.queryUserInfo().hometown);
		assertEquals(face, me.face);
	}

	@Test
	public void aCancelledCropLeavesTheAvatarAsItWas() throws Exception {
		Store.User me = loggedIn("Ming", 0);
		String face = me.face;
		photo(new File(AppConfig.AVATAR_RECT_FILE)); // an earlier crop's picture
		PerfectUserInfoActivity edit = open(PerfectUserInfoActivity.class);
		editText(edit, R.id.nickname_layout, "小明");
		click(edit, R.id.select_picture_layout);
		pick(0);
		shadowOf(edit).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(File.createTempFile("photo", ".jpg")))));
		shadowOf(edit).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null); // the crop

		click(edit, R.id.custom_titlebar_right_text);
		waitForToast("资料提交成功");
		assertEquals(face, me.face);
	}

	@Test
	public void backFromTheCountryListLeavesOverseasOutOfTheHometown() throws Exception {
		loggedIn("Ming", 0);
		cityTable();
		PerfectUserInfoActivity edit = open(PerfectUserInfoActivity.class);
		click(edit, R.id.city_layout);
		Intent cityRequest = nextScreen(CityPositionActivity.class);
		CityPositionActivity city = open(CityPositionActivity.class, cityRequest);
		ListView list = city.findViewById(R.id.selectCity);
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(null, last, last); // 海外
		Intent countryRequest = nextScreen(CounryPositionActivity.class);
		CounryPositionActivity country = open(CounryPositionActivity.class, countryRequest);
		click(country, R.id.custom_titlebar_back);
		answer(city, countryRequest, country);
		assertFalse(city.isFinishing());

		list.performItemClick(null, 9, 9); // 河北
		list.performItemClick(null, 7, 7); // 石家庄
		answer(edit, cityRequest, city);
		assertEquals("河北-石家庄", text(edit, R.id.my_city_text));
	}

	/** Types text the editor must refuse: it shows why and stays open. */
	private static void refused(UpdateNickNameActivity editor, String value, String why) {
		type(editor, R.id.user_nickname, value);
		click(editor, R.id.custom_titlebar_right_text);
		assertEquals(why, toast());
		assertFalse(editor.isFinishing());
	}

	/** Opens the text editor the row starts, types the text, saves and hands the answer back. */
	private static void editText(PerfectUserInfoActivity edit, int row, String value) {
		click(edit, row);
		Intent request = nextScreen(UpdateNickNameActivity.class);
		UpdateNickNameActivity editor = open(UpdateNickNameActivity.class, request);
		type(editor, R.id.user_nickname, value);
		click(editor, R.id.custom_titlebar_right_text);
		answer(edit, request, editor);
	}

	/** The city table as the service fills it from assets/tempfile at start-up. */
	private static void cityTable() throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open("tempfile")))) {
			for (String line; (line = in.readLine()) != null; ) {
				DB_City.GetInsertCity(line);
			}
		}
	}
}
