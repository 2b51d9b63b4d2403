package com.velnetix.yuai.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velnetix.yuai.R;
import com.velnetix.yuai.db.DB_City;
import com.velnetix.yuai.file.FileManager;
import com.velnetix.yuai.init.AppSharedData;
import com.velnetix.yuai.json.JsonInitializeListBean;
import com.velnetix.yuai.ui.activity.setting.CityPositionActivity;
import com.velnetix.yuai.ui.utils.InitializeUtils;
import com.velnetix.yuai.user.UserTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The service's start fetches the gift and medal catalogue with its images, the phone models and the cities. */
public class StartupSyncTest extends UserTestBase {

	/** Every image the server's catalogue names. */
	private static List<String> catalogueImages() {
		List<String> names = new ArrayList<>();
		for (JsonElement e : store().data.getAsJsonArray("gifts")) {
			names.add(e.getAsJsonObject().get("image").getAsString());
		}
		for (JsonElement e : store().data.getAsJsonArray("medals")) {
			JsonObject medal = e.getAsJsonObject();
			names.add(medal.get("image").getAsString());
			names.add(medal.get("light").getAsString());
		}
		return names;
	}

	@Test
	public void serviceStartFetchesCatalogueImagesModelsAndCities() {
		startTheServiceAsTheAppStartBeganIt();
		waitFor("the catalogue", () -> AppSharedData.getInitializeMedalList() != null);
		waitFor("the catalogue's images", () -> catalogueImages().stream()
				.allMatch(name -> FileManager.checkFileIsExists(FileManager.FileType.Initialize, name)));
		waitFor("the phone models", () -> AppSharedData.getMobileModelList() != null);
		assertEquals("MI 2|MI 2S|HM NOTE 1LTE|Coolpad 8720L|vivo X3t", AppSharedData.getMobileModelList());

		// the home-town picker lists the provinces of the city table, then "overseas"
		waitFor("the city table", () -> DB_City.GetDBCount() == 484);
		CityPositionActivity picker = open(CityPositionActivity.class);
		ListView provinces = picker.findViewById(R.id.selectCity);
		assertEquals(35, provinces.getAdapter().getCount());
		assertEquals("安徽", ((DB_City.CityInfo) provinces.getAdapter().getItem(0)).City_Name);
		assertEquals("海外", ((DB_City.CityInfo) provinces.getAdapter().getItem(34)).City_Name);
	}

	@Test
	public void aCatalogueTheServerLackedAtStartIsFetchedWhenTheGiftListIsWanted() {
		JsonArray gifts = store().data.remove("gifts").getAsJsonArray();
		String saved;
		try {
			store().data.add("gifts", new JsonArray());
			startTheServiceAsTheAppStartBeganIt();
			waitFor("the catalogue", () -> AppSharedData.getInitializeMedalList() != null);
			saved = AppSharedData.getInitializeMedalList();
		} finally {
			store().data.add("gifts", gifts);
		}

		// a gift screen asks for the list: without gifts, the service fetches it again
		assertNull(InitializeUtils.getInstance().getGiftList());
		waitFor("the catalogue again", () -> AppSharedData.getInitializeMedalList() != null
				&& !saved.equals(AppSharedData.getInitializeMedalList()));
		List<JsonInitializeListBean.InitializeGiftInfo> list = InitializeUtils.getInstance().getGiftList();
		assertEquals(gifts.size(), list.size());
		assertEquals("玫瑰", list.get(0).name);
	}
}
