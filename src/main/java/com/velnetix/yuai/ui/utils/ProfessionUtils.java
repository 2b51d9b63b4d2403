/*
 * Maps profession category numbers to an icon drawable and to a string-array resource of titles.
 * The same numbers key both methods: 1–10 are categories, and loadListByType also accepts -1 to
 * give the array of category names. Any other number yields no icon (0) or no list (null).
 */
package com.velnetix.yuai.ui.utils;

import android.content.Context;

import com.velnetix.yuai.R;

public class ProfessionUtils {
	
	public static int getProfessionIconByType(int type){
		// Stays 0 for any type outside 1–10. A resource id of 0 is not valid, so callers must
		// check it before use.
		int imgResId = 0;
		switch (type) {
		case 1:
			imgResId = R.drawable.zhiye_it;
			break;
		case 2:
			imgResId = R.drawable.zhiye_jin;
			break;
		case 3:
			imgResId = R.drawable.zhiye_shang;
			break;
		case 4:
			imgResId = R.drawable.zhiye_gong;
			break;
		case 5:
			imgResId = R.drawable.zhiye_jiao;
			break;
		case 6:
			imgResId = R.drawable.zhiye_wen;
			break;
		case 7:
			imgResId = R.drawable.zhiye_yi;
			break;
		case 8:
			imgResId = R.drawable.zhiye_zheng;
			break;
		case 9:
			imgResId = R.drawable.zhiye_xue;
			break;
		case 10:
			imgResId = R.drawable.zhiye_wu;
			break;
		default:
			break;
		}
		
		return imgResId;
	}
	
	/**
	 * Needs a Context only to read string-array resources.
	 */
	public static String[] loadListByType(int type,Context context) {
		
		String[] countylist = null;
		
		switch (type) {
		
		case -1:
			countylist = context.getResources().getStringArray(R.array.profession_class);
			break;
		case 1:
			countylist = context.getResources().getStringArray(R.array.information_technology);
			break;
		case 2:
			countylist = context.getResources().getStringArray(R.array.finance_insurance);
			break;
		case 3:
			countylist = context.getResources().getStringArray(R.array.business_service);
			break;
		case 4:
			countylist = context.getResources().getStringArray(R.array.worker_cost);
			break;
		case 5:
			countylist = context.getResources().getStringArray(R.array.transportation_industry);
			break;
		case 6:
			countylist = context.getResources().getStringArray(R.array.culture_media);
			break;
		case 7:
			countylist = context.getResources().getStringArray(R.array.entertainment_sport);
			break;
		case 8:
			countylist = context.getResources().getStringArray(R.array.public_cause);
			break;
		case 9:
			countylist = context.getResources().getStringArray(R.array.student);
			break;
		case 10:
			countylist = context.getResources().getStringArray(R.array.no_profession);
			break;
		}
		
		if (countylist == null) {
			countylist = null;
		}

		// Returns null for any type other than -1 and 1–10; for example, 0 or 11 give null.
		return countylist;
	}
		
	
}
